package com.ralnoro.servlet.tbeans.graphics.html;

import com.ralnoro.graphics.components.radarchart.RadarChartTableDataModel;
import com.ralnoro.servlet.tbeans.graphics.BaseGraph;

import java.io.IOException;
import java.io.PrintWriter;

/**
 * A radar chart component of a table model: writes the image of the graph and its
 * image map.
 */
public class RadarChart extends BaseGraph {

  private RadarChartTableDataModel dataModel;

  public RadarChart() {
    super();
  }

  public RadarChartTableDataModel getDataModel() {
    return dataModel;
  }

  public void setDataModel(RadarChartTableDataModel dataModel) {
    this.dataModel = dataModel;
  }

  public void write(PrintWriter out) throws IOException {
    super.write(out);
    writeImage(out);
  }
}
