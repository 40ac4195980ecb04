package com.ralnoro.servlet.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.servlet.tbeans.ImmutableStyleInfo;
import com.ralnoro.servlet.tbeans.StyleInfo;
import com.ralnoro.servlet.tbeans.StyleMap;
import com.ralnoro.servlet.tbeans.TemplateSupport;
import com.ralnoro.servlet.tbeans.form.html.TextEntry;
import com.ralnoro.servlet.tbeans.util.validators.DateIntervalStringValidator;
import com.ralnoro.servlet.tbeans.util.validators.DateStringValidator;
import com.ralnoro.servlet.tbeans.util.validators.DateTimeStringValidator;
import com.ralnoro.servlet.tbeans.util.validators.TimeStringValidator;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

/**
 * The rules the pickers rest on: relative date values, the date, time and
 * interval validators, the template syntax and the style maps.
 */
public class RelativeDatesAndValidatorsTest {

  private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

  private static Date at(String text) throws Exception {
    SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
    f.setTimeZone(UTC);
    return f.parse(text);
  }

  private static String resolve(String token) throws Exception {
    SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
    f.setTimeZone(UTC);
    return f.format(DateUtil.resolveRelativeValue(token, at("2024-03-15 10:30:00"), Locale.US, UTC));
  }

  @Test
  public void relativeValuesAreRecognized() {
    for (String t : new String[] {"D", "D-1D", "D1D", "W-NW", "M-3M", "Q1Q", "Y-1Y", "t-2H", "T1D-30m", "WD"}) {
      assertTrue(DateUtil.isRelativeValue(t), t);
    }
    for (String t : new String[] {"X", "D-", "D1", "hello", "", "3/15/2024"}) {
      assertFalse(DateUtil.isRelativeValue(t), t);
    }
    assertTrue(DateUtil.hasNCount("D-ND"));
    assertFalse(DateUtil.hasNCount("D-1D"));
    assertEquals("D-3D", DateUtil.substituteN("D-ND", 3));
  }

  @Test
  public void relativeValuesResolveToTheStartOfTheirPeriod() throws Exception {
    assertEquals("2024-03-15 00:00:00", resolve("D"));
    assertEquals("2024-03-14 00:00:00", resolve("D-1D"));
    assertEquals("2023-03-15 00:00:00", resolve("D-1Y"));
    assertEquals("2024-03-01 00:00:00", resolve("M"));
    assertEquals("2024-02-01 00:00:00", resolve("M-1M"));
    assertEquals("2024-01-01 00:00:00", resolve("Q"));
    assertEquals("2024-04-01 00:00:00", resolve("Q1Q"));
    assertEquals("2024-01-01 00:00:00", resolve("Y"));
    assertEquals("2024-03-10 00:00:00", resolve("W"));
    assertEquals("2024-03-15 08:30:00", resolve("t-2H"));
    assertEquals("2024-03-16 10:00:00", resolve("T1D-30m"));
    assertEquals("2024-03-12 00:00:00", resolve(DateUtil.substituteN("D-ND", 3)));
    assertThrows(IllegalArgumentException.class, () -> resolve("D-ND"));
    assertThrows(IllegalArgumentException.class, () -> resolve("tomorrow"));
  }

  @Test
  public void dateValidatorAcceptsDatesOfItsFormatAndDayValues() {
    DateStringValidator v = new DateStringValidator();
    v.setFormat(new SimpleDateFormat("M/d/yyyy", Locale.US));
    assertTrue(v.validateValue(null, "3/15/2024"));
    assertNull(v.getValidationMessage());
    assertTrue(v.validateValue(null, ""));
    assertTrue(v.validateValue(null, "D-1D"));
    assertFalse(v.validateValue(null, "13/45/2024"));
    assertEquals(DateStringValidator.INVALID_FORMAT, v.getValidationMessageCode());
    assertNotNull(v.getValidationMessage());
    assertTrue(v.getValidationMessage().toString().contains("13/45/2024"));
    assertFalse(v.validateValue(null, "M-1M"));
    assertEquals(DateStringValidator.INVALID_RELATIVE_VALUE, v.getValidationMessageCode());
    assertFalse(v.validateValue(null, "3/15/2024 junk"));

    TextEntry entry = new TextEntry("birthday");
    v.setContainerId("container_birthday");
    v.setValidationOnChange(true);
    String call = v.createValidationFunctionCall(entry);
    assertTrue(call.startsWith("sas_validateDateString('birthday', 'M/d/yyyy', 'date', 'container_birthday'"), call);
    entry.setValidator(v);
    assertTrue(entry.toString().contains("onchange=\"if (!(sas_validateDateString("), entry.toString());
  }

