package com.ralnoro.servlet.tbeans.olapgraphics.html;

import com.ralnoro.storage.olap.OLAPDataSetInterface;
import com.ralnoro.servlet.tbeans.graphics.BaseGraph;

import java.io.IOException;
import java.io.PrintWriter;

/**
 * A line plot component of an OLAP data set: writes the image of the graph and
 * its image map.
 */
public class OLAPLinePlot extends BaseGraph {

  private OLAPDataSetInterface dataModel;

  public OLAPLinePlot() {
    super();
  }

  public OLAPDataSetInterface getDataModel() {
    return dataModel;
  }

  public void setDataModel(OLAPDataSetInterface dataModel) {
    this.dataModel = dataModel;
  }

  public void write(PrintWriter out) throws IOException {
    super.write(out);
    writeImage(out);
  }
}
