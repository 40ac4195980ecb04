/*
 * Declares operations on the tree addressed by its nodes: replacing the root, inserting, deleting
 * and moving nodes, negation, logical conditions, grouping and splitting, per-column values and
 * classifications, and model listeners. Most changing operations pair with a can check that takes
 * the same nodes, so a caller can test before acting. setRoot, both insertNode forms, negate and
 * setValueAt have no such check.
 */
package com.ralnoro.models.itemlistmanager.tree;

/**
 * A tree of items joined by logical conditions (AND, OR, ...), with negation and grouping,
 * addressed by its nodes.
 */
public interface ILMTreeInterface {

    /** The tree built from the current items, conditions and groups. */
    ILMTreeNode getRootNode();

    void setRoot(ILMTreeNode newRoot);

    ILMTreeNode insertNode(ILMTreeNode insertionNode);

    ILMTreeNode insertNode(ILMTreeNode insertionNode, Object[] values);

    boolean canDelete(ILMTreeNode leaf);

    ILMTreeNode delete(ILMTreeNode leaf);

    boolean isNegated(ILMTreeNode leaf);

    boolean canSetNegation(ILMTreeNode leaf, boolean value);

    boolean setNegation(ILMTreeNode leaf, boolean value);

    void negate(ILMTreeNode leaf);

    boolean hasLogicalCondition(ILMTreeNode leaf);

    Object getLogicalCondition(ILMTreeNode leaf);

    /**
     * Unlike the row-based canSetLogicalCondition(int), this check also receives the proposed
     * condition.
     */
    boolean canSetLogicalCondition(ILMTreeNode leaf, Object newLC);

    boolean setLogicalCondition(ILMTreeNode leaf, Object newLC);

    java.util.List getLogicalConditionList();

    boolean isGrouped(ILMTreeNode leaf);

    boolean canGroupRow(ILMTreeNode firstLeaf, ILMTreeNode lastLeaf);

    boolean groupRow(ILMTreeNode firstLeaf, ILMTreeNode lastLeaf);

    boolean canSplitRow(ILMTreeNode leaf);

    boolean splitRow(ILMTreeNode leaf);

    /**
     * start and end bound the range of nodes to move, and to is the node they move to; moveNodes
     * returns a node, not a flag.
     */
    boolean canMoveNodes(ILMTreeNode start, ILMTreeNode end, ILMTreeNode to);

    ILMTreeNode moveNodes(ILMTreeNode start, ILMTreeNode end, ILMTreeNode to);

    Object getValueAt(ILMTreeNode leaf, int columnIndex);

    Object setValueAt(ILMTreeNode leaf, int columnIndex, Object newValue);

    String getClassification(ILMTreeNode leaf, int columnIndex);

    void addILMModelListener(ILMModelListener l);

    void removeILMModelListener(ILMModelListener l);
}
