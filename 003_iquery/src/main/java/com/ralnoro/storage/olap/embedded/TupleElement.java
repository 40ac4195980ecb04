package com.ralnoro.storage.olap.embedded;

import com.ralnoro.storage.olap.MemberInterface;
import com.ralnoro.storage.olap.TupleElementInterface;
import com.ralnoro.storage.olap.TupleElementType;
import com.ralnoro.storage.olap.TupleInterface;

import java.util.HashMap;
import java.util.Map;

/**
 * A tuple element of an in-memory data set. It can be filled through its setters, or made
 * from a cube member with {@link #TupleElement(Member)}.
 */
public class TupleElement implements TupleElementInterface {
    private String m_name;
    private String m_label;
    private String m_uniqueLevelName;
    private TupleElementType m_type = TupleElementType.MEMBER;
    private TupleInterface m_tuple;
    private int m_tupleElementIndex;
    private int m_minimumCoordinate;
    private int m_maximumCoordinate;
    private int m_span = 1;
    private int m_levelDepth;
    private int m_childCount;
    private boolean m_drilledDown;
    private boolean m_contextual;
    private boolean m_continued;
    private Map m_properties = new HashMap();
    private Member m_member;

    public TupleElement() {
    }

    /** An element showing the given member: measures are MEASURE elements, "All" members TOTAL ones. */
    public TupleElement(Member member) {
        m_member = member;
        m_name = member.getUniqueName();
        m_label = member.getLabel();
        Level level = (Level) member.getLevel();
        m_uniqueLevelName = level.getUniqueName();
        m_levelDepth = level.getDepth();
        m_childCount = member.getChildMembers().length;
        m_properties = member.getProperties();
        if (member.getType() == MemberInterface.TYPE_MEASURE) {
            m_type = TupleElementType.MEASURE;
        } else if (member.getType() == MemberInterface.TYPE_ALL) {
            m_type = TupleElementType.TOTAL;
        }
    }

    /** The cube member shown, when the element was made from one. */
    public Member getMember() {
        return m_member;
    }

    public String getName() {
        return m_name;
    }

    public void setName(String name) {
        m_name = name;
    }

    public String getLabel() {
        return m_label;
    }

    public void setLabel(String label) {
        m_label = label;
    }

    public String getUniqueLevelName() {
        return m_uniqueLevelName;
    }

    public void setUniqueLevelName(String uniqueLevelName) {
        m_uniqueLevelName = uniqueLevelName;
    }

    public TupleElementType getType() {
        return m_type;
    }

    public void setType(TupleElementType type) {
        m_type = type == null ? TupleElementType.MEMBER : type;
    }

    public TupleInterface getTuple() {
        return m_tuple;
    }

    public void setTuple(TupleInterface tuple) {
        m_tuple = tuple;
    }

    public int getTupleElementIndex() {
        return m_tupleElementIndex;
    }

    public void setTupleElementIndex(int index) {
        m_tupleElementIndex = index;
    }

    public int getMinimumCoordinate() {
        return m_minimumCoordinate;
    }

    public void setMinimumCoordinate(int coordinate) {
        m_minimumCoordinate = coordinate;
    }

    public int getMaximumCoordinate() {
        return m_maximumCoordinate;
    }

    public void setMaximumCoordinate(int coordinate) {
        m_maximumCoordinate = coordinate;
    }

    public int getSpan() {
        return m_span;
    }

    public void setSpan(int span) {
        m_span = span;
    }

    public int getSpanDepth() {
        return 1;
    }

    public int getLevelDepth() {
        return m_levelDepth;
    }

    public void setLevelDepth(int levelDepth) {
        m_levelDepth = levelDepth;
    }

    public int getChildCount() {
        return m_childCount;
    }

    public void setChildCount(int childCount) {
        m_childCount = childCount;
    }

    public boolean isDrilledDown() {
        return m_drilledDown;
    }

    public void setDrilledDown(boolean drilledDown) {
        m_drilledDown = drilledDown;
    }

    public boolean isContextual() {
        return m_contextual;
    }

    public void setContextual(boolean contextual) {
        m_contextual = contextual;
    }

    public boolean isContinued() {
        return m_continued;
    }

    public void setContinued(boolean continued) {
        m_continued = continued;
    }

    public Map getProperties() {
        return m_properties;
    }

    public void setProperties(Map properties) {
        m_properties = properties == null ? new HashMap() : properties;
    }

    public String toString() {
        return m_label != null ? m_label : String.valueOf(m_name);
    }
}
