package com.ralnoro.servlet.tbeans.form;

import com.ralnoro.servlet.tbeans.StyleInfo;
import com.ralnoro.servlet.tbeans.models.ItemInterface;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;

/**
 * Base of the drop down lists: a Swing combo box model whose selected item
 * is the selection. An entry is an {@link ItemInterface} (text and value) or
 * any object (its string is both).
 */
public abstract class BaseChoiceBox extends BaseFormElement {

  private ComboBoxModel model = new DefaultComboBoxModel();

  public BaseChoiceBox() {
    setStyleInfo(new StyleInfo());
  }

  public ComboBoxModel getModel() {
    return model;
  }

  /** Sets the entries; null sets an empty model. */
  public void setModel(ComboBoxModel model) {
    this.model = model == null ? new DefaultComboBoxModel() : model;
  }

  /** The index of the selected entry, or -1. */
  public int getSelectedIndex() {
    Object sel = model.getSelectedItem();
    if (sel == null) {
      return -1;
    }
    for (int i = 0; i < model.getSize(); i++) {
      if (sel == model.getElementAt(i) || sel.equals(model.getElementAt(i))) {
        return i;
      }
    }
    return -1;
  }

  /** Selects the entry at the index; -1 (or an index outside the list) clears the selection. */
  public void setSelectedIndex(int index) {
    model.setSelectedItem(index >= 0 && index < model.getSize() ? model.getElementAt(index) : null);
  }

  /**
   * Selects the first entry whose value (else text) is the given string;
   * leaves the selection as it is when none matches. The
   * <code>IOException</code> is part of the contract the panels program
   * against (a selection that must be written back); this implementation
   * does not throw it.
   */
  public void setSelectedItem(String value) throws java.io.IOException {
    for (int i = 0; i < model.getSize(); i++) {
      if (value != null && value.equals(getItemValue(model.getElementAt(i)))) {
        model.setSelectedItem(model.getElementAt(i));
        return;
      }
    }
    for (int i = 0; i < model.getSize(); i++) {
      if (value != null && value.equals(getItemText(model.getElementAt(i)))) {
        model.setSelectedItem(model.getElementAt(i));
        return;
      }
    }
  }

  /** The selected entry's value, or null. */
  public String getSelectedValue() {
    Object sel = model.getSelectedItem();
    return sel == null ? null : getItemValue(sel);
  }

  public static String getItemValue(Object item) {
    if (item instanceof ItemInterface) {
      return ((ItemInterface) item).getValue();
    }
    return item == null ? null : item.toString();
  }

  public static String getItemText(Object item) {
    if (item instanceof ItemInterface) {
      String t = ((ItemInterface) item).getText();
      return t != null ? t : ((ItemInterface) item).getValue();
    }
    return item == null ? null : item.toString();
  }

  /** Appends an <code>option</code> for each entry, the selected one marked. */
  protected void appendOptions(StringBuilder sb) {
    Object sel = model.getSelectedItem();
    for (int i = 0; i < model.getSize(); i++) {
      Object item = model.getElementAt(i);
      sb.append("<option");
      appendAttribute(sb, "value", getItemValue(item) == null ? "" : getItemValue(item));
      if (sel != null && (sel == item || sel.equals(item))) {
        sb.append(" selected=\"selected\"");
      }
      String text = getItemText(item);
      sb.append('>').append(text == null ? "" : escapeHTML(text)).append("</option>");
    }
  }
}
