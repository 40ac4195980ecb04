package com.ralnoro.servlet.tbeans;

import com.ralnoro.util.Strings;

/**
 * Base of the text labels: the text, whether it is HTML encoded when
 * written (the default), and the HTML written when there is no text.
 */
public abstract class BaseLabel extends BaseTransformation {

  private String text;
  private boolean encodeText = true;
  private String nullTextString = "&#160;";

  public BaseLabel() {
  }

  public BaseLabel(String text) {
    this.text = text;
  }

  public String getText() {
    return text;
  }

  public void setText(String text) {
    this.text = text;
  }

  public boolean isEncodeText() {
    return encodeText;
  }

  public void setEncodeText(boolean encodeText) {
    this.encodeText = encodeText;
  }

  public String getNullTextString() {
    return nullTextString;
  }

  /** The HTML written in place of an empty text. */
  public void setNullTextString(String nullTextString) {
    this.nullTextString = nullTextString;
  }

  /** The text as HTML: encoded unless encoding is off, or the null text string when empty. */
  protected String getHTMLText(Object value) {
    String s = value == null ? null : value.toString();
    if (s == null || s.length() == 0) {
      return nullTextString == null ? "" : nullTextString;
    }
    return encodeText ? Strings.escapeForHTML(s) : s;
  }
}
