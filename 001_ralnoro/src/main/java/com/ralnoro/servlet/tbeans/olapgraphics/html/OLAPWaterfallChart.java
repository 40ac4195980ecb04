package com.ralnoro.servlet.tbeans.olapgraphics.html;

import com.ralnoro.graphics.components.waterfallchart.WaterfallChartOLAPDataModel;
import com.ralnoro.servlet.tbeans.graphics.BaseGraph;

import java.io.IOException;
import java.io.PrintWriter;

/**
 * A waterfall chart component of an OLAP data set: writes the image of the graph and
 * its image map.
 */
public class OLAPWaterfallChart extends BaseGraph {

  private WaterfallChartOLAPDataModel dataModel;

  public OLAPWaterfallChart() {
    super();
  }

  public WaterfallChartOLAPDataModel getDataModel() {
    return dataModel;
  }

  public void setDataModel(WaterfallChartOLAPDataModel dataModel) {
    this.dataModel = dataModel;
  }

  public void write(PrintWriter out) throws IOException {
    super.write(out);
    writeImage(out);
  }
}
