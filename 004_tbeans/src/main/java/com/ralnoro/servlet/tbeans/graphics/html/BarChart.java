package com.ralnoro.servlet.tbeans.graphics.html;

import com.ralnoro.graphics.components.barchart.BarChartTableDataModel;
import com.ralnoro.servlet.tbeans.graphics.BaseGraph;

import java.io.IOException;
import java.io.PrintWriter;

/**
 * A bar chart component of a table model: writes the image of the graph and its
 * image map.
 */
public class BarChart extends BaseGraph {

  private BarChartTableDataModel dataModel;

  public BarChart() {
    super();
  }

  public BarChartTableDataModel getDataModel() {
    return dataModel;
  }

  public void setDataModel(BarChartTableDataModel dataModel) {
    this.dataModel = dataModel;
  }

  public void write(PrintWriter out) throws IOException {
    super.write(out);
    writeImage(out);
  }
}
