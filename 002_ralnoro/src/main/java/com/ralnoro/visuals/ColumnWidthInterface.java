package com.ralnoro.visuals;

import java.awt.Container;

/**
 * A layout that can tell the preferred widths of its columns (so that other
 * layouts can line their columns up with them).
 */
public interface ColumnWidthInterface
{
    int[] getPreferredColumnWidths(Container parent, int columns);
}
