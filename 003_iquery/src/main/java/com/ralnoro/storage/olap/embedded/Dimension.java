package com.ralnoro.storage.olap.embedded;

import com.ralnoro.storage.olap.DimensionInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * A dimension of an in-memory cube ({@link Metadata}).
 */
public class Dimension extends NamedElement implements DimensionInterface {
    private final Metadata _metadata;
    private final int _type;
    private final List _hierarchies = new ArrayList();

    Dimension(Metadata metadata, String name, int type) {
        super(name, "[" + name + "]", name);
        _metadata = metadata;
        _type = type;
    }

    public Metadata getMetadata() {
        return _metadata;
    }

    public int getType() {
        return _type;
    }

    /**
     * Adds a hierarchy with the given levels (top first). With <code>allLevel</code> the hierarchy
     * gets a top "(All)" level holding the member "All <i>hierarchy</i>". The hierarchy's unique name
     * is <code>[dimension].[hierarchy]</code> (<code>[Measures]</code> for the measures).
     */
    public Hierarchy addHierarchy(String name, String[] levelNames, boolean allLevel) {
        return addHierarchy(name, _type == TYPE_MEASURE ? getUniqueName() : getUniqueName() + ".[" + name + "]",
                levelNames, allLevel);
    }

    /** Adds a hierarchy with the given unique name; its levels and members are named below it. */
    public Hierarchy addHierarchy(String name, String uniqueName, String[] levelNames, boolean allLevel) {
        Hierarchy hierarchy = new Hierarchy(this, name, uniqueName);
        _hierarchies.add(hierarchy);
        _metadata.register(uniqueName, hierarchy);
        if (allLevel) {
            hierarchy.addLevel("(All)", Level.TYPE_ALL);
        }
        for (int i = 0; levelNames != null && i < levelNames.length; i++) {
            hierarchy.addLevel(levelNames[i], Level.TYPE_REGULAR);
        }
        if (allLevel) {
            hierarchy.addMember(null, "All " + name, "All " + name);
        }
        return hierarchy;
    }

    public Hierarchy[] getHierarchies() {
        return (Hierarchy[]) _hierarchies.toArray(new Hierarchy[_hierarchies.size()]);
    }
}
