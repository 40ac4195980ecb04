package com.ralnoro.servlet.tbeans.form.html;

import com.ralnoro.servlet.tbeans.BaseTransformation;
import com.ralnoro.servlet.tbeans.TransformationInterface;
import com.ralnoro.servlet.tbeans.form.BaseFormElement;
import com.ralnoro.servlet.tbeans.util.validators.DateStringValidator;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * An HTML form. {@link #writeHeader} and {@link #writeFooter} write the
 * opening and closing tags around content written by others;
 * {@link #write} writes the form with its own components. With validation
 * enabled, the form runs the client side checks of its components'
 * validators before it submits. An invisible form writes no tags (so its
 * content can sit inside another form).
 */
public class Form extends BaseTransformation {

  private String name;
  private String action;
  private String method = "post";
  private String target;
  private String encType;
  private boolean validationEnabled;
  private final List components = new ArrayList();

  public String getName() {
    return name != null ? name : getId();
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getAction() {
    return action;
  }

  public void setAction(String action) {
    this.action = action;
  }

  public String getMethod() {
    return method;
  }

  public void setMethod(String method) {
    this.method = method;
  }

  public String getTarget() {
    return target;
  }

  public void setTarget(String target) {
    this.target = target;
  }

  public String getEncType() {
    return encType;
  }

  public void setEncType(String encType) {
    this.encType = encType;
  }

  public boolean isValidationEnabled() {
    return validationEnabled;
  }

  public void setValidationEnabled(boolean enabled) {
    this.validationEnabled = enabled;
  }

  public String getOnSubmit() {
    return getEventHandler("onsubmit");
  }

  public void setOnSubmit(String script) {
    setEventHandler("onsubmit", script);
  }

  /** The components written inside the form by {@link #write} and checked on submit. */
  public List getComponents() {
    return components;
  }

  public void addComponent(TransformationInterface component) {
    components.add(component);
  }

  /** The client side check of the components' validators, or null when there is none. */
  public String getValidationScript() {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < components.size(); i++) {
      Object c = components.get(i);
      if (c instanceof BaseFormElement && ((BaseFormElement) c).getValidator() instanceof DateStringValidator) {
        DateStringValidator v = (DateStringValidator) ((BaseFormElement) c).getValidator();
        sb.append(sb.length() == 0 ? "" : " && ").append(v.createValidationFunctionCall((TransformationInterface) c));
      }
    }
    return sb.length() == 0 ? null : sb.toString();
  }

  public void writeHeader(PrintWriter out) throws IOException {
    if (!isVisible()) {
      return;
    }
    StringBuilder sb = new StringBuilder("<form");
    appendAttribute(sb, "id", getId());
    appendAttribute(sb, "name", getName());
    appendAttribute(sb, "action", action == null ? "" : action);
    appendAttribute(sb, "method", method);
    appendAttribute(sb, "target", target);
    appendAttribute(sb, "enctype", encType);
    if (getStyleInfo() != null) {
      sb.append(getStyleInfo().getAttributes(null));
    }
    String check = validationEnabled ? getValidationScript() : null;
    if (check != null) {
      String onsubmit = getOnSubmit();
      appendAttribute(sb, "onsubmit", "if (!(" + check + ")) return false;" + (onsubmit == null ? "" : " " + onsubmit));
      setEventHandler("onsubmit", null);
      appendEventsAndCustomAttributes(sb);
      setEventHandler("onsubmit", onsubmit);
    }
    else {
      appendEventsAndCustomAttributes(sb);
    }
    sb.append('>');
    out.println(sb);
  }

  public void writeFooter(PrintWriter out) throws IOException {
    if (isVisible()) {
      out.println("</form>");
    }
  }

  public void write(PrintWriter out) throws IOException {
    super.write(out);
    writeHeader(out);
    for (int i = 0; i < components.size(); i++) {
      TransformationInterface c = (TransformationInterface) components.get(i);
      if (c.getRequest() == null) {
        c.setRequest(getRequest());
      }
      c.write(out);
    }
    writeFooter(out);
  }
}
