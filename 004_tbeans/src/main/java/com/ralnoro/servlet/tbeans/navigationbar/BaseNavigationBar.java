/*
 * Renders the first, previous, next and last paging controls and a row count for a TableView, and
 * also answers the page requests that those controls send. write stores the table in the session's
 * component store under its id, then builds links whose scripts call sas_NavigationBar_page with
 * the table id and a controller URL ending in startRow=N. servletInvocationMethod looks the table
 * up by that id, sets its start row and writes it into the response, so a page request works only
 * after write has run with a request in the same session.
 */
package com.ralnoro.servlet.tbeans.navigationbar;

import com.ralnoro.servlet.util.JavaScriptIncludeHandler;
import com.ralnoro.actionprovider.HttpActionProvider;
import com.ralnoro.servlet.tbeans.BaseTransformation;
import com.ralnoro.servlet.tbeans.html.RB;
import com.ralnoro.servlet.tbeans.tableview.html.TableView;
import com.ralnoro.servlet.util.BaseUtil;
import com.ralnoro.servlet.util.ComponentSessionManager;
import com.ralnoro.util.Strings;

import java.io.IOException;
import java.io.PrintWriter;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

/**
 * The row navigation of a paged {@link TableView}: first, previous, next and
 * last page links and the rows shown. The links ask the AJAX controller
 * ({@link #servletInvocationMethod}) for the table's page, which replaces the
 * table in the page.
 */
public class BaseNavigationBar extends BaseTransformation {

  private TableView tableView;
  private HttpActionProvider actionProvider;

  public BaseNavigationBar() {
    setId(com.ralnoro.util.Util.getName("navBar"));
  }

  public BaseNavigationBar(TableView tableView) {
    this();
    this.tableView = tableView;
  }

  public TableView getTableView() {
    return tableView;
  }

  public void setTableView(TableView tableView) {
    this.tableView = tableView;
  }

  public HttpActionProvider getActionProvider() {
    return actionProvider;
  }

  public void setActionProvider(HttpActionProvider actionProvider) {
    this.actionProvider = actionProvider;
  }

  public void write(PrintWriter out) throws IOException {
    // Nothing is written without a table and a model to count.
    if (!isVisible() || tableView == null || tableView.getModel() == null) {
      return;
    }
    super.write(out);
    JavaScriptIncludeHandler.writeIncludes(out, "COMMON", getRequest());
    if (getRequest() != null) {
      // the paging requests find the table in the session
      ComponentSessionManager.getSessionManager(getRequest()).put(tableView.getId(), tableView);
    }
    int rows = tableView.getModel().getRowCount();
    // A page size of zero or less means a single page holding every row; the minimum of 1 keeps
    // the division below from dividing by zero.
    int size = tableView.getPageSize() > 0 ? tableView.getPageSize() : Math.max(rows, 1);
    // Clamps the start row to 0 through rows - 1, or to 0 for an empty model: with 25 rows a start
    // row of 40 becomes 24.
    int start = Math.max(0, Math.min(tableView.getStartRow(), Math.max(0, rows - 1)));
    // First row of the final page: 25 rows with a page size of 10 give 24 / 10 * 10 = 20; 0 rows
    // give -1 / 10, which Java truncates to 0.
    int last = Math.max(0, (rows - 1) / size * size);
    String url = getAJAXControllerURL();
    // Adds "?" or "&" depending on whether the URL already has a query, and leaves startRow= open
    // so that link can append the row number.
    url += (url.indexOf('?') < 0 ? "?" : "&") + BaseUtil.CLASS_PARAMETER + "=" + BaseNavigationBar.class.getName()
        + "&tableid=" + tableView.getId() + "&startRow=";
    StringBuilder sb = new StringBuilder("<div");
    appendAttribute(sb, "id", getId());
    sb.append(getStyleInfo() != null ? getStyleInfo().getAttributes(null) : " class=\"navigationBar\"");
    sb.append('>');
    link(sb, RB.getStringResource("NavigationBar.", "first.txt", getLocale()), url, 0, start > 0);
    // Starting at 15 with a page size of 10, this goes to 5; starting at 5, it is clamped to 0.
    link(sb, RB.getStringResource("NavigationBar.", "previous.txt", getLocale()), url, Math.max(0, start - size), start > 0);
    // Message arguments are the first shown row counted from 1, the last shown row, and the total:
    // start 20, size 10 and 25 rows give 21, 25, 25; an empty model gives 0, 0, 0.
    sb.append("<span class=\"navigationBarRows\">")
      .append(Strings.escapeForHTML(java.text.MessageFormat.format(RB.getStringResource("NavigationBar.", "rows.txt", getLocale()),
          new Object[] {Integer.valueOf(rows == 0 ? 0 : start + 1), Integer.valueOf(Math.min(start + size, rows)), Integer.valueOf(rows)})))
      .append("</span>");
    // With start 20, size 10 and 25 rows, 30 is not below 25, so next is shown disabled.
    link(sb, RB.getStringResource("NavigationBar.", "next.txt", getLocale()), url, start + size, start + size < rows);
    link(sb, RB.getStringResource("NavigationBar.", "last.txt", getLocale()), url, last, start < last);
    sb.append("</div>");
    out.println(sb);
  }

  private void link(StringBuilder sb, String text, String url, int row, boolean enabled) {
    // Disabled controls are written as plain text spans so the bar keeps its layout.
    if (!enabled) {
      sb.append("<span class=\"navigationBarDisabled\">").append(Strings.escapeForHTML(text)).append("</span> ");
      return;
    }
    // return false stops the browser from following the javascript:void(0) href after the script
    // has run.
    String script = "sas_NavigationBar_page('" + escapeJavaScript(tableView.getId()) + "', '" + escapeJavaScript(url + row) + "'); return false;";
    sb.append("<a href=\"javascript:void(0)\"");
    appendAttribute(sb, "onclick", script);
    sb.append('>').append(Strings.escapeForHTML(text)).append("</a> ");
  }

  /**
   * Writes the page of the table named by <code>tableid</code> that starts
   * at the <code>startRow</code> parameter (rows counted from 0).
   */
  public static void servletInvocationMethod(HttpServletRequest request, HttpServletResponse response) throws IOException {
    response.setContentType(BaseUtil.TEXT_HTML_MIME_TYPE);
    // The table id comes from the request and is looked up in the session store that write filled.
    Object o = ComponentSessionManager.getSessionManager(request).get(request.getParameter("tableid"));
    if (!(o instanceof TableView)) {
      // Answers 404 when the session has no such entry or the entry is not a TableView, for
      // example when write never ran in this session.
      response.sendError(HttpServletResponse.SC_NOT_FOUND, "no table " + request.getParameter("tableid"));
      return;
    }
    TableView table = (TableView) o;
    String start = request.getParameter("startRow");
    // A missing startRow means 0; a value that is not a number makes Integer.parseInt throw
    // NumberFormatException.
    table.setStartRow(start == null ? 0 : Integer.parseInt(start));
    // Request and response are set before writing so that the table renders for this request.
    table.setRequest(request);
    table.setResponse(response);
    table.write(response.getWriter());
  }
}
