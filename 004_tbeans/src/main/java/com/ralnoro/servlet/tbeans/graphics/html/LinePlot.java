package com.ralnoro.servlet.tbeans.graphics.html;

import com.ralnoro.graphics.components.lineplot.LinePlotTableDataModel;
import com.ralnoro.servlet.tbeans.graphics.BaseGraph;

import java.io.IOException;
import java.io.PrintWriter;

/**
 * A line plot component of a table model: writes the image of the graph and its
 * image map.
 */
public class LinePlot extends BaseGraph {

  private LinePlotTableDataModel dataModel;

  public LinePlot() {
    super();
  }

  public LinePlotTableDataModel getDataModel() {
    return dataModel;
  }

  public void setDataModel(LinePlotTableDataModel dataModel) {
    this.dataModel = dataModel;
  }

  public void write(PrintWriter out) throws IOException {
    super.write(out);
    writeImage(out);
  }
}
