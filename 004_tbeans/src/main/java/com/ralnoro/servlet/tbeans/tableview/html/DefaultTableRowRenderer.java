/*
 * Writes the start and end tags of an HTML table row, giving the start tag the attributes of the
 * style set on this renderer; the view and row index are not used. setStyleInfo converts and
 * stores the style, and writeRowStart reads it each time it opens a row.
 */
package com.ralnoro.servlet.tbeans.tableview.html;

import com.ralnoro.servlet.tbeans.ImmutableStyleInfo;
import com.ralnoro.servlet.tbeans.StyleInfo;
import com.ralnoro.servlet.tbeans.StyleInterface;
import com.ralnoro.servlet.tbeans.TransformationInterface;
import com.ralnoro.servlet.tbeans.tableview.TableRowRenderer;

import java.io.IOException;
import java.io.PrintWriter;

/**
 * Writes a table row tag with the renderer's style (for instance the odd
 * and even row styles of a table).
 */
public class DefaultTableRowRenderer implements TableRowRenderer, StyleInterface, java.io.Serializable {

  private StyleInfo styleInfo;

  public StyleInfo getStyleInfo() {
    return styleInfo;
  }

  public void setStyleInfo(ImmutableStyleInfo styleInfo) {
    this.styleInfo = StyleInfo.toStyleInfo(styleInfo);
  }

  public void writeRowStart(PrintWriter out, TransformationInterface view, int row) throws IOException {
    // With no style set the tag is a bare <tr>; otherwise the attributes string, built with a null
    // prefix, is appended right after "<tr" with no space added here.
    out.print("<tr" + (styleInfo == null ? "" : styleInfo.getAttributes(null)) + ">");
  }

  public void writeRowEnd(PrintWriter out, TransformationInterface view, int row) throws IOException {
    // Unlike the start tag, the end tag finishes the line.
    out.println("</tr>");
  }
}
