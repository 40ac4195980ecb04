package com.ralnoro.servlet.tbeans.form.html;

import com.ralnoro.servlet.tbeans.ComplexStyleInterface;
import com.ralnoro.servlet.tbeans.ImmutableStyleInfo;
import com.ralnoro.servlet.tbeans.StyleMap;
import com.ralnoro.servlet.tbeans.form.BaseChoiceBox;
import com.ralnoro.servlet.util.JavaScriptIncludeHandler;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;

/**
 * A combo box: a drop down list whose value, when editable, can also be
 * typed. It writes a container holding a text field (editable only), a
 * <code>select</code> of the model's entries and a hidden field named after
 * the component that carries the value, and a <code>sas_ComboBoxView</code>
 * JavaScript object that keeps them in step. Styles: "COMBOBOXVIEW_FRAME_SELECT"
 * for the list, "COMBOBOXVIEW_TEXT" for the text field.
 */
public class ComboBoxView extends BaseChoiceBox implements ComplexStyleInterface {

  public static final String FRAME_SELECT_STYLE = "COMBOBOXVIEW_FRAME_SELECT";
  public static final String TEXT_STYLE = "COMBOBOXVIEW_TEXT";

  private boolean editable;
  private boolean renderUsingIFrame;
  private String text;
  private final StyleMap styleMap = new StyleMap();

  static {
    JavaScriptIncludeHandler.addAlias(ComboBoxView.class, "COMBOBOXVIEW");
  }

  public ComboBoxView() {
    styleMap.put(FRAME_SELECT_STYLE, new ImmutableStyleInfo("comboBoxViewSelect "));
    styleMap.put(TEXT_STYLE, new ImmutableStyleInfo("comboBoxViewText"));
  }

  public Map getStyleMap() {
    return styleMap;
  }

  public boolean isEditable() {
    return editable;
  }

  public void setEditable(boolean editable) {
    this.editable = editable;
  }

  public boolean isRenderUsingIFrame() {
    return renderUsingIFrame;
  }

  /** Whether the list opens in a frame over the page (so it shows above other controls). */
  public void setRenderUsingIFrame(boolean renderUsingIFrame) {
    this.renderUsingIFrame = renderUsingIFrame;
  }

  /** The typed value; the selected entry's value when nothing was typed. */
  public String getText() {
    return text != null ? text : getSelectedValue();
  }

  public void setText(String text) {
    this.text = text;
  }

  public void write(PrintWriter out) throws IOException {
    if (!isVisible()) {
      return;
    }
    super.write(out);
    JavaScriptIncludeHandler.writeIncludes(out, "COMBOBOXVIEW", getRequest());
    String id = getId();
    StringBuilder sb = new StringBuilder("<span");
    appendAttribute(sb, "id", id + "_container");
    if (getStyleInfo() != null) {
      sb.append(getStyleInfo().getAttributes(null));
    }
    sb.append('>');
    String value = getText();
    if (editable) {
      sb.append("<input type=\"text\"");
      appendAttribute(sb, "id", id + "_text");
      sb.append(style(TEXT_STYLE));
      appendAttribute(sb, "value", value == null ? "" : value);
      appendAttribute(sb, "tabindex", getTabIndex());
      if (!isEnabled()) {
        sb.append(" disabled=\"disabled\"");
      }
      appendAttribute(sb, "onchange", "sas_getJavaScriptObject('" + escapeJavaScript(id) + "').textChanged();");
      sb.append(" />");
    }
    sb.append("<select");
    appendAttribute(sb, "id", id + "_select");
    sb.append(style(FRAME_SELECT_STYLE));
    if (!isEnabled()) {
      sb.append(" disabled=\"disabled\"");
    }
    if (!editable) {
      appendAttribute(sb, "tabindex", getTabIndex());
    }
    appendAttribute(sb, "onchange", "sas_getJavaScriptObject('" + escapeJavaScript(id) + "').selectionChanged();");
    sb.append('>');
    appendOptions(sb);
    sb.append("</select>");
    sb.append("<input type=\"hidden\"");
    appendAttribute(sb, "id", id);
    appendAttribute(sb, "name", getName());
    appendAttribute(sb, "value", value == null ? "" : value);
    String check = getValidationOnChangeScript();
    String onchange = getOnChange();
    if (check != null) {
      onchange = "if (!(" + check + ")) return false;" + (onchange == null ? "" : " " + onchange);
    }
    appendAttribute(sb, "onchange", onchange);
    appendAttribute(sb, "onfocus", getOnFocus());
    appendAttribute(sb, "onblur", getOnBlur());
    appendAttribute(sb, "onkeydown", getOnKeyDown());
    if (getCustomAttributes() != null) {
      sb.append(' ').append(getCustomAttributes());
    }
    sb.append(" /></span>");
    out.print(sb);
    out.println(JavaScriptIncludeHandler.getStartScript());
    out.println("var " + id + "_Obj = new sas_ComboBoxView('" + escapeJavaScript(id) + "', " + editable + ", "
        + getSelectedIndex() + ", " + renderUsingIFrame + ");");
    out.println(JavaScriptIncludeHandler.getEndScript(null));
  }

  private String style(String key) {
    Object o = styleMap.get(key);
    return o instanceof ImmutableStyleInfo ? ((ImmutableStyleInfo) o).getAttributes(null) : "";
  }
}
