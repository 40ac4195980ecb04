package com.ralnoro.servlet.tbeans.util.validators;

import java.text.DateFormatSymbols;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Checks that a text names a date interval of the validator's type:
 * <ul>
 * <li>YEAR: a year, <code>2024</code>;</li>
 * <li>QUARTER: <code>Q3 2024</code> or <code>2024Q3</code>;</li>
 * <li>MONTH: <code>Mar 2024</code>, <code>March 2024</code> (in the locale),
 *     <code>03/2024</code> or <code>2024-03</code>;</li>
 * <li>WEEK and WEEKDAY: a date (of the week it falls in) or <code>W12 2024</code>;</li>
 * </ul>
 * or a relative value of that type (<code>Y-1Y</code>, <code>Q-NQ</code>, ...).
 */
public class DateIntervalStringValidator extends DateStringValidator {

  private static final Pattern YEAR = Pattern.compile("\\d{4}");
  private static final Pattern QUARTER = Pattern.compile("(?:[Qq]([1-4])\\s*(\\d{4}))|(?:(\\d{4})\\s*[Qq]([1-4]))");
  private static final Pattern MONTH_NUMBER = Pattern.compile("(?:(\\d{1,2})\\s*[/.-]\\s*(\\d{4}))|(?:(\\d{4})-(\\d{1,2}))");
  private static final Pattern MONTH_NAME = Pattern.compile("(\\p{L}+)\\.?\\s+(\\d{4})");
  private static final Pattern WEEK = Pattern.compile("[Ww](\\d{1,2})\\s*(\\d{4})");

  private String type = "MONTH";

  /** The interval: "WEEK", "WEEKDAY", "MONTH", "QUARTER" or "YEAR". */
  public void setType(String type) {
    this.type = type == null ? "MONTH" : type.toUpperCase();
  }

  protected String getValidationType() {
    return type.toLowerCase();
  }

  protected String[] getRelativeTypes() {
    if (type.equals("YEAR")) {
      return new String[] {"Y"};
    }
    if (type.equals("QUARTER")) {
      return new String[] {"Q"};
    }
    if (type.equals("MONTH")) {
      return new String[] {"M"};
    }
    if (type.equals("WEEKDAY")) {
      return new String[] {"w", "D"};
    }
    return new String[] {"W", "D"};
  }

  protected boolean isValidText(String s) {
    if (type.equals("YEAR")) {
      return YEAR.matcher(s).matches();
    }
    if (type.equals("QUARTER")) {
      return QUARTER.matcher(s).matches();
    }
    if (type.equals("MONTH")) {
      Matcher m = MONTH_NUMBER.matcher(s);
      if (m.matches()) {
        int month = Integer.parseInt(m.group(1) != null ? m.group(1) : m.group(4));
        return month >= 1 && month <= 12;
      }
      m = MONTH_NAME.matcher(s);
      return m.matches() && isMonthName(m.group(1), getLocale());
    }
    Matcher m = WEEK.matcher(s);
    if (m.matches()) {
      int week = Integer.parseInt(m.group(1));
      return week >= 1 && week <= 53;
    }
    return super.isValidText(s);
  }

  private static boolean isMonthName(String name, Locale locale) {
    DateFormatSymbols symbols = DateFormatSymbols.getInstance(locale);
    for (String[] names : new String[][] {symbols.getMonths(), symbols.getShortMonths()}) {
      for (String n : names) {
        if (n.length() > 0 && n.replace(".", "").equalsIgnoreCase(name)) {
          return true;
        }
      }
    }
    return false;
  }
}
