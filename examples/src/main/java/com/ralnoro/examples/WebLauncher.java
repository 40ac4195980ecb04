package com.ralnoro.examples;

import com.ralnoro.actionprovider.HttpActionProvider;
import com.ralnoro.servlet.MethodInvocationServlet;
import com.ralnoro.servlet.SelectorServlet;
import com.ralnoro.servlet.StreamContentServlet;
import com.ralnoro.servlet.util.BaseUtil;
import com.ralnoro.servlet.util.Components;
import com.ralnoro.servlet.util.DocType;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.nio.file.Files;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import org.apache.catalina.Context;
import org.apache.catalina.LifecycleException;
import org.apache.catalina.startup.Tomcat;

/**
 * Runs the tag beans in embedded Tomcat on localhost, at the port of the
 * system property <code>ralnoro.web.port</code> (8080 by default):
 * <pre>
 *   java -Dralnoro.web.port=8080 -cp ... com.ralnoro.examples.WebLauncher
 * </pre>
 * and open <code>http://localhost:8080/</code>. The web application has the
 * components' servlets (MethodInvocationServlet, StreamContentServlet,
 * SelectorServlet), their scripts, styles and images (served from
 * <code>META-INF/resources/ralnoro/</code> on the class path) and one page
 * made of {@link Section}s (pickers, tables, highlighting, maps); the page is also
 * the controller URL of the beans' action providers (a request naming a
 * provider of the session and a command runs the command first).
 */
public class WebLauncher {

  public static final String PORT_PROPERTY = "ralnoro.web.port";
  public static final int DEFAULT_PORT = 8080;

  /** A part of the page: it makes its beans for a request and writes them. */
  public interface Section {
    String getTitle();

    void write(PrintWriter out, HttpServletRequest request, HttpServletResponse response) throws IOException;
  }

  public static void main(String[] args) throws Exception {
    int port = Integer.getInteger(PORT_PROPERTY, DEFAULT_PORT);
    Tomcat tomcat = start(port);
    System.out.println("Tag beans running: open http://localhost:" + tomcat.getConnector().getLocalPort() + "/");
    tomcat.getServer().await();
  }

  /** Starts Tomcat with the web application on localhost at the port (0: any free port). */
  public static Tomcat start(int port) throws IOException, LifecycleException {
    File base = Files.createTempDirectory("ralnoro-tomcat").toFile();
    Tomcat tomcat = new Tomcat();
    tomcat.setBaseDir(base.getAbsolutePath());
    tomcat.setHostname("localhost");
    tomcat.setPort(port);
    tomcat.getConnector().setProperty("address", "localhost");
    Context context = tomcat.addContext("", base.getAbsolutePath());
    String[][] types = {{"js", "text/javascript"}, {"css", "text/css"}, {"gif", "image/gif"}, {"png", "image/png"}, {"html", "text/html"}};
    for (String[] t : types) {
      context.addMimeMapping(t[0], t[1]);
    }
    add(context, "MethodInvocationServlet", new MethodInvocationServlet(), BaseUtil.DEFAULT_AJAX_CONTROLLER_URL);
    add(context, "StreamContentServlet", new StreamContentServlet(), BaseUtil.STREAM_CONTENT_SERVLET_URL);
    add(context, "SelectorServlet", new SelectorServlet(), BaseUtil.SELECTOR_SERVLET_URL);
    add(context, "resources", new ResourceServlet(), "/ralnoro/*");
    add(context, "page", new PageServlet(), "");
    context.addServletMappingDecoded("/index.html", "page");
    tomcat.start();
    return tomcat;
  }

  private static void add(Context context, String name, HttpServlet servlet, String pattern) {
    Tomcat.addServlet(context, name, servlet);
    context.addServletMappingDecoded(pattern, name);
  }

  /** The page with the beans. */
  public static class PageServlet extends HttpServlet {

    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
      HttpSession session = request.getSession(true);
      // the beans kept in the session are not made for two requests at once
      synchronized (MethodInvocationServlet.getSessionLock(session)) {
        // the page is the controller of the beans' action providers: their links and forms come back here
        String apName = request.getParameter(HttpActionProvider.PROVIDER_NAME_PARAMETER);
        Object ap = apName == null ? null : session.getAttribute(apName);
        if (ap instanceof HttpActionProvider) {
          ((HttpActionProvider) ap).executeCommand(request, response, null);
        }
        response.setContentType("text/html;charset=UTF-8");
        PrintWriter out = response.getWriter();
        DocType.write(out, "html5");
        out.println("<html><head><meta charset=\"UTF-8\"><title>Ralnoro tag beans</title><link rel=\"icon\" href=\"data:,\">");
        out.println(BaseUtil.getStyleSheetLinks(null, null, request.getContextPath()));
        Components.init(out, request);
        out.println("</head><body>");
        out.println("<h1>Ralnoro tag beans</h1>");
        for (Section section : new Section[] {new PickersSection(), new TablesSection(), new HighlightingSection(), new MapsSection()}) {
          writeSection(out, section, request, response);
        }
        out.println("</body></html>");
        out.flush();
      }
    }

    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
      doGet(request, response);
    }


    private void writeSection(PrintWriter out, Section section, HttpServletRequest request, HttpServletResponse response) {
      String id = section.getClass().getSimpleName();
      out.println("<h2>" + section.getTitle() + "</h2>");
      out.println("<div id=\"" + id + "\">");
      StringWriter sw = new StringWriter();
      try {
        PrintWriter pw = new PrintWriter(sw);
        section.write(pw, request, response);
        pw.flush();
        out.println(sw);
      }
      catch (IOException | RuntimeException | LinkageError e) {
        log("Section " + id + " failed", e);
        StringWriter trace = new StringWriter();
        e.printStackTrace(new PrintWriter(trace));
        out.println("<pre class=\"sectionError\">" + BaseUtil.escapeSpecialCharacters(trace.toString()) + "</pre>");
      }
      out.println("</div>");
    }
  }

  /** Serves the components' web resources from META-INF/resources on the class path. */
  public static class ResourceServlet extends HttpServlet {

    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
      String path = request.getServletPath() + (request.getPathInfo() == null ? "" : request.getPathInfo());
      URL url = path.contains("..") ? null : WebLauncher.class.getClassLoader().getResource("META-INF/resources" + path);
      if (url == null || path.endsWith("/")) {
        response.sendError(HttpServletResponse.SC_NOT_FOUND);
        return;
      }
      String type = getServletContext().getMimeType(path);
      response.setContentType(type == null ? "application/octet-stream" : type);
      try (InputStream in = url.openStream(); OutputStream out = response.getOutputStream()) {
        in.transferTo(out);
      }
    }
  }
}
