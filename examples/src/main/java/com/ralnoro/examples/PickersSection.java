package com.ralnoro.examples;

import com.ralnoro.servlet.tbeans.BaseTransformation;
import com.ralnoro.servlet.tbeans.TransformationInterface;
import com.ralnoro.servlet.tbeans.html.DateIntervalPicker;
import com.ralnoro.servlet.tbeans.html.DatePicker;
import com.ralnoro.servlet.tbeans.html.TimePicker;
import com.ralnoro.servlet.tbeans.html.TimeStampPicker;
import com.ralnoro.util.DateTypes;

import java.io.IOException;
import java.io.PrintWriter;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

/**
 * The date, time, timestamp and date interval pickers in a form that posts
 * back to the page; each starts with the value posted for it.
 */
public class PickersSection implements WebLauncher.Section {

  public String getTitle() {
    return "Date and time pickers";
  }

  public void write(PrintWriter out, HttpServletRequest request, HttpServletResponse response) throws IOException {
    DatePicker date = new DatePicker("datePicker");
    date.setRelativeValuesIncluded(true);
    TimePicker time = new TimePicker("timePicker");
    time.setRelativeValuesIncluded(true);
    TimeStampPicker timeStamp = new TimeStampPicker("timeStampPicker");
    DateIntervalPicker interval = new DateIntervalPicker("dateIntervalPicker");
    interval.setType(DateTypes.MONTH);
    interval.setRelativeValuesIncluded(true);
    date.setInitialValue(posted(request, date));
    time.setInitialValue(posted(request, time));
    timeStamp.setInitialValue(posted(request, timeStamp));
    interval.setInitialValue(posted(request, interval));

    out.println("<form id=\"pickersForm\" name=\"pickersForm\" method=\"post\" action=\""
        + BaseTransformation.escapeHTML(request.getRequestURI()) + "\"><table>");
    row(out, "Date", date, request, response);
    row(out, "Time", time, request, response);
    row(out, "Timestamp", timeStamp, request, response);
    row(out, "Month", interval, request, response);
    out.println("</table><input type=\"submit\" id=\"pickersSubmit\" value=\"Submit\"></form>");
  }

  /** The value posted for the picker, or null. */
  private static String posted(HttpServletRequest request, TransformationInterface picker) {
    String v = request.getParameter(picker.getId());
    return v == null || v.length() == 0 ? null : v;
  }

  private static void row(PrintWriter out, String label, TransformationInterface picker, HttpServletRequest request, HttpServletResponse response) throws IOException {
    picker.setRequest(request);
    picker.setResponse(response);
    out.println("<tr><td>" + label + "</td><td>");
    picker.write(out);
    out.println("</td></tr>");
  }
}
