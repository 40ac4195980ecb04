package com.ralnoro.servlet.tbeans.form.html;

import com.ralnoro.servlet.util.JavaScriptIncludeHandler;
import com.ralnoro.servlet.tbeans.form.BaseChoiceBox;
import com.ralnoro.servlet.tbeans.form.BaseFormElement;
import com.ralnoro.util.Strings;

import java.io.IOException;
import java.io.PrintWriter;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;

/**
 * A list of check boxes, one for each entry of the model, those of the
 * selected items checked. With single selection the boxes act as a group
 * (checking one clears the others). All post under the list's name.
 */
public class CheckBoxList extends BaseFormElement {

  private ListModel model = new DefaultListModel();
  private ListModel selectedItems = new DefaultListModel();
  private boolean multipleSelections = true;
  private int size = -1;

  public ListModel getModel() {
    return model;
  }

  public void setModel(ListModel model) {
    this.model = model == null ? new DefaultListModel() : model;
  }

  public ListModel getSelectedItems() {
    return selectedItems;
  }

  /** The checked entries; declared with IOException like the other selection setters of the form beans. */
  public void setSelectedItems(ListModel selected) throws IOException {
    this.selectedItems = selected == null ? new DefaultListModel() : selected;
  }

  public boolean isMultipleSelections() {
    return multipleSelections;
  }

  public void setMultipleSelections(boolean multiple) {
    this.multipleSelections = multiple;
  }

  public int getSize() {
    return size;
  }

  /** The number of rows shown before the list scrolls; 0 or less shows them all. */
  public void setSize(int size) {
    this.size = size;
  }

  /** Whether the entry is among the selected items (compared by value). */
  public boolean isSelected(Object item) {
    String v = BaseChoiceBox.getItemValue(item);
    for (int i = 0; i < selectedItems.getSize(); i++) {
      Object s = selectedItems.getElementAt(i);
      if (s == item || (v != null && v.equals(BaseChoiceBox.getItemValue(s)))) {
        return true;
      }
    }
    return false;
  }

  public void write(PrintWriter out) throws IOException {
    if (!isVisible()) {
      return;
    }
    super.write(out);
    JavaScriptIncludeHandler.writeIncludes(out, "COMMON", getRequest());
    StringBuilder sb = new StringBuilder("<div");
    appendAttribute(sb, "id", getId());
    if (getStyleInfo() != null) {
      sb.append(getStyleInfo().getAttributes(null));
    }
    if (size > 0) {
      appendAttribute(sb, "style", "overflow:auto; max-height:" + (size * 1.5) + "em;");
    }
    sb.append('>');
    for (int i = 0; i < model.getSize(); i++) {
      Object item = model.getElementAt(i);
      String boxId = getId() + "_" + i;
      sb.append("<div><input type=\"checkbox\"");
      appendAttribute(sb, "id", boxId);
      appendAttribute(sb, "name", getName());
      String v = BaseChoiceBox.getItemValue(item);
      appendAttribute(sb, "value", v == null ? "" : v);
      if (isSelected(item)) {
        sb.append(" checked=\"checked\"");
      }
      if (!isEnabled()) {
        sb.append(" disabled=\"disabled\"");
      }
      String onclick = getOnClick();
      if (!multipleSelections) {
        onclick = "sas_checkOnlyThis(this);" + (onclick == null ? "" : " " + onclick);
      }
      appendAttribute(sb, "onclick", onclick);
      sb.append(" /><label");
      appendAttribute(sb, "for", boxId);
      String t = BaseChoiceBox.getItemText(item);
      sb.append('>').append(t == null ? "" : Strings.escapeForHTML(t)).append("</label></div>");
    }
    sb.append("</div>");
    out.print(sb);
  }
}
