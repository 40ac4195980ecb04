/*
 * Writes a hidden input carrying a name and a value. The name falls back to the component id
 * through getName, and nothing is written while the component is not visible.
 */
package com.ralnoro.servlet.tbeans.form;

import java.io.IOException;
import java.io.PrintWriter;

/**
 * A hidden form field: a name and a value.
 */
public abstract class BaseHidden extends BaseFormElement {

  private String value;

  public BaseHidden() {
  }

  public BaseHidden(String name, String value) {
    setName(name);
    this.value = value;
  }

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }

  public void write(PrintWriter out) throws IOException {
    if (!isVisible()) {
      return;
    }
    super.write(out);
    StringBuilder sb = new StringBuilder("<input type=\"hidden\"");
    appendAttribute(sb, "id", getId());
    appendAttribute(sb, "name", getName());
    // A null value is written as an empty attribute, so the field still posts its name.
    appendAttribute(sb, "value", value == null ? "" : value);
    appendEventsAndCustomAttributes(sb);
    sb.append(" />");
    out.println(sb);
  }
}
