/*
 * Writes one HTML table cell. write opens a th or td built by getStartTag, hands the contents to
 * the contents renderer, and closes the tag. The value first passes through getContentsValue, so
 * subclasses can change what is written without touching the tag. When the actions give pop up
 * menu items and the cell has an id, the contents are wrapped in a link, and a PopupMenu attached
 * to that link's onclick is written after it. Each attribute comes from a field and is left out
 * when it is at its unset value.
 */
package com.ralnoro.servlet.tbeans.tableview.html;

import com.ralnoro.actionprovider.ActionList;
import com.ralnoro.servlet.tbeans.BaseTransformation;
import com.ralnoro.servlet.tbeans.StyleInfo;
import com.ralnoro.servlet.tbeans.TransformationInterface;
import com.ralnoro.servlet.tbeans.html.Label;
import com.ralnoro.servlet.tbeans.menus.popupmenu.html.PopupMenu;
import com.ralnoro.servlet.tbeans.tableview.TableCellContentsRenderer;
import com.ralnoro.servlet.tbeans.tableview.TableCellRenderer;
import com.ralnoro.servlet.tbeans.util.html.ActionUIFactory;
import com.ralnoro.util.Strings;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

import javax.swing.SwingConstants;

/**
 * A table cell renderer that writes a <code>td</code> (or <code>th</code> for
 * headers) with the usual cell attributes, its contents written by its
 * contents renderer (a {@link Label} by default). When the cell offers
 * actions, its contents open a pop up menu of them.
 * Alignments are SwingConstants values; 99 leaves them unset, as do 0 widths
 * and heights.
 */
public class BaseTableCell extends BaseTransformation implements TableCellRenderer {

  /**
   * No case in horizontal or vertical matches this value, so they return null for it;
   * DefaultOLAPTableDataCellRenderer tests for it to supply its own alignment.
   */
  public static final int UNSET = 99;

  /**
   * The setter replaces null with a new Label, so this field is never null.
   */
  private TableCellContentsRenderer contentsRenderer = new Label();
  private String bgColor;
  /**
   * Spans are written only above 1, so 1 and anything lower give no colspan or rowspan.
   */
  private int colSpan = 1;
  private int rowSpan = 1;
  private boolean header;
  private String headers;
  /**
   * An absolute size above 0 wins over the percentage: width 0 with widthPercentage 50 gives
   * width="50%", while width 120 ignores the percentage.
   */
  private int height;
  private int heightPercentage;
  private int width;
  private int widthPercentage;
  private int horizontalAlignment = UNSET;
  private int verticalAlignment = UNSET;
  private boolean noWrap;
  private String styleClassPrefix;

  public TableCellContentsRenderer getTableCellContentsRenderer() {
    return contentsRenderer;
  }

  public void setTableCellContentsRenderer(TableCellContentsRenderer renderer) {
    this.contentsRenderer = renderer == null ? new Label() : renderer;
  }

  public String getBgColor() {
    return bgColor;
  }

  public void setBgColor(String bgColor) {
    this.bgColor = bgColor;
  }

  public int getColSpan() {
    return colSpan;
  }

  public void setColSpan(int colSpan) {
    this.colSpan = colSpan;
  }

  public int getRowSpan() {
    return rowSpan;
  }

  public void setRowSpan(int rowSpan) {
    this.rowSpan = rowSpan;
  }

  public boolean isHeader() {
    return header;
  }

  /** Whether the cell is a header cell (<code>th</code>). */
  public void setHeader(boolean header) {
    this.header = header;
  }

  public String getHeaders() {
    return headers;
  }

  /** The ids of the header cells of this cell (the <code>headers</code> attribute). */
  public void setHeaders(String headers) {
    this.headers = headers;
  }

  public int getHeight() {
    return height;
  }

  public void setHeight(int height) {
    this.height = height;
  }

  public int getHeightPercentage() {
    return heightPercentage;
  }

  public void setHeightPercentage(int heightPercentage) {
    this.heightPercentage = heightPercentage;
  }

  public int getWidth() {
    return width;
  }

  public void setWidth(int width) {
    this.width = width;
  }

  public int getWidthPercentage() {
    return widthPercentage;
  }

  public void setWidthPercentage(int widthPercentage) {
    this.widthPercentage = widthPercentage;
  }

  public int getHorizontalAlignment() {
    return horizontalAlignment;
  }

  public void setHorizontalAlignment(int alignment) {
    this.horizontalAlignment = alignment;
  }

  public int getVerticalAlignment() {
    return verticalAlignment;
  }

  public void setVerticalAlignment(int alignment) {
    this.verticalAlignment = alignment;
  }

  public boolean isNoWrap() {
    return noWrap;
  }

  public void setNoWrap(boolean noWrap) {
    this.noWrap = noWrap;
  }

  public String getStyleClassPrefix() {
    return styleClassPrefix;
  }

