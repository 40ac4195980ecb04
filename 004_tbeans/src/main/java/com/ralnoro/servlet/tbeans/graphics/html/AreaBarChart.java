package com.ralnoro.servlet.tbeans.graphics.html;

import com.ralnoro.graphics.components.areabarchart.AreaBarChartTableDataModel;
import com.ralnoro.servlet.tbeans.graphics.BaseGraph;

import java.io.IOException;
import java.io.PrintWriter;

/**
 * A area bar chart component of a table model: writes the image of the graph and its
 * image map.
 */
public class AreaBarChart extends BaseGraph {

  private AreaBarChartTableDataModel dataModel;

  public AreaBarChart() {
    super();
  }

  public AreaBarChartTableDataModel getDataModel() {
    return dataModel;
  }

  public void setDataModel(AreaBarChartTableDataModel dataModel) {
    this.dataModel = dataModel;
  }

  public void write(PrintWriter out) throws IOException {
    super.write(out);
    writeImage(out);
  }
}
