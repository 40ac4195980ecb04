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
    private final Level _level;
    private final Member _parent;
    private final int _type;
    private final List _children = new ArrayList();
    private final Map _properties = new LinkedHashMap();

    Member(Level level, Member parent, String name, String uniqueName, String label, int type) {
        super(name, uniqueName, label);
        _level = level;
        _parent = parent;
        _type = type;
    }

    public int getType() {
        return _type;
    }

    public LevelInterface getLevel() {
        return _level;
    }

    public int getDepth() {
        return _level.getDepth();
    }

    public Member getParentMember() {
        return _parent;
    }

    void addChild(Member child) {
        _children.add(child);
    }

    public Member[] getChildMembers() {
        return (Member[]) _children.toArray(new Member[_children.size()]);
    }

    /** Sets a member property; the key is the property's unique name, e.g. <code>[Geography].[SAS_SPATIAL_ID]</code>. */
    public void setProperty(String name, Object value) {
        _properties.put(name, value);
    }

    public Map getProperties() {
        return _properties;
    }
}
