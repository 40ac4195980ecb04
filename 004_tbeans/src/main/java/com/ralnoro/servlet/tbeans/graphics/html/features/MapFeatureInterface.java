package com.ralnoro.servlet.tbeans.graphics.html.features;

/**
 * A feature of a graph that works on the areas of its image map: it is given
 * the image map information and the id of each area written.
 */
public interface MapFeatureInterface {

  /** @param imageMapInfo the ChartImageMapInfo or PlotImageMapInfo of the graph */
  void setImageMapInfo(Object imageMapInfo);

  /** @param areaId the id of an area of the image map */
  void add(String areaId);
}
