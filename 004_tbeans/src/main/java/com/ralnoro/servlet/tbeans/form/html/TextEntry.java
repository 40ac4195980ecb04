/*
 * Writes one `input` tag of type `text` or, with `password` set, of type `password`, or nothing
 * while it is invisible. The value is written as an empty string when no text is set. Size and
 * maximum length are written only when they are positive. A read-only field gets the `readonly`
 * attribute.
 */
package com.ralnoro.servlet.tbeans.form.html;

import com.ralnoro.servlet.tbeans.form.BaseFormElement;

import java.io.IOException;
import java.io.PrintWriter;

/**
 * An HTML text field.
 */
public class TextEntry extends BaseFormElement {

  private String text;
  /**
   * -1 means unset: like any value of 0 or less, it writes no attribute.
   */
  private int size = -1;
  private int maxLength = -1;
  private boolean password;
  private boolean readOnly;

  public TextEntry() {
  }

  public TextEntry(String id) {
    setId(id);
  }

  public String getText() {
    return text;
  }

  public void setText(String text) {
    this.text = text;
  }

  public int getSize() {
    return size;
  }

  /** The visible width in characters; 0 or less leaves it to the browser. */
  public void setSize(int size) {
    this.size = size;
  }

  public int getMaxLength() {
    return maxLength;
  }

  public void setMaxLength(int maxLength) {
    this.maxLength = maxLength;
  }

  public boolean isPassword() {
    return password;
  }

  public void setPassword(boolean password) {
    this.password = password;
  }

  public boolean isReadOnly() {
    return readOnly;
  }

  public void setReadOnly(boolean readOnly) {
    this.readOnly = readOnly;
  }

  public void write(PrintWriter out) throws IOException {
    if (!isVisible()) {
      return;
    }
    super.write(out);
    // The password type hides the typed characters in the browser. The value is still written into
    // the page.
    StringBuilder sb = new StringBuilder("<input type=\"").append(password ? "password" : "text").append('"');
    appendFieldAttributes(sb);
    appendAttribute(sb, "value", text == null ? "" : text);
    if (size > 0) {
      appendAttribute(sb, "size", Integer.valueOf(size));
    }
    // A maximum length of 0 writes no attribute rather than blocking all input.
    if (maxLength > 0) {
      appendAttribute(sb, "maxlength", Integer.valueOf(maxLength));
    }
    if (readOnly) {
      sb.append(" readonly=\"readonly\"");
    }
    sb.append(" />");
    out.print(sb);
  }
}
