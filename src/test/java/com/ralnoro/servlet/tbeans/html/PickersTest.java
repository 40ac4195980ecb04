/*
 * Tests the date, time, timestamp and date interval pickers. Each test writes a picker with a fake
 * request bound to a session, then calls the picker class's static AJAX methods with request
 * parameters and the same session. The picker's id travels in the "pickerid" parameter, so each
 * picker is written before those calls are made. Parse answers are checked as text holding a
 * JavaScript object literal, and palette answers are checked as HTML and script.
 */
package com.ralnoro.servlet.tbeans.html;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.servlet.FakeHttp;
import com.ralnoro.servlet.util.ComponentSessionManager;
import com.ralnoro.util.DateTypes;

import java.text.SimpleDateFormat;
import java.util.Locale;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import org.junit.jupiter.api.Test;

/**
 * The date, time, timestamp and date interval pickers render
 * their fields, launchers and relative values, register in the session,
 * and answer their AJAX calls (parsing a typed value, rendering the palette).
 */
public class PickersTest {

  /**
   * Renders a date picker with relative values, checks its launcher, scripts and session
   * registration, and then runs its parse and palette calls on the same session.
   */
  @Test
  public void datePickerRendersAndAnswersItsAjaxCalls() throws Exception {
    HttpSession session = FakeHttp.session();
    DatePicker picker = new DatePicker("dp");
    // Turning relative values on adds the combo select with entries such as Today and Yesterday;
    // the next test leaves it off and asserts that no combo select is written.
    picker.setRelativeValuesIncluded(true);
    picker.setRequest(FakeHttp.request(session));
    String html = FakeHttp.write(picker);

    assertTrue(html.contains("id=\"container_dp\""), html);
    assertTrue(html.contains("<select id=\"dp_combo_select\""), html);
    assertTrue(html.contains(">Today</option>") && html.contains(">Yesterday</option>"), html);
    assertTrue(html.contains("value=\"D-ND\""), html);
    assertTrue(html.contains("src=\"/app/ralnoro/images/Calendar.gif\""), html);
    assertTrue(html.contains("dp_Obj = new sas_DatePicker('dp');"), html);
    assertTrue(html.contains("/app/ralnoro/scripts/sas_Pickers.js"), html);
    // The AJAX URL carries the picker's class and id as query parameters.
    assertTrue(html.contains("CLASS_PARAMETER=com.ralnoro.servlet.tbeans.html.DatePicker&id=dp"), html);
    // The ternary falls back to a fresh request on the same session if the picker holds none,
    // because the lookup goes through the session; the assertion then requires the very instance
    // that was written, not an equal one.
    assertSame(picker, ComponentSessionManager.getSessionManager(picker.getRequest() == null ? FakeHttp.request(session) : picker.getRequest()).get("dp"));

    FakeHttp.Response parse = new FakeHttp.Response();
    // The parse answer is plain text. "June 5, 2024" yields month "5", so months count from zero
    // (January is 0), which the December case further down confirms with "11".
    DatePicker.servletInvocationMethod(FakeHttp.request(session, "pickerid", "dp", "date", "June 5, 2024"), parse.response);
    assertEquals("text/plain", parse.getContentType());
    assertTrue(parse.text().contains("month : \"5\",date : \"5\",year : \"2024\""), parse.text());

    FakeHttp.Response palette = new FakeHttp.Response();
    // The palette takes day, month and year as separate parameters, with the same zero-based
    // month: month 5 gives the "June 2024" title, and the grid carries June 30 as an ISO
    // data-date.
    DatePicker.createDatePickerPalette(FakeHttp.request(session, "pickerid", "dp", "day", "5", "month", "5", "year", "2024"), palette.response);
    String p = palette.text();
    assertTrue(p.contains("id=\"dp_popup\""), p);
    assertTrue(p.contains("<table id=\"dp_Calendar\""), p);
    assertTrue(p.contains("id=\"dp_Calendar_title\">June 2024</td>") && p.contains("data-date=\"2024-06-30\""), p);
    // The calendar's selection callback writes the chosen date back into the picker's text entry
    // through dp_Obj.
    assertTrue(p.contains("dp_Calendar_Obj.setSelectDateCallBack('dp_Obj.setTextEntryToCalendarDate();');"), p);
  }

