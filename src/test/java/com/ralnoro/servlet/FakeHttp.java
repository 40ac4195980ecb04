/*
 * Builds request, response and session objects for tests with java.lang.reflect.Proxy, each
 * answering calls by method name from maps and fields of its own. Unlisted methods return null;
 * for a method with a primitive result the proxy then throws a NullPointerException, so callers
 * may rely only on the methods listed. The request serves parameters in the order given, with a
 * name allowed to repeat, and hands out the session passed in. Response collects whatever is
 * written to its writer or output stream for text(), and write renders a TransformationInterface
 * component into a string.
 */
package com.ralnoro.servlet;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import jakarta.servlet.ServletOutputStream;
import jakarta.servlet.WriteListener;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

/**
 * Plain request, response and session objects for the tag bean tests: a
 * request of the context "/app" for "/app/page.jsp" with the given
 * parameters, a session keeping attributes, and a response that collects
 * what is written.
 */
public final class FakeHttp {

  private FakeHttp() {
  }

  /**
   * Each call makes a new session with its own attribute map; getId always answers "session1".
   */
  public static HttpSession session() {
    final Map<String, Object> attributes = new HashMap<String, Object>();
    // hashCode and equals are answered by identity, since a null answer for these primitive
    // results would throw and would keep the proxy out of maps and sets.
    return (HttpSession) Proxy.newProxyInstance(FakeHttp.class.getClassLoader(), new Class[] {HttpSession.class}, (proxy, m, args) -> {
      switch (m.getName()) {
        case "getAttribute": return attributes.get(args[0]);
        case "setAttribute": attributes.put((String) args[0], args[1]); return null;
        case "removeAttribute": attributes.remove(args[0]); return null;
        case "getAttributeNames": return Collections.enumeration(attributes.keySet());
        case "getId": return "session1";
        case "hashCode": return System.identityHashCode(proxy);
        case "equals": return proxy == args[0];
        case "toString": return "FakeSession";
        default: return null;
      }
    });
  }

  /** A request of the session with parameters given as name, value, name, value, ... (a name may repeat). */
  public static HttpServletRequest request(final HttpSession session, final Locale locale, String... params) {
    // A LinkedHashMap keeps the names in the given order; a repeated name gains one value, so
    // "a","1","a","2" gives a = [1, 2], and a trailing name without a value is skipped by the i +
    // 1 < length bound.
    final Map<String, String[]> parameters = new LinkedHashMap<String, String[]>();
    for (int i = 0; i + 1 < params.length; i += 2) {
      String[] old = parameters.get(params[i]);
      String[] values = old == null ? new String[1] : java.util.Arrays.copyOf(old, old.length + 1);
      values[values.length - 1] = params[i + 1];
      parameters.put(params[i], values);
    }
    // Request attributes are kept apart from the session's attributes.
    final Map<String, Object> attributes = new HashMap<String, Object>();
    return (HttpServletRequest) Proxy.newProxyInstance(FakeHttp.class.getClassLoader(), new Class[] {HttpServletRequest.class}, (proxy, m, args) -> {
      switch (m.getName()) {
        // getParameter answers the first value of a name, or null for an unknown name.
        case "getParameter": { String[] v = parameters.get(args[0]); return v == null ? null : v[0]; }
        case "getParameterValues": return parameters.get(args[0]);
        case "getParameterMap": return parameters;
        case "getParameterNames": return Collections.enumeration(parameters.keySet());
        case "getAttribute": return attributes.get(args[0]);
        case "setAttribute": attributes.put((String) args[0], args[1]); return null;
        case "removeAttribute": attributes.remove(args[0]); return null;
        case "getSession": return session;
        case "getLocale": return locale;
        // The context path, URI, scheme, host and port are fixed, so any URL a component builds
        // starts with /app.
        case "getContextPath": return "/app";
        case "getRequestURI": return "/app/page.jsp";
        case "getScheme": return "http";
        case "getServerName": return "localhost";
        case "getServerPort": return 8080;
        case "isSecure": return false;
        case "getMethod": return "GET";
        case "hashCode": return System.identityHashCode(proxy);
        case "equals": return proxy == args[0];
        case "toString": return "FakeRequest" + parameters.keySet();
        default: return null;
      }
    });
  }

  /**
   * Requests made without a locale use Locale.US.
   */
  public static HttpServletRequest request(HttpSession session, String... params) {
    return request(session, Locale.US, params);
  }

  /** A response that collects its output; {@link #text()} returns it. */
  public static final class Response {
    /**
     * getWriter and getOutputStream write to separate sinks; text() joins them.
     */
    private final StringWriter writer = new StringWriter();
    private final PrintWriter printWriter = new PrintWriter(writer);
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private String contentType;
    /**
     * The status starts at 200, and sendError and setStatus both overwrite it.
     */
    private int status = 200;
    public final HttpServletResponse response;

    public Response() {
      // The stream always reports itself ready and ignores write listeners.
      final ServletOutputStream stream = new ServletOutputStream() {
        public void write(int b) {
          bytes.write(b);
        }

        public boolean isReady() {
          return true;
        }

        public void setWriteListener(WriteListener listener) {
        }
      };
      response = (HttpServletResponse) Proxy.newProxyInstance(FakeHttp.class.getClassLoader(), new Class[] {HttpServletResponse.class}, (proxy, m, args) -> {
        switch (m.getName()) {
          case "getWriter": return printWriter;
          case "getOutputStream": return stream;
          case "setContentType": contentType = (String) args[0]; return null;
          case "getContentType": return contentType;
          // encodeURL returns the URL unchanged.
          case "encodeURL": return args[0];
          case "sendError": status = (Integer) args[0]; return null;
          case "setStatus": status = (Integer) args[0]; return null;
          case "getStatus": return status;
          case "hashCode": return System.identityHashCode(proxy);
          case "equals": return proxy == args[0];
          default: return null;
        }
      });
    }

    /**
     * The writer's text comes first and the stream's bytes, decoded as UTF-8, after it, so output
     * that mixes both sinks is not returned in write order.
     */
    public String text() {
      printWriter.flush();
      return writer.toString() + new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    public String getContentType() {
      return contentType;
    }

    public int getStatus() {
      return status;
    }
  }

  /** Writes the component and returns its HTML. */
  public static String write(com.ralnoro.servlet.tbeans.TransformationInterface component) throws java.io.IOException {
    // A fresh writer per call; flushing before reading returns everything the component wrote.
    StringWriter sw = new StringWriter();
    PrintWriter pw = new PrintWriter(sw);
    component.write(pw);
    pw.flush();
    return sw.toString();
  }
}
