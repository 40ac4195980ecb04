package com.ralnoro.servlet.tbeans.graphics.html;

import com.ralnoro.graphics.components.kpichart.KPIChartTableDataModel;
import com.ralnoro.servlet.tbeans.graphics.BaseGraph;

import java.io.IOException;
import java.io.PrintWriter;

/**
 * A KPI chart component of a table model: writes the image of the graph and its
 * image map.
 */
public class KPIChart extends BaseGraph {

  private KPIChartTableDataModel dataModel;

  public KPIChart() {
    super();
  }

  public KPIChartTableDataModel getDataModel() {
    return dataModel;
  }

  public void setDataModel(KPIChartTableDataModel dataModel) {
    this.dataModel = dataModel;
  }

  public void write(PrintWriter out) throws IOException {
    super.write(out);
    writeImage(out);
  }
}
