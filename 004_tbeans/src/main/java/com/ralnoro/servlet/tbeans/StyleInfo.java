package com.ralnoro.servlet.tbeans;

/**
 * A mutable CSS class name and inline style.
 */
public class StyleInfo extends ImmutableStyleInfo {

  public StyleInfo() {
  }

  public StyleInfo(String classid) {
    super(classid);
  }

  public StyleInfo(ImmutableStyleInfo other) {
    super(other);
  }

  public void setClassid(String classid) {
    this.classid = classid;
  }

  public void setStyle(String style) {
    this.style = style;
  }

  /**
   * Returns the given style as a StyleInfo: itself when it already is one,
   * otherwise a mutable copy (null stays null).
   */
  public static StyleInfo toStyleInfo(ImmutableStyleInfo si) {
    if (si == null || si instanceof StyleInfo) {
      return (StyleInfo) si;
    }
    return new StyleInfo(si);
  }
}
