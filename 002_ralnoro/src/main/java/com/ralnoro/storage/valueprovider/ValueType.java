package com.ralnoro.storage.valueprovider;

/**
 * The shape in which a dynamic value provider returns its values.
 */
public enum ValueType {
    /** A java.util.List of com.ralnoro.util.ValueItem. */
    LIST,
    /** A javax.swing.tree.TreeModel. */
    TREE,
    /** A tree when the values are hierarchical, else a list. */
    TREETHENLIST
}
