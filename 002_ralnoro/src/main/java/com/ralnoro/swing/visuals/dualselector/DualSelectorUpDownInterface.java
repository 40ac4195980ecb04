package com.ralnoro.swing.visuals.dualselector;

/**
 * A side of a dual selector whose items can be reordered.
 */
public interface DualSelectorUpDownInterface
{
    public int[] getSelectedIndices();

    public boolean isSelectedIndex(int index);

    /** Whether the items at the indexes can move by the offset (negative: up). */
    public boolean canMove(int[] indices, int offset);

    public void moveItems(int[] selectedIndices, int offset);
}
