package com.ralnoro.swing.visuals.dualselector;

import java.util.List;

import javax.swing.JComponent;

/**
 * One side of a dual selector: a component (a list, a table, a tree, ...) holding
 * items that can be moved to or from the other side.
 */
public interface DualSelectorInterface
{
    /** The component showing the items. */
    public JComponent getComponent();

    /** The component to put on screen (the component, or a scroll pane holding it). */
    public JComponent getContainerComponent();

    public int getCount();

    public int getSelectedCount();

    /** The index of the last selected item, or -1. */
    public int getLastSelectedIndex();

    public void setSelectedIndex(int index);

    public void clearSelections();

    public List getSelectedItems();

    public List getAllItems();

    /** The items that may be moved to the other side. */
    public List getAllMoveableItems();

    public void addItems(List newItems);

    public void removeItems(List items);

    /** Whether the item is on this side. */
    public boolean isInAdapter(Object item);
}
