/*
 * Writes an HTML block that lists, for each axis of the model's result set, its dimension names
 * and unique level names. getDrillStateText builds one text line per axis, and write splits that
 * text back into lines and puts each one, HTML-escaped, in its own div. The outer div carries the
 * id, plus either the style's attributes or the default class. A model must be set before any
 * lines appear.
 */
package com.ralnoro.servlet.tbeans.olaptableview.html;

import com.ralnoro.servlet.tbeans.BaseTransformation;
import com.ralnoro.storage.olap.AxisInterface;
import com.ralnoro.storage.olap.OLAPDataSetInterface;
import com.ralnoro.util.Strings;

import java.io.IOException;
import java.io.PrintWriter;

/**
 * Shows the drill state of an OLAP data set: for each axis, the dimensions
 * it holds and the levels shown of them.
 */
public class OLAPDrillState extends BaseTransformation {

  private OLAPDataSetInterface model;

  public OLAPDrillState() {
    setId(com.ralnoro.util.Util.getName("drillState"));
  }

  public OLAPDataSetInterface getModel() {
    return model;
  }

  public void setModel(OLAPDataSetInterface model) {
    this.model = model;
  }

  /** The drill state as text: one line per axis, "dimensions: level &gt; level". */
  public String getDrillStateText() throws IOException {
    StringBuilder sb = new StringBuilder();
    // With no model the text is empty, so write emits only the outer div; the single empty line
    // from the split is skipped.
    if (model == null) {
      return "";
    }
    try {
      AxisInterface[] axes = model.getResultSetMetadata().getAxes(0, -1);
      for (AxisInterface axis : axes) {
        String[] dims = axis.getDimensionNames();
        String[] levels = axis.getUniqueLevelNames();
        // A newline goes only between axes, so two axes give "A: x > y\nB: z" with no trailing
        // line.
        if (sb.length() > 0) {
          sb.append('\n');
        }
        // Null name arrays become empty, so an axis without dimensions gives a line starting with
        // ": ".
        sb.append(String.join(", ", dims == null ? new String[0] : dims)).append(": ");
        sb.append(String.join(" > ", levels == null ? new String[0] : levels));
      }
    }
    catch (Exception e) {
      // Any failure, runtime ones included, becomes an IOException that keeps its cause, so write
      // fails with it.
      throw new IOException("The drill state of the data set can't be read: " + e.getMessage(), e);
    }
    return sb.toString();
  }

  public void write(PrintWriter out) throws IOException {
    if (!isVisible()) {
      return;
    }
    super.write(out);
    StringBuilder sb = new StringBuilder("<div");
    appendAttribute(sb, "id", getId());
    // A set style replaces the default class entirely.
    sb.append(getStyleInfo() != null ? getStyleInfo().getAttributes(null) : " class=\"olapDrillState\"");
    sb.append('>');
    for (String line : getDrillStateText().split("\n")) {
      if (line.length() > 0) {
        sb.append("<div>").append(Strings.escapeForHTML(line)).append("</div>");
      }
    }
    out.println(sb.append("</div>"));
  }
}
