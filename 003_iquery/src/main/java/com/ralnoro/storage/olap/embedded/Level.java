/*
 * Represents one level of an in-memory hierarchy. Its depth is its index in the hierarchy's level
 * list (0 is the top), and its members are appended by Hierarchy.addMember in the order they are
 * added.
 */
package com.ralnoro.storage.olap.embedded;

import com.ralnoro.storage.olap.HierarchyInterface;
import com.ralnoro.storage.olap.LevelInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * A level of an in-memory hierarchy.
 */
public class Level extends NamedElement implements LevelInterface {
    private final Hierarchy _hierarchy;
    private final int _depth;
    private final int _type;
    private final List _members = new ArrayList();

    Level(Hierarchy hierarchy, String name, String uniqueName, int depth, int type) {
        super(name, uniqueName, name);
        _hierarchy = hierarchy;
        _depth = depth;
        _type = type;
    }

    public int getDepth() {
        return _depth;
    }

    public int getType() {
        return _type;
    }

    public HierarchyInterface getHierarchy() {
        return _hierarchy;
    }

    /**
     * Returns the live list so Hierarchy and Metadata can append to and read it; getMembers hands
     * out a copy array instead.
     */
    List getMemberList() {
        return _members;
    }

    public Member[] getMembers() {
        return (Member[]) _members.toArray(new Member[_members.size()]);
    }
}