  /**
   * A picker without relative values renders only its own text input, and validation puts a check
   * call into that input's markup.
   */
  @Test
  public void datePickerWithoutModelUsesItsTextEntry() throws Exception {
    DatePicker picker = new DatePicker("plain");
    picker.enableValidation();
    picker.setFormat(new SimpleDateFormat("M/d/yyyy", Locale.US));
    picker.setRequest(FakeHttp.request(FakeHttp.session()));
    String html = FakeHttp.write(picker);
    assertTrue(html.contains("<input type=\"text\" id=\"plain\" name=\"plain\" class=\"DatePickerTextEntry\""), html);
    assertFalse(html.contains("plain_combo_select"), html);
    assertTrue(html.contains("sas_validateDateString(&#39;plain&#39;, &#39;M/d/yyyy&#39;, &#39;date&#39;, &#39;container_plain&#39;, true)"), html);
    assertTrue(html.contains("<td><input type=\"text\" id=\"plain\""), html);
  }

  @Test
  public void timePickerRendersAndParsesATypedTime() throws Exception {
    HttpSession session = FakeHttp.session();
    TimePicker picker = new TimePicker("tp");
    picker.setRelativeValuesIncluded(true);
    // With "h:mm a", the input "2:45 PM" comes back as hour "2" with a separate am_pm "PM", so the
    // hour stays on the 12-hour clock.
    picker.setFormat(new SimpleDateFormat("h:mm a", Locale.US));
    picker.setRequest(FakeHttp.request(session));
    String html = FakeHttp.write(picker);
    assertTrue(html.contains("id=\"container_tp\""), html);
    assertTrue(html.contains("src=\"/app/ralnoro/images/Clock.gif\""), html);
    assertTrue(html.contains("value=\"t-NH\""), html);
    assertTrue(html.contains("new sas_TimePicker('tp')"), html);

    FakeHttp.Response parse = new FakeHttp.Response();
    TimePicker.servletInvocationMethod(FakeHttp.request(session, "pickerid", "tp", "date", "2:45 PM"), parse.response);
    assertTrue(parse.text().contains("hour : \"2\",minute : \"45\""), parse.text());
    assertTrue(parse.text().contains("am_pm : \"PM\""), parse.text());
    FakeHttp.Response bad = new FakeHttp.Response();
    // An unparseable value gives a script that sets return_Obj to an error carrying the parse
    // message, with its inner quotes escaped.
    TimePicker.servletInvocationMethod(FakeHttp.request(session, "pickerid", "tp", "date", "noon"), bad.response);
    assertTrue(bad.text().contains("var return_Obj = {error : \"Unparseable date: \\\"noon\\\"\"}</script>"), bad.text());

    FakeHttp.Response palette = new FakeHttp.Response();
    // The time palette needs only the picker id; it wires the clock component into tp_Obj.
    TimePicker.createTimePickerPalette(FakeHttp.request(session, "pickerid", "tp"), palette.response);
    String p = palette.text();
    assertTrue(p.contains("<div id=\"tp_Time\""), p);
    assertTrue(p.contains("id=\"tp_okbtn\"") && p.contains("value=\"OK\""), p);
    assertTrue(p.contains("tp_Obj.setClockComponent(sas_getJavaScriptObject('tp_Time_Clock'));"), p);
  }

  @Test
  public void timeStampPickerRendersItsPalette() throws Exception {
    HttpSession session = FakeHttp.session();
    TimeStampPicker picker = new TimeStampPicker("tsp");
    HttpServletRequest request = FakeHttp.request(session);
    picker.setRequest(request);
    // The explicit format is written into the browser check, so the script and the server parse
    // read the same pattern.
    picker.setFormat(new SimpleDateFormat("M/d/yyyy h:mm a", Locale.US));
    String html = FakeHttp.write(picker);
    assertTrue(html.contains("id=\"container_tsp\""), html);
    assertTrue(html.contains("new sas_TimeStampPicker('tsp')"), html);
    // its script writes and checks values in the picker's format, which its parse reads
    assertTrue(html.contains("sas_validateDateString('tsp', 'M/d/yyyy h:mm a', 'datetime'"), html);

    FakeHttp.Response palette = new FakeHttp.Response();
    // Although the method is named for the time picker, the timestamp palette holds both a
    // calendar table and time fields (such as the hour) under the tsp_TimeStamp prefix.
    TimeStampPicker.createTimePickerPalette(FakeHttp.request(session, "pickerid", "tsp"), palette.response);
    String p = palette.text();
    assertTrue(p.contains("<div id=\"tsp_popup\""), p);
    assertTrue(p.contains("<table id=\"tsp_TimeStamp_Calendar\""), p);
    assertTrue(p.contains("id=\"tsp_TimeStamp_Time_hour\""), p);
    assertTrue(p.contains("tsp_Obj.setCalendarComponent(sas_getJavaScriptObject('tsp_TimeStamp_Calendar'));"), p);

    // the browser check takes the values in the request's locale, as the picker writes them
    TimeStampPicker german = new TimeStampPicker("tspde");
    // No format is set here, so the pattern in the check comes from the request's German locale:
    // "d. MMMM y, HH:mm", with a 24-hour clock.
    german.setRequest(FakeHttp.request(session, Locale.GERMANY));
    String de = FakeHttp.write(german);
    assertTrue(de.contains("sas_validateDateString('tspde', 'd. MMMM y, HH:mm', 'datetime'"), de);

    FakeHttp.Response parse = new FakeHttp.Response();
    // The typed value follows the picker's own "M/d/yyyy h:mm a" format; only the year and the
    // minute are checked.
    TimeStampPicker.servletInvocationMethod(FakeHttp.request(session, "pickerid", "tsp", "date", "6/5/2024 2:45 PM"), parse.response);
    assertTrue(parse.text().contains("2024"), parse.text());
    assertTrue(parse.text().contains("\"45\""), parse.text());
  }

