package com.ralnoro.servlet.tbeans.tableview.html;

import com.ralnoro.servlet.tbeans.BaseTransformation;
import com.ralnoro.servlet.tbeans.ComplexStyleInterface;
import com.ralnoro.servlet.tbeans.ImmutableStyleInfo;
import com.ralnoro.servlet.tbeans.TransformationInterface;
import com.ralnoro.servlet.tbeans.html.RB;
import com.ralnoro.servlet.tbeans.olaptableview.BaseOLAPTableView;
import com.ralnoro.util.Strings;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;

/**
 * Writes the parts that the HTML table views share: the table tags and the
 * table shown when there is no data.
 */
public final class HtmlTableViewUtil {

  private HtmlTableViewUtil() {
  }

  /** Opens the view's table, with the view's table style ("OLAPTABLEVIEW_STYLE"). */
  public static void writeTableHeader(BaseOLAPTableView view, PrintWriter out) throws IOException {
    StringBuilder sb = new StringBuilder("<table");
    BaseTransformation.appendAttribute(sb, "id", view.getId());
    sb.append(style(view, "OLAPTABLEVIEW_STYLE", view.getStyleClassPrefix()));
    sb.append(view.isExportToExcel() ? " border=\"1\"" : "").append(" cellspacing=\"0\" cellpadding=\"2\">");
    out.println(sb);
  }

  /** Closes the view's table. */
  public static void writeTableFooter(BaseOLAPTableView view, PrintWriter out) throws IOException {
    out.println("</table>");
  }

  /** Writes the table of a view without data: one cell saying there is none. */
  public static void writeEmptyTable(BaseOLAPTableView view, PrintWriter out) throws IOException {
    writeTableHeader(view, out);
    writeEmptyRow(view, out, 1);
    writeTableFooter(view, out);
  }

  /** Writes a row with one cell, spanning the given columns, saying there is no data. */
  public static void writeEmptyRow(TransformationInterface view, PrintWriter out, int colspan) {
    String key = view instanceof BaseOLAPTableView ? "OLAPTABLEVIEW_EMPTY_DATA_STYLE" : "TABLEVIEW_DATA_STYLE";
    String text = RB.getStringResource("TableView.", "noData.txt", view.getLocale());
    out.println("<tr><td colspan=\"" + colspan + "\"" + style(view, key, null) + ">" + Strings.escapeForHTML(text) + "</td></tr>");
  }

  private static String style(TransformationInterface view, String key, String prefix) {
    if (!(view instanceof ComplexStyleInterface)) {
      return "";
    }
    Map map = ((ComplexStyleInterface) view).getStyleMap();
    Object o = map == null ? null : map.get(key);
    return o instanceof ImmutableStyleInfo ? ((ImmutableStyleInfo) o).getAttributes(prefix) : "";
  }
}
