package com.ralnoro.servlet.tbeans.olapgraphics.html;

import com.ralnoro.graphics.components.barchart.BarChartOLAPDataModel;
import com.ralnoro.servlet.tbeans.graphics.BaseGraph;

import java.io.IOException;
import java.io.PrintWriter;

/**
 * A bar chart component of an OLAP data set: writes the image of the graph and
 * its image map.
 */
public class OLAPBarChart extends BaseGraph {

  private BarChartOLAPDataModel dataModel;

  public OLAPBarChart() {
    super();
  }

  public BarChartOLAPDataModel getDataModel() {
    return dataModel;
  }

  public void setDataModel(BarChartOLAPDataModel dataModel) {
    this.dataModel = dataModel;
  }

  public void write(PrintWriter out) throws IOException {
    super.write(out);
    writeImage(out);
  }
}
