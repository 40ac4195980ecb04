package com.ralnoro.servlet.tbeans.graphics.html;

import com.ralnoro.graphics.components.tilechart.TileChartTableDataModel;
import com.ralnoro.servlet.tbeans.graphics.BaseGraph;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * A tile chart component of a table model: writes the image of the graph and its
 * image map. The chart shows the tiles under its zoom path.
 */
public class TileChart extends BaseGraph {

  private TileChartTableDataModel dataModel;
  private List zoomPath = new ArrayList();

  public TileChart() {
    super();
  }

  public TileChartTableDataModel getDataModel() {
    return dataModel;
  }

  public void setDataModel(TileChartTableDataModel dataModel) {
    this.dataModel = dataModel;
  }

  /** @return the category values (outermost first) of the tile the chart is zoomed to; empty at the top */
  public List getZoomPath() {
    return zoomPath;
  }

  public void setZoomPath(List path) {
    zoomPath = (path == null) ? new ArrayList() : new ArrayList(path);
  }

  public void write(PrintWriter out) throws IOException {
    super.write(out);
    writeImage(out);
  }
}
