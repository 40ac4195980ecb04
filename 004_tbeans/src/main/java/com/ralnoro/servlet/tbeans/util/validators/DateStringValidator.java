package com.ralnoro.servlet.tbeans.util.validators;

import com.ralnoro.servlet.tbeans.BaseTransformation;
import com.ralnoro.servlet.tbeans.TransformationInterface;
import com.ralnoro.servlet.util.DateUtil;
import com.ralnoro.text.Message;
import com.ralnoro.util.validators.ValidationInterface;

import java.awt.Component;
import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Checks that a text is a date: in the validator's format (a short date of
 * the locale by default), or a relative value (see {@link DateUtil}). An
 * empty text is valid. The same check runs in the browser through
 * {@link #createValidationFunctionCall(TransformationInterface)}, on change
 * of the field when "validation on change" is set; the container id names
 * the element that shows the error there.
 */
public class DateStringValidator implements ValidationInterface, java.io.Serializable {

  /** The codes of the errors found. */
  public static final String INVALID_FORMAT = "INVALID_FORMAT";
  public static final String INVALID_RELATIVE_VALUE = "INVALID_RELATIVE_VALUE";

  private SimpleDateFormat format;
  private String containerId;
  private boolean validationOnChange;
  private Message validationMessage;
  private String validationMessageCode;

  public SimpleDateFormat getFormat() {
    return format != null ? format : getDefaultFormat(getLocale());
  }

  public void setFormat(SimpleDateFormat format) {
    this.format = format;
  }

  /** The format used when none is set. */
  protected SimpleDateFormat getDefaultFormat(Locale locale) {
    DateFormat f = DateFormat.getDateInstance(DateFormat.SHORT, locale);
    return f instanceof SimpleDateFormat ? (SimpleDateFormat) f : new SimpleDateFormat("MM/dd/yyyy", locale);
  }

  /** The locale of the default format: the default locale (in the browser check, the component's). */
  public Locale getLocale() {
    return Locale.getDefault();
  }

  public void setContainerId(String containerId) {
    this.containerId = containerId;
  }

  public boolean isValidationOnChange() {
    return validationOnChange;
  }

  public void setValidationOnChange(boolean onChange) {
    this.validationOnChange = onChange;
  }

  /** The kind of value checked, as the browser side check names it. */
  protected String getValidationType() {
    return "date";
  }

  /** The letters that may start the relative values this validator accepts. */
  protected String[] getRelativeTypes() {
    return new String[] {"D", "w"};
  }

  /**
   * The JavaScript call that checks the field of the component in the
   * browser; it returns true when the value is valid. Without a format
   * set, the format is the default one of the component's locale
   * (the locale of the request it is written for).
   */
  public String createValidationFunctionCall(TransformationInterface bean) {
    String id = bean == null ? "" : bean.getId();
    SimpleDateFormat f = format;
    if (f == null) {
      f = getDefaultFormat(bean instanceof BaseTransformation ? ((BaseTransformation) bean).getLocale() : getLocale());
    }
    return "sas_validateDateString('" + BaseTransformation.escapeJavaScript(id) + "', '"
        + BaseTransformation.escapeJavaScript(f.toPattern()) + "', '" + getValidationType() + "', '"
        + BaseTransformation.escapeJavaScript(containerId == null ? "" : containerId) + "', " + validationOnChange + ")";
  }

  /** Checks the value (its string) and records the message and code of the result. */
  public boolean validateValue(Component component, Object value) {
    String s = value == null ? "" : value.toString().trim();
    if (s.length() == 0) {
      return ok();
    }
    if (DateUtil.isRelativeValue(s)) {
      for (String t : getRelativeTypes()) {
        if (s.startsWith(t)) {
          return ok();
        }
      }
      return fail(INVALID_RELATIVE_VALUE, new Message("\"{0}\" is not a relative {1} value.", s, getValidationType()));
    }
    if (isValidText(s)) {
      return ok();
    }
    return fail(INVALID_FORMAT, new Message("\"{0}\" is not a valid {1} ({2}).", s, getValidationType(), getFormat().toPattern()));
  }

  /** Whether the text (not empty, not relative) is valid for this validator. */
  protected boolean isValidText(String s) {
    return parse(getFormat(), s) != null;
  }

  /** Parses the whole text strictly with the format; null when it does not match. */
  public static Date parse(DateFormat f, String s) {
    DateFormat strict = (DateFormat) f.clone();
    strict.setLenient(false);
    ParsePosition pos = new ParsePosition(0);
    Date d = strict.parse(s, pos);
    return (d != null && pos.getIndex() == s.length()) ? d : null;
  }

  protected boolean ok() {
    validationMessage = null;
    validationMessageCode = null;
    return true;
  }

  protected boolean fail(String code, Message message) {
    validationMessage = message;
    validationMessageCode = code;
    return false;
  }

  /** What was wrong with the last value checked; null after a valid one. */
  public Message getValidationMessage() {
    return validationMessage;
  }

  /** {@link #INVALID_FORMAT} or {@link #INVALID_RELATIVE_VALUE} after an invalid value, else null. */
  public String getValidationMessageCode() {
    return validationMessageCode;
  }
}
