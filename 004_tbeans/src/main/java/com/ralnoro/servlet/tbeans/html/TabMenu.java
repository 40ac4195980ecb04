/*
 * Holds tabs in order with one of them active, and writes them in a div after telling each tab
 * whether it is active and giving it the menu id and the request.
 */
package com.ralnoro.servlet.tbeans.html;

import com.ralnoro.servlet.tbeans.BaseTransformation;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * A row of tabs, one of them active.
 */
public class TabMenu extends BaseTransformation {

  private final List<TabButton> tabs = new ArrayList<TabButton>();
  private TabButton activeTab;

  public TabMenu() {
    setId(com.ralnoro.util.Util.getName("tabMenu"));
  }

  public void add(TabButton tab) {
    tabs.add(tab);
    // The first tab added becomes the active one.
    if (activeTab == null) {
      activeTab = tab;
    }
  }

  public void remove(TabButton tab) {
    tabs.remove(tab);
    if (activeTab == tab) {
      // Removing the active tab makes the first remaining tab active, or leaves none active when
      // the list is empty.
      activeTab = tabs.isEmpty() ? null : tabs.get(0);
    }
  }

  public List<TabButton> getTabs() {
    return tabs;
  }

  public TabButton getActiveTab() {
    return activeTab;
  }

  public void setActiveTab(TabButton tab) {
    this.activeTab = tab;
  }

  public void write(PrintWriter out) throws IOException {
    if (!isVisible()) {
      return;
    }
    super.write(out);
    StringBuilder sb = new StringBuilder("<div");
    appendAttribute(sb, "id", getId());
    sb.append(getStyleInfo() != null ? getStyleInfo().getAttributes(null) : " class=\"tabMenu\"");
    sb.append('>');
    out.print(sb);
    for (TabButton tab : tabs) {
      // The flags are set here from activeTab at write time; an active tab that is not in the list
      // leaves every tab inactive.
      tab.setActive(tab == activeTab);
      tab.setMenuId(getId());
      tab.setRequest(getRequest());
      tab.write(out);
    }
    out.println("</div>");
  }
}
