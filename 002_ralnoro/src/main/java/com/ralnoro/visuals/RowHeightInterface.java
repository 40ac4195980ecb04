package com.ralnoro.visuals;

import java.awt.Container;

/**
 * A layout that can tell the preferred heights of its rows.
 */
public interface RowHeightInterface
{
    int[] getPreferredRowHeightsPublic(Container parent, int rows, int columns);
}
