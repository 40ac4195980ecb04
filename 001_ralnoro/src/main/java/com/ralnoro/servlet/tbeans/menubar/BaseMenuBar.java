package com.ralnoro.servlet.tbeans.menubar;

import com.ralnoro.servlet.tbeans.BaseTransformation;

import java.util.ArrayList;

/**
 * A bar of menus, in the order they were added.
 */
public abstract class BaseMenuBar extends BaseTransformation {

  private final ArrayList menus = new ArrayList();

  public void add(BaseMenu menu) {
    if (menu != null) {
      menus.add(menu);
    }
  }

  public void remove(BaseMenu menu) {
    menus.remove(menu);
  }

  public void removeAll() {
    menus.clear();
  }

  /** The menus of the bar (separators included). */
  public ArrayList getMenus() {
    return menus;
  }
}
