package com.ralnoro.servlet.tbeans;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

/**
 * A component made of named sub components laid out by an HTML template.
 * The template is a literal one ({@link #setTemplate(String)}), a file
 * ({@link #setTemplateFileName(String)}, or derived from the template key:
 * "Date_Picker" reads "DatePicker.html"), or the default template of the
 * class. In the template, <code>%KEY</code> is replaced by the template
 * dictionary's value, the HTML of the component of that key, or the class of
 * the style of that key (see {@link TemplateSupport}). The request, response
 * and locale given to the composite are handed on to its components.
 */
public abstract class BaseCompositeTransformation extends BaseTransformation {

  private final Map components = new LinkedHashMap();
  private String templateKey;
  private String templateFileName;
  private String template;
  private java.util.HashMap templateDictionary;

  public BaseCompositeTransformation() {
  }

  public BaseCompositeTransformation(HttpServletRequest request, HttpServletResponse response) {
    setRequest(request);
    setResponse(response);
  }

  public TransformationInterface getComponent(String key) {
    return (TransformationInterface) components.get(key);
  }

  /** Stores a component under the key; returns the one it replaces. */
  public TransformationInterface setComponent(String key, TransformationInterface component) {
    if (component == null) {
      return removeComponent(key);
    }
    if (component.getRequest() == null && getRequest() != null) {
      component.setRequest(getRequest());
    }
    if (component.getResponse() == null && getResponse() != null) {
      component.setResponse(getResponse());
    }
    return (TransformationInterface) components.put(key, component);
  }

  public TransformationInterface removeComponent(String key) {
    return (TransformationInterface) components.remove(key);
  }

  /** The components by key, in the order they were added. */
  public Map getComponents() {
    return components;
  }

  public void setRequest(HttpServletRequest request) {
    super.setRequest(request);
    for (Iterator i = components.values().iterator(); i.hasNext(); ) {
      TransformationInterface c = (TransformationInterface) i.next();
      if (c != this) {
        c.setRequest(request);
      }
    }
  }

  public void setResponse(HttpServletResponse response) {
    super.setResponse(response);
    for (Iterator i = components.values().iterator(); i.hasNext(); ) {
      TransformationInterface c = (TransformationInterface) i.next();
      if (c != this) {
        c.setResponse(response);
      }
    }
  }

  public void setLocale(Locale locale) {
    super.setLocale(locale);
    for (Iterator i = components.values().iterator(); i.hasNext(); ) {
      TransformationInterface c = (TransformationInterface) i.next();
      if (c != this) {
        c.setLocale(locale);
      }
    }
  }

  public String getTemplateKey() {
    return templateKey;
  }

  public void setTemplateKey(String templateKey) {
    this.templateKey = templateKey;
  }

  public String getTemplateFileName() {
    return templateFileName;
  }

  public void setTemplateFileName(String templateFileName) {
    this.templateFileName = templateFileName;
  }

  /** The literal template set on the component, or null. */
  public String getTemplate() {
    return template;
  }

  public void setTemplate(String template) {
    this.template = template;
  }

  /** The template used when no literal template or template file is found; null writes the components in order. */
  public String getDefaultTemplate() {
    return null;
  }

  public java.util.HashMap getTemplateDictionary() {
    return templateDictionary;
  }

  public void setTemplateDictionary(java.util.HashMap dictionary) {
    this.templateDictionary = dictionary;
  }

  /**
   * Readies the composite and its components for writing: brings the locale
   * texts up to date and hands the request and response to components that
   * have none. Subclasses write their template after calling this.
   */
  public void write(PrintWriter out) throws IOException {
    super.write(out);
    for (Iterator i = components.values().iterator(); i.hasNext(); ) {
      TransformationInterface c = (TransformationInterface) i.next();
      if (c.getRequest() == null) {
        c.setRequest(getRequest());
      }
      if (c.getResponse() == null) {
        c.setResponse(getResponse());
      }
    }
  }

  /** Releases the request and response of the composite and of its components. */
  public void cleanUpResources() {
    super.cleanUpResources();
    for (Iterator i = components.values().iterator(); i.hasNext(); ) {
      Object c = i.next();
      if (c instanceof BaseTransformation && c != this) {
        ((BaseTransformation) c).cleanUpResources();
      }
    }
  }

  /** Writes the composite's template (or the given one) with its values filled in. */
  public static void writeTemplate(BaseCompositeTransformation composite, String template, PrintWriter out) throws IOException {
    TemplateSupport.writeTemplate(composite, template, out);
  }

  /** The composite's template with its values filled in. */
  public static String applyTemplate(BaseCompositeTransformation composite) throws IOException {
    return TemplateSupport.applyTemplate(composite, null);
  }
}
