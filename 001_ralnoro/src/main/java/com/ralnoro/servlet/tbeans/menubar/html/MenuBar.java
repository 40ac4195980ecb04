package com.ralnoro.servlet.tbeans.menubar.html;

/**
 * An HTML menu bar.
 */
public class MenuBar extends BaseHTMLMenuBar {

  public MenuBar() {
    setId(com.ralnoro.util.Util.getName("menuBar"));
  }
}
