package com.ralnoro.servlet.tbeans.olapgraphics.html;

import com.ralnoro.servlet.tbeans.graphics.BaseGraphComposite;
import com.ralnoro.storage.olap.OLAPDataSetInterface;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

/**
 * A graph of an OLAP data set with its parts (the graph under "OLAPGRAPH_CHART", a
 * menu bar under "OLAPGRAPH_MENUBAR", ...) laid out by a template. The composite
 * holds the action provider its parts get their actions from (it makes one
 * when none is set) and hands it to the graphs and menu bars set in it that
 * have none.
 */
public class OLAPGraphComposite extends BaseGraphComposite {

  private OLAPDataSetInterface model;

  public OLAPGraphComposite() {
    super("olapGraphComposite");
  }

  public OLAPGraphComposite(HttpServletRequest request, HttpServletResponse response) {
    super("olapGraphComposite", request, response);
  }

  public OLAPDataSetInterface getModel() {
    return model;
  }

  public void setModel(OLAPDataSetInterface model) {
    this.model = model;
  }
}
