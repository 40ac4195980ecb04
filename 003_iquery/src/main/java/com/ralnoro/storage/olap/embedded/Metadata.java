/*
 * Holds one in-memory cube: its dimensions and a registry of each dimension, hierarchy, level and
 * member under a trimmed, lower-cased unique name. Dimension and Hierarchy fill the registry
 * through register as elements are built. Queries take a Filter: getDimensions uses getHierarchies
 * when the filter names a hierarchy or level, and getHierarchies uses getDimensions only when it
 * names neither, so the two never call each other endlessly. A filter naming another cube yields
 * empty arrays or null.
 */
package com.ralnoro.storage.olap.embedded;

import com.ralnoro.iquery.dataservices.IQDataServicesResourceBundle;
import com.ralnoro.storage.olap.DimensionInterface;
import com.ralnoro.storage.olap.Filter;
import com.ralnoro.storage.olap.HierarchyInterface;
import com.ralnoro.storage.olap.LevelInterface;
import com.ralnoro.storage.olap.MemberInterface;
import com.ralnoro.storage.olap.MetadataInterface;
import com.ralnoro.storage.olap.OLAPException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The metadata of one in-memory cube: dimensions, hierarchies, levels and members, looked up
 * by unique name (case does not matter).
 */
public class Metadata implements MetadataInterface {
    /**
     * Compared with a filter's cube name ignoring case; when either name is null, filters are not
     * restricted by cube.
     */
    private String _cubeName;
    private Locale _locale = Locale.getDefault();
    private final List _dimensions = new ArrayList();
    /**
     * All kinds share one key space, so a later registration under the same unique name replaces
     * the earlier one and the typed finders then return null for it.
     */
    private final Map _entities = new HashMap();

    public Metadata(String cubeName) {
        _cubeName = cubeName;
    }

    public String getCubeName() {
        return _cubeName;
    }

    public Locale getLocale() {
        return _locale;
    }

    /**
     * Null falls back to the default locale.
     */
    public void setLocale(Locale locale) {
        _locale = locale == null ? Locale.getDefault() : locale;
    }

    public Dimension addDimension(String name, int type) {
        Dimension dimension = new Dimension(this, name, type);
        _dimensions.add(dimension);
        register(dimension.getUniqueName(), dimension);
        return dimension;
    }

    /** Adds a dimension with one hierarchy of the same name, an "(All)" level and the given levels. */
    public Hierarchy addHierarchy(String dimensionName, String[] levelNames) {
        // For "Geo" this gives dimension [Geo], hierarchy [Geo].[Geo], levels [Geo].[Geo].[(All)]
        // plus the given ones, and the member [Geo].[Geo].[All Geo].
        return addDimension(dimensionName, DimensionInterface.TYPE_OTHER).addHierarchy(dimensionName, levelNames, true);
    }

    /** Adds the measures dimension ([Measures]) with one member per name. */
    public Hierarchy addMeasures(String[] names) {
        // The measure hierarchy's unique name is [Measures] itself, so its registration replaces
        // the dimension's under that key. There is no All level, so each measure sits at depth 0,
        // e.g. [Measures].[Sales].
        Hierarchy measures = addDimension("Measures", DimensionInterface.TYPE_MEASURE)
                .addHierarchy("Measures", new String[] { "MeasuresLevel" }, false);
        for (int i = 0; names != null && i < names.length; i++) {
            measures.addMember(null, names[i], names[i]);
        }
        return measures;
    }

    void register(String uniqueName, Object entity) {
        _entities.put(key(uniqueName), entity);
    }

    private static String key(String uniqueName) {
        // Locale.ROOT keeps lower-casing independent of the default locale; " [Geo].[Geo] " and
        // "[geo].[geo]" give the same key.
        return uniqueName == null ? null : uniqueName.trim().toLowerCase(Locale.ROOT);
    }

    public Member findMember(String uniqueName) {
        Object entity = _entities.get(key(uniqueName));
        return entity instanceof Member ? (Member) entity : null;
    }

    public Level findLevel(String uniqueName) {
        Object entity = _entities.get(key(uniqueName));
        if (entity instanceof Level) {
            return (Level) entity;
        }
        // "[Dimension].[Level]": the level of that name in the dimension's hierarchies
        String[] parts = splitUniqueName(uniqueName);
        // Fallback for two-part names: "[Geo].[City]" returns the first level named City (ignoring
        // case) in any hierarchy of the dimension Geo. Longer names get no fallback.
        if (parts.length == 2) {
            Dimension dimension = findDimension(parts[0]);
            if (dimension != null) {
                Hierarchy[] hierarchies = dimension.getHierarchies();
                for (int i = 0; i < hierarchies.length; i++) {
                    LevelInterface[] levels = hierarchies[i].getLevels();
                    for (int j = 0; j < levels.length; j++) {
                        if (((Level) levels[j]).getName().equalsIgnoreCase(parts[1])) {
                            return (Level) levels[j];
                        }
                    }
                }
            }
        }
        return null;
    }

