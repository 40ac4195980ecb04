package com.ralnoro.servlet.util;

import com.ralnoro.servlet.tbeans.TransformationInterface;
import com.ralnoro.util.DatePeriod;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

/**
 * Relative date values and the AJAX entry of the date and time pickers.
 * <p>A relative value is the text form of a relative {@link DatePeriod}
 * (<code>D-1D</code> yesterday, <code>t-2H</code> two hours ago), whose
 * counts may be <code>N</code>, filled in later (<code>M-NM</code> N months ago).</p>
 */
public final class DateUtil {

  /**
   * The URL template of the pickers' AJAX call that turns a typed or
   * relative value into its parts: it reaches {@link #servletInvocationMethod},
   * which passes the call to the picker named by <code>pickerid</code>.
   */
  public static final String DEFAULT_AJAX_URL_RELATIVE_VALUE_TEMPLATE =
      "%BASE_AJAX_URL(%BASE_AJAX_URL)%AJAX_URL_SUFFIX(%AJAX_URL_SUFFIX)CLASS_PARAMETER="
      + DateUtil.class.getName() + "&pickerid=%id";

  private DateUtil() {
  }

  /** Whether the string is a relative value (with or without an unfilled N). */
  public static boolean isRelativeValue(String value) {
    return value != null && DatePeriod.parse(substituteN(value, 1), null, null) != null;
  }

  /** The relative value with its N counts replaced by n. */
  public static String substituteN(String value, int n) {
    return value.replace("N", String.valueOf(n));
  }

  /**
   * The AJAX entry of the pickers' relative value URL: finds the picker named
   * by the <code>pickerid</code> parameter in the session and calls the
   * static <code>servletInvocationMethod(request, response)</code> of its class.
   */
  public static void servletInvocationMethod(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    String id = request.getParameter("pickerid");
    Object picker = ComponentSessionManager.getSessionManager(request).get(id);
    if (!(picker instanceof TransformationInterface)) {
      response.setContentType(BaseUtil.TEXT_PLAIN_MIME_TYPE);
      response.getWriter().print("var return_Obj = {error : \"no picker " + (id == null ? "" : com.ralnoro.servlet.tbeans.BaseTransformation.escapeJavaScript(id)) + "\"}");
      return;
    }
    try {
      Method method = picker.getClass().getMethod(BaseUtil.DEFAULT_INVOCATION_METHOD, HttpServletRequest.class, HttpServletResponse.class);
      method.invoke(null, request, response);
    }
    catch (InvocationTargetException e) {
      Throwable t = e.getTargetException();
      if (t instanceof IOException) {
        throw (IOException) t;
      }
      if (t instanceof ServletException) {
        throw (ServletException) t;
      }
      throw new ServletException(t);
    }
    catch (ReflectiveOperationException e) {
      throw new ServletException(e);
    }
  }
}
