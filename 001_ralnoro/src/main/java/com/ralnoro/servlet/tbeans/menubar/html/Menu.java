/*
 * Writes one menu entry as a span of one of four kinds. A separator shows its label, or "|" if it
 * has none. An entry with items shows a link that toggles a hidden div holding those items. An
 * enabled entry with a URL shows a link to that URL. Any other entry shows a plain span. Optional
 * left and right images go around the label, and the entry's own image replaces the label text,
 * keeping it as alt text. Nested items get the same style map and request, and are then written
 * recursively inside the div.
 */
package com.ralnoro.servlet.tbeans.menubar.html;

import com.ralnoro.servlet.util.ComponentPropertyManager;
import com.ralnoro.servlet.util.JavaScriptIncludeHandler;
import com.ralnoro.servlet.tbeans.ImmutableStyleInfo;
import com.ralnoro.servlet.tbeans.menubar.BaseMenu;
import com.ralnoro.util.Strings;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;

/**
 * An HTML menu bar entry: a link (with optional images on its left and
 * right), or a label that opens the drop down list of its items. Image
 * names are found in the components' image location (see
 * {@link ComponentPropertyManager#getImageURI(String)}); URLs are kept.
 */
public class Menu extends BaseMenu {

  private String leftImage;
  private String rightImage;
  /**
   * This map is set by the parent bar or menu just before writing. While it is null, each entry
   * falls back to its default class names.
   */
  private transient Map styleMap;

  public Menu() {
  }

  public Menu(String label) {
    setLabel(label);
  }

  public String getLeftImage() {
    return leftImage;
  }

  public void setLeftImage(String leftImage) {
    this.leftImage = leftImage;
  }

  public String getRightImage() {
    return rightImage;
  }

  public void setRightImage(String rightImage) {
    this.rightImage = rightImage;
  }

  void setStyleMap(Map styleMap) {
    this.styleMap = styleMap;
  }

  private String style(String key) {
    Object o = styleMap == null ? null : styleMap.get(key);
    // Only ImmutableStyleInfo values yield attributes. A null map, a missing key or any other kind
    // of value yields "", which callers take to mean "use the default class".
    return o instanceof ImmutableStyleInfo ? ((ImmutableStyleInfo) o).getAttributes(null) : "";
  }

  public void write(PrintWriter out) throws IOException {
    if (!isVisible()) {
      return;
    }
    super.write(out);
    JavaScriptIncludeHandler.writeIncludes(out, "COMMON", getRequest());
    ComponentPropertyManager cpm = ComponentPropertyManager.getInstance(getRequest());
    StringBuilder sb = new StringBuilder("<span");
    appendAttribute(sb, "id", getId());
    if (isSeparator()) {
      // A separator's label is HTML-escaped and written as the whole content of the entry. The
      // method returns early, so images, items and URL are ignored.
      sb.append(" class=\"menuSeparator\">").append(Strings.escapeForHTML(getLabel() == null ? "|" : getLabel())).append("</span>");
      out.print(sb);
      return;
    }
    String st = style(isEnabled() ? "MENU" : "MENU_DISABLED");
    // For an enabled entry with no "MENU" style, the span gets the default class "menu".
    sb.append(st.length() > 0 ? st : " class=\"menu\"").append('>');
    if (leftImage != null) {
      sb.append("<img alt=\"\" class=\"menuLeftImage\"");
      appendAttribute(sb, "src", cpm.getImageURI(leftImage));
      sb.append(" />");
    }
    // The label is escaped once here. It is then used as the image alt text or as the body of the
    // link or span.
    String label = Strings.escapeForHTML(getLabel() == null ? "" : getLabel());
    if (getImage() != null) {
      StringBuilder img = new StringBuilder("<img alt=\"").append(label).append('"');
      appendAttribute(img, "src", cpm.getImageURI(getImage()));
      appendAttribute(img, "title", getLabel());
      label = img.append(" />").toString();
    }
    // Items take priority over the URL: an entry with items never links to its own URL, even when
    // it has one.
    if (!getItems().isEmpty()) {
      sb.append("<a href=\"javascript:void(0)\"").append(style("MENU_LINK"));
      // The id passed to the toggle call is the entry id plus "_items". This matches the id given
      // to the div below; the id is escaped for use inside the JavaScript string.
      sb.append(" onclick=\"sas_Menu_toggle('").append(escapeJavaScript(getId())).append("_items'); return false;\">")
        .append(label).append("</a>");
      sb.append("<div class=\"menuItems\" style=\"display:none\"");
      appendAttribute(sb, "id", getId() + "_items");
      sb.append('>');
      // The buffer is flushed and cleared before the items are written, because each item writes
      // directly to the writer. The cleared buffer then collects the closing tags.
      out.print(sb);
      sb.setLength(0);
      for (BaseMenu item : getItems()) {
        if (item instanceof Menu) {
          ((Menu) item).setStyleMap(styleMap);
        }
        if (item.getRequest() == null) {
          item.setRequest(getRequest());
        }
        out.print("<div class=\"menuItem\">");
        item.write(out);
        out.print("</div>");
      }
      sb.append("</div>");
    }
    else if (isEnabled() && getURL() != null) {
      sb.append("<a").append(style("MENU_LINK"));
      appendAttribute(sb, "href", getURL());
      appendAttribute(sb, "target", getTarget());
      sb.append('>').append(label).append("</a>");
    }
    else {
      sb.append("<span").append(style("MENU_LINK_DISABLED")).append('>').append(label).append("</span>");
    }
    if (rightImage != null) {
      sb.append("<img alt=\"\" class=\"menuRightImage\"");
      appendAttribute(sb, "src", cpm.getImageURI(rightImage));
      sb.append(" />");
    }
    sb.append("</span>");
    out.print(sb);
  }
}
