/*
 * Holds the criteria of a metadata lookup on a cube. Each name that is set narrows the lookup by
 * cube, dimension, hierarchy, level or member. A bit set of tree operators says which relatives of
 * the named member to take. The operators are distinct powers of two, so they can be combined with
 * bitwise or. By default the operator is SELF only. clone makes a field-by-field copy; since every
 * field is a String or an int, the copy shares no mutable state.
 */
package com.ralnoro.storage.olap;

/**
 * Selects metadata entities of a cube: by dimension, hierarchy, level or member name,
 * and for members a combination of tree operators relative to the named member.
 */
public class Filter implements Cloneable {
    /**
     * Combined example: PARENT | CHILDREN = 4 | 8 = 12.
     */
    public static final int SELF_TREE_OPERATOR = 1;
    public static final int ANCESTORS_TREE_OPERATOR = 2;
    public static final int PARENT_TREE_OPERATOR = 4;
    public static final int CHILDREN_TREE_OPERATOR = 8;
    public static final int DESCENDANTS_TREE_OPERATOR = 16;
    public static final int SIBLINGS_TREE_OPERATOR = 32;

    private String m_cubeName;
    private String m_dimensionName;
    private String m_uniqueHierarchyName;
    private String m_uniqueLevelName;
    private String m_uniqueMemberName;
    private int m_treeOperator = SELF_TREE_OPERATOR;

    public Filter() {
    }

    public String getCubeName() {
        return m_cubeName;
    }

    public void setCubeName(String cubeName) {
        m_cubeName = cubeName;
    }

    public String getDimensionName() {
        return m_dimensionName;
    }

    public void setDimensionName(String dimensionName) {
        m_dimensionName = dimensionName;
    }

    public String getUniqueHierarchyName() {
        return m_uniqueHierarchyName;
    }

    public void setUniqueHierarchyName(String uniqueHierarchyName) {
        m_uniqueHierarchyName = uniqueHierarchyName;
    }

    public String getUniqueLevelName() {
        return m_uniqueLevelName;
    }

    public void setUniqueLevelName(String uniqueLevelName) {
        m_uniqueLevelName = uniqueLevelName;
    }

    public String getUniqueMemberName() {
        return m_uniqueMemberName;
    }

    public void setUniqueMemberName(String uniqueMemberName) {
        m_uniqueMemberName = uniqueMemberName;
    }

    public void setTreeOperator(int treeOperator) {
        m_treeOperator = treeOperator;
    }

    /**
     * This is true if any bit of the argument is set. With operator 12, hasTreeOperator(8) gives
     * 12 & 8 = 8, so true, while hasTreeOperator(1) gives 0, so false. Passing a combination, for
     * example 9, is true if either bit is set.
     */
    public boolean hasTreeOperator(int operator) {
        return (m_treeOperator & operator) != 0;
    }

    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            // The class implements Cloneable, so Object.clone does not throw here.
            throw new InternalError(e.toString());
        }
    }

    /**
     * Fields that are null are left out. For example, cube "Sales" with the default operator
     * prints "Filter[cube=Sales, treeOperator=1]".
     */
    public String toString() {
        StringBuilder sb = new StringBuilder("Filter[");
        append(sb, "cube", m_cubeName);
        append(sb, "dimension", m_dimensionName);
        append(sb, "hierarchy", m_uniqueHierarchyName);
        append(sb, "level", m_uniqueLevelName);
        append(sb, "member", m_uniqueMemberName);
        sb.append("treeOperator=").append(m_treeOperator).append(']');
        return sb.toString();
    }

    private static void append(StringBuilder sb, String key, String value) {
        if (value != null) {
            sb.append(key).append('=').append(value).append(", ");
        }
    }
}
