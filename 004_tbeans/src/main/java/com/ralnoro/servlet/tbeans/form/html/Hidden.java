package com.ralnoro.servlet.tbeans.form.html;

import com.ralnoro.servlet.tbeans.form.BaseHidden;
import com.ralnoro.util.Strings;

import java.io.PrintWriter;

/**
 * An HTML hidden field.
 */
public class Hidden extends BaseHidden {

  public Hidden() {
  }

  public Hidden(String name, String value) {
    super(name, value);
  }

  /**
   * Writes a hidden field without making a component: the id is written
   * when not null, and the value is HTML encoded when <code>encode</code>.
   */
  public static void writeElement(PrintWriter out, String id, String name, String value, boolean encode) {
    StringBuilder sb = new StringBuilder("<input type=\"hidden\"");
    if (id != null) {
      sb.append(" id=\"").append(Strings.escapeForHTML(id)).append('"');
    }
    sb.append(" name=\"").append(Strings.escapeForHTML(name == null ? "" : name)).append('"');
    String v = value == null ? "" : value;
    sb.append(" value=\"").append(encode ? Strings.escapeForHTML(v) : v).append("\" />");
    out.println(sb);
  }
}
