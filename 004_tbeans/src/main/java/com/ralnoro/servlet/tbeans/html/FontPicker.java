/*
 * Builds a font toolbar from eleven part components keyed by the PARTS names, each paired with a
 * style entry whose CSS class is derived from the key. The constructor creates the parts before it
 * sets the id, so the setId override can give each part a derived id. At write time the lists and
 * color pickers get fresh entries from the model, and every choice, color and check box part gets
 * the shared change handler. Then the template is written; by default it is one table row with one
 * cell per part.
 */
package com.ralnoro.servlet.tbeans.html;

import com.ralnoro.servlet.tbeans.BaseCompositeTransformation;
import com.ralnoro.servlet.tbeans.ComplexStyleInterface;
import com.ralnoro.servlet.tbeans.ImmutableStyleInfo;
import com.ralnoro.servlet.tbeans.StyleMap;
import com.ralnoro.servlet.tbeans.TransformationInterface;
import com.ralnoro.servlet.tbeans.form.html.CheckBox;
import com.ralnoro.servlet.tbeans.form.html.ChoiceBox;
import com.ralnoro.servlet.tbeans.models.FontPickerModel;
import com.ralnoro.servlet.tbeans.models.ItemInterface;
import com.ralnoro.servlet.tbeans.models.JavaScriptNode;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Map;

import javax.swing.DefaultComboBoxModel;

/**
 * A font chooser made of parts that can be removed one by one: font name
 * and size lists, bold/italic/underline boxes, foreground and background
 * colors, alignment boxes and a preview text. The lists are filled from the
 * {@link FontPickerModel} when the picker is written; the change handler is
 * given to every part. The default layout puts the parts in one row; a
 * template (<code>%FONTPICKER_..._COMPONENT</code> and
 * <code>%FONTPICKER_..._STYLE</code> keys) can lay them out otherwise.
 */
public class FontPicker extends BaseCompositeTransformation implements ComplexStyleInterface {

  public static final String FONTNAME_COMPONENT = "FONTPICKER_FONTNAME_COMPONENT";
  public static final String FONTSIZE_COMPONENT = "FONTPICKER_FONTSIZE_COMPONENT";
  public static final String BOLD_COMPONENT = "FONTPICKER_BOLD_COMPONENT";
  public static final String ITALIC_COMPONENT = "FONTPICKER_ITALIC_COMPONENT";
  public static final String UNDERLINE_COMPONENT = "FONTPICKER_UNDERLINE_COMPONENT";
  public static final String FOREGROUND_COLOR_COMPONENT = "FONTPICKER_FOREGROUND_COLOR_COMPONENT";
  public static final String BACKGROUND_COLOR_COMPONENT = "FONTPICKER_BACKGROUND_COLOR_COMPONENT";
  public static final String ALIGN_LEFT_COMPONENT = "FONTPICKER_ALIGN_LEFT_COMPONENT";
  public static final String ALIGN_CENTER_COMPONENT = "FONTPICKER_ALIGN_CENTER_COMPONENT";
  public static final String ALIGN_RIGHT_COMPONENT = "FONTPICKER_ALIGN_RIGHT_COMPONENT";
  public static final String PREVIEW_TEXT_COMPONENT = "FONTPICKER_PREVIEW_TEXT_COMPONENT";

  /**
   * This order is the order of the cells in the default template; the constructor and write walk
   * it too.
   */
  private static final String[] PARTS = {FONTNAME_COMPONENT, FONTSIZE_COMPONENT, BOLD_COMPONENT, ITALIC_COMPONENT, UNDERLINE_COMPONENT,
      FOREGROUND_COLOR_COMPONENT, BACKGROUND_COLOR_COMPONENT, ALIGN_LEFT_COMPONENT, ALIGN_CENTER_COMPONENT, ALIGN_RIGHT_COMPONENT,
      PREVIEW_TEXT_COMPONENT};

  private FontPickerModel model = new FontPickerModel();
  private final StyleMap styleMap = new StyleMap();
  private String onChange;

  public FontPicker() {
    this(null);
  }

  public FontPicker(String id) {
    styleMap.put("FONTPICKER_CONTAINER_STYLE", new ImmutableStyleInfo("fontPicker"));
    styleMap.put("FONTPICKER_TOOLBAR_STYLE", new ImmutableStyleInfo("fontPickerToolbar"));
    for (String part : PARTS) {
      // Example: FONTPICKER_FOREGROUND_COLOR_COMPONENT becomes the style key
      // FONTPICKER_FOREGROUND_COLOR_STYLE. toCamel turns its middle, FOREGROUND_COLOR, into
      // ForegroundColor, which gives the class fontPickerForegroundColor.
      String key = part.replace("_COMPONENT", "_STYLE");
      styleMap.put(key, new ImmutableStyleInfo("fontPicker" + toCamel(key.substring("FONTPICKER_".length(), key.length() - "_STYLE".length()))));
    }
    setComponent(FONTNAME_COMPONENT, new ChoiceBox());
    setComponent(FONTSIZE_COMPONENT, new ChoiceBox());
    setComponent(BOLD_COMPONENT, box("B"));
    setComponent(ITALIC_COMPONENT, box("I"));
    setComponent(UNDERLINE_COMPONENT, box("U"));
    setComponent(FOREGROUND_COLOR_COMPONENT, new ColorPicker());
    setComponent(BACKGROUND_COLOR_COMPONENT, new ColorPicker());
    setComponent(ALIGN_LEFT_COMPONENT, box("L"));
    setComponent(ALIGN_CENTER_COMPONENT, box("C"));
    setComponent(ALIGN_RIGHT_COMPONENT, box("R"));
    setComponent(PREVIEW_TEXT_COMPONENT, new Label("AaBbCc"));
    // This comes after every setComponent, so the setId override finds the parts and gives them
    // derived ids.
    setId(id != null ? id : com.ralnoro.util.Util.getName("fontPicker"));
  }

