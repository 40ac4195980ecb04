package com.ralnoro.servlet.tbeans.graphics.html;

import com.ralnoro.graphics.components.piechart.PieChartTableDataModel;
import com.ralnoro.servlet.tbeans.graphics.BaseGraph;

import java.io.IOException;
import java.io.PrintWriter;

/**
 * A pie chart component of a table model: writes the image of the graph and its
 * image map.
 */
public class PieChart extends BaseGraph {

  private PieChartTableDataModel dataModel;

  public PieChart() {
    super();
  }

  public PieChartTableDataModel getDataModel() {
    return dataModel;
  }

  public void setDataModel(PieChartTableDataModel dataModel) {
    this.dataModel = dataModel;
  }

  public void write(PrintWriter out) throws IOException {
    super.write(out);
    writeImage(out);
  }
}
