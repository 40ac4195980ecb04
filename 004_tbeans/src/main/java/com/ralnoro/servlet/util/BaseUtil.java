package com.ralnoro.servlet.util;

import com.ralnoro.framework.themes.client.BrowserType;
import com.ralnoro.framework.themes.client.Theme;
import com.ralnoro.servlet.tbeans.BaseTransformation;
import com.ralnoro.servlet.tbeans.TemplateSupport;
import com.ralnoro.servlet.tbeans.TransformationInterface;
import com.ralnoro.servlet.tbeans.form.html.Form;
import com.ralnoro.util.Strings;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.Function;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

/**
 * Helpers and the names shared by the components and the servlets that
 * serve them (the AJAX controller, the content and selector servlets).
 */
public final class BaseUtil {

  public static final String TEXT_PLAIN_MIME_TYPE = "text/plain";
  public static final String TEXT_HTML_MIME_TYPE = "text/html";

  /** The servlet (under the context path) that calls a component's static method for an AJAX request. */
  public static final String DEFAULT_AJAX_CONTROLLER_URL = "/MethodInvocationServlet";
  /** The parameter naming the class whose static method the AJAX controller calls. */
  public static final String CLASS_PARAMETER = "CLASS_PARAMETER";
  /** The parameter naming that method; without it the controller calls {@link #DEFAULT_INVOCATION_METHOD}. */
  public static final String METHOD_PARAMETER = "METHOD_PARAMETER";
  /** The method, <code>(HttpServletRequest, HttpServletResponse)</code>, called when none is named. */
  public static final String DEFAULT_INVOCATION_METHOD = "servletInvocationMethod";

  /** The servlet that streams content staged in the session (chart images, legends). */
  public static final String STREAM_CONTENT_SERVLET_URL = "/StreamContentServlet";
  /** The parameter of the content servlet that names the staged content. */
  public static final String CONTENT_KEY_PARAMETER = "CONTENT_KEY";
  /** Session attribute prefixes of staged content, each followed by the content key. */
  public static final String CONTENT_BYTES_ATTRIBUTE = "sas_StreamContentServlet_ContentBytes";
  public static final String CONTENT_TYPE_ATTRIBUTE = "sas_StreamContentServlet_ContentType";
  public static final String CONTENT_DISPOSITION_ATTRIBUTE = "sas_StreamContentServlet_ContentDisposition";
  public static final String DISPOSE_CONTENTS_ATTRIBUTE = "sas_StreamContentServlet_DisposeContents";

  /** The servlet that applies the changes posted by the selector panels. */
  public static final String SELECTOR_SERVLET_URL = "/SelectorServlet";

  /**
   * The request parameters that carry a session of another web application
   * (one that hosts the components remotely); they are passed on in the
   * URLs that components write.
   */
  public static final String[] REMOTE_SESSION_PARAMETERS = {"REMOTE_SESSION_ID", "REMOTE_SESSION_URL"};

  /** The key of the dialog page template of {@link #writeDialog}: the component's HTML goes there. */
  public static final String DIALOG_CONTENT_KEY = "DIALOG_CONTENT";

  private BaseUtil() {
  }

  /** Escapes the HTML special characters (&amp;, &lt;, &gt;, quotes) of a string. */
  public static String escapeSpecialCharacters(String s) {
    return Strings.escapeForHTML(s);
  }

  /**
   * The remote session parameters of the request as URL parameters
   * (<code>&amp;NAME=value</code>..., the first one with <code>?</code> when
   * <code>first</code>), or an empty string when it has none.
   */
  public static String getRemoteSessionParameters(HttpServletRequest request, boolean first) {
    // Without a request there are no parameters, so the result is an empty string.
    if (request == null) {
      return "";
    }
    StringBuilder sb = new StringBuilder();
    for (String name : REMOTE_SESSION_PARAMETERS) {
      String v = request.getParameter(name);
      // Missing and empty parameters are skipped. Only the first one written gets "?", and only
      // when first is true. Example: "?REMOTE_SESSION_ID=a&REMOTE_SESSION_URL=..." with the values
      // URL-encoded in UTF-8 and the names as they are.
      if (v == null || v.length() == 0) {
        continue;
      }
      sb.append(sb.length() == 0 && first ? '?' : '&');
      sb.append(name).append('=').append(URLEncoder.encode(v, StandardCharsets.UTF_8));
    }
    return sb.toString();
  }

