package com.ralnoro.servlet.tbeans.form.html;

import com.ralnoro.servlet.tbeans.form.BaseChoiceBox;

import java.io.IOException;
import java.io.PrintWriter;

/**
 * An HTML drop down list (<code>select</code>) of the entries of its model.
 */
public class ChoiceBox extends BaseChoiceBox {

  private int size = -1;
  private boolean multipleSelections;

  public ChoiceBox() {
  }

  public int getSize() {
    return size;
  }

  /** The number of visible rows; 0 or less makes a drop down. */
  public void setSize(int size) {
    this.size = size;
  }

  public boolean isMultipleSelections() {
    return multipleSelections;
  }

  public void setMultipleSelections(boolean multiple) {
    this.multipleSelections = multiple;
  }

  public void write(PrintWriter out) throws IOException {
    if (!isVisible()) {
      return;
    }
    super.write(out);
    StringBuilder sb = new StringBuilder("<select");
    appendFieldAttributes(sb);
    if (size > 0) {
      appendAttribute(sb, "size", Integer.valueOf(size));
    }
    if (multipleSelections) {
      sb.append(" multiple=\"multiple\"");
    }
    sb.append('>');
    appendOptions(sb);
    sb.append("</select>");
    out.print(sb);
  }
}
