package com.ralnoro.servlet.tbeans.olapgraphics.html;

import com.ralnoro.actionprovider.ActionProviderViewInterface;
import com.ralnoro.actionprovider.HttpActionProvider;
import com.ralnoro.servlet.tbeans.BaseCompositeTransformation;
import com.ralnoro.servlet.tbeans.ComplexStyleInterface;
import com.ralnoro.servlet.tbeans.StyleMap;
import com.ralnoro.storage.olap.OLAPDataSetInterface;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

/**
 * A graph of an OLAP data set with its parts (the graph under "OLAPGRAPH_CHART", a
 * menu bar under "OLAPGRAPH_MENUBAR", ...) laid out by a template. The composite
 * holds the action provider its parts get their actions from; it makes one
 * when none is set.
 */
public class OLAPGraphComposite extends BaseCompositeTransformation implements ComplexStyleInterface, ActionProviderViewInterface {

  private final StyleMap styleMap = new StyleMap();
  private HttpActionProvider actionProvider;
  private String actionSupportType;
  private OLAPDataSetInterface model;

  public OLAPGraphComposite() {
    super();
  }

  public OLAPGraphComposite(HttpServletRequest request, HttpServletResponse response) {
    super(request, response);
  }

  public Map getStyleMap() {
    return styleMap;
  }

  public OLAPDataSetInterface getModel() {
    return model;
  }

  public void setModel(OLAPDataSetInterface model) {
    this.model = model;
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
