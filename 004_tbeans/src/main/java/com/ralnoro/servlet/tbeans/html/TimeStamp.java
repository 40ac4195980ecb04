/*
 * Lays out a Calendar and a Time side by side in one table row. The constructor names the two
 * children from this id plus "_Calendar" and "_Time", setDate feeds the same Date to both, and
 * setRequest passes the request down. write prints the opening markup first and then lets each
 * child write itself straight into its cell.
 */
package com.ralnoro.servlet.tbeans.html;

import com.ralnoro.servlet.tbeans.BaseTransformation;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

import jakarta.servlet.http.HttpServletRequest;

/**
 * A date and time chooser: a {@link Calendar} beside a {@link Time}.
 */
public class TimeStamp extends BaseTransformation {

  private final Calendar calendar;
  private final Time time;

  public TimeStamp() {
    this(null);
  }

  public TimeStamp(String id) {
    setId(id != null ? id : com.ralnoro.util.Util.getName("timestamp"));
    calendar = new Calendar(getId() + "_Calendar");
    time = new Time(getId() + "_Time");
  }

  public Calendar getCalendar() {
    return calendar;
  }

  public Time getTime() {
    return time;
  }

  /** Shows the date in the calendar and its time of day in the time chooser. */
  public void setDate(Date date) {
    // The same date goes to both calendar properties and to the time chooser, which shows only its
    // hours, minutes and seconds.
    calendar.setDate(date);
    calendar.setSelectedDate(date);
    time.setTime(date);
  }

  public void setRequest(HttpServletRequest request) {
    super.setRequest(request);
    // calendar is null only until the constructor has created it; the check lets setRequest run
    // before that.
    if (calendar != null) {
      calendar.setRequest(request);
      time.setRequest(request);
    }
  }

  public void write(PrintWriter out) throws IOException {
    if (!isVisible()) {
      return;
    }
    super.write(out);
    StringBuilder sb = new StringBuilder("<table");
    appendAttribute(sb, "id", getId());
    sb.append(getStyleInfo() != null ? getStyleInfo().getAttributes(null) : " class=\"timeStamp\"");
    appendEventsAndCustomAttributes(sb);
    sb.append("><tr><td valign=\"top\">");
    out.print(sb);
    // The opening markup is printed before this call, so the calendar's output lands inside the
    // first cell.
    calendar.write(out);
    out.print("</td><td valign=\"top\">");
    time.write(out);
    out.println("</td></tr></table>");
  }
}
