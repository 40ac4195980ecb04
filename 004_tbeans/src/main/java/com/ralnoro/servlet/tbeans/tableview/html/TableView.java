/*
 * Renders a Swing table model as an HTML table, optionally wrapped in a form, and follows it with
 * a script that builds the page object for the table. write opens the table with its style and
 * writes a row of column names. It then writes the rows from startRow, at most pageSize of them,
 * each optionally led by a selection input and a row number. Rows are styled by the renderers
 * added with setRowRenderer, which getRowRenderer picks for each shown row. With an
 * AJAXTableController among the features, write stores the view in the session manager under its
 * id, so the controller's servlet method can find it and record the selection.
 */
package com.ralnoro.servlet.tbeans.tableview.html;

import com.ralnoro.actionprovider.ActionProviderViewInterface;
import com.ralnoro.actionprovider.HttpActionProvider;
import com.ralnoro.servlet.tbeans.BaseTransformation;
import com.ralnoro.servlet.tbeans.ComplexStyleInterface;
import com.ralnoro.servlet.tbeans.ImmutableStyleInfo;
import com.ralnoro.servlet.tbeans.StyleMap;
import com.ralnoro.servlet.tbeans.features.FeatureList;
import com.ralnoro.servlet.tbeans.form.html.Form;
import com.ralnoro.servlet.tbeans.tableview.TableRowRenderer;
import com.ralnoro.servlet.tbeans.tableview.ajax.AJAXTableController;
import com.ralnoro.servlet.util.BaseUtil;
import com.ralnoro.servlet.util.ComponentSessionManager;
import com.ralnoro.servlet.util.JavaScriptIncludeHandler;
import com.ralnoro.util.Strings;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

/**
 * An HTML table of a Swing table model: a row of column headers, then the
 * rows (a page of them when a page size is set), each led by its row number.
 * Row renderers style chosen rows (for instance every other row). With an
 * {@link AJAXTableController} among its features, its rows can be selected
 * in the browser. Styles: "TABLEVIEW_STYLE" (table), "TABLEVIEW_COLUMN_HEADER_STYLE",
 * "TABLEVIEW_ROW_HEADER_STYLE" and "TABLEVIEW_DATA_STYLE".
 */
public class TableView extends BaseTransformation implements ComplexStyleInterface, ActionProviderViewInterface {

  /**
   * May be null; write then shows the single no-data row.
   */
  private TableModel model;
  private final StyleMap styleMap = new StyleMap();
  private final FeatureList features = new FeatureList();
  /**
   * Each entry is {start, end, interval, renderer} in the order added; getRowRenderer checks all
   * of them, so the last match wins.
   */
  private final List<Object[]> rowRenderers = new ArrayList<Object[]>();
  private boolean rowHeaderVisible = true;
  private boolean columnHeaderVisible = true;
  private boolean allActionsVisible = true;
  private boolean formEnabled;
  private Form formObject;
  private int startRow;
  private int pageSize;
  private HttpActionProvider actionProvider;
  private String actionSupportType = "TABLEVIEW_SUPPORT";

  static {
    // Registers "TABLEVIEW" as this class's alias with the include handler, once when the class
    // loads.
    JavaScriptIncludeHandler.addAlias(TableView.class, "TABLEVIEW");
  }

  public TableView() {
    // The id names the session entry, the selection inputs and the script object, so tables on one
    // page need distinct ids.
    setId(com.ralnoro.util.Util.getName("tableView"));
    // Default styles, one class name each; replace entries in the style map to restyle a part.
    styleMap.put("TABLEVIEW_STYLE", new ImmutableStyleInfo("tableView"));
    styleMap.put("TABLEVIEW_COLUMN_HEADER_STYLE", new ImmutableStyleInfo("tableViewColumnHeader"));
    styleMap.put("TABLEVIEW_ROW_HEADER_STYLE", new ImmutableStyleInfo("tableViewRowHeader"));
    styleMap.put("TABLEVIEW_DATA_STYLE", new ImmutableStyleInfo("tableViewData"));
  }

  public TableView(TableModel model) {
    this();
    this.model = model;
  }

