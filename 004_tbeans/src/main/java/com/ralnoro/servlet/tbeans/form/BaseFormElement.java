package com.ralnoro.servlet.tbeans.form;

import com.ralnoro.servlet.tbeans.BaseTransformation;
import com.ralnoro.servlet.tbeans.util.validators.DateStringValidator;
import com.ralnoro.util.validators.ValidationInterface;

/**
 * Base of the form fields: the submitted name (the id unless set), the
 * enabled state, the JavaScript event handlers of a field, the tab index and
 * a validator whose client side check runs on change when it asks for it.
 */
public abstract class BaseFormElement extends BaseTransformation {

  private String name;
  private boolean enabled = true;
  private String tabIndex;
  private ValidationInterface validator;

  public String getName() {
    return name != null ? name : getId();
  }

  public void setName(String name) {
    this.name = name;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public String getTabIndex() {
    return tabIndex;
  }

  public void setTabIndex(String tabIndex) {
    this.tabIndex = tabIndex;
  }

  public ValidationInterface getValidator() {
    return validator;
  }

  public void setValidator(ValidationInterface validator) {
    this.validator = validator;
  }

  public String getOnChange() {
    return getEventHandler("onchange");
  }

  public void setOnChange(String script) {
    setEventHandler("onchange", script);
  }

  public String getOnClick() {
    return getEventHandler("onclick");
  }

  public void setOnClick(String script) {
    setEventHandler("onclick", script);
  }

  public String getOnFocus() {
    return getEventHandler("onfocus");
  }

  public void setOnFocus(String script) {
    setEventHandler("onfocus", script);
  }

  public String getOnBlur() {
    return getEventHandler("onblur");
  }

  public void setOnBlur(String script) {
    setEventHandler("onblur", script);
  }

  public String getOnKeyDown() {
    return getEventHandler("onkeydown");
  }

  public void setOnKeyDown(String script) {
    setEventHandler("onkeydown", script);
  }

  public String getOnKeyPress() {
    return getEventHandler("onkeypress");
  }

  public void setOnKeyPress(String script) {
    setEventHandler("onkeypress", script);
  }

  /**
   * Appends id, name, style, tab index, disabled state, the event handlers
   * and custom attributes; the validator's check is put in front of the
   * change handler when it validates on change.
   */
  protected void appendFieldAttributes(StringBuilder sb) {
    appendAttribute(sb, "id", getId());
    appendAttribute(sb, "name", getName());
    if (getStyleInfo() != null) {
      sb.append(getStyleInfo().getAttributes(null));
    }
    appendAttribute(sb, "tabindex", tabIndex);
    if (!enabled) {
      sb.append(" disabled=\"disabled\"");
    }
    String check = getValidationOnChangeScript();
    if (check != null) {
      String onchange = getOnChange();
      setEventHandler("onchange", "if (!(" + check + ")) return false;" + (onchange == null ? "" : " " + onchange));
      appendEventsAndCustomAttributes(sb);
      setEventHandler("onchange", onchange);
    }
    else {
      appendEventsAndCustomAttributes(sb);
    }
  }

  /** The validator's client side call when it validates on change, else null. */
  protected String getValidationOnChangeScript() {
    if (validator instanceof DateStringValidator && ((DateStringValidator) validator).isValidationOnChange()) {
      return ((DateStringValidator) validator).createValidationFunctionCall(this);
    }
    return null;
  }
}