  /** A prefix put before each class name of the cell's style. */
  public void setStyleClassPrefix(String prefix) {
    this.styleClassPrefix = prefix;
  }

  public void write(PrintWriter out, TransformationInterface view, Object value, String name, ActionList actions) throws IOException {
    // A hidden cell writes nothing, not even an empty tag, so its row gets one cell fewer.
    if (!isVisible()) {
      return;
    }
    String tag = header ? "th" : "td";
    out.print(getStartTag(tag, null));
    writeContents(out, view, value, actions);
    out.print("</" + tag + ">");
  }

  /** Writes the contents, in a link that opens the pop up menu of the actions when there are any. */
  protected void writeContents(PrintWriter out, TransformationInterface view, Object value, ActionList actions) throws IOException {
    // With no actions there are no menu items, and the contents are written plain.
    List items = actions == null ? null : ActionUIFactory.getPopupMenuItems(actions);
    // The link and menu ids are built from the cell id, so a cell without an id writes its
    // contents plain even when it has actions.
    if (items == null || items.isEmpty() || getId() == null) {
      contentsRenderer.writeContents(out, view, getContentsValue(value), actions);
      return;
    }
    // For the id "c1", the link is "c1_actions" and the menu is "c1_menu".
    String linkId = getId() + "_actions";
    out.print("<a href=\"javascript:void(0)\" class=\"tableCellActions\" id=\"" + Strings.escapeForHTML(linkId) + "\">");
    contentsRenderer.writeContents(out, view, getContentsValue(value), actions);
    out.print("</a>");
    PopupMenu menu = new PopupMenu(getId() + "_menu");
    menu.setModel(items);
    // The menu takes the view's request, or the cell's own when no view is given.
    menu.setRequest(view == null ? getRequest() : view.getRequest());
    menu.attachTo(linkId, null, "onclick");
    menu.write(out);
  }

  /** The value the contents renderer writes for the cell's value. */
  protected Object getContentsValue(Object value) {
    return value;
  }

  /** The opening tag of the cell, with an extra inline style when given. */
  protected String getStartTag(String tag, String extraStyle) {
    StringBuilder sb = new StringBuilder("<").append(tag);
    appendAttribute(sb, "id", getId());
    StyleInfo si = getStyleInfo();
    if (si != null) {
      // The class names are prefixed with styleClassPrefix before they are written.
      appendAttribute(sb, "class", si.getPrefixedClassid(styleClassPrefix));
    }
    StringBuilder style = new StringBuilder();
    if (si != null && si.getStyle() != null) {
      style.append(si.getStyle());
    }
    if (extraStyle != null) {
      // The "; " separator is added only when the existing style does not already end in ";":
      // "color:red" plus "width:5px" gives "color:red; width:5px".
      style.append(style.length() > 0 && !style.toString().trim().endsWith(";") ? "; " : "").append(extraStyle);
    }
    if (style.length() > 0) {
      appendAttribute(sb, "style", style.toString());
    }
    if (colSpan > 1) {
      appendAttribute(sb, "colspan", Integer.valueOf(colSpan));
    }
    if (rowSpan > 1) {
      appendAttribute(sb, "rowspan", Integer.valueOf(rowSpan));
    }
    appendAttribute(sb, "headers", headers);
    appendAttribute(sb, "bgcolor", bgColor);
    if (width > 0) {
      appendAttribute(sb, "width", Integer.valueOf(width));
    }
    else if (widthPercentage > 0) {
      appendAttribute(sb, "width", widthPercentage + "%");
    }
    if (height > 0) {
      appendAttribute(sb, "height", Integer.valueOf(height));
    }
    else if (heightPercentage > 0) {
      appendAttribute(sb, "height", heightPercentage + "%");
    }
    // These helpers map SwingConstants values to the attribute words, and return null for anything
    // else.
    appendAttribute(sb, "align", horizontal(horizontalAlignment));
    appendAttribute(sb, "valign", vertical(verticalAlignment));
    // The attribute is written as nowrap="nowrap", not as a bare word.
    if (noWrap) {
      sb.append(" nowrap=\"nowrap\"");
    }
    // Event and custom attributes come last, just before the tag closes.
    appendEventsAndCustomAttributes(sb);
    return sb.append('>').toString();
  }

  private static String horizontal(int a) {
    switch (a) {
      case SwingConstants.LEFT: return "left";
      case SwingConstants.CENTER: return "center";
      case SwingConstants.RIGHT: return "right";
      default: return null;
    }
  }

  private static String vertical(int a) {
    switch (a) {
      case SwingConstants.TOP: return "top";
      // CENTER becomes "middle" here, because valign does not accept "center" the way align does.
      case SwingConstants.CENTER: return "middle";
      case SwingConstants.BOTTOM: return "bottom";
      default: return null;
    }
  }
}