    public Hierarchy findHierarchy(String uniqueName) {
        Object entity = _entities.get(key(uniqueName));
        if (entity instanceof Hierarchy) {
            return (Hierarchy) entity;
        }
        // A dimension's unique name stands for its first hierarchy, e.g. "[Geo]" gives
        // [Geo].[Geo].
        if (entity instanceof Dimension) {
            Hierarchy[] hierarchies = ((Dimension) entity).getHierarchies();
            return hierarchies.length > 0 ? hierarchies[0] : null;
        }
        return null;
    }

    /** The dimension with the given name or unique name. */
    public Dimension findDimension(String name) {
        if (name == null) {
            return null;
        }
        for (int i = 0; i < _dimensions.size(); i++) {
            Dimension dimension = (Dimension) _dimensions.get(i);
            // Accepts the plain name ("Geo") or the unique name ("[Geo]"), ignoring case; the
            // first match in addition order wins.
            if (dimension.getName().equalsIgnoreCase(name) || dimension.getUniqueName().equalsIgnoreCase(name)) {
                return dimension;
            }
        }
        return null;
    }

    /** Splits <code>[A].[B].[C]</code> into <code>A, B, C</code>. */
    public static String[] splitUniqueName(String uniqueName) {
        if (uniqueName == null) {
            return new String[0];
        }
        String s = uniqueName.trim();
        // "[A].[B]" loses its outer brackets, giving "A].[B", and splits into A and B. Text
        // without outer brackets is split on dots. Limit -1 keeps trailing empty parts.
        if (s.startsWith("[") && s.endsWith("]")) {
            s = s.substring(1, s.length() - 1);
            return s.split("\\]\\.\\[", -1);
        }
        return s.split("\\.", -1);
    }

    private boolean isOtherCube(Filter filter) {
        return filter != null && filter.getCubeName() != null && _cubeName != null
                && !filter.getCubeName().equalsIgnoreCase(_cubeName);
    }

    public DimensionInterface getDimension(Filter filter) throws OLAPException {
        DimensionInterface[] dimensions = getDimensions(filter);
        return dimensions.length > 0 ? dimensions[0] : null;
    }

    public DimensionInterface[] getDimensions(Filter filter) throws OLAPException {
        if (isOtherCube(filter)) {
            return new DimensionInterface[0];
        }
        List result = new ArrayList();
        // A dimension name takes precedence over hierarchy and level names; with none of them set,
        // every dimension is returned.
        if (filter != null && filter.getDimensionName() != null) {
            Dimension dimension = findDimension(filter.getDimensionName());
            if (dimension != null) {
                result.add(dimension);
            }
        } else if (filter != null && (filter.getUniqueHierarchyName() != null || filter.getUniqueLevelName() != null)) {
            HierarchyInterface[] hierarchies = getHierarchies(filter);
            for (int i = 0; i < hierarchies.length; i++) {
                if (!result.contains(hierarchies[i].getDimension())) {
                    result.add(hierarchies[i].getDimension());
                }
            }
        } else {
            result.addAll(_dimensions);
        }
        return (DimensionInterface[]) result.toArray(new DimensionInterface[result.size()]);
    }

    public HierarchyInterface[] getHierarchies(Filter filter) throws OLAPException {
        if (isOtherCube(filter)) {
            return new HierarchyInterface[0];
        }
        List result = new ArrayList();
        // A hierarchy name takes precedence over a level name. When neither is set, the work goes
        // to getDimensions, which then selects by dimension name or returns all dimensions.
        if (filter != null && filter.getUniqueHierarchyName() != null) {
            Hierarchy hierarchy = findHierarchy(filter.getUniqueHierarchyName());
            if (hierarchy != null) {
                result.add(hierarchy);
            }
        } else if (filter != null && filter.getUniqueLevelName() != null) {
            Level level = findLevel(filter.getUniqueLevelName());
            if (level != null) {
                result.add(level.getHierarchy());
            }
        } else {
            DimensionInterface[] dimensions = getDimensions(filter);
            for (int i = 0; i < dimensions.length; i++) {
                result.addAll(Arrays.asList(((Dimension) dimensions[i]).getHierarchies()));
            }
        }
        return (HierarchyInterface[]) result.toArray(new HierarchyInterface[result.size()]);
    }

    public LevelInterface getLevel(Filter filter) throws OLAPException {
        // A null filter gives null here, whereas getLevels returns every level for it.
        if (isOtherCube(filter) || filter == null) {
            return null;
        }
        if (filter.getUniqueLevelName() != null) {
            return findLevel(filter.getUniqueLevelName());
        }
        if (filter.getUniqueMemberName() != null) {
            Member member = findMember(filter.getUniqueMemberName());
            return member == null ? null : member.getLevel();
        }
        // Falls back to the first level of the hierarchies selected by the filter, which is the
        // "(All)" level when the hierarchy has one.
        LevelInterface[] levels = getLevels(filter);
        return levels.length > 0 ? levels[0] : null;
    }

