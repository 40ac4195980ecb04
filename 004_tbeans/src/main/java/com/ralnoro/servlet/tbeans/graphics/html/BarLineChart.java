package com.ralnoro.servlet.tbeans.graphics.html;

import com.ralnoro.graphics.components.barlinechart.BarLineChartTableDataModel;
import com.ralnoro.servlet.tbeans.graphics.BaseGraph;

import java.io.IOException;
import java.io.PrintWriter;

/**
 * A bar line chart component of a table model: writes the image of the graph and its
 * image map.
 */
public class BarLineChart extends BaseGraph {

  private BarLineChartTableDataModel dataModel;

  public BarLineChart() {
    super();
  }

  public BarLineChartTableDataModel getDataModel() {
    return dataModel;
  }

  public void setDataModel(BarLineChartTableDataModel dataModel) {
    this.dataModel = dataModel;
  }

  public void write(PrintWriter out) throws IOException {
    super.write(out);
    writeImage(out);
  }
}
