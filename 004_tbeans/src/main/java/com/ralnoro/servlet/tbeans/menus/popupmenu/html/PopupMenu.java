package com.ralnoro.servlet.tbeans.menus.popupmenu.html;

import com.ralnoro.servlet.tbeans.BaseTransformation;
import com.ralnoro.servlet.tbeans.menus.model.PopupMenuItem;
import com.ralnoro.servlet.util.ComponentPropertyManager;
import com.ralnoro.servlet.util.JavaScriptIncludeHandler;
import com.ralnoro.util.Strings;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * A pop up menu: a hidden list of {@link PopupMenuItem}s that opens at the
 * mouse on an event of the elements it is attached to (by default the
 * context menu event).
 */
public class PopupMenu extends BaseTransformation {

  private List model = new ArrayList();
  private final List<String[]> attachments = new ArrayList<String[]>();

  static {
    JavaScriptIncludeHandler.addAlias(PopupMenu.class, "POPUPMENU");
  }

  public PopupMenu() {
    this(com.ralnoro.util.Util.getName("popupMenu"));
  }

  public PopupMenu(String id) {
    setId(id);
  }

  /** The entries ({@link PopupMenuItem}s); the list can be added to. */
  public List getModel() {
    return model;
  }

  public void setModel(List model) {
    this.model = model == null ? new ArrayList() : model;
  }

  /**
   * Opens the menu on the event of the element with the given id.
   * @param clientData a JavaScript value handed to the menu's script when it opens, or null
   * @param launchEvent the event ("oncontextmenu", "onclick", ...); null for the context menu event
   */
  public void attachTo(String elementId, String clientData, String launchEvent) {
    attachments.add(new String[] {elementId, clientData, launchEvent == null ? "oncontextmenu" : launchEvent});
  }

  public List<String[]> getAttachments() {
    return attachments;
  }

  public void write(PrintWriter out) throws IOException {
    if (!isVisible()) {
      return;
    }
    super.write(out);
    JavaScriptIncludeHandler.writeIncludes(out, "POPUPMENU", getRequest());
    ComponentPropertyManager cpm = ComponentPropertyManager.getInstance(getRequest());
    StringBuilder sb = new StringBuilder("<div");
    appendAttribute(sb, "id", getId());
    sb.append(getStyleInfo() != null ? getStyleInfo().getAttributes(null) : " class=\"popupMenu\"");
    sb.append(" style=\"display:none; position:absolute;\">");
    for (Object o : model) {
      if (!(o instanceof PopupMenuItem)) {
        continue;
      }
      PopupMenuItem item = (PopupMenuItem) o;
      String href = item.getJavascript() != null ? "javascript:" + item.getJavascript() : item.getUrl();
      sb.append("<div class=\"").append(item.isEnabled() ? "popupMenuItem" : "popupMenuItem popupMenuItemDisabled").append("\">");
      if (item.isEnabled() && href != null) {
        sb.append("<a");
        appendAttribute(sb, "href", href);
        appendAttribute(sb, "target", item.getJavascript() == null ? item.getTarget() : null);
        sb.append('>');
      }
      if (item.getImage() != null) {
        sb.append("<img alt=\"\" class=\"popupMenuImage\"");
        appendAttribute(sb, "src", cpm.getImageURI(item.getImage()));
        sb.append(" />");
      }
      sb.append(Strings.escapeForHTML(item.getText() == null ? "" : item.getText()));
      if (item.isEnabled() && href != null) {
        sb.append("</a>");
      }
      sb.append("</div>");
    }
    sb.append("</div>");
    out.println(sb);
    if (!attachments.isEmpty()) {
      out.println(JavaScriptIncludeHandler.getStartScript());
      for (String[] a : attachments) {
        out.println("sas_PopupMenu_attach('" + escapeJavaScript(a[0]) + "', '" + escapeJavaScript(getId()) + "', '"
            + escapeJavaScript(a[2]) + "', " + (a[1] == null ? "null" : a[1]) + ");");
      }
      out.println(JavaScriptIncludeHandler.getEndScript(null));
    }
  }
}
