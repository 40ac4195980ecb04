/*
 * Writes one self-closing tag for an image, or nothing while it is invisible. When it is used as a
 * form element, the tag is an image button (`input type="image"`) that carries the element's name.
 * Otherwise it is a plain `img` with no name. The `style` attribute joins the style info's style
 * with this component's own inline style. The output is printed without a line end.
 */
package com.ralnoro.servlet.tbeans.form.html;

import com.ralnoro.servlet.tbeans.form.BaseFormElement;

import java.io.IOException;
import java.io.PrintWriter;

/**
 * An image: a plain <code>img</code>, or an image button
 * (<code>input type="image"</code>) that submits its form when it is used as
 * a form element (the default).
 */
public class Image extends BaseFormElement {

  private String image;
  private String alternateText;
  private String style;
  private boolean useAsFormElement = true;

  public String getImage() {
    return image;
  }

  /** The URL of the image. */
  public void setImage(String image) {
    this.image = image;
  }

  public String getAlternateText() {
    return alternateText;
  }

  public void setAlternateText(String text) {
    this.alternateText = text;
  }

  public String getStyle() {
    return style;
  }

  /** An inline style added to the one of the style info. */
  public void setStyle(String style) {
    this.style = style;
  }

  public boolean isUseAsFormElement() {
    return useAsFormElement;
  }

  public void setUseAsFormElement(boolean use) {
    this.useAsFormElement = use;
  }

  public void write(PrintWriter out) throws IOException {
    if (!isVisible()) {
      return;
    }
    super.write(out);
    StringBuilder sb = new StringBuilder(useAsFormElement ? "<input type=\"image\"" : "<img");
    appendAttribute(sb, "id", getId());
    // Only the input form gets a name, because an `img` takes no part in a submit.
    if (useAsFormElement) {
      appendAttribute(sb, "name", getName());
    }
    // `src` and `alt` are always written, as empty strings when unset, but `title` is added only
    // when alternate text is set.
    appendAttribute(sb, "src", image == null ? "" : image);
    appendAttribute(sb, "alt", alternateText == null ? "" : alternateText);
    if (alternateText != null) {
      appendAttribute(sb, "title", alternateText);
    }
    String cls = getStyleInfo() == null ? null : getStyleInfo().getClassid();
    String st = getStyleInfo() == null ? null : getStyleInfo().getStyle();
    if (style != null) {
      // With a style info style of "color: red;" and an own style of "border: 0;", the result is
      // "color: red; border: 0;".
      st = st == null ? style : st + " " + style;
    }
    appendAttribute(sb, "class", cls);
    appendAttribute(sb, "style", st);
    appendAttribute(sb, "tabindex", getTabIndex());
    if (!isEnabled()) {
      // An `img` has no `disabled` attribute in HTML, so the plain image marks its state with a
      // `data-disabled` attribute instead.
      sb.append(useAsFormElement ? " disabled=\"disabled\"" : " data-disabled=\"true\"");
    }
    appendEventsAndCustomAttributes(sb);
    sb.append(" />");
    out.print(sb);
  }
}
