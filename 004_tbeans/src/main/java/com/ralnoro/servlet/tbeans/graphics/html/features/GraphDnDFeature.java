package com.ralnoro.servlet.tbeans.graphics.html.features;

/**
 * Lets the data elements of a graph be dragged: holds the image map
 * information of the graph, whose data elements are the drag sources.
 */
public class GraphDnDFeature {

  private Object imageMapInfo;

  /** @param imageMapInfo the ChartImageMapInfo or PlotImageMapInfo of the graph */
  public void setImageMapInfo(Object imageMapInfo) {
    this.imageMapInfo = imageMapInfo;
  }
}
