package com.ralnoro.servlet;

import com.ralnoro.actionprovider.HttpActionProvider;
import com.ralnoro.commands.DynamicAttributeCommandInterface;
import com.ralnoro.commands.dataselectors.BaseSelectorCommand;
import com.ralnoro.servlet.tbeans.BaseTransformation;
import com.ralnoro.servlet.tbeans.TransformationInterface;
import com.ralnoro.servlet.tbeans.dataselectors.html.AbstractSelectorContainer;
import com.ralnoro.servlet.tbeans.dataselectors.html.SelectorPanel;
import com.ralnoro.servlet.tbeans.form.html.Form;
import com.ralnoro.servlet.util.BaseUtil;
import com.ralnoro.servlet.util.Components;
import com.ralnoro.servlet.util.DocType;
import com.ralnoro.util.Strings;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

/**
 * Runs the selector (dialog) commands of a web action provider (mapped to
 * <code>/SelectorServlet</code>). The request names the provider kept in the
 * session (APNAME) and its command (CMDID); the provider applies the request's
 * prefixed parameters to the command, among them the mode:
 * <ul>
 * <li>SHOW: the command's selector (its own, else one made for the selector
 * key the action sends) is shown as a page, inside a form posting back here
 * when the selector writes none;</li>
 * <li>PROCESS: a change posted by the selector's remote scripting form (into
 * its hidden frame); the answer is the selector panel's remote script
 * commands, or an alert of the message of a change the command refuses
 * (with an IllegalArgumentException);</li>
 * <li>COMMIT and CANCEL: the dialog is done; the answer takes the opener (or
 * the window itself) back to the referring page and closes the dialog
 * window.</li>
 * </ul>
 * A command that is not a selector command is just run. Selector keys map to
 * selector classes (with a no argument constructor) through the init
 * parameters <code>selector.&lt;KEY&gt;</code>, beside the built in ones.
 */
public class SelectorServlet extends HttpServlet {

  /** The action value naming the selector to make for the command. */
  public static final String SELECTOR_KEY_ATTRIBUTE = "selectorKey";
  /** The action value holding the command's mode. */
  public static final String MODE_ATTRIBUTE = "mode";
  /** The parameter naming the page to go back to when the dialog is done. */
  public static final String REFERRING_URI_PARAMETER = "referringURI";
  /** The session attribute prefix of the selectors shown by this servlet, followed by APNAME_CMDID. */
  public static final String SELECTOR_SESSION_PREFIX = "sas_SelectorServlet_";
  public static final String SELECTOR_INIT_PARAMETER_PREFIX = "selector.";

  private static final Map<String, String> DEFAULT_SELECTORS = new HashMap<String, String>();

  static {
    DEFAULT_SELECTORS.put("MAP_PROPERTIES_SELECTOR", "com.ralnoro.servlet.tbeans.dataselectors.customizer.html.MapPropertySelector");
    DEFAULT_SELECTORS.put("EXCEPTION_HIGHLIGHTING_SELECTOR", "com.ralnoro.servlet.tbeans.dataselectors.exceptionhighlighting.html.ExceptionHighlightingSelectorPanel");
    DEFAULT_SELECTORS.put("EXCEPTION_HIGHLIGHTING_CHART_SELECTOR", "com.ralnoro.servlet.tbeans.dataselectors.exceptionhighlighting.html.ExceptionHighlightingChartSelectorPanel");
  }

  /**
   * A copy per servlet, so the init parameters add to or replace built in keys without changing
   * the shared defaults.
   */
  private final Map<String, String> selectorClasses = new HashMap<String, String>(DEFAULT_SELECTORS);

  public void init() throws ServletException {
    for (Enumeration<String> e = getInitParameterNames(); e.hasMoreElements();) {
      String name = e.nextElement();
      if (name.startsWith(SELECTOR_INIT_PARAMETER_PREFIX)) {
        // An init parameter with a built in key replaces that selector; the class name is trimmed.
        selectorClasses.put(name.substring(SELECTOR_INIT_PARAMETER_PREFIX.length()), getInitParameter(name).trim());
      }
    }
  }

  protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    handle(request, response);
  }

  protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    handle(request, response);
  }

  protected void handle(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    // No new session is made, because the provider can only be found in an existing one.
    HttpSession session = request.getSession(false);
    if (session == null) {
      response.sendError(HttpServletResponse.SC_NOT_FOUND, "No session");
      return;
    }
    // The lock is shared with MethodInvocationServlet, so requests of one session run their
    // commands one at a time.
    synchronized (MethodInvocationServlet.getSessionLock(session)) {
      handle(request, response, session);
    }
  }

  private void handle(HttpServletRequest request, HttpServletResponse response, HttpSession session) throws ServletException, IOException {
    String apName = request.getParameter(HttpActionProvider.PROVIDER_NAME_PARAMETER);
    Object o = apName == null ? null : session.getAttribute(apName);
    if (!(o instanceof HttpActionProvider)) {
      response.sendError(HttpServletResponse.SC_NOT_FOUND, "No action provider " + (apName == null ? "" : apName) + " in the session");
      return;
    }
    HttpActionProvider ap = (HttpActionProvider) o;
    DynamicAttributeCommandInterface command = ap.getExecutableCommand(request);
    if (command == null) {
      response.sendError(HttpServletResponse.SC_NOT_FOUND, "No command " + request.getParameter(HttpActionProvider.COMMAND_ID_PARAMETER));
      return;
    }
    if (!(command instanceof BaseSelectorCommand)) {
      ap.executeCommand(request, response, null);
      // The done page is written only when the command wrote no answer of its own.
      if (!response.isCommitted() && response.getContentType() == null) {
        writeDone(request, response, ap);
      }
      return;
    }
    BaseSelectorCommand sc = (BaseSelectorCommand) command;
    String mode = sc.getMode();
    String commandId = request.getParameter(HttpActionProvider.COMMAND_ID_PARAMETER);
    // One selector per provider and command, kept across the SHOW, PROCESS and COMMIT requests of
    // one dialog.
    String sessionKey = SELECTOR_SESSION_PREFIX + apName + "_" + commandId;
    TransformationInterface selector = findSelector(request, ap, sc, sessionKey);
    // Only SHOW needs a selector; the other modes run the command without one.
    if (selector == null && BaseSelectorCommand.SHOW.equals(mode)) {
      response.sendError(HttpServletResponse.SC_NOT_FOUND, "No selector for command " + commandId);
      return;
    }
    SelectorPanel panel = getPanel(selector);
    if (selector != null) {
      // Prepared on every request so the selector writes to this request's response, then kept for
      // the dialog's next requests.
      prepare(selector, panel, ap, sc, commandId, request, response);
      session.setAttribute(sessionKey, selector);
    }
    if (panel != null) {
      // The panel hears the command's changes only while it runs, to answer them as remote script
      // commands; finally removes it even when the command fails.
      ap.addContentsChangedListener(panel);
    }
    try {
      ap.executeCommand(request, response, null);
    }
    catch (IllegalArgumentException e) {
      // a change the command refuses: the selector's page shows why
      response.setContentType(BaseUtil.TEXT_HTML_MIME_TYPE + ";charset=UTF-8");
      // Written into the hidden frame, so the alert is raised in the selector page; the message is
      // escaped for a quoted script string.
      response.getWriter().println("<html><head></head><body><script type=\"text/javascript\">parent.alert('"
          + BaseTransformation.escapeJavaScript(e.getMessage()) + "');</script></body></html>");
      return;
    }
    finally {
      if (panel != null) {
        ap.removeContentsChangedListener(panel);
      }
    }
    response.setContentType(BaseUtil.TEXT_HTML_MIME_TYPE + ";charset=UTF-8");
    if (BaseSelectorCommand.SHOW.equals(mode)) {
      writeSelectorPage(request, response, selector, panel);
    }
    else if (BaseSelectorCommand.PROCESS.equals(mode)) {
      PrintWriter out = response.getWriter();
      out.println("<html><head></head><body>");
      if (panel != null) {
        panel.writeRemoteScriptCommands(out);
      }
      out.println("</body></html>");
      out.flush();
    }
    else {
      // Every mode other than SHOW and PROCESS ends the dialog and drops the kept selector.
      session.removeAttribute(sessionKey);
      writeDone(request, response, ap);
    }
  }

  /**
   * The command's own selector, else the one this servlet showed for the
   * command, else a new one of the class registered for the selector key.
   */
  protected TransformationInterface findSelector(HttpServletRequest request, HttpActionProvider ap, BaseSelectorCommand command, String sessionKey) throws ServletException {
    if (command.getSelector() instanceof TransformationInterface) {
      return (TransformationInterface) command.getSelector();
    }
    // The session exists here, since handle only goes on with one.
    Object o = request.getSession().getAttribute(sessionKey);
    if (o instanceof TransformationInterface) {
      return (TransformationInterface) o;
    }
    // The provider-prefixed parameter comes first, then the plain one.
    String key = request.getParameter(ap.getParameterPrefix() + SELECTOR_KEY_ATTRIBUTE);
    if (key == null) {
      key = request.getParameter(SELECTOR_KEY_ATTRIBUTE);
    }
    String className = key == null ? null : selectorClasses.get(key);
    if (className == null) {
      return null;
    }
    try {
      Class c = MethodInvocationServlet.loadClass(className);
      // Needs an accessible no argument constructor; a class that cannot be made or is not a
      // TransformationInterface fails as a ServletException.
      return (TransformationInterface) c.getDeclaredConstructor().newInstance();
    }
    catch (ReflectiveOperationException | ClassCastException | LinkageError e) {
      throw new ServletException("Cannot make the selector " + className + " for " + key, e);
    }
  }

  /** The panel of the selector: itself, or the panel of a selector container. */
  protected static SelectorPanel getPanel(TransformationInterface selector) {
    if (selector instanceof SelectorPanel) {
      return (SelectorPanel) selector;
    }
    if (selector instanceof AbstractSelectorContainer) {
      return ((AbstractSelectorContainer) selector).getDataSelectorPanel();
    }
    return null;
  }

  /** Ties the selector to the provider, command and request. */
  protected void prepare(TransformationInterface selector, SelectorPanel panel, HttpActionProvider ap, BaseSelectorCommand command,
      String commandId, HttpServletRequest request, HttpServletResponse response) {
    command.setSelector(selector);
    if (selector instanceof AbstractSelectorContainer) {
      AbstractSelectorContainer container = (AbstractSelectorContainer) selector;
      container.setActionProvider(ap);
      if (command.getModel() != null) {
        container.setSelectorModel(command.getModel());
      }
    }
    if (panel != null) {
      panel.setActionProvider(ap);
      panel.setCommandId(commandId);
      // A container takes the model itself, so the panel gets it only when it is the selector.
      if (command.getModel() != null && selector == panel) {
        panel.setSelectorModel(command.getModel());
      }
      panel.setRequest(request);
      panel.setResponse(response);
    }
    selector.setRequest(request);
    selector.setResponse(response);
    selector.setLocale(request.getLocale());
    selector.setVisible(true);
  }

  /**
   * Writes the page of a selector; when neither the selector nor its panel
   * writes a form, the page puts it in the selector's form, posting here.
   */
  protected void writeSelectorPage(HttpServletRequest request, HttpServletResponse response, TransformationInterface selector, SelectorPanel panel) throws IOException {
    // Head and body are written to buffers first, so the form header and footer can be placed
    // around the selector's output.
    String context = request.getContextPath() == null ? "" : request.getContextPath();
    StringWriter head = new StringWriter();
    PrintWriter hw = new PrintWriter(head);
    hw.println(BaseUtil.getStyleSheetLinks(request));
    Components.init(hw, request);
    hw.flush();
    StringWriter body = new StringWriter();
    PrintWriter bw = new PrintWriter(body);
    selector.write(bw);
    bw.flush();
    Form form = null;
    if (selector instanceof AbstractSelectorContainer) {
      AbstractSelectorContainer container = (AbstractSelectorContainer) selector;
      if (!container.isFormEnabled() && (panel == null || !panel.isFormEnabled())) {
        form = container.getFormObject();
      }
    }
    else if (panel != null && !panel.isFormEnabled()) {
      form = panel.getFormObject();
    }
    String title = selector instanceof BaseTransformation ? ((BaseTransformation) selector).getDescription() : null;
    PrintWriter out = response.getWriter();
    DocType.write(out, "html5");
    out.println("<html><head><title>" + (title == null ? "" : Strings.escapeForHTML(title)) + "</title>");
    out.print(head);
    out.println("</head><body>");
    if (form != null) {
      // The form posts back to this servlet, and no target keeps the post in the dialog's own
      // window.
      form.setAction(context + BaseUtil.SELECTOR_SERVLET_URL);
      form.setMethod("post");
      form.setTarget(null);
      form.writeHeader(out);
    }
    out.print(body);
    if (form != null) {
      form.writeFooter(out);
    }
    out.println("</body></html>");
    out.flush();
  }

  /**
   * The answer when the dialog is done: the opener window (or, without one,
   * this window) goes to the referring page, and a dialog window closes.
   */
  protected void writeDone(HttpServletRequest request, HttpServletResponse response, HttpActionProvider ap) throws IOException {
    // The prefixed parameter first, then the plain one; either is kept only if it is local.
    String url = request.getParameter(ap.getParameterPrefix() + REFERRING_URI_PARAMETER);
    if (url == null || url.length() == 0) {
      url = request.getParameter(REFERRING_URI_PARAMETER);
    }
    if (url != null && !isLocalURL(request, url)) {
      url = null;
    }
    // The text "null" counts as no URL, and the controller URL is the next choice.
    if ((url == null || url.length() == 0 || "null".equals(url)) && ap.getControllerURL() != null) {
      url = ap.getControllerURL();
    }
    if (url == null || url.length() == 0 || "null".equals(url)) {
      // The Referer is used only when it is local; the context root is the last choice.
      url = request.getHeader("Referer");
      if (url != null && !isLocalURL(request, url)) {
        url = null;
      }
    }
    if (url == null || url.length() == 0) {
      url = (request.getContextPath() == null ? "" : request.getContextPath()) + "/";
    }
    response.setContentType(BaseUtil.TEXT_HTML_MIME_TYPE + ";charset=UTF-8");
    // The URL is escaped because it goes inside single-quoted script strings.
    String u = BaseTransformation.escapeJavaScript(url);
    PrintWriter out = response.getWriter();
    out.println("<html><head></head><body><script type=\"text/javascript\">");
    out.println("if (window.opener && !window.opener.closed) { window.opener.location.href = '" + u + "'; window.close(); }");
    out.println("else { window.location.replace('" + u + "'); }");
    out.println("</script></body></html>");
    out.flush();
  }

  /** Whether the URL is relative, or an http(s) URL of this server's host. */
  private static boolean isLocalURL(HttpServletRequest request, String url) {
    try {
      URI uri = new URI(url);
      if (uri.getScheme() == null) {
        return uri.getRawAuthority() == null;
      }
      return ("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme()))
          && uri.getHost() != null && uri.getHost().equalsIgnoreCase(request.getServerName());
    }
    catch (URISyntaxException e) {
      return false;
    }
  }
}
