/*
 * Renders a time of day chooser as HTML and a script object. write resolves one instant (the set
 * time, or now) in this chooser's time zone and locale, hands that instant and zone to the nested
 * Clock, which prints it in the medium time format, and then adds hour, minute, optional second
 * and, for a 12 hour locale, AM/PM selects. Each select's onchange calls update on the script
 * object named by this id plus "_Obj". Time keeps its clock's id at its own id plus "_Clock", and
 * write resets the clock's locale, request, time and zone on every run.
 */
package com.ralnoro.servlet.tbeans.html;

import com.ralnoro.servlet.tbeans.BaseTransformation;
import com.ralnoro.servlet.tbeans.TransformationInterface;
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
 * A time of day chooser: a clock showing the chosen time and lists of
 * hours, minutes and seconds (and AM/PM when the locale writes times on a
 * 12 hour clock). Its JavaScript object is <code>&lt;id&gt;_Obj</code>, the
 * clock's <code>&lt;clock id&gt;_Obj</code>.
 */
public class Time extends BaseTransformation {

  /**
   * Created in the constructor after setId has run, which is why the setId override checks it for
   * null.
   */
  private final Clock clock;
  /**
   * Null means write shows the current time.
   */
  private Date time;
  /**
   * Null makes getTimeZone fall back to the JVM default zone.
   */
  private TimeZone timeZone;
  private boolean secondsVisible = true;

  static {
    JavaScriptIncludeHandler.addAlias(Time.class, "TIME");
  }

  public Time() {
    this(null);
  }

  public Time(String id) {
    // The setId override skips the clock here because it is still null; the next line names the
    // clock from the id chosen here.
    setId(id != null ? id : com.ralnoro.util.Util.getName("time"));
    clock = new Clock(getId() + "_Clock");
  }

  public void setId(String id) {
    super.setId(id);
    if (clock != null) {
      clock.setId(id + "_Clock");
    }
  }

  /** The clock that shows the chosen time. */
  public TransformationInterface getClock() {
    return clock;
  }

  /** The time shown (now when not set). */
  public Date getTime() {
    return time;
  }

  public void setTime(Date time) {
    this.time = time;
  }

  public TimeZone getTimeZone() {
    return timeZone != null ? timeZone : TimeZone.getDefault();
  }

  public void setTimeZone(TimeZone timeZone) {
    this.timeZone = timeZone;
  }

  public boolean isSecondsVisible() {
    return secondsVisible;
  }

  public void setSecondsVisible(boolean visible) {
    this.secondsVisible = visible;
  }

  /** Whether the locale writes times on a 12 hour clock. */
  public static boolean isTwelveHourClock(Locale locale) {
    DateFormat f = DateFormat.getTimeInstance(DateFormat.SHORT, locale);
    // True when the short time pattern contains the AM/PM letter 'a': a pattern such as "h:mm a"
    // gives true and "HH:mm" gives false. A format that is not a SimpleDateFormat gives false.
    return f instanceof SimpleDateFormat && ((SimpleDateFormat) f).toPattern().indexOf('a') >= 0;
  }

