/*
 * Writes a `span` that holds one radio input and one label for each model entry, or nothing while
 * it is invisible. Every input shares the element's name and carries its entry's index as its
 * value, so a submit sends the index of the chosen entry. `selectedIndex` picks the checked input,
 * and -1 checks none. `setModel` and `setSelectedIndex` both keep it within the model's range.
 * Labels take their attributes from the `LABEL_STYLE` entry of the style map.
 */
package com.ralnoro.servlet.tbeans.form.html;

import com.ralnoro.servlet.tbeans.ComplexStyleInterface;
import com.ralnoro.servlet.tbeans.ImmutableStyleInfo;
import com.ralnoro.servlet.tbeans.StyleMap;
import com.ralnoro.servlet.tbeans.form.BaseChoiceBox;
import com.ralnoro.servlet.tbeans.form.BaseFormElement;
import com.ralnoro.util.Strings;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;

/**
 * A group of radio buttons, one for each entry of the model, with their
 * labels (style "RADIO_LABEL"); with "break" on, each button is on its own line.
 */
public class Radio extends BaseFormElement implements ComplexStyleInterface {

  public static final String LABEL_STYLE = "RADIO_LABEL";

  private ListModel model = new DefaultListModel();
  /**
   * Ranges from -1 to the model size minus one; -1 means no button is checked.
   */
  private int selectedIndex = -1;
  private boolean lineBreak = true;
  private final StyleMap styleMap = new StyleMap();

  public Radio() {
    styleMap.put(LABEL_STYLE, new ImmutableStyleInfo("radioLabel"));
  }

  public Map getStyleMap() {
    return styleMap;
  }

  public ListModel getModel() {
    return model;
  }

  public void setModel(ListModel model) {
    // A null model becomes an empty one, so `write` can always ask for its size. An index that the
    // new model lacks is dropped: with index 4 and a model of 3 entries, the index becomes -1.
    this.model = model == null ? new DefaultListModel() : model;
    if (selectedIndex >= this.model.getSize()) {
      selectedIndex = -1;
    }
  }

  public int getSelectedIndex() {
    return selectedIndex;
  }

  /**
   * Checks the button at the index (-1 checks none).
   * @throws IOException when the index is outside the model
   */
  public void setSelectedIndex(int index) throws IOException {
    // For a model of 3 entries, only -1, 0, 1 and 2 are accepted.
    if (index < -1 || index >= model.getSize()) {
      throw new IOException("Radio " + getId() + ": no entry at index " + index);
    }
    this.selectedIndex = index;
  }

  public boolean isBreak() {
    return lineBreak;
  }

  public void setBreak(boolean lineBreak) {
    this.lineBreak = lineBreak;
  }

  public void write(PrintWriter out) throws IOException {
    if (!isVisible()) {
      return;
    }
    super.write(out);
    Object ls = styleMap.get(LABEL_STYLE);
    // The label attributes are used only when the entry is an `ImmutableStyleInfo`; a removed or
    // other entry leaves the labels without attributes.
    String labelAttrs = ls instanceof ImmutableStyleInfo ? ((ImmutableStyleInfo) ls).getAttributes(null) : "";
    StringBuilder sb = new StringBuilder("<span");
    appendAttribute(sb, "id", getId());
    if (getStyleInfo() != null) {
      sb.append(getStyleInfo().getAttributes(null));
    }
    sb.append('>');
    for (int i = 0; i < model.getSize(); i++) {
      Object item = model.getElementAt(i);
      // For a radio with id "r", the buttons get ids "r_0", "r_1" and so on, which the labels'
      // `for` attributes point to.
      String boxId = getId() + "_" + i;
      sb.append("<input type=\"radio\"");
      appendAttribute(sb, "id", boxId);
      appendAttribute(sb, "name", getName());
      appendAttribute(sb, "value", String.valueOf(i));
      if (i == selectedIndex) {
        sb.append(" checked=\"checked\"");
      }
      if (!isEnabled()) {
        sb.append(" disabled=\"disabled\"");
      }
      // The events and custom attributes are repeated on every button, not on the span.
      appendEventsAndCustomAttributes(sb);
      sb.append(" /><label");
      appendAttribute(sb, "for", boxId);
      sb.append(labelAttrs);
      String t = BaseChoiceBox.getItemText(item);
      sb.append('>').append(t == null ? "" : Strings.escapeForHTML(t)).append("</label>");
      // Breaks go only between buttons: 3 entries give two `<br />` and none after the last.
      if (lineBreak && i < model.getSize() - 1) {
        sb.append("<br />");
      }
    }
    sb.append("</span>");
    out.print(sb);
  }
}
