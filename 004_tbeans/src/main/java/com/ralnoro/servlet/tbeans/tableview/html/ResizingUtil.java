package com.ralnoro.servlet.tbeans.tableview.html;

import com.ralnoro.servlet.tbeans.BaseTransformation;
import com.ralnoro.servlet.tbeans.StyleInfo;
import com.ralnoro.servlet.tbeans.StyleInterface;
import com.ralnoro.servlet.tbeans.TransformationInterface;
import com.ralnoro.servlet.tbeans.tableview.TableCellRenderer;
import com.ralnoro.servlet.util.JavaScriptIncludeHandler;
import com.ralnoro.storage.olap.TupleElementInterface;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import jakarta.servlet.http.HttpServletRequest;

/**
 * Column widths that the user set by dragging column borders. The page
 * posts them as the request parameter <code>&lt;view id&gt;_columnWidths</code>
 * (<code>key:pixels,key:pixels</code>, a key being the name of the column's
 * member or level). The header cell of a resized column is written with that
 * width, and the script that lets the columns be resized is written with
 * the widths in effect.
 */
public class ResizingUtil {

  /** The suffix of the request parameter that carries the column widths. */
  public static final String WIDTHS_PARAMETER_SUFFIX = "_columnWidths";

  private final TransformationInterface view;
  private Map<String, Integer> widths;

  public ResizingUtil(TransformationInterface view) {
    this.view = view;
  }

  /** The widths posted for the view, by column key. */
  public Map<String, Integer> getColumnWidths() {
    if (widths == null) {
      widths = new LinkedHashMap<String, Integer>();
      HttpServletRequest request = view.getRequest();
      String value = request == null ? null : request.getParameter(view.getId() + WIDTHS_PARAMETER_SUFFIX);
      if (value != null) {
        for (String pair : value.split(",")) {
          int colon = pair.lastIndexOf(':');
          if (colon > 0) {
            try {
              widths.put(pair.substring(0, colon).trim(), Integer.valueOf(pair.substring(colon + 1).trim()));
            }
            catch (NumberFormatException e) {
              // a malformed width is ignored
            }
          }
        }
      }
    }
    return widths;
  }

  /** Forgets the widths read, so that they are read again from the next request. */
  public void clear() {
    widths = null;
  }

  /** {@link #handleResizing(String, boolean, HashMap, TableCellRenderer)} for the column of a member. */
  public StyleInfo handleResizing(TupleElementInterface element, HashMap resizedColumns, TableCellRenderer renderer) {
    String key;
    try {
      key = element.getName();
    }
    catch (Exception e) {
      return null;
    }
    return handleResizing(key, false, resizedColumns, renderer);
  }

  /**
   * Gives the header cell of the column its posted width, when it has one:
   * records the width among the resized columns and returns the cell's
   * style before the change (to be put back after the cell is written);
   * returns null when the column keeps its width.
   */
  public StyleInfo handleResizing(String key, boolean isMeasure, HashMap resizedColumns, TableCellRenderer renderer) {
    Integer width = key == null ? null : getColumnWidths().get(key);
    if (width == null || !(renderer instanceof StyleInterface)) {
      return null;
    }
    StyleInterface si = (StyleInterface) renderer;
    StyleInfo saved = si.getStyleInfo();
    StyleInfo resized = saved == null ? new StyleInfo() : new StyleInfo(saved);
    String style = resized.getStyle() == null ? "" : resized.getStyle().trim();
    if (style.length() > 0 && !style.endsWith(";")) {
      style += ";";
    }
    resized.setStyle(style + " width:" + width + "px;");
    si.setStyleInfo(resized);
    resizedColumns.put(key, width);
    return saved;
  }

  /** Writes the script that makes the columns of the area resizable, with the widths in effect. */
  public void writeResizingScript(PrintWriter out, HashMap resizedColumns, String areaType) {
    if (view instanceof com.ralnoro.servlet.tbeans.olaptableview.BaseOLAPTableView
        && ((com.ralnoro.servlet.tbeans.olaptableview.BaseOLAPTableView) view).isExportToExcel()) {
      return; // an export carries no scripts
    }
    StringBuilder sb = new StringBuilder("{");
    for (Iterator i = resizedColumns.entrySet().iterator(); i.hasNext(); ) {
      Map.Entry e = (Map.Entry) i.next();
      sb.append(sb.length() > 1 ? "," : "").append('\'').append(BaseTransformation.escapeJavaScript(String.valueOf(e.getKey())))
        .append("':").append(e.getValue());
    }
    sb.append('}');
    out.println(JavaScriptIncludeHandler.getStartScript());
    out.println("sas_Resizing_register('" + BaseTransformation.escapeJavaScript(view.getId()) + "', '"
        + BaseTransformation.escapeJavaScript(areaType) + "', " + sb + ");");
    out.println(JavaScriptIncludeHandler.getEndScript(null));
  }

  /** Writes the script that lets a chart image be resized. */
  public void writeGraphResizingScript(PrintWriter out, TransformationInterface graph) {
    out.println(JavaScriptIncludeHandler.getStartScript());
    out.println("sas_Resizing_registerGraph('" + BaseTransformation.escapeJavaScript(graph.getId()) + "');");
    out.println(JavaScriptIncludeHandler.getEndScript(null));
  }
}