  public TableView(Object[][] data, Object[] columnNames) {
    this(new DefaultTableModel(data, columnNames));
  }

  public TableModel getModel() {
    return model;
  }

  public void setModel(TableModel model) {
    this.model = model;
  }

  public Map getStyleMap() {
    return styleMap;
  }

  public FeatureList getFeatures() {
    return features;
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

  public boolean isAllActionsVisible() {
    return allActionsVisible;
  }

  public void setAllActionsVisible(boolean visible) {
    this.allActionsVisible = visible;
  }

  public boolean isFormEnabled() {
    return formEnabled;
  }

  /** Whether the table writes a form around itself. */
  public void setFormEnabled(boolean enabled) {
    this.formEnabled = enabled;
  }

  public Form getFormObject() {
    if (formObject == null) {
      // Built on first use from the request and response set at that moment, then kept.
      formObject = BaseUtil.getDefaultFormObject(this, getRequest(), getResponse());
    }
    return formObject;
  }

  public void setFormObject(Form form) {
    this.formObject = form;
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

  public void setActionSupportType(String type) {
    this.actionSupportType = type;
  }

  /** The first row shown (from 0). */
  public int getStartRow() {
    return startRow;
  }

  public void setStartRow(int startRow) {
    // A negative start is clamped to 0.
    this.startRow = Math.max(0, startRow);
  }

  /** How many rows a page shows; 0 or less shows them all. */
  public int getPageSize() {
    return pageSize;
  }

  public void setPageSize(int pageSize) {
    this.pageSize = pageSize;
  }

  /**
   * Styles the rows start, start + interval, ... up to end (rows counted from
   * 1 among the shown rows; an end of -1 means the last row). Renderers set
   * later win.
   */
  public void setRowRenderer(int start, int end, int interval, TableRowRenderer renderer) {
    // The interval is clamped to at least 1, so the modulo in getRowRenderer never divides by
    // zero.
    rowRenderers.add(new Object[] {Integer.valueOf(start), Integer.valueOf(end), Integer.valueOf(Math.max(1, interval)), renderer});
  }

  /** The renderer of the row (from 1), or null. */
  public TableRowRenderer getRowRenderer(int row) {
    TableRowRenderer found = null;
    for (Object[] r : rowRenderers) {
      int start = ((Integer) r[0]).intValue();
      int end = ((Integer) r[1]).intValue();
      int interval = ((Integer) r[2]).intValue();
      // Example: start 2, end -1, interval 2 matches shown rows 2, 4, 6 and so on, with no upper
      // limit.
      if (row >= start && (end < 0 || row <= end) && (row - start) % interval == 0) {
        found = (TableRowRenderer) r[3];
      }
    }
    return found;
  }

  private String style(String key) {
    Object o = styleMap.get(key);
    return o instanceof ImmutableStyleInfo ? ((ImmutableStyleInfo) o).getAttributes(null) : "";
  }

  public void write(PrintWriter out) throws IOException {
    if (!isVisible()) {
      return;
    }
    super.write(out);
    JavaScriptIncludeHandler.writeIncludes(out, "COMMON", getRequest());
    AJAXTableController controller = (AJAXTableController) features.find(AJAXTableController.class);
    // Registration happens on each write, so the selection controller can only find tables that
    // have been written with a request.
    if (controller != null && getRequest() != null) {
      ComponentSessionManager.getSessionManager(getRequest()).put(getId(), this);
    }
    if (formEnabled) {
      getFormObject().setRequest(getRequest());
      getFormObject().writeHeader(out);
    }
    StringBuilder sb = new StringBuilder("<table");
    appendAttribute(sb, "id", getId());
    // An explicit style info replaces the "TABLEVIEW_STYLE" entry entirely.
    sb.append(getStyleInfo() != null ? getStyleInfo().getAttributes(null) : style("TABLEVIEW_STYLE"));
    appendEventsAndCustomAttributes(sb);
    sb.append(" cellspacing=\"0\">");
    out.println(sb);
    if (model == null || model.getRowCount() == 0) {
      // The colspan is at least 1, so a model with no columns still gets a valid cell.
      HtmlTableViewUtil.writeEmptyRow(this, out, Math.max(1, model == null ? 1 : model.getColumnCount()));
    }
    else {
      int columns = model.getColumnCount();
      if (columnHeaderVisible) {
        out.print("<tr>");
        // An empty header cell over the selection column keeps the names above their own columns.
        if (controller != null) {
          out.print("<th" + style("TABLEVIEW_COLUMN_HEADER_STYLE") + "></th>");
        }
        if (rowHeaderVisible) {
          out.print("<th" + style("TABLEVIEW_COLUMN_HEADER_STYLE") + "></th>");
        }
        for (int c = 0; c < columns; c++) {
          String name = model.getColumnName(c);
          out.print("<th" + style("TABLEVIEW_COLUMN_HEADER_STYLE") + " scope=\"col\">" + (name == null ? "" : Strings.escapeForHTML(name)) + "</th>");
        }
        out.println("</tr>");
      }
      int rows = model.getRowCount();
      // Clamps a start past the end: with 10 rows and startRow 15, first is 9, so only the last
      // row shows; rows is at least 1 here, so first is never negative.
      int first = Math.min(startRow, rows - 1);
      // Example: 10 rows, first 3, pageSize 5 gives rows 3 to 7; a pageSize of 0 shows through to
      // the last row.
      int last = pageSize > 0 ? Math.min(rows, first + pageSize) : rows;
      String dataStyle = style("TABLEVIEW_DATA_STYLE");
      for (int r = first; r < last; r++) {
        // Counted from 1 within the page, so row renderers apply relative to the page, not to the
        // model.
        int shown = r - first + 1;
        TableRowRenderer rr = getRowRenderer(shown);
        if (rr != null) {
          rr.writeRowStart(out, this, shown);
        }
        else {
          out.print("<tr>");
        }
        if (controller != null) {
          // The input's value is the model row index (from 0), the same number the controller
          // receives in selectedRows.
          out.print("<td class=\"tableViewSelector\"><input type=\"" + (controller.isMultipleSelection() ? "checkbox" : "radio")
              + "\" name=\"" + Strings.escapeForHTML(getId()) + "_selection\" value=\"" + r + "\" onclick=\"" + escapeJavaScript(getId())
              + "_Obj.rowSelected(this);\" /></td>");
        }
        if (rowHeaderVisible) {
          // The row header shows the model row number from 1, so paged rows keep their numbers.
          out.print("<th" + style("TABLEVIEW_ROW_HEADER_STYLE") + " scope=\"row\">" + (r + 1) + "</th>");
        }
        for (int c = 0; c < columns; c++) {
          Object v = model.getValueAt(r, c);
          String text = v == null ? "" : v.toString();
          // Empty text becomes a non-breaking space so the cell keeps its height.
          out.print("<td" + dataStyle + ">" + (text.length() == 0 ? "&#160;" : Strings.escapeForHTML(text)) + "</td>");
        }
        if (rr != null) {
          rr.writeRowEnd(out, this, shown);
        }
        else {
          out.println("</tr>");
        }
      }
    }
    out.println("</table>");
    if (formEnabled) {
      getFormObject().writeFooter(out);
    }
    // The script is written even without a controller; its second argument tells the page object
    // whether selection is on.
    out.println(JavaScriptIncludeHandler.getStartScript());
    String url = getAJAXControllerURL();
    // The controller URL carries the controller's class name and the table id, which
    // servletInvocationMethod reads back as the id parameter.
    url += (url.indexOf('?') < 0 ? "?" : "&") + BaseUtil.CLASS_PARAMETER + "=" + AJAXTableController.class.getName() + "&id=" + getId();
    // The variable is named after the id so the selection inputs' onclick handlers can reach it.
    out.println("var " + getId() + "_Obj = new sas_TableView('" + escapeJavaScript(getId()) + "', " + (controller != null) + ", '"
        + escapeJavaScript(url) + "');");
    out.println(JavaScriptIncludeHandler.getEndScript(null));
  }

  /**
   * The view's id serves as its unique id.
   */
  public Object getUniqueId() {
    return getId();
  }
}
