package com.ralnoro.servlet.tbeans.olaptableview;

/**
 * The areas of an OLAP table: each has an index (its place in
 * {@link #getAreas()}) and the default prefix of its style classes.
 */
public final class OLAPTableArea implements java.io.Serializable {

  public static final OLAPTableArea COLUMN_HEADER = new OLAPTableArea(0, "ColumnHeader", "COLUMN_HEADER_AREA");
  public static final OLAPTableArea COLUMN_TITLE = new OLAPTableArea(1, "ColumnTitle", "COLUMN_TITLE_AREA");
  public static final OLAPTableArea ROW_HEADER = new OLAPTableArea(2, "RowHeader", "ROW_HEADER_AREA");
  public static final OLAPTableArea ROW_TITLE = new OLAPTableArea(3, "RowTitle", "ROW_TITLE_AREA");
  public static final OLAPTableArea TABLE_DATA = new OLAPTableArea(4, "Data", "DATA_CELL_AREA");
  public static final OLAPTableArea MEASURE_HEADER = new OLAPTableArea(5, "MeasureHeader", "MEASURE_HEADER_AREA");
  public static final OLAPTableArea MEASURE_TITLE = new OLAPTableArea(6, "MeasureTitle", "MEASURE_TITLE_AREA");

  private static final OLAPTableArea[] AREAS = {COLUMN_HEADER, COLUMN_TITLE, ROW_HEADER, ROW_TITLE, TABLE_DATA, MEASURE_HEADER, MEASURE_TITLE};

  private final int index;
  private final String defaultPrefix;
  private final String areaType;

  private OLAPTableArea(int index, String defaultPrefix, String areaType) {
    this.index = index;
    this.defaultPrefix = defaultPrefix;
    this.areaType = areaType;
  }

  /** All areas, by index. */
  public static OLAPTableArea[] getAreas() {
    return AREAS.clone();
  }

  public int getIndex() {
    return index;
  }

  /** The default prefix of the area's style classes (such as "RowHeader"). */
  public String getDefaultPrefix() {
    return defaultPrefix;
  }

  private Object readResolve() {
    return AREAS[index];
  }

  public String toString() {
    return areaType;
  }
}
