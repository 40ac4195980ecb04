package com.ralnoro.servlet.tbeans;

/**
 * A component that carries one style (a CSS class and an inline style).
 * An immutable style that is set is kept as a mutable copy.
 */
public interface StyleInterface {

  StyleInfo getStyleInfo();

  void setStyleInfo(ImmutableStyleInfo styleInfo);
}
