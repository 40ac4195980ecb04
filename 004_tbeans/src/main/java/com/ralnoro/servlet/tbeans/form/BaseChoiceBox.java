package com.ralnoro.servlet.tbeans.form;

import com.ralnoro.servlet.tbeans.StyleInfo;
import com.ralnoro.servlet.tbeans.models.ItemInterface;
import com.ralnoro.util.Strings;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;

/**
 * Base of the drop down lists: a Swing combo box model whose selected item
 * is the selection. An entry is an {@link ItemInterface} (text and value) or
 * any object (its string is both). Until a model is set (and after
 * <code>setModel(null)</code>) the list has no model and no entries.
 */
public abstract class BaseChoiceBox extends BaseFormElement {

  private ComboBoxModel model;

  public BaseChoiceBox() {
    setStyleInfo(new StyleInfo());
  }

  public ComboBoxModel getModel() {
    return model;
  }

  /** Sets the entries; null drops the model (the owner fills it again later). */
  public void setModel(ComboBoxModel model) {
    this.model = model;
  }

  /** The model, or an empty one while there is none. */
  private ComboBoxModel entries() {
    return model != null ? model : new DefaultComboBoxModel();
  }

  /** The index of the selected entry, or -1. */
  public int getSelectedIndex() {
    ComboBoxModel m = entries();
    Object sel = m.getSelectedItem();
    if (sel == null) {
      return -1;
    }
    for (int i = 0; i < m.getSize(); i++) {
      if (sel == m.getElementAt(i) || sel.equals(m.getElementAt(i))) {
        return i;
      }
    }
    return -1;
  }

  /** Selects the entry at the index; -1 (or an index outside the list) clears the selection. */
  public void setSelectedIndex(int index) {
    ComboBoxModel m = entries();
    m.setSelectedItem(index >= 0 && index < m.getSize() ? m.getElementAt(index) : null);
  }

  /**
   * Selects the first entry whose value (else text) is the given string;
   * leaves the selection as it is when none matches. The
   * <code>IOException</code> is part of the contract the panels program
   * against (a selection that must be written back); this implementation
   * does not throw it.
   */
  public void setSelectedItem(String value) throws java.io.IOException {
    ComboBoxModel m = entries();
    for (int i = 0; i < m.getSize(); i++) {
      if (value != null && value.equals(getItemValue(m.getElementAt(i)))) {
        m.setSelectedItem(m.getElementAt(i));
        return;
      }
    }
    for (int i = 0; i < m.getSize(); i++) {
      if (value != null && value.equals(getItemText(m.getElementAt(i)))) {
        m.setSelectedItem(m.getElementAt(i));
        return;
      }
    }
  }

  /** The selected entry's value, or null. */
  public String getSelectedValue() {
    ComboBoxModel m = entries();
    Object sel = m.getSelectedItem();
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
    ComboBoxModel m = entries();
    Object sel = m.getSelectedItem();
    for (int i = 0; i < m.getSize(); i++) {
      Object item = m.getElementAt(i);
      sb.append("<option");
      appendAttribute(sb, "value", getItemValue(item) == null ? "" : getItemValue(item));
      if (sel != null && (sel == item || sel.equals(item))) {
        sb.append(" selected=\"selected\"");
      }
      String text = getItemText(item);
      sb.append('>').append(text == null ? "" : Strings.escapeForHTML(text)).append("</option>");
    }
  }
}
