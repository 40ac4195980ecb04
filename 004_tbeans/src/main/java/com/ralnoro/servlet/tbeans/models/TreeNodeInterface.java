package com.ralnoro.servlet.tbeans.models;

/**
 * A node of an HTML tree: its name (what is submitted when it is selected),
 * its text, a URL, the images shown collapsed and expanded, and whether it
 * can be selected.
 */
public interface TreeNodeInterface {

  String getName();

  void setName(String name);

  String getText();

  void setText(String text);

  String getURL();

  void setURL(String url);

  String getDefaultImage();

  void setDefaultImage(String image);

  String getExpandedImage();

  void setExpandedImage(String image);

  boolean isEnabled();

  void setEnabled(boolean enabled);
}
