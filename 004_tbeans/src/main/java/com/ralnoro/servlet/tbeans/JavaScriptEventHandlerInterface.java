package com.ralnoro.servlet.tbeans;

/**
 * A component that accepts JavaScript handlers for the change, focus and blur events.
 */
public interface JavaScriptEventHandlerInterface {

  void setOnChange(String value);

  String getOnChange();

  void setOnFocus(String value);

  String getOnFocus();

  void setOnBlur(String value);

  String getOnBlur();
}