  private static String toCamel(String s) {
    StringBuilder sb = new StringBuilder();
    // Empty pieces from doubled or edge underscores are skipped, so "A__B" gives "AB".
    for (String w : s.toLowerCase().split("_")) {
      if (w.length() > 0) {
        sb.append(Character.toUpperCase(w.charAt(0))).append(w.substring(1));
      }
    }
    return sb.toString();
  }

  private static CheckBox box(String text) {
    CheckBox c = new CheckBox();
    c.setText(text);
    return c;
  }

  /** Sets the id, and ids derived from it on the parts. */
  public void setId(String id) {
    super.setId(id);
    for (Iterator i = getComponents().entrySet().iterator(); i.hasNext(); ) {
      Map.Entry e = (Map.Entry) i.next();
      String key = (String) e.getKey();
      // Only keys with the FONTPICKER_ prefix are renamed; for example, id "fp" gives the bold box
      // "fp_bold_component". Each such component must be a TransformationInterface, or the cast
      // fails.
      if (key.startsWith("FONTPICKER_")) {
        ((TransformationInterface) e.getValue()).setId(id + "_" + key.substring("FONTPICKER_".length()).toLowerCase());
      }
    }
  }

  public Map getStyleMap() {
    return styleMap;
  }

  public FontPickerModel getModel() {
    return model;
  }

  public void setModel(FontPickerModel model) {
    // Null falls back to a fresh default model, so write never has to check for it.
    this.model = model == null ? new FontPickerModel() : model;
  }

  public String getOnChange() {
    return onChange;
  }

  public void setOnChange(String onChange) {
    this.onChange = onChange;
  }

  public String getDefaultTemplate() {
    StringBuilder sb = new StringBuilder("<table id=\"%ID\" class=\"%FONTPICKER_CONTAINER_STYLE\" cellpadding=\"0\" cellspacing=\"0\"><tr class=\"%FONTPICKER_TOOLBAR_STYLE\">");
    for (String part : PARTS) {
      String style = part.replace("_COMPONENT", "_STYLE");
      // For the bold part this appends %FONTPICKER_BOLD_COMPONENT("<td
      // class="%FONTPICKER_BOLD_STYLE">%FONTPICKER_BOLD_COMPONENT</td>"), which groups the cell
      // markup under the part's key.
      sb.append("%").append(part).append("(\"<td class=\"%").append(style).append("\">%").append(part).append("</td>\")");
    }
    return sb.append("</tr></table>").toString();
  }

  private DefaultComboBoxModel choices(ItemInterface[] items) {
    // A new model is made on each call, so writing twice does not stack entries. When the model
    // enables the automatic choice, it always comes first.
    DefaultComboBoxModel m = new DefaultComboBoxModel();
    if (model.isAutomaticFontChoice()) {
      m.addElement(new JavaScriptNode(model.getAutomaticFontChoiceText(), model.getAutomaticFontChoiceValue()));
    }
    for (ItemInterface i : items) {
      m.addElement(i);
    }
    return m;
  }

  public void write(PrintWriter out) throws IOException {
    if (!isVisible()) {
      return;
    }
    super.write(out);
    // Each part is checked by type, so a part that was removed, or replaced by another kind of
    // component, is skipped rather than cast.
    Object c = getComponent(FONTNAME_COMPONENT);
    if (c instanceof ChoiceBox) {
      ((ChoiceBox) c).setModel(choices(model.getFontNames()));
    }
    c = getComponent(FONTSIZE_COMPONENT);
    if (c instanceof ChoiceBox) {
      ((ChoiceBox) c).setModel(choices(model.getFontSizes()));
    }
    c = getComponent(FOREGROUND_COLOR_COMPONENT);
    if (c instanceof ColorPicker) {
      ((ColorPicker) c).setColors(model.getForegroundColors());
    }
    c = getComponent(BACKGROUND_COLOR_COMPONENT);
    if (c instanceof ColorPicker) {
      ((ColorPicker) c).setColors(model.getBackgroundColors());
    }
    // Lists and color pickers take the handler as onchange and check boxes take it as onclick; the
    // preview label gets none.
    for (String part : PARTS) {
      Object p = getComponent(part);
      if (p instanceof ChoiceBox || p instanceof ColorPicker) {
        ((com.ralnoro.servlet.tbeans.form.BaseFormElement) p).setOnChange(onChange);
      }
      else if (p instanceof CheckBox) {
        ((CheckBox) p).setOnClick(onChange);
      }
    }
    writeTemplate(this, null, out);
  }
}
