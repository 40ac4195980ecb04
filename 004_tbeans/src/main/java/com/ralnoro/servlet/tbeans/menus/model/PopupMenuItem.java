package com.ralnoro.servlet.tbeans.menus.model;

/**
 * An entry of a pop up menu: its text, an optional image, and what it does:
 * open a URL (in a target window) or run JavaScript.
 */
public class PopupMenuItem implements java.io.Serializable {

  private String text;
  private String url;
  private String target;
  private String javascript;
  private String image;
  private boolean enabled = true;

  public PopupMenuItem() {
  }

  public String getText() {
    return text;
  }

  public void setText(String text) {
    this.text = text;
  }

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public String getTarget() {
    return target;
  }

  public void setTarget(String target) {
    this.target = target;
  }

  public String getJavascript() {
    return javascript;
  }

  public void setJavascript(String javascript) {
    this.javascript = javascript;
  }

  public String getImage() {
    return image;
  }

  public void setImage(String image) {
    this.image = image;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }
}
