package com.ralnoro.servlet.tbeans.graphics;

import com.ralnoro.actionprovider.ActionProviderViewInterface;
import com.ralnoro.actionprovider.HttpActionProvider;
import com.ralnoro.servlet.tbeans.BaseCompositeTransformation;
import com.ralnoro.servlet.tbeans.ComplexStyleInterface;
import com.ralnoro.servlet.tbeans.StyleMap;
import com.ralnoro.servlet.tbeans.TransformationInterface;
import com.ralnoro.servlet.tbeans.dataselectors.html.ActionProviderMenuBar;
import com.ralnoro.util.Util;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

/**
 * Base of the graph composites (of a table model or an OLAP data set): a
 * graph with its parts laid out by a template. The composite holds the
 * action provider its parts get their actions from (it makes one when none is
 * set) and hands it to the graphs and menu bars set in it that have none.
 */
public abstract class BaseGraphComposite extends BaseCompositeTransformation implements ComplexStyleInterface, ActionProviderViewInterface {

  private final StyleMap styleMap = new StyleMap();
  private HttpActionProvider actionProvider;
  private String actionSupportType;

  /** A composite whose id is a new name of the prefix. */
  protected BaseGraphComposite(String idPrefix) {
    super();
    setId(Util.getName(idPrefix));
  }

  protected BaseGraphComposite(String idPrefix, HttpServletRequest request, HttpServletResponse response) {
    super(request, response);
    setId(Util.getName(idPrefix));
  }

  public Map getStyleMap() {
    return styleMap;
  }

  public HttpActionProvider getActionProvider() {
    if (actionProvider == null) {
      actionProvider = new HttpActionProvider();
    }
    return actionProvider;
  }

  public void setActionProvider(HttpActionProvider actionProvider) {
    this.actionProvider = actionProvider;
  }

  /** Stores the component; a graph or menu bar without an action provider gets the composite's. */
  public TransformationInterface setComponent(String key, TransformationInterface component) {
    if (component instanceof BaseGraph && ((BaseGraph) component).getActionProvider() == null) {
      ((BaseGraph) component).setActionProvider(getActionProvider());
    }
    else if (component instanceof ActionProviderMenuBar && ((ActionProviderMenuBar) component).getActionProvider() == null) {
      ((ActionProviderMenuBar) component).setActionProvider(getActionProvider());
    }
    return super.setComponent(key, component);
  }

  public String getActionSupportType() {
    return actionSupportType;
  }

  public void setActionSupportType(String type) {
    actionSupportType = type;
  }

  public void write(PrintWriter out) throws IOException {
    super.write(out);
    writeTemplate(this, null, out);
  }
}
