package com.ralnoro.servlet.tbeans;

import com.ralnoro.util.Strings;

/**
 * A CSS class name (or several, blank separated) and an inline style that
 * can't be changed once made; default style maps hold these. {@link #clone()}
 * gives a mutable {@link StyleInfo} copy.
 */
public class ImmutableStyleInfo implements Cloneable, java.io.Serializable {

  protected String classid;
  protected String style;

  public ImmutableStyleInfo() {
  }

  public ImmutableStyleInfo(String classid) {
    this.classid = classid;
  }

  public ImmutableStyleInfo(ImmutableStyleInfo other) {
    if (other != null) {
      this.classid = other.classid;
      this.style = other.style;
    }
  }

  public String getClassid() {
    return classid;
  }

  public String getStyle() {
    return style;
  }

  /**
   * Appends the <code>class</code> and <code>style</code> attributes (each
   * only when set) to the buffer, every class name prefixed with the given prefix.
   */
  public void write(StringBuffer sb, String classPrefix) {
    sb.append(getAttributes(classPrefix));
  }

  /**
   * Returns the <code> class="..." style="..."</code> attribute text (with
   * a leading blank), or an empty string when neither is set.
   */
  public String getAttributes(String classPrefix) {
    StringBuilder sb = new StringBuilder();
    String cls = getPrefixedClassid(classPrefix);
    if (cls != null && cls.length() > 0) {
      sb.append(" class=\"").append(Strings.escapeForHTML(cls)).append('"');
    }
    if (style != null && style.length() > 0) {
      sb.append(" style=\"").append(Strings.escapeForHTML(style)).append('"');
    }
    return sb.toString();
  }

  /** The class names, each prefixed with <code>classPrefix</code> when it is given. */
  public String getPrefixedClassid(String classPrefix) {
    if (classid == null || classPrefix == null || classPrefix.length() == 0) {
      return classid;
    }
    StringBuilder sb = new StringBuilder();
    for (String c : classid.trim().split("\\s+")) {
      if (c.length() == 0) {
        continue;
      }
      if (sb.length() > 0) {
        sb.append(' ');
      }
      sb.append(classPrefix).append(c);
    }
    return sb.toString();
  }

  /** A mutable copy of this style. */
  public Object clone() {
    return new StyleInfo(this);
  }

  public boolean equals(Object o) {
    if (!(o instanceof ImmutableStyleInfo)) {
      return false;
    }
    ImmutableStyleInfo s = (ImmutableStyleInfo) o;
    return java.util.Objects.equals(classid, s.classid) && java.util.Objects.equals(style, s.style);
  }

  public int hashCode() {
    return java.util.Objects.hash(classid, style);
  }

  public String toString() {
    return "classid=" + classid + ", style=" + style;
  }
}