  /** The action of a component's default form: the page that was requested, so the form posts back to it. */
  public static String getDefaultFormAction(TransformationInterface view) {
    HttpServletRequest request = view == null ? null : view.getRequest();
    // Without a request, or without its URI, the action is empty.
    if (request == null || request.getRequestURI() == null) {
      return "";
    }
    return request.getRequestURI();
  }

  /** A form for the component: named after it, posting back to the requested page. */
  public static Form getDefaultFormObject(TransformationInterface view, HttpServletRequest request, HttpServletResponse response) {
    Form form = new Form();
    // Example: the view "valuePicker3" gives id and name "valuePicker3_form". With no view or no
    // id, both are "form".
    String id = (view == null || view.getId() == null) ? "form" : view.getId() + "_form";
    form.setId(id);
    form.setName(id);
    form.setMethod("post");
    form.setRequest(request);
    form.setResponse(response);
    String action = getDefaultFormAction(view);
    // When the view has no request, the URI of the request passed in is used. Without either, the
    // action stays empty.
    if ((action == null || action.length() == 0) && request != null) {
      action = request.getRequestURI();
    }
    form.setAction(action);
    return form;
  }

  /** The link tags of the components' style sheets (the theme's own sheet too, when one is given). */
  public static String getStyleSheetLinks(Theme theme, BrowserType browserType, String contextPath) {
    // With a context path, the location is that path plus the default style path. Otherwise it is
    // the location configured for no request.
    String location = contextPath != null ? contextPath + ComponentPropertyManager.DEFAULT_STYLE_PATH
        : ComponentPropertyManager.getInstance(null).getStyleLocation();
    return getStyleSheetLinks(theme, location);
  }

  /** The link tag of the components' style sheet, in the style location of the request's application. */
  public static String getStyleSheetLinks(HttpServletRequest request) {
    return getStyleSheetLinks(null, ComponentPropertyManager.getInstance(request).getStyleLocation());
  }

  private static String getStyleSheetLinks(Theme theme, String location) {
    StringBuilder sb = new StringBuilder();
    // The file names are appended directly, so the location must end with a path separator.
    sb.append("<link rel=\"stylesheet\" type=\"text/css\" href=\"").append(location).append("sasComponents.css\" />");
    if (theme != null) {
      sb.append("\n<link rel=\"stylesheet\" type=\"text/css\" href=\"").append(location).append("theme.css\" />");
    }
    return sb.toString();
  }

  /**
   * Writes a complete HTML page (a dialog window) around a component: the
   * page template, when given, places the component where it says
   * <code>%DIALOG_CONTENT</code> and may use <code>%TITLE</code>,
   * <code>%STYLES</code> and <code>%SCRIPTS</code>.
   */
  public static void writeDialog(PrintWriter out, HttpServletRequest request, final TransformationInterface component, String template) throws IOException {
    // The component's own request is kept; the one given only fills a missing one.
    if (component.getRequest() == null) {
      component.setRequest(request);
    }
    // The component is written to a buffer first, so its HTML is complete before the page around
    // it starts.
    StringWriter sw = new StringWriter();
    PrintWriter pw = new PrintWriter(sw);
    component.write(pw);
    pw.flush();
    final String content = sw.toString();
    sw = new StringWriter();
    pw = new PrintWriter(sw);
    // The scripts are gathered in a separate buffer, so the template can place them in the head.
    Components.init(pw, request);
    pw.flush();
    final String scripts = sw.toString();
    final String styles = getStyleSheetLinks(request);
    String t = component instanceof BaseTransformation ? ((BaseTransformation) component).getDescription() : null;
    // The title is the component's description, HTML-escaped, or empty when it has none.
    final String title = t == null ? "" : Strings.escapeForHTML(t);
    if (template == null) {
      // Without a template, a plain page holds title, styles, scripts and the content.
      template = "<html><head><title>%TITLE</title>%STYLES%SCRIPTS</head><body>%DIALOG_CONTENT</body></html>";
    }
    DocType.write(out, "html5");
    out.print(TemplateSupport.format(template, new Function<String, String>() {
      public String apply(String key) {
        if (DIALOG_CONTENT_KEY.equals(key)) {
          return content;
        }
        if ("TITLE".equals(key)) {
          return title;
        }
        if ("STYLES".equals(key)) {
          return styles;
        }
        if ("SCRIPTS".equals(key)) {
          return scripts;
        }
        if ("ID".equals(key)) {
          return component.getId();
        }
        // Any other key gets null. ID gives the component's id without escaping.
        return null;
      }
    }));
    out.flush();
  }
}
