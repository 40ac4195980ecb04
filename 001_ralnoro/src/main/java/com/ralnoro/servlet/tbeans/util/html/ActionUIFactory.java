package com.ralnoro.servlet.tbeans.util.html;

import com.ralnoro.actionprovider.BaseAction;
import com.ralnoro.servlet.tbeans.menubar.BaseMenu;
import com.ralnoro.servlet.tbeans.menubar.BaseMenuBar;
import com.ralnoro.servlet.tbeans.menubar.html.BaseHTMLMenuBar;
import com.ralnoro.servlet.tbeans.menubar.html.Menu;
import com.ralnoro.servlet.tbeans.menubar.html.SelectorMenuBar;
import com.ralnoro.servlet.tbeans.menus.model.PopupMenuItem;
import com.ralnoro.swing.util.Action;
import com.ralnoro.swing.util.ActionList;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the HTML menus of action lists: a menu bar entry for each action
 * (its "Label", "Name" or "ShortDescription" value, opening its "URL" in its "Target"), a drop
 * down menu for each nested action list, separators between groups; and the
 * pop up menu entries of an action list.
 */
public class ActionUIFactory {

  /**
   * Fills the menu bar (a new {@link SelectorMenuBar} when null) with the
   * actions of the list, replacing what it held, and returns it.
   */
  public BaseMenuBar getMenuBar(ActionList actionList, BaseMenuBar menuBar) {
    if (menuBar == null) {
      menuBar = new SelectorMenuBar();
    }
    menuBar.removeAll();
    populateMenuBar(menuBar, actionList, true, true);
    return menuBar;
  }

  /** Adds an entry for each action of the list, skipping separators at either end and doubled ones. */
  public void populateMenuBar(BaseMenuBar menuBar, ActionList actionList, boolean encodeText, boolean escapeAmpersand) {
    if (actionList == null) {
      return;
    }
    List actions = actionList.getActions();
    int upper = actions.size() - 1;
    while (upper >= 0 && actions.get(upper) == ActionList.SEPARATOR) {
      upper--;
    }
    int lower = 0;
    while (lower <= upper && actions.get(lower) == ActionList.SEPARATOR) {
      lower++;
    }
    Object last = null;
    for (int i = lower; i <= upper; i++) {
      Object o = actions.get(i);
      if (o == ActionList.SEPARATOR) {
        if (last != ActionList.SEPARATOR && menuBar instanceof BaseHTMLMenuBar) {
          ((BaseHTMLMenuBar) menuBar).addSeparator("|");
        }
      }
      else if (o instanceof ActionList) {
        menuBar.add(getMenu((ActionList) o, encodeText, escapeAmpersand));
      }
      else if (o instanceof Action) {
        menuBar.add(getMenu((Action) o, encodeText));
      }
      last = o;
    }
  }

  /** A menu bar entry for the action. */
  public BaseMenu getMenu(Action action, boolean encodeText) {
    Menu menu = new Menu(getLabel(action));
    Object url = action.getValue("URL");
    menu.setURL(url == null ? null : url.toString());
    Object target = action.getValue("Target");
    menu.setTarget(target == null ? null : target.toString());
    Object icon = action.getValue("SmallIconName");
    menu.setImage(icon instanceof String ? (String) icon : null);
    menu.setEnabled(isEnabled(action));
    return menu;
  }

  /** A drop down menu entry for the action list, with an entry for each of its actions. */
  public BaseMenu getMenu(ActionList actionList, boolean encodeText, boolean escapeAmpersand) {
    Object name = actionList.getValue("Label");
    if (name == null) {
      name = actionList.getValue("Name");
    }
    Menu menu = new Menu(name == null ? "" : name.toString());
    for (Object o : actionList.getActions()) {
      if (o instanceof ActionList) {
        menu.add(getMenu((ActionList) o, encodeText, escapeAmpersand));
      }
      else if (o instanceof Action) {
        menu.add(getMenu((Action) o, encodeText));
      }
    }
    return menu;
  }

  /** The pop up menu entries of the actions of the list, nested lists flattened. */
  public static List getPopupMenuItems(ActionList actionList) {
    List items = new ArrayList();
    if (actionList == null) {
      return items;
    }
    for (Object o : actionList.getActions()) {
      if (o instanceof ActionList) {
        items.addAll(getPopupMenuItems((ActionList) o));
      }
      else if (o instanceof Action) {
        Action a = (Action) o;
        PopupMenuItem item = new PopupMenuItem();
        item.setText(getLabel(a));
        Object url = a.getValue("URL");
        if (url != null && url.toString().startsWith("javascript:")) {
          item.setJavascript(url.toString().substring("javascript:".length()));
        }
        else {
          item.setUrl(url == null ? null : url.toString());
        }
        Object target = a.getValue("Target");
        item.setTarget(target == null ? null : target.toString());
        Object icon = a.getValue("SmallIconName");
        item.setImage(icon instanceof String ? (String) icon : null);
        item.setEnabled(isEnabled(a));
        items.add(item);
      }
    }
    return items;
  }

  /** The action's "Label" value, else its "Name", else its "ShortDescription". */
  public static String getLabel(Action action) {
    Object label = action.getValue("Label");
    if (label == null) {
      label = action.getValue("Name");
    }
    if (label == null) {
      label = action.getValue("ShortDescription");
    }
    return label == null ? "" : label.toString();
  }

  private static boolean isEnabled(Action action) {
    return !(action instanceof BaseAction) || ((BaseAction) action).isEnabled();
  }
}
