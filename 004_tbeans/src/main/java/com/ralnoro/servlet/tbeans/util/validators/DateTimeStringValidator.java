package com.ralnoro.servlet.tbeans.util.validators;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Checks that a text is a date and time (by default a long date and a short
 * time of the locale, as the timestamp picker reads them) or a relative
 * timestamp value such as <code>T-1D</code>.
 */
public class DateTimeStringValidator extends DateStringValidator {

  protected SimpleDateFormat getDefaultFormat(Locale locale) {
    DateFormat f = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT, locale);
    return f instanceof SimpleDateFormat ? (SimpleDateFormat) f : new SimpleDateFormat("MM/dd/yyyy h:mm a", locale);
  }

  protected String getValidationType() {
    return "datetime";
  }

  protected String[] getRelativeTypes() {
    return new String[] {"T", "D"};
  }
}
