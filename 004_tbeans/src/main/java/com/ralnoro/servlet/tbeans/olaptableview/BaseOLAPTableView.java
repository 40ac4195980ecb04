package com.ralnoro.servlet.tbeans.olaptableview;

import com.ralnoro.actionprovider.ActionList;
import com.ralnoro.actionprovider.ActionProviderViewInterface;
import com.ralnoro.actionprovider.HttpActionProvider;
import com.ralnoro.iquery.intelligentquery.BusinessQueryProviderInterface;
import com.ralnoro.iquery.metadata.business.BusinessQuery;
import com.ralnoro.rpf.Context;
import com.ralnoro.servlet.tbeans.BaseTransformation;
import com.ralnoro.servlet.tbeans.ComplexStyleInterface;
import com.ralnoro.servlet.tbeans.ImmutableStyleInfo;
import com.ralnoro.servlet.tbeans.StyleInfo;
import com.ralnoro.servlet.tbeans.StyleInterface;
import com.ralnoro.servlet.tbeans.TransformationInterface;
import com.ralnoro.servlet.tbeans.tableview.TableCellRenderer;
import com.ralnoro.servlet.tbeans.tableview.html.BaseTableCell;
import com.ralnoro.servlet.tbeans.tableview.rpf.html.ConditionTableCellRenderer;
import com.ralnoro.storage.olap.AxisInterface;
import com.ralnoro.storage.olap.OLAPDataSetInterface;
import com.ralnoro.storage.olap.OLAPException;
import com.ralnoro.storage.olap.TupleElementInterface;
import com.ralnoro.storage.olap.TupleInterface;
import com.ralnoro.servlet.tbeans.StyleMap;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the OLAP table views: it reads the axes, tuples and coordinates of
 * the OLAP data set ({@link #setup()}) and writes the table in its parts:
 * the table header (with the title), the column headers, the rows (row
 * headers and data cells) and the footer, or the empty table when the data
 * set has no cells. Axis 0 is the column axis, axis 1 the row axis. Cells
 * are written by table cell renderers through {@link #render}; the actions
 * of each area come from the action provider, the viewer support hiding those
 * that are not wanted.
 */
public abstract class BaseOLAPTableView extends BaseTransformation implements ComplexStyleInterface, ActionProviderViewInterface {

  /** The OLAP data set shown. */
  protected OLAPDataSetInterface mi;
  protected AxisInterface columnAxis;
  protected AxisInterface rowAxis;
  protected TupleInterface[] columnTuples;
  protected TupleInterface[] rowTuples;
  /** Ids given to the header cells, by tuple depth and coordinate (less the lowest coordinate). */
  protected String[][] columnTupleElementIds;
  protected String[][] rowTupleElementIds;
  protected int startRow;
  protected int endRow = -1;
  protected int startColumn;
  protected int endColumn = -1;
  /** The number of columns of the data set (cells are ordered row by row). */
  protected int columnCount;
  protected int lowestColumnCoordinate;
  protected int lowestRowCoordinate;

  private final StyleMap styleMap = new StyleMap();
  private final ViewerSupport viewerSupport = new ViewerSupport();
  private HttpActionProvider actionProvider;
  private String actionSupportType = "OLAPTABLEVIEW_SUPPORT";
  private boolean allActionsVisible = true;
  private boolean rowHeaderVisible = true;
  private boolean columnHeaderVisible = true;
  private boolean exportToExcel;
  private String styleClassPrefix;
  private Context rulesContext;
  private Object title;
  private TableCellRenderer titleRenderer;
  private Object footer;
  private TableCellRenderer footerRenderer;

  /** Which actions a view hides, by action type: the areas they are hidden in. */
  public static class ViewerSupport implements java.io.Serializable {
    private final Map hiddenActions = new HashMap();

    /** Action type to the list of the area types the action is hidden in. */
    public Map getHiddenActionsMap() {
      return hiddenActions;
    }

    public boolean isActionVisible(String actionType, String areaType) {
      List areas = (List) hiddenActions.get(actionType);
      return areas == null || !areas.contains(areaType);
    }
  }

  public BaseOLAPTableView() {
  }

  public OLAPDataSetInterface getModel() {
    return mi;
  }

  public void setModel(OLAPDataSetInterface model) {
    this.mi = model;
  }

  public Map getStyleMap() {
    return styleMap;
  }

  public ViewerSupport getViewerSupport() {
    return viewerSupport;
  }

  public boolean isActionVisible(String actionType, String areaType) {
    return viewerSupport.isActionVisible(actionType, areaType);
  }

  public Object getUniqueId() {
    return getId() != null ? getId() : this;
  }

  public HttpActionProvider getActionProvider() {
    return actionProvider;
  }

  public void setActionProvider(HttpActionProvider actionProvider) {
    this.actionProvider = actionProvider;
  }

  public String getActionSupportType() {
    return actionSupportType;
  }

  public void setActionSupportType(String actionSupportType) {
    this.actionSupportType = actionSupportType;
  }

  public boolean isAllActionsVisible() {
    return allActionsVisible;
  }

  public void setAllActionsVisible(boolean visible) {
    this.allActionsVisible = visible;
  }

  public boolean isRowHeaderVisible() {
    return rowHeaderVisible;
  }

  public void setRowHeaderVisible(boolean visible) {
    this.rowHeaderVisible = visible;
  }

  public boolean isColumnHeaderVisible() {
    return columnHeaderVisible;
  }

  public void setColumnHeaderVisible(boolean visible) {
    this.columnHeaderVisible = visible;
  }

  public boolean isExportToExcel() {
    return exportToExcel;
  }

  /** Whether the table is written for Excel: plain, with borders, without scripts and menus. */
  public void setExportToExcel(boolean exportToExcel) {
    this.exportToExcel = exportToExcel;
  }

  public String getStyleClassPrefix() {
    return styleClassPrefix;
  }

  public void setStyleClassPrefix(String prefix) {
    this.styleClassPrefix = prefix;
  }

  public Context getRulesContext() {
    return rulesContext;
  }

  /** The exception highlighting rules evaluated on the data cells. */
  public void setRulesContext(Context context) {
    this.rulesContext = context;
  }

  public Object getTitle() {
    return title;
  }

  public void setTitle(Object title) {
    this.title = title;
  }

  public TableCellRenderer getTitleRenderer() {
    return titleRenderer;
  }

  /** The renderer of the title row; without one the title is not written (see the internal title). */
  public void setTitleRenderer(TableCellRenderer renderer) {
    this.titleRenderer = renderer;
  }

  public Object getFooter() {
    return footer;
  }

  public void setFooter(Object footer) {
    this.footer = footer;
  }

  public TableCellRenderer getFooterRenderer() {
    return footerRenderer;
  }

  public void setFooterRenderer(TableCellRenderer renderer) {
    this.footerRenderer = renderer;
  }

  public int getColumnCount() {
    return columnCount;
  }

  public int getStartColumn() {
    return startColumn;
  }

  public int getEndColumn() {
    return endColumn;
  }

  public int getStartRow() {
    return startRow;
  }

  public int getEndRow() {
    return endRow;
  }

  /** Whether the data set is a relational (ROLAP) query, whose data items carry their formats. */
  public boolean isRolap() {
    if (!(mi instanceof BusinessQueryProviderInterface)) {
      return false;
    }
    BusinessQuery bq = ((BusinessQueryProviderInterface) mi).getBusinessQuery();
    return bq != null && bq.getBusinessModel() != null && !bq.getBusinessModel().getStructure().isOLAP();
  }

  /** The number of columns of a row spanning the whole table: the data columns and the row headers. */
  public int getColSpanAll() {
    int headers = 0;
    try {
      headers = rowHeaderVisible && rowAxis != null ? rowAxis.getUniqueLevelNames().length : 0;
    }
    catch (Exception e) {
      headers = 0;
    }
    return (endColumn - startColumn + 1) + headers;
  }

  /**
   * Reads the axes, tuples and coordinates of the data set: all rows and
   * columns are shown; the element id tables are made empty.
   */
  public void setup() {
    columnAxis = null;
    rowAxis = null;
    columnTuples = new TupleInterface[0];
    rowTuples = new TupleInterface[0];
    columnCount = 0;
    startRow = startColumn = 0;
    endRow = endColumn = -1;
    if (mi == null) {
      return;
    }
    try {
      columnAxis = mi.getResultSetMetadata().getAxis(0);
      rowAxis = mi.getResultSetMetadata().getAxis(1);
      if (columnAxis != null) {
        columnTuples = columnAxis.getTuples(0, columnAxis.getTupleCount());
      }
      if (rowAxis != null) {
        rowTuples = rowAxis.getTuples(0, rowAxis.getTupleCount());
      }
      columnCount = columnTuples.length;
      endColumn = columnCount - 1;
      endRow = rowTuples.length - 1;
      int[] range = coordinates(columnTuples);
      lowestColumnCoordinate = range[0];
      columnTupleElementIds = new String[range[2]][Math.max(1, range[1] - range[0] + 1)];
      range = coordinates(rowTuples);
      lowestRowCoordinate = range[0];
      rowTupleElementIds = new String[range[2]][Math.max(1, range[1] - range[0] + 1)];
    }
    catch (OLAPException e) {
      throw new IllegalStateException(e.getMessage(), e);
    }
  }

  /** The lowest and highest coordinates of the tuples' elements, and their greatest depth. */
  private static int[] coordinates(TupleInterface[] tuples) throws OLAPException {
    int low = Integer.MAX_VALUE;
    int high = Integer.MIN_VALUE;
    int depth = 0;
    for (TupleInterface t : tuples) {
      TupleElementInterface[] elements = t.getElements(0, -1);
      depth = Math.max(depth, elements.length);
      for (TupleElementInterface e : elements) {
        low = Math.min(low, e.getMinimumCoordinate());
        high = Math.max(high, e.getMaximumCoordinate());
      }
    }
    return low == Integer.MAX_VALUE ? new int[] {0, 0, depth} : new int[] {low, high, depth};
  }

  public abstract void writeEmptyTable(PrintWriter out) throws IOException;

  public abstract void writeTableHeader(PrintWriter out) throws IOException;

  public abstract void writeColumnHeader(PrintWriter out) throws IOException;

  public abstract void writeRows(PrintWriter out) throws IOException;

  public abstract void writeTableFooter(PrintWriter out) throws IOException;

  /**
   * Writes the table: the empty table when the data set has no rows or
   * columns, else header, column headers (when visible), rows and footer;
   * then releases what the write held (the request and response too).
   */
  public void write(PrintWriter out) throws IOException {
    if (!isVisible()) {
      cleanUpResources();
      return;
    }
    super.write(out);
    try {
      setup();
    }
    catch (IllegalStateException e) {
      throw new IOException(e.getMessage(), e.getCause());
    }
    if (mi == null || columnTuples.length == 0 || rowTuples.length == 0) {
      writeEmptyTable(out);
    }
    else {
      writeTableHeader(out);
      if (columnHeaderVisible) {
        writeColumnHeader(out);
      }
      writeRows(out);
      writeTableFooter(out);
    }
    cleanUpResources();
  }

  /** Writes a cell with the renderer. */
  protected void render(TableCellRenderer renderer, PrintWriter out, TransformationInterface view, Object value, String name, ActionList actions)
      throws IOException {
    renderer.write(out, view, value, name, exportToExcel ? null : actions);
  }

  /** Writes a row of one cell spanning the whole table, styled with the style of the key when the cell has none. */
  protected void writeSpanAll(PrintWriter out, TableCellRenderer renderer, Object value, String styleKey) throws IOException {
    out.print("<tr>");
    boolean reset = false;
    if (renderer instanceof BaseTableCell) {
      BaseTableCell cell = (BaseTableCell) renderer;
      cell.setColSpan(getColSpanAll());
      cell.setRowSpan(1);
      Object s = styleMap.get(styleKey);
      if (cell.getStyleInfo() == null && s instanceof ImmutableStyleInfo) {
        cell.setStyleInfo((ImmutableStyleInfo) s);
        reset = true;
      }
    }
    render(renderer, out, this, value, null, null);
    if (reset) {
      ((BaseTableCell) renderer).setStyleInfo(null);
    }
    out.println("</tr>");
  }

  /**
   * Gives the highlighting that the rules put beside or in place of a data
   * value the pop up menu of the cell's actions too.
   */
  protected void addMoveMenu(ConditionTableCellRenderer renderer, ActionList actions) {
    renderer.setDecorationActions(actions);
  }

  /**
   * Takes off the right border of a cell in the last column and the bottom
   * border of one in the last row. Returns the style to put back after the
   * cell is written: the one given when there is one, else the cell's style
   * before the change (null when nothing changed).
   */
  protected StyleInfo removeLastBorder(TableCellRenderer renderer, int column, int row, StyleInfo savedStyle) {
    boolean lastColumn = column >= 0 && column == endColumn;
    boolean lastRow = row >= 0 && row == endRow;
    if ((!lastColumn && !lastRow) || !(renderer instanceof StyleInterface)) {
      return savedStyle;
    }
    StyleInterface si = (StyleInterface) renderer;
    StyleInfo current = si.getStyleInfo();
    if (current == null) {
      return savedStyle;
    }
    StyleInfo changed = new StyleInfo(current);
    String style = changed.getStyle() == null ? "" : changed.getStyle().trim();
    if (style.length() > 0 && !style.endsWith(";")) {
      style += ";";
    }
    changed.setStyle(style + (lastColumn ? " border-right-width:0px;" : "") + (lastRow ? " border-bottom-width:0px;" : ""));
    si.setStyleInfo(changed);
    return savedStyle != null ? savedStyle : current;
  }
}