  public void write(PrintWriter out) throws IOException {
    if (!isVisible()) {
      return;
    }
    super.write(out);
    JavaScriptIncludeHandler.writeIncludes(out, "TIME", getRequest());
    Locale locale = getLocale();
    java.util.Calendar cal = java.util.Calendar.getInstance(getTimeZone(), locale);
    cal.setTime(time != null ? time : new Date());
    boolean twelve = isTwelveHourClock(locale);
    // HOUR runs 0 to 11, so noon and midnight come out as 0 and are turned into 12 below;
    // HOUR_OF_DAY runs 0 to 23.
    int hour = cal.get(twelve ? java.util.Calendar.HOUR : java.util.Calendar.HOUR_OF_DAY);
    // For 12:30 PM, HOUR is 0 and AM_PM is PM, so the hour list selects 12 and the AM/PM list
    // selects its second entry.
    if (twelve && hour == 0) {
      hour = 12;
    }
    String id = getId();
    StringBuilder sb = new StringBuilder("<div");
    appendAttribute(sb, "id", id);
    sb.append(getStyleInfo() != null ? getStyleInfo().getAttributes(null) : " class=\"time\"");
    appendEventsAndCustomAttributes(sb);
    sb.append('>');
    clock.setLocale(locale);
    clock.setRequest(getRequest());
    // The clock gets the instant already resolved in cal, so when no time is set the clock and the
    // selects show the same moment rather than two separate readings of now.
    clock.time = cal.getTime();
    clock.timeZone = getTimeZone();
    sb.append(clock.toString());
    sb.append("<div class=\"timeFields\">");
    // The hour value computed above always lies in the range chosen here, 1 to 12 or 0 to 23, so
    // exactly one option is selected.
    appendSelect(sb, id + "_hour", twelve ? 1 : 0, twelve ? 12 : 23, hour, false);
    sb.append(":");
    appendSelect(sb, id + "_minute", 0, 59, cal.get(java.util.Calendar.MINUTE), true);
    if (secondsVisible) {
      sb.append(":");
      appendSelect(sb, id + "_second", 0, 59, cal.get(java.util.Calendar.SECOND), true);
    }
    if (twelve) {
      // getAmPmStrings lists AM at index 0 and PM at index 1, matching Calendar.AM and
      // Calendar.PM, so option value i equals the AM_PM field.
      String[] ampm = DateFormatSymbols.getInstance(locale).getAmPmStrings();
      int pm = cal.get(java.util.Calendar.AM_PM);
      sb.append("<select id=\"").append(Strings.escapeForHTML(id)).append("_ampm\" onchange=\"").append(escapeJavaScript(id))
        .append("_Obj.update();\">");
      for (int i = 0; i < 2; i++) {
        sb.append("<option value=\"").append(i).append('"').append(i == pm ? " selected=\"selected\"" : "").append('>')
          .append(Strings.escapeForHTML(ampm[i])).append("</option>");
      }
      sb.append("</select>");
    }
    sb.append("</div></div>");
    out.println(sb);
    out.println(JavaScriptIncludeHandler.getStartScript());
    // The script object gets this id, the clock's id and the 12 hour flag; the selects' onchange
    // handlers above reach it by the name id plus "_Obj".
    out.println("var " + id + "_Obj = new sas_Time('" + escapeJavaScript(id) + "', '" + escapeJavaScript(clock.getId()) + "', " + twelve + ");");
    out.println(JavaScriptIncludeHandler.getEndScript(null));
  }

  private void appendSelect(StringBuilder sb, String selectId, int from, int to, int value, boolean twoDigits) {
    sb.append("<select id=\"").append(Strings.escapeForHTML(selectId)).append("\" onchange=\"").append(escapeJavaScript(getId()))
      .append("_Obj.update();\">");
    for (int i = from; i <= to; i++) {
      // With twoDigits set, 5 is labelled "05" while its option value stays 5.
      String v = twoDigits && i < 10 ? "0" + i : String.valueOf(i);
      sb.append("<option value=\"").append(i).append('"').append(i == value ? " selected=\"selected\"" : "").append('>')
        .append(v).append("</option>");
    }
    sb.append("</select>");
  }

  /** The clock face of a {@link Time}: the chosen time in the locale's medium time format. */
  public static class Clock extends BaseTransformation {

    /**
     * Set directly by the enclosing Time's write; a null time shows now, and a null zone leaves
     * the formatter's default zone.
     */
    private Date time;
    private TimeZone timeZone;

    public Clock(String id) {
      setId(id);
    }

    public void write(PrintWriter out) throws IOException {
      if (!isVisible()) {
        return;
      }
      super.write(out);
      DateFormat f = DateFormat.getTimeInstance(DateFormat.MEDIUM, getLocale());
      if (timeZone != null) {
        f.setTimeZone(timeZone);
      }
      StringBuilder sb = new StringBuilder("<div");
      appendAttribute(sb, "id", getId());
      sb.append(" class=\"clock\">").append(Strings.escapeForHTML(f.format(time != null ? time : new Date()))).append("</div>");
      out.print(sb);
      out.print(JavaScriptIncludeHandler.getStartScript());
      out.print("var " + getId() + "_Obj = new sas_Clock('" + escapeJavaScript(getId()) + "');");
      out.print(JavaScriptIncludeHandler.getEndScript(null));
    }
  }
}
