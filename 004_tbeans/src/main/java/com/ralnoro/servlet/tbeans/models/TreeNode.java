/*
 * Extends Swing's DefaultMutableTreeNode with display properties. The text falls back to the user
 * object's toString, and the name falls back to the text, so a node holding only the user object
 * "Reports" gives "Reports" for its text, its name and toString. The URL and the images are stored
 * as given.
 */
package com.ralnoro.servlet.tbeans.models;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A Swing tree node with the properties an HTML tree shows (text, name,
 * URL, images). The text is the user object's text when none is set.
 */
public class TreeNode extends DefaultMutableTreeNode implements TreeNodeInterface {

  private String name;
  private String text;
  private String url;
  private String defaultImage;
  private String expandedImage;
  /**
   * Nodes start enabled.
   */
  private boolean enabled = true;

  public TreeNode() {
  }

  public String getName() {
    return name != null ? name : getText();
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getText() {
    if (text != null) {
      return text;
    }
    Object o = getUserObject();
    // With neither a text nor a user object set, both the text and the name are null.
    return o == null ? null : o.toString();
  }

  public void setText(String text) {
    this.text = text;
  }

  public String getURL() {
    return url;
  }

  public void setURL(String url) {
    this.url = url;
  }

  public String getDefaultImage() {
    return defaultImage;
  }

  public void setDefaultImage(String image) {
    this.defaultImage = image;
  }

  public String getExpandedImage() {
    return expandedImage;
  }

  public void setExpandedImage(String image) {
    this.expandedImage = image;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public String toString() {
    String t = getText();
    // Overrides the Swing node's toString so that it shows the text fallback and never returns
    // null.
    return t == null ? "" : t;
  }
}
