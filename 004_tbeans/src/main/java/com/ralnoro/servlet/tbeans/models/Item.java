/*
 * A text and value pair whose text falls back to the value. Equality and the hash code use the
 * effective text and the value, so new Item("10pt", "10pt") equals an Item whose only set property
 * is the value "10pt".
 */
package com.ralnoro.servlet.tbeans.models;

/**
 * A list entry with a text and a value; the text is the value when none is set.
 */
public class Item implements ItemInterface, java.io.Serializable {

  private String text;
  private String value;

  public Item() {
  }

  public Item(String text, String value) {
    this.text = text;
    this.value = value;
  }

  public String getText() {
    return text != null ? text : value;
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

  public boolean equals(Object o) {
    if (!(o instanceof ItemInterface)) {
      return false;
    }
    ItemInterface i = (ItemInterface) o;
    // Compares with any ItemInterface through its getters, so an Item can equal another
    // implementation holding the same text and value.
    return java.util.Objects.equals(getValue(), i.getValue()) && java.util.Objects.equals(getText(), i.getText());
  }

  public int hashCode() {
    return java.util.Objects.hash(getValue(), getText());
  }

  public String toString() {
    String t = getText();
    // Never returns null: with neither text nor value set, it gives "".
    return t == null ? "" : t;
  }
}