  @Test
  public void dateIntervalPickerOffersMonthsAndRendersItsPalette() throws Exception {
    HttpSession session = FakeHttp.session();
    DateIntervalPicker picker = new DateIntervalPicker("dip");
    // MONTH type gives month-based relative values and sets the script object's type to "MONTH".
    picker.setType(DateTypes.MONTH);
    picker.setRelativeValuesIncluded(true);
    picker.setRequest(FakeHttp.request(session));
    String html = FakeHttp.write(picker);
    assertTrue(html.contains("id=\"container_dip\""), html);
    assertTrue(html.contains("value=\"M-NM\""), html);
    assertTrue(html.contains("dip_Obj.type = \"MONTH\";"), html);

    FakeHttp.Response palette = new FakeHttp.Response();
    // A month palette offers a choice select and a year field instead of a calendar, so no
    // dp-style Calendar object is created.
    DateIntervalPicker.createDatePickerPalette(FakeHttp.request(session, "pickerid", "dip"), palette.response);
    String p = palette.text();
    assertTrue(p.contains("<select id=\"dip_popupChoice\""), p);
    assertTrue(p.contains("id=\"dip_popupYear\""), p);
    assertFalse(p.contains("dip_Calendar_Obj"), p);
    assertTrue(p.contains("dip_Obj.setChoiceComponent(document.getElementById('dip_popupChoice'));"), p);

    FakeHttp.Response bad = new FakeHttp.Response();
    DateIntervalPicker.servletInvocationMethod(FakeHttp.request(session, "pickerid", "dip", "date", "soon"), bad.response);
    assertTrue(bad.text().contains("var return_Obj = {error : \"Unparseable date: \\\"soon\\\"\"}</script>"), bad.text());
  }

  @Test
  public void pickersWithoutAFormatParseWhatTheirScriptsWrite() throws Exception {
    HttpSession session = FakeHttp.session();
    TimePicker time = new TimePicker("tnf");
    time.setRequest(FakeHttp.request(session));
    // The written output is discarded; the writes run only so that the later AJAX calls, which
    // name these ids, work on a session where each picker has been written.
    FakeHttp.write(time);
    TimeStampPicker timeStamp = new TimeStampPicker("tsnf");
    timeStamp.setRequest(FakeHttp.request(session));
    FakeHttp.write(timeStamp);
    DateIntervalPicker quarter = new DateIntervalPicker("qnf");
    quarter.setType(DateTypes.QUARTER);
    quarter.setRequest(FakeHttp.request(session));
    FakeHttp.write(quarter);

    FakeHttp.Response t = new FakeHttp.Response();
    TimePicker.servletInvocationMethod(FakeHttp.request(session, "pickerid", "tnf", "date", "3:45 PM"), t.response);
    assertTrue(t.text().contains("{hour : \"3\",minute : \"45\""), t.text());
    FakeHttp.Response ts = new FakeHttp.Response();
    TimeStampPicker.servletInvocationMethod(FakeHttp.request(session, "pickerid", "tsnf", "date", "December 25, 2025, 3:45 PM"), ts.response);
    // With no format set, "December 25, 2025, 3:45 PM" parses as zero-based month "11", date "25",
    // year "2025" and hour "3" on the 12-hour clock.
    assertTrue(ts.text().contains("{month : \"11\",date : \"25\",year : \"2025\",hour : \"3\",minute : \"45\""), ts.text());
    FakeHttp.Response q = new FakeHttp.Response();
    // A quarter value "Q2 2025" gives quarter "2", which, unlike the month, is not zero-based.
    DateIntervalPicker.servletInvocationMethod(FakeHttp.request(session, "pickerid", "qnf", "date", "Q2 2025"), q.response);
    assertTrue(q.text().contains("{quarter : \"2\",year : \"2025\""), q.text());
  }
}
