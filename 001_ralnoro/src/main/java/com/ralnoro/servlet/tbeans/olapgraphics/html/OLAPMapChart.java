package com.ralnoro.servlet.tbeans.olapgraphics.html;

import com.ralnoro.graphics.components.mapchart.MapChartOLAPDataModel;
import com.ralnoro.servlet.tbeans.graphics.BaseGraph;

import java.io.IOException;
import java.io.PrintWriter;

/**
 * A map chart component of an OLAP data set: writes the image of the graph and
 * its image map.
 */
public class OLAPMapChart extends BaseGraph {

  private MapChartOLAPDataModel dataModel;

  public OLAPMapChart() {
    super();
  }

  public MapChartOLAPDataModel getDataModel() {
    return dataModel;
  }

  public void setDataModel(MapChartOLAPDataModel dataModel) {
    this.dataModel = dataModel;
  }

  public void write(PrintWriter out) throws IOException {
    super.write(out);
    writeImage(out);
  }
}
