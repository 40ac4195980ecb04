/*
 * Writes an `input type="button"` whose id is used as both its id and its name, and whose label is
 * its value, or nothing while it is invisible. Its class and style come from the style info set on
 * it, or otherwise from the `BUTTON_STYLE` map entry, whose default class is "button". A positive
 * width percentage is put in front of that style.
 */
package com.ralnoro.servlet.tbeans.html;

import com.ralnoro.servlet.tbeans.BaseButton;
import com.ralnoro.servlet.tbeans.ComplexStyleInterface;
import com.ralnoro.servlet.tbeans.ImmutableStyleInfo;
import com.ralnoro.servlet.tbeans.StyleMap;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;

/**
 * An HTML push button (<code>input type="button"</code>); its style is the
 * "BUTTON_STYLE" entry of its style map unless a style is set on it.
 */
public class Button extends BaseButton implements ComplexStyleInterface {

  public static final String BUTTON_STYLE = "BUTTON_STYLE";

  private final StyleMap styleMap = new StyleMap();

  public Button() {
    // Fills the map in the constructor, so the default entry exists before any `write`.
    styleMap.put(BUTTON_STYLE, new ImmutableStyleInfo("button"));
  }

  public Button(String label) {
    // Calls `this()` first so that a labelled button also gets the default style entry.
    this();
    setLabel(label);
  }

  public Map getStyleMap() {
    return styleMap;
  }

  public void write(PrintWriter out) throws IOException {
    if (!isVisible()) {
      return;
    }
    super.write(out);
    StringBuilder sb = new StringBuilder("<input type=\"button\"");
    appendAttribute(sb, "id", getId());
    appendAttribute(sb, "name", getId());
    appendAttribute(sb, "value", getLabel() == null ? "" : getLabel());
    // Class and style both come from a single source. A style info set on the button replaces the
    // map entry as a whole. An entry put under `BUTTON_STYLE` must be an `ImmutableStyleInfo`, or
    // this cast fails.
    ImmutableStyleInfo si = getStyleInfo() != null ? getStyleInfo() : (ImmutableStyleInfo) styleMap.get(BUTTON_STYLE);
    String style = si == null ? null : si.getStyle();
    if (getWidthPercentage() > 0) {
      // A width of 50 with the style "color: red;" gives "width: 50%; color: red;".
      style = "width: " + getWidthPercentage() + "%;" + (style == null ? "" : " " + style);
    }
    if (si != null && si.getClassid() != null) {
      appendAttribute(sb, "class", si.getClassid());
    }
    appendAttribute(sb, "style", style);
    if (!isEnabled()) {
      sb.append(" disabled=\"disabled\"");
    }
    appendEventsAndCustomAttributes(sb);
    sb.append(" />");
    out.print(sb);
  }
}
