package com.ralnoro.servlet.tbeans.graphics.html;

import com.ralnoro.graphics.components.mapchart.MapChartTableDataModel;
import com.ralnoro.servlet.tbeans.graphics.BaseGraph;

import java.io.IOException;
import java.io.PrintWriter;

/**
 * A map chart component of a table model: writes the image of the graph and its
 * image map.
 */
public class MapChart extends BaseGraph {

  private MapChartTableDataModel dataModel;

  public MapChart() {
    super();
  }

  public MapChartTableDataModel getDataModel() {
    return dataModel;
  }

  public void setDataModel(MapChartTableDataModel dataModel) {
    this.dataModel = dataModel;
  }

  public void write(PrintWriter out) throws IOException {
    super.write(out);
    writeImage(out);
  }
}
