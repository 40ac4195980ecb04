package com.ralnoro.servlet.tbeans.graphics.html;

import com.ralnoro.graphics.components.riskmapplot.RiskMapPlotTableDataModel;
import com.ralnoro.servlet.tbeans.graphics.BaseGraph;

import java.io.IOException;
import java.io.PrintWriter;

/**
 * A risk map plot component of a table model: writes the image of the graph and its
 * image map.
 */
public class RiskMapPlot extends BaseGraph {

  private RiskMapPlotTableDataModel dataModel;

  public RiskMapPlot() {
    super();
  }

  public RiskMapPlotTableDataModel getDataModel() {
    return dataModel;
  }

  public void setDataModel(RiskMapPlotTableDataModel dataModel) {
    this.dataModel = dataModel;
  }

  public void write(PrintWriter out) throws IOException {
    super.write(out);
    writeImage(out);
  }
}
