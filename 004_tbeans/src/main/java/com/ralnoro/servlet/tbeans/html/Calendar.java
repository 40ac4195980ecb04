package com.ralnoro.servlet.tbeans.html;

import com.ralnoro.servlet.tbeans.BaseTransformation;
import com.ralnoro.servlet.util.JavaScriptIncludeHandler;
import com.ralnoro.util.Strings;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A month calendar: a title with the month and year and links to the
 * previous and next month, a row of week day names (starting on the
 * locale's first day of the week) and the day cells. Clicking a day (or,
 * in week selection, a week) selects it through the <code>&lt;id&gt;_Obj</code>
 * JavaScript object, which calls the select callback the owner registers.
 */
public class Calendar extends BaseTransformation {

  /** Selection modes: a day, any day of a week standing for the week, or a whole week. */
  public static final int SELECT_DAY = 1;
  public static final int SELECT_WEEKDAY = 2;
  public static final int SELECT_WEEK = 3;

  private int defaultDateStylePattern = DateFormat.LONG;
  private int selectionMode = SELECT_DAY;
  private Date date;
  private Date selectedDate;
  private TimeZone timeZone;

  static {
    JavaScriptIncludeHandler.addAlias(Calendar.class, "CALENDAR");
  }

  public Calendar() {
    this(null);
  }

  public Calendar(String id) {
    setId(id != null ? id : com.ralnoro.util.Util.getName("calendar"));
  }

  public int getDefaultDateStylePattern() {
    return defaultDateStylePattern;
  }

  /** The {@link DateFormat} style (SHORT, MEDIUM, LONG, FULL) of the dates the calendar shows. */
  public void setDefaultDateStylePattern(int pattern) {
    this.defaultDateStylePattern = pattern;
  }

  public int getSelectionMode() {
    return selectionMode;
  }

  public void setSelectionMode(int selectionMode) {
    this.selectionMode = selectionMode;
  }

  /** A date of the month shown (when not set: the month its request names, else today's). */
  public Date getDate() {
    return date;
  }

  public void setDate(Date date) {
    this.date = date;
  }

  public Date getSelectedDate() {
    return selectedDate;
  }

  public void setSelectedDate(Date selectedDate) {
    this.selectedDate = selectedDate;
  }

  public TimeZone getTimeZone() {
    return timeZone != null ? timeZone : TimeZone.getDefault();
  }

  public void setTimeZone(TimeZone timeZone) {
    this.timeZone = timeZone;
  }

  public void write(PrintWriter out) throws IOException {
    if (!isVisible()) {
      return;
    }
    super.write(out);
    JavaScriptIncludeHandler.writeIncludes(out, "CALENDAR", getRequest());
    Locale locale = getLocale();
    java.util.Calendar cal = java.util.Calendar.getInstance(getTimeZone(), locale);
    java.util.Calendar today = java.util.Calendar.getInstance(getTimeZone(), locale);
    cal.setTime(date != null ? date : (selectedDate != null ? selectedDate : new Date()));
    // a picker's palette asked for at a month (the month and year of its request) shows that month
    if (date == null && getRequest() != null && getRequest().getParameter("month") != null && getRequest().getParameter("year") != null) {
      cal.set(Integer.parseInt(getRequest().getParameter("year")), Integer.parseInt(getRequest().getParameter("month")), 1);
    }
    int year = cal.get(java.util.Calendar.YEAR);
    int month = cal.get(java.util.Calendar.MONTH);
    java.util.Calendar selected = null;
    if (selectedDate != null) {
      selected = java.util.Calendar.getInstance(getTimeZone(), locale);
      selected.setTime(selectedDate);
    }
    String id = getId();
    String js = escapeJavaScript(id) + "_Obj";
    DateFormatSymbols symbols = DateFormatSymbols.getInstance(locale);
    StringBuilder sb = new StringBuilder("<table");
    appendAttribute(sb, "id", id);
    if (getStyleInfo() != null) {
      sb.append(getStyleInfo().getAttributes(null));
    }
    else {
      sb.append(" class=\"calendar\"");
    }
    appendEventsAndCustomAttributes(sb);
    sb.append(" cellspacing=\"0\" cellpadding=\"2\">");
    sb.append("<tr class=\"calendarTitle\"><td><a href=\"javascript:void(0)\" onclick=\"").append(js)
      .append(".showMonth(-1); return false;\">&lt;</a></td><td colspan=\"5\" id=\"").append(Strings.escapeForHTML(id))
      .append("_title\">").append(Strings.escapeForHTML(symbols.getMonths()[month] + " " + year))
      .append("</td><td><a href=\"javascript:void(0)\" onclick=\"").append(js).append(".showMonth(1); return false;\">&gt;</a></td></tr>");
    sb.append("<tr class=\"calendarWeekDays\">");
    int first = cal.getFirstDayOfWeek();
    String[] dayNames = symbols.getShortWeekdays();
    for (int i = 0; i < 7; i++) {
      int d = (first - 1 + i) % 7 + 1;
      sb.append("<th>").append(Strings.escapeForHTML(dayNames[d])).append("</th>");
    }
    sb.append("</tr>");
    cal.set(java.util.Calendar.DAY_OF_MONTH, 1);
    while (cal.get(java.util.Calendar.DAY_OF_WEEK) != first) {
      cal.add(java.util.Calendar.DAY_OF_MONTH, -1);
    }
    SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
    iso.setTimeZone(getTimeZone());
    do {
      sb.append("<tr class=\"calendarWeek\"");
      if (selectionMode == SELECT_WEEK) {
        sb.append(" onclick=\"").append(js).append(".selectWeek('").append(iso.format(cal.getTime())).append("');\"");
      }
      sb.append('>');
      for (int i = 0; i < 7; i++) {
        String cls = cal.get(java.util.Calendar.MONTH) == month ? "calendarDay" : "calendarOtherMonthDay";
        if (sameDay(cal, today)) {
          cls += " calendarToday";
        }
        if (selected != null && sameDay(cal, selected)) {
          cls += " calendarSelectedDay";
        }
        String day = iso.format(cal.getTime());
        sb.append("<td class=\"").append(cls).append("\" data-date=\"").append(day).append('"');
        if (selectionMode != SELECT_WEEK) {
          sb.append(" onclick=\"").append(js).append(".selectDate('").append(day).append("');\"");
        }
        sb.append('>').append(cal.get(java.util.Calendar.DAY_OF_MONTH)).append("</td>");
        cal.add(java.util.Calendar.DAY_OF_MONTH, 1);
      }
      sb.append("</tr>");
    } while (cal.get(java.util.Calendar.MONTH) == month);
    sb.append("</table>");
    out.println(sb);
    out.println(JavaScriptIncludeHandler.getStartScript());
    out.println("var " + js + " = new sas_Calendar('" + escapeJavaScript(id) + "', " + year + ", " + month + ", " + selectionMode
        + ", " + (first - 1) + ");");
    out.println(JavaScriptIncludeHandler.getEndScript(null));
  }

  private static boolean sameDay(java.util.Calendar a, java.util.Calendar b) {
    return a.get(java.util.Calendar.YEAR) == b.get(java.util.Calendar.YEAR)
        && a.get(java.util.Calendar.DAY_OF_YEAR) == b.get(java.util.Calendar.DAY_OF_YEAR);
  }
}
