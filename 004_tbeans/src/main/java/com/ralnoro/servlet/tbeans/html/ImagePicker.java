/*
 * Renders a row of img elements from a list, plus a hidden input holding the chosen URL, then
 * creates a sas_ImagePicker script object named "<id>_Obj" and tells it how many images there are.
 * Images get the ids "<id>_0", "<id>_1" and so on by list position, and that position is also the
 * index each click passes to select. The container uses "<id>_container", so the hidden input can
 * keep the plain id.
 */
package com.ralnoro.servlet.tbeans.html;

import com.ralnoro.servlet.tbeans.form.BaseFormElement;
import com.ralnoro.servlet.tbeans.models.ItemInterface;
import com.ralnoro.servlet.util.JavaScriptIncludeHandler;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * A chooser of images: the images of the model (items whose value is the
 * image URL) in a row; a click selects one, puts its URL in the hidden
 * field named after the picker and runs the click handler. Its JavaScript
 * object is <code>&lt;id&gt;_Obj</code>.
 */
public class ImagePicker extends BaseFormElement {

  private List model = new ArrayList();
  private String selectedImage;

  public List getModel() {
    return model;
  }

  public void setModel(List model) {
    // Null becomes an empty list, so write always has a list to loop over.
    this.model = model == null ? new ArrayList() : model;
  }

  public String getSelectedImage() {
    return selectedImage;
  }

  public void setSelectedImage(String image) {
    this.selectedImage = image;
  }

  public void write(PrintWriter out) throws IOException {
    if (!isVisible()) {
      return;
    }
    super.write(out);
    JavaScriptIncludeHandler.writeIncludes(out, "COMMON", getRequest());
    String id = getId();
    StringBuilder sb = new StringBuilder("<div");
    appendAttribute(sb, "id", id + "_container");
    sb.append(getStyleInfo() != null ? getStyleInfo().getAttributes(null) : " class=\"imagePicker\"");
    sb.append('>');
    for (int i = 0; i < model.size(); i++) {
      Object o = model.get(i);
      // A plain object gives its string form as the URL; a null element becomes "null".
      String url = o instanceof ItemInterface ? ((ItemInterface) o).getValue() : String.valueOf(o);
      // This is an exact, case-sensitive match, and every duplicate of the selected URL gets
      // marked.
      boolean selected = url != null && url.equals(selectedImage);
      sb.append("<img");
      appendAttribute(sb, "id", id + "_" + i);
      appendAttribute(sb, "src", url);
      appendAttribute(sb, "alt", o instanceof ItemInterface && ((ItemInterface) o).getText() != null ? ((ItemInterface) o).getText() : "");
      sb.append(" class=\"").append(selected ? "imagePickerImage imagePickerSelected" : "imagePickerImage").append('"');
      // The selection call runs before the picker's own click handler; for example, image 2 of
      // picker "ip" gets "ip_Obj.select(2); handler".
      String onclick = id + "_Obj.select(" + i + ");" + (getOnClick() == null ? "" : " " + getOnClick());
      appendAttribute(sb, "onclick", onclick);
      sb.append(" />");
    }
    sb.append("<input type=\"hidden\"");
    appendAttribute(sb, "id", id);
    appendAttribute(sb, "name", getName());
    appendAttribute(sb, "value", selectedImage == null ? "" : selectedImage);
    sb.append(" /></div>");
    out.println(sb);
    out.println(JavaScriptIncludeHandler.getStartScript());
    out.println("var " + id + "_Obj = new sas_ImagePicker('" + escapeJavaScript(id) + "', " + model.size() + ");");
    out.println(JavaScriptIncludeHandler.getEndScript(null));
  }
}
