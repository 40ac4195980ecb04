package com.ralnoro.servlet.tbeans;

import com.ralnoro.servlet.util.BaseUtil;
import com.ralnoro.util.Strings;

import java.beans.PropertyDescriptor;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

/**
 * Base of the HTML components. It holds what every component has: its id,
 * the request and response it is written for, the locale (the request's
 * locale unless one is set), visibility, a description, custom attributes,
 * a style, JavaScript event handlers and the URL of the AJAX controller.
 * Locale dependent texts are set through {@link #setLocaleDependentProperties(Locale)},
 * which runs when the locale is set and again at write time when the locale
 * in effect changed.
 */
public abstract class BaseTransformation implements TransformationInterface, StyleInterface, java.io.Serializable {

  private String id;
  private transient HttpServletRequest request;
  private transient HttpServletResponse response;
  private Locale locale;
  private Locale requestLocale;
  private String contextPath;
  private Locale appliedLocale;
  private boolean visible = true;
  private String description;
  private String customAttributes;
  private StyleInfo styleInfo;
  private String objectDataProperty;
  private Object objectData;
  private String ajaxControllerURL;
  private final Map<String, String> eventHandlers = new LinkedHashMap<String, String>();

  public BaseTransformation() {
  }

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public HttpServletRequest getRequest() {
    return request;
  }

  /**
   * Sets the request the component is written for. Its locale and context
   * path are kept: a component kept in the session still has them when the
   * server has recycled the request.
   */
  public void setRequest(HttpServletRequest request) {
    this.request = request;
    if (request != null) {
      requestLocale = request.getLocale();
      contextPath = request.getContextPath();
    }
  }

  public HttpServletResponse getResponse() {
    return response;
  }

  public void setResponse(HttpServletResponse response) {
    this.response = response;
  }

  /** The locale set on the component, else the last request's, else the default locale. */
  public Locale getLocale() {
    if (locale != null) {
      return locale;
    }
    return getRequestLocale();
  }

  public void setLocale(Locale locale) {
    this.locale = locale;
    Locale l = getLocale();
    setLocaleDependentProperties(l);
    appliedLocale = l;
  }

  /** Sets the texts that depend on the locale; the base has none. */
  protected void setLocaleDependentProperties(Locale locale) {
  }

  /** The locale the last request set asked for, or the default locale. */
  public Locale getRequestLocale() {
    return requestLocale != null ? requestLocale : Locale.getDefault();
  }

  public boolean isVisible() {
    return visible;
  }

  public void setVisible(boolean visible) {
    this.visible = visible;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public String getCustomAttributes() {
    return customAttributes;
  }

  /** Extra attribute text written as is into the component's main tag. */
  public void setCustomAttributes(String customAttributes) {
    this.customAttributes = customAttributes;
  }

  public StyleInfo getStyleInfo() {
    return styleInfo;
  }

  public void setStyleInfo(ImmutableStyleInfo styleInfo) {
    this.styleInfo = StyleInfo.toStyleInfo(styleInfo);
  }

  public String getObjectDataProperty() {
    return objectDataProperty;
  }

  /** Names the bean property that {@link #setObjectData(Object)} sets. */
  public void setObjectDataProperty(String property) {
    this.objectDataProperty = property;
  }

  public Object getObjectData() {
    return objectData;
  }

  /**
   * Sets the component's data: kept, and handed to the setter of the
   * object data property when one is named.
   */
  public void setObjectData(Object data) {
    this.objectData = data;
    if (objectDataProperty == null) {
      return;
    }
    try {
      PropertyDescriptor pd = new PropertyDescriptor(objectDataProperty, getClass());
      Method setter = pd.getWriteMethod();
      if (setter != null) {
        setter.invoke(this, new Object[] {data});
      }
    }
    catch (Exception e) {
      throw new IllegalArgumentException("Can't set " + objectDataProperty + " on " + getClass().getName(), e);
    }
  }

  /**
   * The URL of the servlet that dispatches the AJAX calls of the components:
   * the one set, else the default controller under the last request's context path.
   */
  public String getAJAXControllerURL() {
    if (ajaxControllerURL != null) {
      return ajaxControllerURL;
    }
    return (contextPath != null ? contextPath : "") + BaseUtil.DEFAULT_AJAX_CONTROLLER_URL;
  }

  public void setAJAXControllerURL(String url) {
    this.ajaxControllerURL = url;
  }

  /** Sets (or with null removes) the JavaScript handler of an event such as "onclick". */
  protected void setEventHandler(String event, String script) {
    if (script == null) {
      eventHandlers.remove(event);
    }
    else {
      eventHandlers.put(event, script);
    }
  }

  protected String getEventHandler(String event) {
    return eventHandlers.get(event);
  }

  /**
   * Writes the component. The base brings the locale dependent texts up to
   * date; subclasses call it first and then write their HTML.
   */
  public void write(PrintWriter out) throws IOException {
    Locale l = getLocale();
    if (!l.equals(appliedLocale)) {
      appliedLocale = l;
      setLocaleDependentProperties(l);
    }
  }

  /** Drops the request and response held since the last write. */
  public void cleanUpResources() {
    request = null;
    response = null;
  }

  /** The HTML of the component. */
  public String toString() {
    StringWriter sw = new StringWriter();
    PrintWriter pw = new PrintWriter(sw);
    try {
      write(pw);
    }
    catch (IOException e) {
      return "";
    }
    pw.flush();
    return sw.toString();
  }

  /**
   * Appends the id, class/style, custom attributes and event handlers of the
   * component (each with a leading blank) for its main tag.
   */
  protected void appendCommonAttributes(StringBuilder sb) {
    appendAttribute(sb, "id", getId());
    if (styleInfo != null) {
      sb.append(styleInfo.getAttributes(null));
    }
    appendEventsAndCustomAttributes(sb);
  }

  protected void appendEventsAndCustomAttributes(StringBuilder sb) {
    for (Map.Entry<String, String> e : eventHandlers.entrySet()) {
      appendAttribute(sb, e.getKey(), e.getValue());
    }
    if (customAttributes != null && customAttributes.length() > 0) {
      sb.append(' ').append(customAttributes);
    }
  }

  /** Appends <code> name="value"</code> with the value escaped, when the value is not null. */
  public static void appendAttribute(StringBuilder sb, String name, Object value) {
    if (value != null) {
      sb.append(' ').append(name).append("=\"").append(Strings.escapeForHTML(value.toString())).append('"');
    }
  }

  /** Escapes a string for a JavaScript string literal in single or double quotes; null stays null. */
  public static String escapeJavaScript(String s) {
    return s == null ? null : Strings.escapeForJavaScript(s);
  }
}
