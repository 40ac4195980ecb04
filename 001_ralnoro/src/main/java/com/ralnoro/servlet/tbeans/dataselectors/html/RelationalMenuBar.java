package com.ralnoro.servlet.tbeans.dataselectors.html;

/**
 * The menu bar of the actions of a relational (table) viewer.
 */
public class RelationalMenuBar extends ActionProviderMenuBar {

  public RelationalMenuBar() {
    setId(com.ralnoro.util.Util.getName("relMenuBar"));
    setActionSupportType("RELATIONAL_MENUBAR_SUPPORT");
  }
}