    /**
     * The level named by the filter, or all levels (top first) of the hierarchy or dimension that
     * the filter's level, hierarchy or dimension name designates.
     */
    public LevelInterface[] getLevels(Filter filter) throws OLAPException {
        if (isOtherCube(filter)) {
            return new LevelInterface[0];
        }
        // A name that matches no level is tried as a hierarchy or dimension name, so "[Geo]"
        // returns all levels of [Geo].[Geo], top first.
        if (filter != null && filter.getUniqueLevelName() != null) {
            Level level = findLevel(filter.getUniqueLevelName());
            if (level != null) {
                return new LevelInterface[] { level };
            }
            Hierarchy hierarchy = findHierarchy(filter.getUniqueLevelName());
            return hierarchy == null ? new LevelInterface[0] : hierarchy.getLevels();
        }
        List result = new ArrayList();
        HierarchyInterface[] hierarchies = getHierarchies(filter);
        for (int i = 0; i < hierarchies.length; i++) {
            result.addAll(Arrays.asList(hierarchies[i].getLevels()));
        }
        return (LevelInterface[]) result.toArray(new LevelInterface[result.size()]);
    }

    public MemberInterface[] getMembers(Filter filter, int start, int count) throws OLAPException {
        if (isOtherCube(filter) || filter == null) {
            return new MemberInterface[0];
        }
        List result = new ArrayList();
        if (filter.getUniqueMemberName() != null) {
            Member member = findMember(filter.getUniqueMemberName());
            // An unknown member name throws, while an unknown level name just yields no members.
            if (member == null) {
                throw new OLAPException(IQDataServicesResourceBundle.getMessageString("Metadata.MemberNotInCube.fmt.txt", new Object[] { filter.getUniqueMemberName(), _cubeName }));
            }
            // Results come in this order: ancestors (root first) or else the parent, then siblings
            // and/or the member itself, then descendants or else children. With no tree operator,
            // the member name yields nothing.
            if (filter.hasTreeOperator(Filter.ANCESTORS_TREE_OPERATOR)) {
                List ancestors = new ArrayList();
                for (Member m = member.getParentMember(); m != null; m = m.getParentMember()) {
                    // Inserting at index 0 puts the root first: for NC under USA under All Geo,
                    // this gives [All Geo, USA].
                    ancestors.add(0, m);
                }
                result.addAll(ancestors);
            } else if (filter.hasTreeOperator(Filter.PARENT_TREE_OPERATOR) && member.getParentMember() != null) {
                result.add(member.getParentMember());
            }
            if (filter.hasTreeOperator(Filter.SIBLINGS_TREE_OPERATOR)) {
                // A member without a parent takes every member of its level as siblings. With SELF
                // it appears in its own position among them.
                Member[] siblings = member.getParentMember() == null
                        ? ((Level) member.getLevel()).getMembers() : member.getParentMember().getChildMembers();
                for (int i = 0; i < siblings.length; i++) {
                    if (siblings[i] != member || filter.hasTreeOperator(Filter.SELF_TREE_OPERATOR)) {
                        result.add(siblings[i]);
                    }
                }
            } else if (filter.hasTreeOperator(Filter.SELF_TREE_OPERATOR)) {
                result.add(member);
            }
            if (filter.hasTreeOperator(Filter.DESCENDANTS_TREE_OPERATOR)) {
                // Depth-first: each child is followed by its whole subtree before the next child.
                addDescendants(member, result);
            } else if (filter.hasTreeOperator(Filter.CHILDREN_TREE_OPERATOR)) {
                result.addAll(Arrays.asList(member.getChildMembers()));
            }
        } else if (filter.getUniqueLevelName() != null) {
            Level level = findLevel(filter.getUniqueLevelName());
            if (level != null) {
                result.addAll(level.getMemberList());
            }
        } else {
            HierarchyInterface[] hierarchies = getHierarchies(filter);
            for (int i = 0; i < hierarchies.length; i++) {
                // Members of each hierarchy come in the order they were added, across all levels.
                result.addAll(Arrays.asList(((Hierarchy) hierarchies[i]).getMembers()));
            }
        }
        // Paging: start is clamped into [0, size] and a negative count means all the rest. With 10
        // results, start 8 and count 5 give members 8 and 9; start -3 begins at 0.
        int from = Math.max(0, Math.min(start, result.size()));
        int to = count < 0 ? result.size() : Math.min(result.size(), from + count);
        List slice = result.subList(from, to);
        return (MemberInterface[]) slice.toArray(new MemberInterface[slice.size()]);
    }

    private static void addDescendants(Member member, List result) {
        Member[] children = member.getChildMembers();
        for (int i = 0; i < children.length; i++) {
            result.add(children[i]);
            addDescendants(children[i], result);
        }
    }

    public String toString() {
        return "Metadata[" + _cubeName + "]";
    }
}
