package com.ralnoro.servlet.tbeans.dataselectors.html;

import com.ralnoro.actionprovider.ActionList;
import com.ralnoro.actionprovider.ActionProviderViewInterface;
import com.ralnoro.actionprovider.ActionSupportFilter;
import com.ralnoro.actionprovider.HttpActionProvider;
import com.ralnoro.entities.AttributeSetException;
import com.ralnoro.servlet.tbeans.BaseTransformation;
import com.ralnoro.servlet.tbeans.menubar.html.SelectorMenuBar;
import com.ralnoro.servlet.tbeans.util.html.ActionUIFactory;

import java.io.IOException;
import java.io.PrintWriter;

/**
 * A menu bar of the actions that an action provider offers for a viewer
 * (a table, a chart, a map): it asks the provider for the actions of its
 * support type and area, builds the menus and writes them.
 */
public abstract class ActionProviderMenuBar extends BaseTransformation implements ActionProviderViewInterface {

  /** The area whose actions the menu bar shows by default. */
  public static final String DEFAULT_AREA = "MENUBAR_AREA";

  private HttpActionProvider actionProvider;
  private String actionSupportType;
  private Object viewer;
  private String leftImage;
  private String rightImage;
  /** The menu bar built last (kept to be rebuilt in place). */
  protected SelectorMenuBar selectorMenubar;

  public HttpActionProvider getActionProvider() {
    return actionProvider;
  }

  public void setActionProvider(HttpActionProvider actionProvider) {
    this.actionProvider = actionProvider;
  }

  public String getActionSupportType() {
    return actionSupportType;
  }

  public void setActionSupportType(String actionSupportType) {
    this.actionSupportType = actionSupportType;
  }

  /** The component whose actions the menu bar offers. */
  public Object getViewer() {
    return viewer;
  }

  public void setViewer(Object viewer) {
    this.viewer = viewer;
  }

  public String getLeftImage() {
    return leftImage;
  }

  /** An image (name under the image location) put left of the first menu. */
  public void setLeftImage(String leftImage) {
    this.leftImage = leftImage;
  }

  public String getRightImage() {
    return rightImage;
  }

  public void setRightImage(String rightImage) {
    this.rightImage = rightImage;
  }

  public SelectorMenuBar getSelectorMenuBar() {
    return selectorMenubar;
  }

  /** A filter for the actions of the support type and area, with this menu bar as the viewer. */
  public ActionSupportFilter getDefaultFilter(String actionSupportType, String areaType) {
    ActionSupportFilter filter = new ActionSupportFilter(actionSupportType, areaType, this, false);
    filter.setViewerId(getId());
    filter.setLocale(getLocale());
    return filter;
  }

  /** Gives the filter what the actions need to know: the viewer component. */
  protected void setFilterAttributes(ActionSupportFilter filter) {
    try {
      filter.setAttribute("viewerComponent", viewer);
    }
    catch (AttributeSetException e) {
      throw new IllegalStateException(e.getMessage(), e);
    }
  }

  /** The provider's actions for the filter, or null without a provider (or when it offers none). */
  public ActionList getSelectorActions(ActionSupportFilter filter) {
    return actionProvider == null ? null : actionProvider.getActions(filter);
  }

  /** Builds the menu bar of the actions of the default area; null when there are none. */
  public SelectorMenuBar buildMenuBar() {
    ActionSupportFilter filter = getDefaultFilter(getActionSupportType(), DEFAULT_AREA);
    setFilterAttributes(filter);
    ActionList actions = getSelectorActions(filter);
    if (actions == null) {
      return null;
    }
    selectorMenubar = (SelectorMenuBar) new ActionUIFactory().getMenuBar(actions, selectorMenubar);
    selectorMenubar.setId(getId() + "_mb");
    actionProvider.returnActionList(actions);
    return selectorMenubar;
  }

  public void write(PrintWriter out) throws IOException {
    if (!isVisible()) {
      return;
    }
    super.write(out);
    SelectorMenuBar bar = buildMenuBar();
    if (bar != null) {
      bar.setRequest(getRequest());
      bar.setResponse(getResponse());
      bar.write(out);
    }
  }

  public Object getUniqueId() {
    return getId() != null ? getId() : this;
  }
}
