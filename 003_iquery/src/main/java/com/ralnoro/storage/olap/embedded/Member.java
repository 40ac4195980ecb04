package com.ralnoro.storage.olap.embedded;

import com.ralnoro.storage.olap.LevelInterface;
import com.ralnoro.storage.olap.MemberInterface;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A member of an in-memory hierarchy. Its unique name is the path of its ancestors' names,
 * e.g. <code>[Geography].[Geography].[All Geography].[USA].[NC]</code>.
 */
public class Member extends NamedElement implements MemberInterface {
    private final Level m_level;
    private final Member m_parent;
    private final int m_type;
    private final List m_children = new ArrayList();
    private final Map m_properties = new LinkedHashMap();

    Member(Level level, Member parent, String name, String uniqueName, String label, int type) {
        super(name, uniqueName, label);
        m_level = level;
        m_parent = parent;
        m_type = type;
    }

    public int getType() {
        return m_type;
    }

    public LevelInterface getLevel() {
        return m_level;
    }

    public int getDepth() {
        return m_level.getDepth();
    }

    public Member getParentMember() {
        return m_parent;
    }

    void addChild(Member child) {
        m_children.add(child);
    }

    public Member[] getChildMembers() {
        return (Member[]) m_children.toArray(new Member[m_children.size()]);
    }

    /** Sets a member property; the key is the property's unique name, e.g. <code>[Geography].[SAS_SPATIAL_ID]</code>. */
    public void setProperty(String name, Object value) {
        m_properties.put(name, value);
    }

    public Map getProperties() {
        return m_properties;
    }
}
