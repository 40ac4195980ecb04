package com.ralnoro.servlet.tbeans.olapgraphics.html;

import com.ralnoro.graphics.components.barlinechart.BarLineChartOLAPDataModel;
import com.ralnoro.servlet.tbeans.graphics.BaseGraph;

import java.io.IOException;
import java.io.PrintWriter;

/**
 * A bar line chart component of an OLAP data set: writes the image of the graph and
 * its image map.
 */
public class OLAPBarLineChart extends BaseGraph {

  private BarLineChartOLAPDataModel dataModel;

  public OLAPBarLineChart() {
    super();
  }

  public BarLineChartOLAPDataModel getDataModel() {
    return dataModel;
  }

  public void setDataModel(BarLineChartOLAPDataModel dataModel) {
    this.dataModel = dataModel;
  }

  public void write(PrintWriter out) throws IOException {
    super.write(out);
    writeImage(out);
  }
}
