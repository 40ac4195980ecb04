package com.ralnoro.servlet.tbeans.dataselectors.html;

/**
 * The menu bar of the actions of an OLAP viewer.
 */
public class OLAPMenuBar extends ActionProviderMenuBar {

  public OLAPMenuBar() {
    setId(com.ralnoro.util.Util.getName("olapMenuBar"));
    setActionSupportType("OLAP_MENUBAR_SUPPORT");
  }
}
