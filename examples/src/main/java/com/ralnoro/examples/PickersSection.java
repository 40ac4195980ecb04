package com.ralnoro.examples;

import com.ralnoro.datatypes.BaseDateType;
import com.ralnoro.datatypes.DateType;
import com.ralnoro.datatypes.MonthType;
import com.ralnoro.servlet.tbeans.TransformationInterface;
import com.ralnoro.servlet.tbeans.html.DateIntervalPicker;
import com.ralnoro.servlet.tbeans.html.DatePicker;
import com.ralnoro.servlet.tbeans.html.TimePicker;
import com.ralnoro.servlet.tbeans.html.TimeStampPicker;
import com.ralnoro.servlet.util.DateUtil;
import com.ralnoro.util.DatePeriod;
import com.ralnoro.util.DateTypes;
import com.ralnoro.util.Strings;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

/**
 * The date, time, timestamp and date interval pickers in a form that posts
 * back to the page; each starts with the value posted for it. The pickers
 * write and read values in the request locale's formats: a date in the long
 * form, a time and a timestamp in the short forms, a month as its name and
 * year. The date, time and month formats are the data types' kind, which
 * also reads relative values: a picker's N label shows what its N value
 * stands for.
 */
public class PickersSection implements WebLauncher.Section {

  public String getTitle() {
    return "Date and time pickers";
  }

  public void write(PrintWriter out, HttpServletRequest request, HttpServletResponse response) throws IOException {
    Locale locale = request.getLocale();
    DatePicker date = new DatePicker("datePicker");
    date.setRelativeValuesIncluded(true);
    date.setFormat((SimpleDateFormat) DateType.DEFAULT_INSTANCE.getDateFormatter(null, locale));
    TimePicker time = new TimePicker("timePicker");
    time.setRelativeValuesIncluded(true);
    time.setFormat(new BaseDateType.PeriodFormat(((SimpleDateFormat) DateFormat.getTimeInstance(DateFormat.SHORT, locale)).toPattern(), locale, DateTypes.TIME));
    TimeStampPicker timeStamp = new TimeStampPicker("timeStampPicker");
    timeStamp.setFormat((SimpleDateFormat) DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, locale));
    DateIntervalPicker interval = new DateIntervalPicker("dateIntervalPicker");
    interval.setType(DateTypes.MONTH);
    interval.setRelativeValuesIncluded(true);
    interval.setFormat(new MonthType(null).getDateFormatter(null, locale));
    date.setInitialValue(posted(request, date, "_nte", date.getFormat()));
    time.setInitialValue(posted(request, time, "_te", time.getFormat()));
    timeStamp.setInitialValue(posted(request, timeStamp, "_te", timeStamp.getFormat()));
    interval.setInitialValue(posted(request, interval, "_nte", interval.getFormat()));

    out.println("<form id=\"pickersForm\" name=\"pickersForm\" method=\"post\" action=\""
        + Strings.escapeForHTML(request.getRequestURI()) + "\"><table>");
    row(out, "Date", date, request, response);
    row(out, "Time", time, request, response);
    row(out, "Timestamp", timeStamp, request, response);
    row(out, "Month", interval, request, response);
    out.println("</table><input type=\"submit\" id=\"pickersSubmit\" value=\"Submit\"></form>");
  }

  /**
   * The value posted for the picker, as the picker takes it: a relative value
   * (its N filled in with the count posted in the picker's N field) as a date
   * period; else the posted date in the picker's format, written anew by that
   * format; null when nothing, or no value of either kind, was posted.
   */
  static Object posted(HttpServletRequest request, TransformationInterface picker, String nField, DateFormat format) {
    String v = request.getParameter(picker.getId());
    if (v == null || v.trim().length() == 0) {
      return null;
    }
    v = v.trim();
    DatePeriod relative = DatePeriod.parse(DateUtil.substituteN(v, count(request.getParameter(picker.getId() + nField))), null, request.getLocale());
    if (relative != null) {
      return relative;
    }
    try {
      return format.format(format.parse(v));
    }
    catch (ParseException e) {
      return null;
    }
  }

  /** The count typed for N: a whole number from 1, else 1. */
  private static int count(String n) {
    try {
      return n == null ? 1 : Math.max(1, Math.abs(Integer.parseInt(n.trim())));
    }
    catch (NumberFormatException e) {
      return 1;
    }
  }

  private static void row(PrintWriter out, String label, TransformationInterface picker, HttpServletRequest request, HttpServletResponse response) throws IOException {
    picker.setRequest(request);
    picker.setResponse(response);
    out.println("<tr><td>" + label + "</td><td>");
    picker.write(out);
    out.println("</td></tr>");
  }
}
