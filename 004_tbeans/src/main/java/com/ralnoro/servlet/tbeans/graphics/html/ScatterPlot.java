package com.ralnoro.servlet.tbeans.graphics.html;

import com.ralnoro.graphics.components.scatterplot.ScatterPlotTableDataModel;
import com.ralnoro.servlet.tbeans.graphics.BaseGraph;

import java.io.IOException;
import java.io.PrintWriter;

/**
 * A scatter plot component of a table model: writes the image of the graph and its
 * image map.
 */
public class ScatterPlot extends BaseGraph {

  private ScatterPlotTableDataModel dataModel;

  public ScatterPlot() {
    super();
  }

  public ScatterPlotTableDataModel getDataModel() {
    return dataModel;
  }

  public void setDataModel(ScatterPlotTableDataModel dataModel) {
    this.dataModel = dataModel;
  }

  public void write(PrintWriter out) throws IOException {
    super.write(out);
    writeImage(out);
  }
}
