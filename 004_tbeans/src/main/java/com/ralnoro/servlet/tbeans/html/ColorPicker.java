/*
 * Writes a select of colors for a form: an "Automatic" option with an empty value comes first,
 * then one option per color item, whose value also sets that option's background. The automatic
 * option is marked selected when no default color is set; otherwise each color whose value matches
 * the default, ignoring case, is marked.
 */
package com.ralnoro.servlet.tbeans.html;

import com.ralnoro.servlet.tbeans.form.BaseChoiceBox;
import com.ralnoro.servlet.tbeans.form.BaseFormElement;
import com.ralnoro.servlet.tbeans.models.Item;
import com.ralnoro.servlet.tbeans.models.ItemInterface;
import com.ralnoro.util.Strings;

import java.io.IOException;
import java.io.PrintWriter;

/**
 * A color chooser: a list of colors, each shown on its own color, led by an
 * "Automatic" entry (no color). The default color is the one chosen at first.
 */
public class ColorPicker extends BaseFormElement {

  private static final String[] DEFAULT_COLORS = {"#000000", "#FFFFFF", "#FF0000", "#00FF00", "#0000FF", "#FFFF00", "#FF9900", "#808080"};

  private ItemInterface[] colors;
  private String defaultColor;
  private String automaticText = "Automatic";

  public ColorPicker() {
    // In the default palette each hex string serves as both value and text, so the option shows
    // its own code on that color.
    colors = new ItemInterface[DEFAULT_COLORS.length];
    for (int i = 0; i < colors.length; i++) {
      colors[i] = new Item(DEFAULT_COLORS[i], DEFAULT_COLORS[i]);
    }
  }

  public ItemInterface[] getColors() {
    return colors;
  }

  public void setColors(ItemInterface[] colors) {
    // A null array is ignored, so colors is never null and write can loop over it without a check.
    if (colors != null) {
      this.colors = colors;
    }
  }

  /** The color chosen at first, or null for "Automatic". */
  public String getDefaultColor() {
    return defaultColor;
  }

  public void setDefaultColor(String color) {
    this.defaultColor = color;
  }

  public String getAutomaticText() {
    return automaticText;
  }

  public void setAutomaticText(String text) {
    this.automaticText = text;
  }

  public void write(PrintWriter out) throws IOException {
    if (!isVisible()) {
      return;
    }
    super.write(out);
    StringBuilder sb = new StringBuilder("<select");
    appendFieldAttributes(sb);
    sb.append('>');
    sb.append("<option value=\"\"").append(defaultColor == null ? " selected=\"selected\"" : "").append('>')
      .append(Strings.escapeForHTML(automaticText)).append("</option>");
    for (ItemInterface c : colors) {
      String v = BaseChoiceBox.getItemValue(c);
      sb.append("<option");
      appendAttribute(sb, "value", v);
      appendAttribute(sb, "style", "background-color: " + v + ";");
      // Case is ignored, so a default of "#ff0000" selects the "#FF0000" entry. A default that
      // matches no entry leaves no option marked.
      if (v != null && v.equalsIgnoreCase(defaultColor)) {
        sb.append(" selected=\"selected\"");
      }
      sb.append('>').append(Strings.escapeForHTML(BaseChoiceBox.getItemText(c))).append("</option>");
    }
    sb.append("</select>");
    out.print(sb);
  }
}
