/*
 * Writes a span with the tab's label, followed by an inline script that creates "<id>_Obj" as a
 * sas_TabButton tied to its menu id. TabMenu sets the active flag and the menu id before each
 * write.
 */
package com.ralnoro.servlet.tbeans.html;

import com.ralnoro.servlet.util.JavaScriptIncludeHandler;
import com.ralnoro.servlet.tbeans.BaseButton;
import com.ralnoro.util.Strings;

import java.io.IOException;
import java.io.PrintWriter;

/**
 * A tab of a {@link TabMenu}: a label that runs its click handler and makes
 * itself the active tab through its <code>&lt;id&gt;_Obj</code> object.
 */
public class TabButton extends BaseButton {

  private boolean active;
  private String menuId;

  public TabButton() {
    setId(com.ralnoro.util.Util.getName("tab"));
  }

  public boolean isActive() {
    return active;
  }

  public void setActive(boolean active) {
    this.active = active;
  }

  /**
   * This is package-private, so only the menu sets it; a tab written on its own passes an empty
   * menu id to its script.
   */
  void setMenuId(String menuId) {
    this.menuId = menuId;
  }

  public void write(PrintWriter out) throws IOException {
    if (!isVisible()) {
      return;
    }
    super.write(out);
    JavaScriptIncludeHandler.writeIncludes(out, "COMMON", getRequest());
    StringBuilder sb = new StringBuilder("<span");
    appendAttribute(sb, "id", getId());
    String cls = active ? "tabButton tabButtonActive" : "tabButton";
    if (!isEnabled()) {
      cls += " tabButtonDisabled";
    }
    // A style class replaces the computed class and keeps only the active mark, so a disabled tab
    // then loses tabButtonDisabled.
    if (getStyleInfo() != null && getStyleInfo().getClassid() != null) {
      cls = getStyleInfo().getClassid() + (active ? " tabButtonActive" : "");
    }
    appendAttribute(sb, "class", cls);
    if (getStyleInfo() != null) {
      appendAttribute(sb, "style", getStyleInfo().getStyle());
    }
    // A disabled tab gets no onclick at all, neither activation nor its own handler. An enabled
    // tab activates first and then runs its handler.
    if (isEnabled()) {
      String onclick = getId() + "_Obj.activate();" + (getOnClick() == null ? "" : " " + getOnClick());
      appendAttribute(sb, "onclick", onclick);
    }
    if (getCustomAttributes() != null) {
      sb.append(' ').append(getCustomAttributes());
    }
    sb.append('>').append(Strings.escapeForHTML(getLabel() == null ? "" : getLabel())).append("</span>");
    sb.append("<script type=\"text/javascript\">var ").append(getId()).append("_Obj = new sas_TabButton('")
      .append(escapeJavaScript(getId())).append("', '").append(escapeJavaScript(menuId == null ? "" : menuId)).append("');</script>");
    out.print(sb);
  }
}
