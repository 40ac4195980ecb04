/*
 * Renders a check box input, an optional label styled from the component's own style map and, with
 * submit unchecked value on, a hidden field plus a script that swaps names, so the box's name
 * posts either its value or false.
 */
package com.ralnoro.servlet.tbeans.form.html;

import com.ralnoro.servlet.tbeans.ComplexStyleInterface;
import com.ralnoro.servlet.tbeans.ImmutableStyleInfo;
import com.ralnoro.servlet.tbeans.StyleMap;
import com.ralnoro.servlet.tbeans.form.BaseFormElement;
import com.ralnoro.util.Strings;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;

/**
 * An HTML check box with its label (style "CHECKBOX_LABEL"). With
 * "submit unchecked value" on, an unchecked box still posts its name with
 * the value "false" through a hidden field.
 */
public class CheckBox extends BaseFormElement implements ComplexStyleInterface {

  public static final String LABEL_STYLE = "CHECKBOX_LABEL";

  private String text;
  /**
   * Posted only while the box is checked; the hidden field supplies false otherwise.
   */
  private String value = "true";
  private boolean selected;
  private boolean submitUncheckedValue;
  private final StyleMap styleMap = new StyleMap();

  public CheckBox() {
    // The default is immutable; the first StyleMap.get stores a mutable copy, so edits through
    // getStyleMap leave this default object alone.
    styleMap.put(LABEL_STYLE, new ImmutableStyleInfo("checkBoxLabel"));
  }

  public Map getStyleMap() {
    return styleMap;
  }

  public String getText() {
    return text;
  }

  public void setText(String text) {
    this.text = text;
  }

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }

  public boolean isSelected() {
    return selected;
  }

  public void setSelected(boolean selected) {
    this.selected = selected;
  }

  public boolean isSubmitUncheckedValue() {
    return submitUncheckedValue;
  }

  public void setSubmitUncheckedValue(boolean submit) {
    this.submitUncheckedValue = submit;
  }

  public void write(PrintWriter out) throws IOException {
    if (!isVisible()) {
      return;
    }
    super.write(out);
    StringBuilder sb = new StringBuilder("<input type=\"checkbox\"");
    appendFieldAttributes(sb);
    appendAttribute(sb, "value", value);
    if (selected) {
      sb.append(" checked=\"checked\"");
    }
    if (submitUncheckedValue) {
      // Points at the companion hidden field, whose id is the box id plus _unchecked.
      String hidden = getId() + "_unchecked";
      sb.append(" data-unchecked=\"").append(Strings.escapeForHTML(hidden)).append('"');
    }
    sb.append(" />");
    // The label is written only when text is set, and its for attribute ties it to the box id.
    if (text != null) {
      sb.append("<label");
      appendAttribute(sb, "for", getId());
      Object s = styleMap.get(LABEL_STYLE);
      if (s instanceof ImmutableStyleInfo) {
        sb.append(((ImmutableStyleInfo) s).getAttributes(null));
      }
      sb.append('>').append(Strings.escapeForHTML(text)).append("</label>");
    }
    if (submitUncheckedValue) {
      sb.append("<input type=\"hidden\"");
      appendAttribute(sb, "id", getId() + "_unchecked");
      // The naming depends on the state at render time. For name agree: checked, the hidden field
      // posts agree_unchecked=false and the box posts agree=true; unchecked, only the hidden field
      // posts agree=false.
      appendAttribute(sb, "name", selected ? getName() + "_unchecked" : getName());
      sb.append(" value=\"false\" />");
      // Reapplies the same naming rule each time the user toggles the box, since the names written
      // above fit only the initial state.
      sb.append("<script type=\"text/javascript\">(function(){var c=document.getElementById('").append(escapeJavaScript(getId()))
        .append("'),h=document.getElementById('").append(escapeJavaScript(getId() + "_unchecked"))
        .append("');if(c&&h){c.addEventListener('change',function(){h.name=c.checked?c.name+'_unchecked':c.name;});}})();</script>");
    }
    out.print(sb);
  }
}
