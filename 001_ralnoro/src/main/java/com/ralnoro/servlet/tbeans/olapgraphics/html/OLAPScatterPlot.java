package com.ralnoro.servlet.tbeans.olapgraphics.html;

import com.ralnoro.graphics.components.scatterplot.ScatterPlotOLAPDataModel;
import com.ralnoro.servlet.tbeans.graphics.BaseGraph;

import java.io.IOException;
import java.io.PrintWriter;

/**
 * A scatter plot component of an OLAP data set: writes the image of the graph and
 * its image map.
 */
public class OLAPScatterPlot extends BaseGraph {

  private ScatterPlotOLAPDataModel dataModel;

  public OLAPScatterPlot() {
    super();
  }

  public ScatterPlotOLAPDataModel getDataModel() {
    return dataModel;
  }

  public void setDataModel(ScatterPlotOLAPDataModel dataModel) {
    this.dataModel = dataModel;
  }

  public void write(PrintWriter out) throws IOException {
    super.write(out);
    writeImage(out);
  }
}