  @Test
  public void timeAndTimestampValidators() {
    TimeStringValidator time = new TimeStringValidator();
    time.setFormat(new SimpleDateFormat("h:mm a", Locale.US));
    assertTrue(time.validateValue(null, "10:30 AM"));
    assertFalse(time.validateValue(null, "25:99"));
    assertTrue(time.validateValue(null, "t-1H"));
    assertFalse(time.validateValue(null, "D-1D"));

    DateTimeStringValidator stamp = new DateTimeStringValidator();
    stamp.setFormat(new SimpleDateFormat("M/d/yyyy HH:mm", Locale.US));
    assertTrue(stamp.validateValue(null, "3/15/2024 10:30"));
    assertFalse(stamp.validateValue(null, "3/15/2024"));
    assertTrue(stamp.validateValue(null, "T-2H"));
  }

  @Test
  public void intervalValidatorFollowsItsType() {
    DateIntervalStringValidator v = new DateIntervalStringValidator();
    v.setLocale(Locale.US);
    v.setType("YEAR");
    assertTrue(v.validateValue(null, "2024"));
    assertFalse(v.validateValue(null, "24"));
    assertTrue(v.validateValue(null, "Y-1Y"));
    assertFalse(v.validateValue(null, "M-1M"));
    v.setType("QUARTER");
    assertTrue(v.validateValue(null, "Q3 2024"));
    assertTrue(v.validateValue(null, "2024Q3"));
    assertFalse(v.validateValue(null, "Q5 2024"));
    v.setType("MONTH");
    for (String ok : new String[] {"Mar 2024", "March 2024", "03/2024", "2024-03", "M-NM"}) {
      assertTrue(v.validateValue(null, ok), ok);
    }
    for (String bad : new String[] {"13/2024", "Foo 2024", "2024", "Y-1Y"}) {
      assertFalse(v.validateValue(null, bad), bad);
    }
    v.setType("WEEK");
    v.setFormat(new SimpleDateFormat("M/d/yyyy", Locale.US));
    assertTrue(v.validateValue(null, "W12 2024"));
    assertTrue(v.validateValue(null, "3/15/2024"));
    assertFalse(v.validateValue(null, "W60 2024"));
    assertTrue(v.validateValue(null, "W-NW"));
  }

  @Test
  public void templatesFillInKeysAndConditionalText() {
    Map<String, String> values = new HashMap<String, String>();
    values.put("A", "x");
    values.put("EMPTY", "");
    values.put("B_ID", "b1");
    assertEquals("[x]", TemplateSupport.format("[%A]", values::get));
    assertEquals("<td>x</td>", TemplateSupport.format("%A(\"<td>%A</td>\")", values::get));
    assertEquals("", TemplateSupport.format("%EMPTY(\"<td>%EMPTY</td>\")%MISSING(<b>%MISSING</b>)", values::get));
    assertEquals("(x)", TemplateSupport.format("%A((%A))", values::get));
    assertEquals("id=\"b1_palette\" 100% %", TemplateSupport.format("id=\"%B_ID(%B_ID)_palette\" 100% %%", values::get));
    assertEquals("a  b", TemplateSupport.format("a %MISSING b", values::get));
  }

  @Test
  public void styleMapsGiveMutableCopiesOfImmutableDefaults() {
    ImmutableStyleInfo shared = new ImmutableStyleInfo("tableData", "color:red");
    Map defaults = new HashMap();
    defaults.put("DATA", shared);
    StyleMap map = new StyleMap();
    map.setDefaultMap(defaults);
    StyleInfo copy = (StyleInfo) map.get("DATA");
    assertEquals("tableData", copy.getClassid());
    copy.setStyle("color:blue");
    assertSame(copy, map.get("DATA"));
    assertEquals("color:red", shared.getStyle());
    assertEquals(" class=\"x_a x_b\" style=\"c:d\"", new ImmutableStyleInfo("a b", "c:d").getAttributes("x_"));
  }
}
