package com.ralnoro.servlet.tbeans.graphics.html.features;

/**
 * Lets the data elements of a graph be dragged to a drop target: holds the
 * image map information of the graph, whose data elements are the drag
 * sources, and the id of the element they may be dropped on.
 */
public class GraphDnDFeature {

  private Object imageMapInfo;
  private String dropTargetId;

  public Object getImageMapInfo() {
    return imageMapInfo;
  }

  /** @param imageMapInfo the ChartImageMapInfo or PlotImageMapInfo of the graph */
  public void setImageMapInfo(Object imageMapInfo) {
    this.imageMapInfo = imageMapInfo;
  }

  public String getDropTargetId() {
    return dropTargetId;
  }

  public void setDropTargetId(String id) {
    dropTargetId = id;
  }
}
