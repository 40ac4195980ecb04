package com.ralnoro.servlet.tbeans.graphics.html;

import com.ralnoro.graphics.components.waterfallchart.WaterfallChartTableDataModel;
import com.ralnoro.servlet.tbeans.graphics.BaseGraph;

import java.io.IOException;
import java.io.PrintWriter;

/**
 * A waterfall chart component of a table model: writes the image of the graph and its
 * image map.
 */
public class WaterfallChart extends BaseGraph {

  private WaterfallChartTableDataModel dataModel;

  public WaterfallChart() {
    super();
  }

  public WaterfallChartTableDataModel getDataModel() {
    return dataModel;
  }

  public void setDataModel(WaterfallChartTableDataModel dataModel) {
    this.dataModel = dataModel;
  }

  public void write(PrintWriter out) throws IOException {
    super.write(out);
    writeImage(out);
  }
}
