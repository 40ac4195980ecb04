// Stand-in for a cube of the SAS OLAP server: dimensions with one hierarchy of levels each, measures, and
// the fact rows a caller gives it. The OLAP server stand-in (OLAPServer) answers MDX from these rows.
// Unique names follow the SAS OLAP server: [Hier].[All Hier].[v1].[v2], levels [Hier].[Level],
// measures [Measures].[Name]. A level may carry member properties (e.g. SAS_SPATIAL_ID, the id of the
// member's region on a map) whose values the caller sets for its members; a query asks for them with
// DIMENSION PROPERTIES.
package com.ralnoro.iom.SASMDX;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Cube {

    public static final String MEASURES = "Measures";

    private final String m_name;
    private final List m_hierarchies = new ArrayList();
    private final Hierarchy m_measures;
    private final List m_rows = new ArrayList();
    private int m_columnCount;

    public Cube(String name) {
        m_name = name;
        m_measures = new Hierarchy(this, MEASURES, MEASURES, new String[] { "MeasuresLevel" }, -1, true);
    }

    public String getName() {
        return m_name;
    }

    /**
     * Adds a dimension with one hierarchy of the given levels; the fact rows hold one column for each
     * level, in the order the hierarchies and levels are added, followed by the measures.
     */
    public Hierarchy addHierarchy(String dimensionName, String hierarchyName, String[] levelNames) {
        if (!m_rows.isEmpty())
            throw new IllegalStateException("Add the hierarchies before the rows.");
        Hierarchy h = new Hierarchy(this, dimensionName, hierarchyName, levelNames, m_columnCount, false);
        m_columnCount += levelNames.length;
        m_hierarchies.add(h);
        return h;
    }

    /** Adds a measure; aggregation is SUM, COUNT, MIN, MAX or AVG. */
    public Member addMeasure(String name, String aggregation, String format) {
        Member m = new Member(m_measures, (Level) m_measures.getLevels().get(1), null, name, name);
        m.m_aggregation = aggregation == null ? "SUM" : aggregation.toUpperCase();
        m.m_format = format;
        m.m_column = m_measures.m_members.size();
        m_measures.m_members.add(m);
        m_measures.getAllMember().m_children.add(m);
        return m;
    }

    /** Adds a fact row: the level values (as text) of each hierarchy, then one number for each measure. */
    public void addRow(Object[] values) {
        int measures = m_measures.m_members.size();
        if (values.length != m_columnCount + measures)
            throw new IllegalArgumentException("A row of " + m_name + " has " + (m_columnCount + measures)
                    + " values, not " + values.length);
        Member[] leaves = new Member[m_hierarchies.size()];
        for (int i = 0; i < leaves.length; i++)
            leaves[i] = ((Hierarchy) m_hierarchies.get(i)).addPath(values);
        double[] numbers = new double[measures];
        for (int i = 0; i < measures; i++) {
            Object v = values[m_columnCount + i];
            numbers[i] = v == null ? Double.NaN : v instanceof Number ? ((Number) v).doubleValue()
                    : Double.parseDouble(v.toString());
        }
        m_rows.add(new Object[] { leaves, numbers });
    }

    public List getHierarchies() {
        return Collections.unmodifiableList(m_hierarchies);
    }

    public Hierarchy getMeasuresHierarchy() {
        return m_measures;
    }

    public List getMeasures() {
        return Collections.unmodifiableList(m_measures.m_members);
    }

    /** The hierarchy (or the Measures) of the name, case-insensitive, or null. */
    public Hierarchy getHierarchy(String name) {
        if (MEASURES.equalsIgnoreCase(name))
            return m_measures;
        for (int i = 0; i < m_hierarchies.size(); i++) {
            Hierarchy h = (Hierarchy) m_hierarchies.get(i);
            if (h.getName().equalsIgnoreCase(name) || h.getDimensionName().equalsIgnoreCase(name))
                return h;
        }
        return null;
    }

    /**
     * The aggregated value of a measure at the coordinates (one member per hierarchy at most; a hierarchy
     * without a member counts as its All member), or null when no row falls there, over the rows of a subcube
     * only: the rows that lie, in each hierarchy of the subcube's members, under one of those members
     * (calculated members restrict nothing).
     */
    public Double aggregate(Member measure, List coordinates, List subcube) {
        int col = measure.m_column;
        String agg = measure.m_aggregation;
        double sum = 0, min = Double.POSITIVE_INFINITY, max = Double.NEGATIVE_INFINITY;
        int count = 0;
        for (int r = 0; r < m_rows.size(); r++) {
            Object[] row = (Object[]) m_rows.get(r);
            Member[] leaves = (Member[]) row[0];
            boolean match = true;
            for (int c = 0; c < coordinates.size() && match; c++) {
                Member m = (Member) coordinates.get(c);
                if (m == null || m.isAll() || m.getHierarchy() == m_measures)
                    continue;
                int h = m_hierarchies.indexOf(m.getHierarchy());
                match = h >= 0 && leaves[h].isSelfOrDescendantOf(m);
            }
            for (int h = 0; h < leaves.length && match; h++) {
                boolean restricted = false, under = false;
                for (int i = 0; i < subcube.size(); i++) {
                    Member m = (Member) subcube.get(i);
                    if (!m.isCalculated() && m.getHierarchy() == m_hierarchies.get(h)) {
                        restricted = true;
                        under = under || leaves[h].isSelfOrDescendantOf(m);
                    }
                }
                match = !restricted || under;
            }
            if (!match)
                continue;
            double v = ((double[]) row[1])[col];
            if (Double.isNaN(v))
                continue;
            count++;
            sum += v;
            min = Math.min(min, v);
            max = Math.max(max, v);
        }
        if (count == 0)
            return "COUNT".equals(agg) ? Double.valueOf(0) : null;
        if ("COUNT".equals(agg))
            return Double.valueOf(count);
        if ("MIN".equals(agg))
            return Double.valueOf(min);
        if ("MAX".equals(agg))
            return Double.valueOf(max);
        if ("AVG".equals(agg))
            return Double.valueOf(sum / count);
        return Double.valueOf(sum);
    }

    public String toString() {
        return "Cube[" + m_name + "]";
    }

    /** A hierarchy: an All level (depth 0) and the named levels (depth 1..n). */
    public static class Hierarchy {
        private final Cube m_cube;
        private final String m_dimension;
        private final String m_name;
        private final List m_levels = new ArrayList();
        private final Member m_all;
        final List m_members = new ArrayList();
        private final Map m_byUniqueName = new LinkedHashMap();

        Hierarchy(Cube cube, String dimension, String name, String[] levelNames, int firstColumn, boolean measures) {
            m_cube = cube;
            m_dimension = dimension;
            m_name = name;
            m_levels.add(new Level(this, measures ? "MeasuresLevel" : "(All)", 0));
            for (int i = 0; i < levelNames.length && !measures; i++)
                m_levels.add(new Level(this, levelNames[i], i + 1));
            if (measures)
                m_levels.add(new Level(this, "MeasuresLevel", 1));
            m_all = new Member(this, (Level) m_levels.get(0), null, "All " + name, "All " + name);
        }

        public Cube getCube() {
            return m_cube;
        }

        public String getName() {
            return m_name;
        }

        public String getDimensionName() {
            return m_dimension;
        }

        public String getUniqueName() {
            return "[" + m_name + "]";
        }

        /** The levels, the All level first. */
        public List getLevels() {
            return Collections.unmodifiableList(m_levels);
        }

        public Level getLevel(String name) {
            for (int i = 0; i < m_levels.size(); i++) {
                Level l = (Level) m_levels.get(i);
                if (l.getName().equalsIgnoreCase(name))
                    return l;
            }
            return null;
        }

        public Member getAllMember() {
            return m_all;
        }

        /** Every member of the hierarchy in hierarchical order (the All member first). */
        public List getMembers() {
            List out = new ArrayList();
            if (this != m_cube.m_measures)
                addTree(m_all, out);
            else
                out.addAll(m_members);
            return out;
        }

        private static void addTree(Member m, List out) {
            out.add(m);
            for (int i = 0; i < m.m_children.size(); i++)
                addTree((Member) m.m_children.get(i), out);
        }

        public Member findMember(String uniqueName) {
            if (uniqueName.equalsIgnoreCase(m_all.getUniqueName()))
                return m_all;
            if (this == m_cube.m_measures) {
                for (int i = 0; i < m_members.size(); i++) {
                    Member m = (Member) m_members.get(i);
                    if (m.getUniqueName().equalsIgnoreCase(uniqueName))
                        return m;
                }
                return null;
            }
            return (Member) m_byUniqueName.get(uniqueName.toUpperCase());
        }

        Member addPath(Object[] values) {
            Member parent = m_all;
            int first = 0;
            for (int i = 0; i < m_cube.m_hierarchies.size(); i++) {
                Hierarchy h = (Hierarchy) m_cube.m_hierarchies.get(i);
                if (h == this)
                    break;
                first += h.m_levels.size() - 1;
            }
            for (int l = 1; l < m_levels.size(); l++) {
                Object v = values[first + l - 1];
                if (v == null)
                    break;
                String name = v.toString();
                Member child = parent.getChild(name);
                if (child == null) {
                    child = new Member(this, (Level) m_levels.get(l), parent, name, name);
                    parent.m_children.add(child);
                    m_byUniqueName.put(child.getUniqueName().toUpperCase(), child);
                }
                parent = child;
            }
            return parent;
        }

        public String toString() {
            return getUniqueName();
        }
    }

    /** A level of a hierarchy. */
    public static class Level {
        private final Hierarchy m_hierarchy;
        private final String m_name;
        private final int m_depth;
        private final Map m_properties = new LinkedHashMap(); // property -> (member name -> value)

        Level(Hierarchy hierarchy, String name, int depth) {
            m_hierarchy = hierarchy;
            m_name = name;
            m_depth = depth;
        }

        public Hierarchy getHierarchy() {
            return m_hierarchy;
        }

        public String getName() {
            return m_name;
        }

        public int getDepth() {
            return m_depth;
        }

        public String getUniqueName() {
            return "[" + m_hierarchy.getName() + "].[" + m_name + "]";
        }

        /** Sets a member property of the level (e.g. SAS_SPATIAL_ID) for the level's members of the given name. */
        public void setMemberProperty(String property, String memberName, Object value) {
            Map values = (Map) m_properties.get(property.toUpperCase());
            if (values == null) {
                values = new LinkedHashMap();
                m_properties.put(property.toUpperCase(), values);
            }
            values.put(memberName.toUpperCase(), value);
        }

        /** The value of the member property for the level's members of the given name, or null. */
        public Object getMemberProperty(String property, String memberName) {
            Map values = (Map) m_properties.get(property.toUpperCase());
            return values == null ? null : values.get(memberName.toUpperCase());
        }

        /** The members of the level in hierarchical order. */
        public List getMembers() {
            List out = new ArrayList();
            List all = m_hierarchy.getMembers();
            for (int i = 0; i < all.size(); i++) {
                Member m = (Member) all.get(i);
                if (m.getLevel() == this || (m_depth > 0 && m.getLevel().getDepth() == m_depth))
                    out.add(m);
            }
            return out;
        }

        public String toString() {
            return getUniqueName();
        }
    }

    /** A member: a value of a level, the All member of a hierarchy, a measure or a calculated member. */
    public static class Member {
        private final Hierarchy m_hierarchy;
        private final Level m_level;
        private final Member m_parent;
        private final String m_name;
        private final String m_caption;
        final List m_children = new ArrayList();
        String m_aggregation;
        String m_format;
        int m_column = -1;
        Object m_formula;

        Member(Hierarchy hierarchy, Level level, Member parent, String name, String caption) {
            m_hierarchy = hierarchy;
            m_level = level;
            m_parent = parent;
            m_name = name;
            m_caption = caption;
        }

        /** A calculated member of a query (WITH MEMBER). */
        static Member calculated(Hierarchy hierarchy, Member parent, String name, Object formula, String format) {
            Level level = parent == null ? (Level) hierarchy.getLevels().get(hierarchy.getLevels().size() > 1 ? 1 : 0)
                    : (Level) hierarchy.getLevels().get(Math.min(parent.getLevel().getDepth() + 1, hierarchy.getLevels().size() - 1));
            Member m = new Member(hierarchy, level, parent, name, name);
            m.m_formula = formula;
            m.m_format = format;
            return m;
        }

        public Hierarchy getHierarchy() {
            return m_hierarchy;
        }

        public Level getLevel() {
            return m_level;
        }

        public Member getParent() {
            return m_parent;
        }

        public String getName() {
            return m_name;
        }

        public String getCaption() {
            return m_caption;
        }

        public String getFormat() {
            return m_format;
        }

        /** The value of a member property of the member's level (see Level.setMemberProperty), or null. */
        public Object getProperty(String property) {
            return m_level.getMemberProperty(property, m_name);
        }

        public boolean isAll() {
            return m_level.getDepth() == 0 && m_hierarchy != m_hierarchy.getCube().m_measures && m_formula == null;
        }

        public boolean isMeasure() {
            return m_hierarchy == m_hierarchy.getCube().m_measures;
        }

        public boolean isCalculated() {
            return m_formula != null;
        }

        public String getUniqueName() {
            if (isMeasure() || m_parent == null && m_formula != null && m_level.getDepth() > 0)
                return "[" + m_hierarchy.getName() + "].[" + m_name + "]";
            if (m_parent == null)
                return "[" + m_hierarchy.getName() + "].[" + m_name + "]";
            return m_parent.getUniqueName() + ".[" + m_name + "]";
        }

        public String getLevelUniqueName() {
            return m_level.getUniqueName();
        }

        public List getChildren() {
            return Collections.unmodifiableList(m_children);
        }

        Member getChild(String name) {
            for (int i = 0; i < m_children.size(); i++) {
                Member c = (Member) m_children.get(i);
                if (c.m_name.equalsIgnoreCase(name))
                    return c;
            }
            return null;
        }

        public boolean isSelfOrDescendantOf(Member ancestor) {
            for (Member m = this; m != null; m = m.m_parent)
                if (m == ancestor)
                    return true;
            return false;
        }

        public String toString() {
            return getUniqueName();
        }
    }
}
