package com.ralnoro.storage.olap.embedded;

import com.ralnoro.storage.olap.HierarchyInterface;
import com.ralnoro.storage.olap.LevelInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * A level of an in-memory hierarchy.
 */
public class Level extends NamedElement implements LevelInterface {
    private final Hierarchy m_hierarchy;
    private final int m_depth;
    private final int m_type;
    private final List m_members = new ArrayList();

    Level(Hierarchy hierarchy, String name, String uniqueName, int depth, int type) {
        super(name, uniqueName, name);
        m_hierarchy = hierarchy;
        m_depth = depth;
        m_type = type;
    }

    public int getDepth() {
        return m_depth;
    }

    public int getType() {
        return m_type;
    }

    public HierarchyInterface getHierarchy() {
        return m_hierarchy;
    }

    List getMemberList() {
        return m_members;
    }

    public Member[] getMembers() {
        return (Member[]) m_members.toArray(new Member[m_members.size()]);
    }
}
