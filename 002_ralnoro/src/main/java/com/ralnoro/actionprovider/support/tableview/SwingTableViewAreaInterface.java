package com.ralnoro.actionprovider.support.tableview;

/**
 * The areas of a Swing table view. The name of each constant is its value:
 * the provider support accepts a filter's area type only when it names a
 * public field of the support.
 */
public interface SwingTableViewAreaInterface {
    /** The title of the table. */
    public static final String TITLE_AREA = "TITLE_AREA";
    /** The row header. */
    public static final String ROW_HEADER_AREA = "ROW_HEADER_AREA";
    /** The column header. */
    public static final String COLUMN_HEADER_AREA = "COLUMN_HEADER_AREA";
    /** The data cells. */
    public static final String DATA_CELL_AREA = "DATA_CELL_AREA";
    /** The toolbar of the table. */
    public static final String TOOLBAR_AREA = "TOOLBAR_AREA";
    /** A column being dragged in the column header. */
    public static final String DRAG_COLUMN_AREA = "DRAG_COLUMN_AREA";
    /** A column whose cells are being edited. */
    public static final String EDIT_COLUMN_AREA = "EDIT_COLUMN_AREA";
}
