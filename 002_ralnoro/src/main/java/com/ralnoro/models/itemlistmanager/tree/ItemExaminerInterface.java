package com.ralnoro.models.itemlistmanager.tree;

/**
 * Knows the items of an {@link ILMTree}: makes new ones and reads and writes their column values.
 */
public interface ItemExaminerInterface {

    Object newDefaultItem();

    Object getValueAt(ILMTreeNode leaf, int columnIndex);

    /** Sets the column value of the item; returns the value the item now holds. */
    Object setValueAt(ILMTreeNode leaf, int columnIndex, Object newValue);

    /** A name for the kind of value at the column (e.g. for choosing an editor). */
    String getClassification(ILMTreeNode leaf, int columnIndex);
}
