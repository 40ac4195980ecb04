package com.ralnoro.storage.olap.embedded;

import com.ralnoro.iquery.dataservices.IQDataServicesResourceBundle;
import com.ralnoro.storage.olap.DimensionInterface;
import com.ralnoro.storage.olap.HierarchyInterface;
import com.ralnoro.storage.olap.LevelInterface;
import com.ralnoro.storage.olap.MemberInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * A hierarchy of an in-memory cube: its levels and members.
 */
public class Hierarchy extends NamedElement implements HierarchyInterface {
    private final Dimension _dimension;
    private int _structure = STRUCTURE_BALANCED;
    private final List _levels = new ArrayList();
    private final List _members = new ArrayList();

    Hierarchy(Dimension dimension, String name, String uniqueName) {
        super(name, uniqueName, name);
        _dimension = dimension;
    }

    public int getStructure() {
        return _structure;
    }

    public void setStructure(int structure) {
        _structure = structure;
    }

    public DimensionInterface getDimension() {
        return _dimension;
    }

    public LevelInterface[] getLevels() {
        return (LevelInterface[]) _levels.toArray(new LevelInterface[_levels.size()]);
    }

    public Level getLevel(int depth) {
        return depth >= 0 && depth < _levels.size() ? (Level) _levels.get(depth) : null;
    }

    Level addLevel(String name, int type) {
        Level level = new Level(this, name, getUniqueName() + ".[" + name + "]", _levels.size(), type);
        _levels.add(level);
        _dimension.getMetadata().register(level.getUniqueName(), level);
        return level;
    }

    /** The member of the "(All)" level, or null when the hierarchy has none. */
    public Member getAllMember() {
        Level top = getLevel(0);
        if (top != null && top.getType() == Level.TYPE_ALL && !top.getMemberList().isEmpty()) {
            return (Member) top.getMemberList().get(0);
        }
        return null;
    }

    /**
     * Adds a member one level below <code>parent</code>; with a null parent the member goes under
     * the "All" member if there is one, else on the top level.
     */
    public Member addMember(Member parent, String name, String label) {
        if (parent == null) {
            parent = getAllMember();
        }
        int depth = parent == null ? 0 : parent.getDepth() + 1;
        Level level = getLevel(depth);
        if (level == null) {
            throw new IllegalArgumentException(IQDataServicesResourceBundle.getMessageString("Hierarchy.NoLevel.fmt.txt", new Object[] { getUniqueName(), String.valueOf(depth) }));
        }
        String prefix = parent == null ? getUniqueName() : parent.getUniqueName();
        int type;
        if (level.getType() == Level.TYPE_ALL) {
            type = MemberInterface.TYPE_ALL;
        } else if (_dimension.getType() == DimensionInterface.TYPE_MEASURE) {
            type = MemberInterface.TYPE_MEASURE;
        } else {
            type = MemberInterface.TYPE_REGULAR;
        }
        Member member = new Member(level, parent, name, prefix + ".[" + name + "]", label == null ? name : label, type);
        level.getMemberList().add(member);
        _members.add(member);
        if (parent != null) {
            parent.addChild(member);
        }
        _dimension.getMetadata().register(member.getUniqueName(), member);
        return member;
    }

    /** The members in the order they were added. */
    public Member[] getMembers() {
        return (Member[]) _members.toArray(new Member[_members.size()]);
    }

    /** The member of this hierarchy with the given short name (the first one found), or null. */
    public Member findMember(String name) {
        for (int i = 0; i < _members.size(); i++) {
            Member member = (Member) _members.get(i);
            if (member.getName().equals(name)) {
                return member;
            }
        }
        return null;
    }
}
