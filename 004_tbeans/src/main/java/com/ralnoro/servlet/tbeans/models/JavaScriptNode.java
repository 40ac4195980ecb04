package com.ralnoro.servlet.tbeans.models;

/**
 * A list entry (text and value) of the models that the components hand to
 * their JavaScript, such as the entries of combo boxes.
 */
public class JavaScriptNode extends Item {

  public JavaScriptNode() {
  }

  public JavaScriptNode(String text, String value) {
    super(text, value);
  }
}
