package com.ralnoro.servlet.tbeans.olapgraphics.html;

import com.ralnoro.graphics.components.tilechart.TileChartOLAPDataModel;
import com.ralnoro.servlet.tbeans.graphics.BaseGraph;

import java.io.IOException;
import java.io.PrintWriter;

/**
 * A tile chart component of an OLAP data set: writes the image of the graph and
 * its image map.
 */
public class OLAPTileChart extends BaseGraph {

  private TileChartOLAPDataModel dataModel;

  public OLAPTileChart() {
    super();
  }

  public TileChartOLAPDataModel getDataModel() {
    return dataModel;
  }

  public void setDataModel(TileChartOLAPDataModel dataModel) {
    this.dataModel = dataModel;
  }

  public void write(PrintWriter out) throws IOException {
    super.write(out);
    writeImage(out);
  }
}
