package com.ralnoro.servlet.tbeans.util.validators;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Checks that a text is a date and time (a short date and time of the
 * locale by default) or a relative timestamp value such as <code>T-1D</code>.
 */
public class DateTimeStringValidator extends DateStringValidator {

  protected SimpleDateFormat getDefaultFormat(Locale locale) {
    DateFormat f = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, locale);
    return f instanceof SimpleDateFormat ? (SimpleDateFormat) f : new SimpleDateFormat("MM/dd/yyyy h:mm a", locale);
  }

  protected String getValidationType() {
    return "datetime";
  }

  protected String[] getRelativeTypes() {
    return new String[] {"T", "D"};
  }
}
