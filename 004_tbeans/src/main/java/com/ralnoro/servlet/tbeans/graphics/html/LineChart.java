package com.ralnoro.servlet.tbeans.graphics.html;

import com.ralnoro.graphics.components.linechart.LineChartTableDataModel;
import com.ralnoro.servlet.tbeans.graphics.BaseGraph;

import java.io.IOException;
import java.io.PrintWriter;

/**
 * A line chart component of a table model: writes the image of the graph and its
 * image map.
 */
public class LineChart extends BaseGraph {

  private LineChartTableDataModel dataModel;

  public LineChart() {
    super();
  }

  public LineChartTableDataModel getDataModel() {
    return dataModel;
  }

  public void setDataModel(LineChartTableDataModel dataModel) {
    this.dataModel = dataModel;
  }

  public void write(PrintWriter out) throws IOException {
    super.write(out);
    writeImage(out);
  }
}
