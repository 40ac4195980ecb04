package com.ralnoro.servlet.tbeans.olapgraphics.html;

import com.ralnoro.codepolicy.SASScope;

import java.util.Map;

/**
 * MapInterface is an interface that must be implemented by components that
 * are to be contained by the MapComposite container.
 */
@SASScope
public interface MapInterface {

//************************************************
// PUBLIC METHODS
//************************************************

  /**
   * Returns whether the Map component is enabled.  If the map
   * component is disabled, only the default map image will
   * be shown.
   * @return true if the map component is enabled.
   */
  boolean isMapEnabled();

  /**
   * Sets the connection properties that are required by the
   * underlying OLAP data model.
   *
   * @param jdbcDriver the Jdbc driver name.
   * @param jdbcURL the Jdbc driver url that can be used to
   *          connect to a JDBC source.
   * @param userID the User ID for the JDBC connection.
   * @param password the password for the JDBC connection.
   */
  void setConnectionProperties(String jdbcDriver,String jdbcURL,
    String userID,String password);

  /**
   * Sets the location of the Map Service
   *
   * @param mapService the location of the map service.
   */
  void setMapService(String mapService);

  /**
   * Sets the level to Layer Map that is used to set the
   * Map layer that is shown for a given level.
   *
   * @param levelToLayerMap the level to Layer Map.
   */
  void setLevelToLayerMap(Map levelToLayerMap);

  /**
   * Sets how the Map component will shade a map.
   *
   * @param renderAlgorithm the render algorithm.
   */
  void setRenderAlgorithm(String renderAlgorithm);

  /**
   * Sets the number of Breaks to be used in the Choropleth
   * layer.
   *
   * @param numberBreaks the number of Breaks.
   */
  void setNumberBreaks(int numberBreaks);

  /**
   * Sets the Color Scheme that is used to color the layers
   * in the Choropleth Layer.
   *
   * @param colorScheme the color Scheme.
   */
  void setColorScheme(String colorScheme);

  /**
   * Sets the Debug property for the Map Component.
   *
   * @param debug true if Debug should be set.
   */
  void setDebug(boolean debug);

  /**
   * Sets the Use Join property for the Map Component that can
   * specify whether to join with the Geo layer locally.
   *
   * @param useJoin true if joining should be set.
   */
  void setUseJoin(boolean useJoin);
}
