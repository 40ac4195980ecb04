/*
 * Writes its text inside a span that carries the label's common attributes, or, in a table, writes
 * the cell's value the same way. Both paths share writeText, which turns the value into markup
 * with getHTMLText.
 */
package com.ralnoro.servlet.tbeans.html;

import com.ralnoro.actionprovider.ActionList;
import com.ralnoro.servlet.tbeans.BaseLabel;
import com.ralnoro.servlet.tbeans.TransformationInterface;
import com.ralnoro.servlet.tbeans.tableview.TableCellContentsRenderer;

import java.io.IOException;
import java.io.PrintWriter;

/**
 * A text written in a <code>span</code>. As the contents renderer of a
 * table cell it writes the cell's value.
 */
public class Label extends BaseLabel implements TableCellContentsRenderer {

  public Label() {
  }

  public Label(String text) {
    super(text);
  }

  public void write(PrintWriter out) throws IOException {
    if (!isVisible()) {
      return;
    }
    super.write(out);
    writeText(out, getText());
  }

  private void writeText(PrintWriter out, Object value) {
    StringBuilder sb = new StringBuilder("<span");
    appendCommonAttributes(sb);
    sb.append('>').append(getHTMLText(value)).append("</span>");
    out.print(sb);
  }

  /**
   * The view and actions are not used. The cell value replaces the label text, while the span's
   * attributes still come from this label.
   */
  public void writeContents(PrintWriter out, TransformationInterface view, Object value, ActionList actions) throws IOException {
    writeText(out, value);
  }
}
