/*
 * Carries what a view needs to show one position in a tuple: name, label, level, type, span,
 * coordinates, drill state and properties. The no-argument constructor leaves all of these to the
 * setters, with MEMBER type and span 1 as defaults. The member constructor reads the member's
 * values once, when the element is made. Nothing here ties the coordinates, span or index to one
 * another; callers keep them consistent.
 */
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
    private String _name;
    private String _label;
    private String _uniqueLevelName;
    /**
     * Default MEMBER; setType with null restores it, and the member constructor changes it only
     * for measure and All members.
     */
    private TupleElementType _type = TupleElementType.MEMBER;
    private TupleInterface _tuple;
    private int _tupleElementIndex;
    private int _minimumCoordinate;
    private int _maximumCoordinate;
    /**
     * Starts at 1, while getSpanDepth returns 1 whatever span is set.
     */
    private int _span = 1;
    private int _levelDepth;
    private int _childCount;
    private boolean _drilledDown;
    private boolean _contextual;
    private boolean _continued;
    /**
     * Starts as an empty map, and setProperties with null puts a new empty map back. An element
     * filled through the setters therefore never returns null here.
     */
    private Map _properties = new HashMap();
    /**
     * Stays null for elements built with the no-argument constructor.
     */
    private Member _member;

    public TupleElement() {
    }

    /** An element showing the given member: measures are MEASURE elements, "All" members TOTAL ones. */
    public TupleElement(Member member) {
        _member = member;
        // The name is the member's unique name, not its short name.
        _name = member.getUniqueName();
        _label = member.getLabel();
        // The cast requires the member's level to be this package's Level; any other level type
        // throws ClassCastException here.
        Level level = (Level) member.getLevel();
        _uniqueLevelName = level.getUniqueName();
        _levelDepth = level.getDepth();
        // Counted once, at construction. Children added to the member afterwards are not
        // reflected.
        _childCount = member.getChildMembers().length;
        _properties = member.getProperties();
        // Any other member type keeps the default MEMBER type.
        if (member.getType() == MemberInterface.TYPE_MEASURE) {
            _type = TupleElementType.MEASURE;
        } else if (member.getType() == MemberInterface.TYPE_ALL) {
            _type = TupleElementType.TOTAL;
        }
    }

    /** The cube member shown, when the element was made from one. */
    public Member getMember() {
        return _member;
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }

    public String getLabel() {
        return _label;
    }

    public void setLabel(String label) {
        _label = label;
    }

    public String getUniqueLevelName() {
        return _uniqueLevelName;
    }

    public void setUniqueLevelName(String uniqueLevelName) {
        _uniqueLevelName = uniqueLevelName;
    }

    public TupleElementType getType() {
        return _type;
    }

    public void setType(TupleElementType type) {
        _type = type == null ? TupleElementType.MEMBER : type;
    }

    public TupleInterface getTuple() {
        return _tuple;
    }

    public void setTuple(TupleInterface tuple) {
        _tuple = tuple;
    }

    public int getTupleElementIndex() {
        return _tupleElementIndex;
    }

    public void setTupleElementIndex(int index) {
        _tupleElementIndex = index;
    }

    public int getMinimumCoordinate() {
        return _minimumCoordinate;
    }

    public void setMinimumCoordinate(int coordinate) {
        _minimumCoordinate = coordinate;
    }

    public int getMaximumCoordinate() {
        return _maximumCoordinate;
    }

    public void setMaximumCoordinate(int coordinate) {
        _maximumCoordinate = coordinate;
    }

    public int getSpan() {
        return _span;
    }

    public void setSpan(int span) {
        _span = span;
    }

    public int getSpanDepth() {
        return 1;
    }

    public int getLevelDepth() {
        return _levelDepth;
    }

    public void setLevelDepth(int levelDepth) {
        _levelDepth = levelDepth;
    }

    public int getChildCount() {
        return _childCount;
    }

    public void setChildCount(int childCount) {
        _childCount = childCount;
    }

    public boolean isDrilledDown() {
        return _drilledDown;
    }

    public void setDrilledDown(boolean drilledDown) {
        _drilledDown = drilledDown;
    }

    public boolean isContextual() {
        return _contextual;
    }

    public void setContextual(boolean contextual) {
        _contextual = contextual;
    }

    public boolean isContinued() {
        return _continued;
    }

    public void setContinued(boolean continued) {
        _continued = continued;
    }

    public Map getProperties() {
        return _properties;
    }

    public void setProperties(Map properties) {
        _properties = properties == null ? new HashMap() : properties;
    }

    public String toString() {
        // Falls back to the name when no label is set; String.valueOf renders a null name as
        // "null".
        return _label != null ? _label : String.valueOf(_name);
    }
}
