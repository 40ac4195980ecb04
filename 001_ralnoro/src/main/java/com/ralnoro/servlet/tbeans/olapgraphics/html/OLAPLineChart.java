package com.ralnoro.servlet.tbeans.olapgraphics.html;

import com.ralnoro.graphics.components.linechart.LineChartOLAPDataModel;
import com.ralnoro.servlet.tbeans.graphics.BaseGraph;

import java.io.IOException;
import java.io.PrintWriter;

/**
 * A line chart component of an OLAP data set: writes the image of the graph and
 * its image map.
 */
public class OLAPLineChart extends BaseGraph {

  private LineChartOLAPDataModel dataModel;

  public OLAPLineChart() {
    super();
  }

  public LineChartOLAPDataModel getDataModel() {
    return dataModel;
  }

  public void setDataModel(LineChartOLAPDataModel dataModel) {
    this.dataModel = dataModel;
  }

  public void write(PrintWriter out) throws IOException {
    super.write(out);
    writeImage(out);
  }
}
