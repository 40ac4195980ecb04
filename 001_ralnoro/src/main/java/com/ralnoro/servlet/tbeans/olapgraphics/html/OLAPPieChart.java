package com.ralnoro.servlet.tbeans.olapgraphics.html;

import com.ralnoro.graphics.components.piechart.PieChartOLAPDataModel;
import com.ralnoro.servlet.tbeans.graphics.BaseGraph;

import java.io.IOException;
import java.io.PrintWriter;

/**
 * A pie chart component of an OLAP data set: writes the image of the graph and
 * its image map.
 */
public class OLAPPieChart extends BaseGraph {

  private PieChartOLAPDataModel dataModel;

  public OLAPPieChart() {
    super();
  }

  public PieChartOLAPDataModel getDataModel() {
    return dataModel;
  }

  public void setDataModel(PieChartOLAPDataModel dataModel) {
    this.dataModel = dataModel;
  }

  public void write(PrintWriter out) throws IOException {
    super.write(out);
    writeImage(out);
  }
}
