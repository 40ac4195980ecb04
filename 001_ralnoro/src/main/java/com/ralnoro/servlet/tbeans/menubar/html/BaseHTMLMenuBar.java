/*
 * Writes the bar as HTML: either a one-row table with one cell per menu, or a single span with the
 * menus separated by spaces. Before each entry is written, a Menu entry gets the bar's style map,
 * and any entry gets the bar's request if it has none of its own. Separators are Menu entries
 * flagged as such, so they pass through the same loop.
 */
package com.ralnoro.servlet.tbeans.menubar.html;

import com.ralnoro.servlet.tbeans.ComplexStyleInterface;
import com.ralnoro.servlet.tbeans.StyleMap;
import com.ralnoro.servlet.tbeans.TransformationInterface;
import com.ralnoro.servlet.tbeans.menubar.BaseMenuBar;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;

/**
 * A menu bar written as a table row of its menus (or, with "use span", as a
 * line of spans). Styles: "MENU", "MENU_LINK", "MENU_DISABLED", "MENU_LINK_DISABLED".
 */
public abstract class BaseHTMLMenuBar extends BaseMenuBar implements ComplexStyleInterface {

  private Map styleMap = new StyleMap();
  private int cellSpacing = 2;
  private boolean useSpan;

  public Map getStyleMap() {
    return styleMap;
  }

  public void setStyleMap(Map styleMap) {
    // A null map is replaced by a new StyleMap, so write and the menus' style lookups never get a
    // null map from this setter.
    this.styleMap = styleMap == null ? new StyleMap() : styleMap;
  }

  /** Adds a separator (written as the given text). */
  public void addSeparator(String text) {
    Menu separator = new Menu(text);
    separator.setSeparator(true);
    add(separator);
  }

  public int getCellSpacing() {
    return cellSpacing;
  }

  public void setCellSpacing(int cellSpacing) {
    this.cellSpacing = cellSpacing;
  }

  public boolean isUseSpan() {
    return useSpan;
  }

  public void setUseSpan(boolean useSpan) {
    this.useSpan = useSpan;
  }

  public void write(PrintWriter out) throws IOException {
    if (!isVisible()) {
      return;
    }
    super.write(out);
    StringBuilder sb = new StringBuilder(useSpan ? "<span" : "<table");
    appendAttribute(sb, "id", getId());
    // With no style info, the bar gets the default class "menuBar". Otherwise the style info
    // supplies all of the bar's attributes.
    sb.append(getStyleInfo() != null ? getStyleInfo().getAttributes(null) : " class=\"menuBar\"");
    if (!useSpan) {
      sb.append(" cellpadding=\"0\" cellspacing=\"").append(cellSpacing).append("\"><tr>");
    }
    else {
      sb.append('>');
    }
    out.print(sb);
    for (Object o : getMenus()) {
      if (o instanceof Menu) {
        ((Menu) o).setStyleMap(styleMap);
      }
      TransformationInterface m = (TransformationInterface) o;
      // The request is only filled in when it is missing, so an entry that was given its own
      // request keeps it.
      if (m.getRequest() == null) {
        m.setRequest(getRequest());
      }
      out.print(useSpan ? "" : "<td>");
      m.write(out);
      out.print(useSpan ? " " : "</td>");
    }
    out.println(useSpan ? "</span>" : "</tr></table>");
  }
}
