package com.ralnoro.servlet;

import com.ralnoro.servlet.util.BaseUtil;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

/**
 * The AJAX controller of the components (mapped to
 * <code>/MethodInvocationServlet</code>): it loads the class named by the
 * request parameter {@link BaseUtil#CLASS_PARAMETER} and calls its public
 * static method <code>(HttpServletRequest, HttpServletResponse)</code> named by
 * {@link BaseUtil#METHOD_PARAMETER}, or <code>servletInvocationMethod</code>
 * when the request names none. Only classes whose names start with one of
 * the prefixes of the init parameter <code>classPrefixes</code> (comma
 * separated, default <code>com.ralnoro.</code>) are loaded.
 */
public class MethodInvocationServlet extends HttpServlet {

  public static final String CLASS_PREFIXES_PARAMETER = "classPrefixes";
  public static final String DEFAULT_CLASS_PREFIXES = "com.ralnoro.";
  /** The session attribute holding the object of {@link #getSessionLock}. */
  public static final String SESSION_LOCK_ATTRIBUTE = "sas_SessionLock";

  private String[] classPrefixes = DEFAULT_CLASS_PREFIXES.split(",");

  public void init() throws ServletException {
    String p = getInitParameter(CLASS_PREFIXES_PARAMETER);
    if (p != null && p.trim().length() > 0) {
      classPrefixes = p.trim().split("\\s*,\\s*");
    }
  }

  protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    invoke(request, response);
  }

  protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    invoke(request, response);
  }

  protected void invoke(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    String className = request.getParameter(BaseUtil.CLASS_PARAMETER);
    if (className == null || className.trim().length() == 0) {
      response.sendError(HttpServletResponse.SC_BAD_REQUEST, "No " + BaseUtil.CLASS_PARAMETER + " parameter");
      return;
    }
    className = className.trim();
    String methodName = request.getParameter(BaseUtil.METHOD_PARAMETER);
    if (methodName == null || methodName.trim().length() == 0) {
      methodName = BaseUtil.DEFAULT_INVOCATION_METHOD;
    }
    Method method = findMethod(className, methodName.trim());
    if (method == null) {
      response.sendError(HttpServletResponse.SC_NOT_FOUND, "No method " + methodName + "(request, response) in " + className);
      return;
    }
    try {
      synchronized (getSessionLock(request.getSession())) {
        method.invoke(null, request, response);
      }
    }
    catch (InvocationTargetException e) {
      Throwable t = e.getTargetException();
      if (t instanceof IOException) {
        throw (IOException) t;
      }
      if (t instanceof ServletException) {
        throw (ServletException) t;
      }
      if (t instanceof RuntimeException) {
        throw (RuntimeException) t;
      }
      throw new ServletException(t);
    }
    catch (IllegalAccessException e) {
      throw new ServletException(e);
    }
  }

  /**
   * The object that the requests of a session synchronize on while they use
   * the components kept in the session (which are not made for two requests
   * at once): the AJAX calls here, the selector servlet and the pages.
   */
  public static Object getSessionLock(HttpSession session) {
    synchronized (MethodInvocationServlet.class) {
      Object lock = session.getAttribute(SESSION_LOCK_ATTRIBUTE);
      if (lock == null) {
        lock = new SessionLock();
        session.setAttribute(SESSION_LOCK_ATTRIBUTE, lock);
      }
      return lock;
    }
  }

  private static class SessionLock implements Serializable {
  }

  /** The public static method of the allowed class, or null. */
  protected Method findMethod(String className, String methodName) {
    if (!isAllowed(className)) {
      return null;
    }
    try {
      Method m = loadClass(className).getMethod(methodName, HttpServletRequest.class, HttpServletResponse.class);
      return Modifier.isStatic(m.getModifiers()) ? m : null;
    }
    catch (ClassNotFoundException | NoSuchMethodException | LinkageError e) {
      return null;
    }
  }

  /**
   * The class from the web application's class loader, else from this
   * servlet's (an embedded server's web application loader may not see the
   * class path that the server itself was started from).
   */
  static Class loadClass(String className) throws ClassNotFoundException {
    ClassLoader loader = Thread.currentThread().getContextClassLoader();
    if (loader != null) {
      try {
        return Class.forName(className, true, loader);
      }
      catch (ClassNotFoundException e) {
        // try the servlet's own loader
      }
    }
    return Class.forName(className, true, MethodInvocationServlet.class.getClassLoader());
  }

  protected boolean isAllowed(String className) {
    for (String prefix : classPrefixes) {
      if (prefix.length() > 0 && className.startsWith(prefix)) {
        return true;
      }
    }
    return false;
  }
}
