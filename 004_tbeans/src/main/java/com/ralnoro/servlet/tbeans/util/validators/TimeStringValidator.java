package com.ralnoro.servlet.tbeans.util.validators;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Checks that a text is a time of day (a short time of the locale by
 * default) or a relative time value such as <code>t-2H</code>.
 */
public class TimeStringValidator extends DateStringValidator {

  protected SimpleDateFormat getDefaultFormat(Locale locale) {
    DateFormat f = DateFormat.getTimeInstance(DateFormat.SHORT, locale);
    return f instanceof SimpleDateFormat ? (SimpleDateFormat) f : new SimpleDateFormat("h:mm a", locale);
  }

  protected String getValidationType() {
    return "time";
  }

  protected String[] getRelativeTypes() {
    return new String[] {"t"};
  }
}
