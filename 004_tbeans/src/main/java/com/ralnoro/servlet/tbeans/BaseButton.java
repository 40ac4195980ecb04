package com.ralnoro.servlet.tbeans;

/**
 * Base of the push buttons: label, enabled state, click handler and width.
 */
public abstract class BaseButton extends BaseTransformation {

  private String label;
  private boolean enabled = true;
  private int widthPercentage = -1;

  public String getLabel() {
    return label;
  }

  public void setLabel(String label) {
    this.label = label;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public String getOnClick() {
    return getEventHandler("onclick");
  }

  public void setOnClick(String script) {
    setEventHandler("onclick", script);
  }

  public int getWidthPercentage() {
    return widthPercentage;
  }

  /** The width of the button in percent of its container; 0 or less leaves the width to the browser. */
  public void setWidthPercentage(int widthPercentage) {
    this.widthPercentage = widthPercentage;
  }
}
