package com.ralnoro.servlet.tbeans.menubar;

import com.ralnoro.servlet.tbeans.BaseTransformation;

import java.util.ArrayList;
import java.util.List;

/**
 * An entry of a menu bar: a label that opens a URL (in a target window)
 * or, when it has items, a drop down menu of those. An entry can also be a
 * separator.
 */
public abstract class BaseMenu extends BaseTransformation {

  private String label;
  private String url;
  private String target;
  private String image;
  private boolean enabled = true;
  private boolean separator;
  private final List<BaseMenu> items = new ArrayList<BaseMenu>();

  public String getLabel() {
    return label;
  }

  public void setLabel(String label) {
    this.label = label;
  }

  public String getURL() {
    return url;
  }

  public void setURL(String url) {
    this.url = url;
  }

  public String getTarget() {
    return target;
  }

  public void setTarget(String target) {
    this.target = target;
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

  public boolean isSeparator() {
    return separator;
  }

  public void setSeparator(boolean separator) {
    this.separator = separator;
  }

  /** The entries of the drop down menu, empty for a plain entry. */
  public List<BaseMenu> getItems() {
    return items;
  }

  public void add(BaseMenu item) {
    items.add(item);
  }
}
