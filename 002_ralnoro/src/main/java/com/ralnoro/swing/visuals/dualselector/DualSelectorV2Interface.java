package com.ralnoro.swing.visuals.dualselector;

import java.util.List;

/**
 * A side of a dual selector that can select items by value and by index.
 */
public interface DualSelectorV2Interface extends DualSelectorInterface
{
    /** Selects the given items (those that are on this side). */
    public void setSelectedValues(List values);

    public void setSelectedIndices(int[] indices);
}
