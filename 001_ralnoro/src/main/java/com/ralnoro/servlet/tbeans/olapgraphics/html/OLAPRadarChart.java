package com.ralnoro.servlet.tbeans.olapgraphics.html;

import com.ralnoro.graphics.components.radarchart.RadarChartOLAPDataModel;
import com.ralnoro.servlet.tbeans.graphics.BaseGraph;

import java.io.IOException;
import java.io.PrintWriter;

/**
 * A radar chart component of an OLAP data set: writes the image of the graph and
 * its image map.
 */
public class OLAPRadarChart extends BaseGraph {

  private RadarChartOLAPDataModel dataModel;

  public OLAPRadarChart() {
    super();
  }

  public RadarChartOLAPDataModel getDataModel() {
    return dataModel;
  }

  public void setDataModel(RadarChartOLAPDataModel dataModel) {
    this.dataModel = dataModel;
  }

  public void write(PrintWriter out) throws IOException {
    super.write(out);
    writeImage(out);
  }
}
