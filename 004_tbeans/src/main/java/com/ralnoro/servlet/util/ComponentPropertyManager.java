package com.ralnoro.servlet.util;

import jakarta.servlet.ServletContext;
import jakarta.servlet.http.HttpServletRequest;

/**
 * The locations of the components' web resources (images, style sheets and
 * scripts) for a request: by default <code>/ralnoro/images/</code>,
 * <code>/ralnoro/styles/</code> and <code>/ralnoro/scripts/</code> under the
 * request's context path. A web application can move them with the context
 * parameters <code>ralnoro.imageLocation</code>, <code>ralnoro.styleLocation</code>
 * and <code>ralnoro.scriptLocation</code> (paths relative to the context), and
 * choose the event that opens context menus with <code>ralnoro.contextMenuLaunchEvent</code>.
 */
public class ComponentPropertyManager {

  public static final String DEFAULT_IMAGE_PATH = "/ralnoro/images/";
  public static final String DEFAULT_STYLE_PATH = "/ralnoro/styles/";
  public static final String DEFAULT_SCRIPT_PATH = "/ralnoro/scripts/";
  public static final String DEFAULT_CONTEXT_MENU_LAUNCH_EVENT = "oncontextmenu";
  /** The extension given to image names that have none. */
  public static final String DEFAULT_IMAGE_EXTENSION = ".gif";

  private final String imageLocation;
  private final String styleLocation;
  private final String scriptLocation;
  private final String contextMenuLaunchEvent;

  protected ComponentPropertyManager(String contextPath, ServletContext context) {
    String base = contextPath == null ? "" : contextPath;
    imageLocation = base + param(context, "ralnoro.imageLocation", DEFAULT_IMAGE_PATH);
    styleLocation = base + param(context, "ralnoro.styleLocation", DEFAULT_STYLE_PATH);
    scriptLocation = base + param(context, "ralnoro.scriptLocation", DEFAULT_SCRIPT_PATH);
    contextMenuLaunchEvent = param(context, "ralnoro.contextMenuLaunchEvent", DEFAULT_CONTEXT_MENU_LAUNCH_EVENT);
  }

  private static String param(ServletContext context, String name, String dflt) {
    String v = null;
    if (context != null) {
      try {
        v = context.getInitParameter(name);
      }
      catch (RuntimeException e) {
        v = null;
      }
    }
    if (v == null || v.length() == 0) {
      return dflt;
    }
    return v.endsWith("/") || name.endsWith("Event") ? v : v + "/";
  }

  /** The manager for the request (the default locations when the request is null). */
  public static ComponentPropertyManager getInstance(HttpServletRequest request) {
    if (request == null) {
      return new ComponentPropertyManager("", null);
    }
    String attr = ComponentPropertyManager.class.getName();
    Object o = request.getAttribute(attr);
    if (o instanceof ComponentPropertyManager) {
      return (ComponentPropertyManager) o;
    }
    ServletContext sc = null;
    try {
      sc = request.getServletContext();
    }
    catch (RuntimeException e) {
      sc = null;
    }
    ComponentPropertyManager cpm = new ComponentPropertyManager(request.getContextPath(), sc);
    request.setAttribute(attr, cpm);
    return cpm;
  }

  /** The URL of the folder holding the images, ending with a slash. */
  public String getImageLocation() {
    return imageLocation;
  }

  public String getStyleLocation() {
    return styleLocation;
  }

  public String getScriptLocation() {
    return scriptLocation;
  }

  /** The URL of the named image; ".gif" is added to a name without extension. */
  public String getImageURI(String name) {
    if (name == null) {
      return null;
    }
    if (name.startsWith("/") || name.indexOf("://") > 0) {
      return name;
    }
    return imageLocation + (name.indexOf('.') < 0 ? name + DEFAULT_IMAGE_EXTENSION : name);
  }

  /** The JavaScript event that opens context menus ("oncontextmenu" by default). */
  public String getContextMenuLaunchEvent() {
    return contextMenuLaunchEvent;
  }
}
