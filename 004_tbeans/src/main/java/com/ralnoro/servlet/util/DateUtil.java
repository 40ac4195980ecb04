package com.ralnoro.servlet.util;

import com.ralnoro.servlet.tbeans.TransformationInterface;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

/**
 * Relative date values and the AJAX entry of the date and time pickers.
 * <p>A relative value names a period counted from now: a type letter, then
 * offsets, each a signed count (or <code>N</code>, filled in later) and a unit.
 * Types: <code>D</code> day, <code>WD</code> week day, <code>W</code> week,
 * <code>M</code> month, <code>Q</code> quarter, <code>Y</code> year,
 * <code>t</code> time, <code>T</code> timestamp. Units: <code>Y Q M W D H</code>,
 * <code>m</code> (minutes) and <code>S</code> (seconds). So <code>D</code> is
 * today, <code>D-1D</code> yesterday, <code>D-1Y</code> this day last year,
 * <code>M-NM</code> N months ago and <code>t-2H</code> two hours ago.</p>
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

  private static final Pattern TOKEN = Pattern.compile("^(WD|D|W|M|Q|Y|t|T)((?:[+-]?(?:\\d+|N)(?:Y|Q|M|W|D|H|m|S))*)$");
  private static final Pattern OFFSET = Pattern.compile("([+-]?)(\\d+|N)(Y|Q|M|W|D|H|m|S)");

  private DateUtil() {
  }

  /** Whether the string is a relative value (with or without an unfilled N). */
  public static boolean isRelativeValue(String value) {
    return value != null && TOKEN.matcher(value.trim()).matches();
  }

  /** Whether the relative value still has an N count to fill in. */
  public static boolean hasNCount(String value) {
    return isRelativeValue(value) && value.indexOf('N') >= 0;
  }

  /** The relative value with its N counts replaced by n. */
  public static String substituteN(String value, int n) {
    return value.replace("N", String.valueOf(n));
  }

  /**
   * The start of the period that a relative value names, counted from
   * <code>now</code> in the time zone (the default one when null). Day, week,
   * month, quarter and year values start at midnight of the first day of
   * their period (weeks start on the locale's first week day); time and
   * timestamp values keep the time of day.
   */
  public static Date resolveRelativeValue(String value, Date now, Locale locale, TimeZone zone) {
    Matcher m = value == null ? null : TOKEN.matcher(value.trim());
    if (m == null || !m.matches()) {
      throw new IllegalArgumentException("Not a relative date value: " + value);
    }
    Calendar cal = Calendar.getInstance(zone != null ? zone : TimeZone.getDefault(), locale != null ? locale : Locale.getDefault());
    cal.setTime(now != null ? now : new Date());
    Matcher o = OFFSET.matcher(m.group(2));
    while (o.find()) {
      if ("N".equals(o.group(2))) {
        throw new IllegalArgumentException("The relative value " + value + " has a count N to fill in");
      }
      int count = Integer.parseInt(o.group(2));
      if ("-".equals(o.group(1))) {
        count = -count;
      }
      switch (o.group(3).charAt(0)) {
        case 'Y': cal.add(Calendar.YEAR, count); break;
        case 'Q': cal.add(Calendar.MONTH, 3 * count); break;
        case 'M': cal.add(Calendar.MONTH, count); break;
        case 'W': cal.add(Calendar.WEEK_OF_YEAR, count); break;
        case 'D': cal.add(Calendar.DAY_OF_MONTH, count); break;
        case 'H': cal.add(Calendar.HOUR_OF_DAY, count); break;
        case 'm': cal.add(Calendar.MINUTE, count); break;
        default: cal.add(Calendar.SECOND, count); break;
      }
    }
    String type = m.group(1);
    if (!type.equals("t") && !type.equals("T")) {
      cal.set(Calendar.HOUR_OF_DAY, 0);
      cal.set(Calendar.MINUTE, 0);
      cal.set(Calendar.SECOND, 0);
      cal.set(Calendar.MILLISECOND, 0);
      if (type.equals("W")) {
        while (cal.get(Calendar.DAY_OF_WEEK) != cal.getFirstDayOfWeek()) {
          cal.add(Calendar.DAY_OF_MONTH, -1);
        }
      }
      else if (type.equals("M")) {
        cal.set(Calendar.DAY_OF_MONTH, 1);
      }
      else if (type.equals("Q")) {
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.MONTH, cal.get(Calendar.MONTH) / 3 * 3);
      }
      else if (type.equals("Y")) {
        cal.set(Calendar.DAY_OF_YEAR, 1);
      }
    }
    else {
      cal.set(Calendar.MILLISECOND, 0);
    }
    return cal.getTime();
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
