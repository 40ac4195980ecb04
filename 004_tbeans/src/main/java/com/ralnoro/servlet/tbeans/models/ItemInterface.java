package com.ralnoro.servlet.tbeans.models;

/**
 * An entry of a list: the text shown and the value submitted.
 */
public interface ItemInterface {

  String getText();

  void setText(String text);

  String getValue();

  void setValue(String value);
}
