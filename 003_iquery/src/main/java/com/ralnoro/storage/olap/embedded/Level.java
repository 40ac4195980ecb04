package com.ralnoro.storage.olap.embedded;

import com.ralnoro.storage.olap.HierarchyInterface;
import com.ralnoro.storage.olap.LevelInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * A level of an in-memory hierarchy.
 */
public class Level implements LevelInterface {
    private final Hierarchy m_hierarchy;
    private final String m_name;
    private final String m_uniqueName;
    private String m_label;
    private final int m_depth;
    private final int m_type;
    private final List m_members = new ArrayList();

    Level(Hierarchy hierarchy, String name, String uniqueName, int depth, int type) {
        m_hierarchy = hierarchy;
        m_name = name;
        m_uniqueName = uniqueName;
        m_label = name;
        m_depth = depth;
        m_type = type;
    }

    public String getName() {
        return m_name;
    }

    public String getUniqueName() {
        return m_uniqueName;
    }

    public String getLabel() {
        return m_label;
    }

    public void setLabel(String label) {
        m_label = label;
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

    public String toString() {
        return m_uniqueName;
    }
}
