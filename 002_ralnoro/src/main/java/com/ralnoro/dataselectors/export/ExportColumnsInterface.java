package com.ralnoro.dataselectors.export;

import java.util.List;

/**
 * The columns choice of an export: which columns of the data to write.
 */
public interface ExportColumnsInterface
{
    /**
     * The columns that can be exported, each a <code>String[] {label, index, image,
     * disabled image}</code>.
     */
    public List getAvailableColumns();

    /** The model indexes of the columns to export, or <code>null</code> for all. */
    public int[] getColumns();

    public void setColumns(int[] columns);

    /** The component that shows the data (to find the columns it displays). */
    public Object getViewer();

    public void setViewer(Object viewer);

    public int[] getCurrentlyDisplayedColumnIndexes();

    public void setCurrentlyDisplayedColumnIndexes(int[] indexes);
}
