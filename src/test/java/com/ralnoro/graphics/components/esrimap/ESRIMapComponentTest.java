/*
 * Registers a one-lake polygon layer under a map service name, points a connection at that service
 * and paints an ESRIMapComponent sized 800 x 400 onto an image filled with blue. The component is
 * never shown; paint is called on it directly, and any pixel that is no longer pure blue was drawn
 * by the map.
 */
package com.ralnoro.graphics.components.esrimap;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.esri.arcgis.carto.FeatureLayer;
import com.esri.arcgis.geodatabase.FeatureClass;
import com.esri.arcgis.geodatabase.esriFieldType;
import com.esri.arcgis.geometry.Polygon;
import com.esri.arcgis.geometry.esriGeometryType;
import com.esri.arcgis.server.MapServiceRegistry;
import com.ralnoro.graphics.map.ESRIConnection;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

/**
 * The Swing map component paints the map of its connection.
 */
public class ESRIMapComponentTest {

  @Test
  public void paintsTheMapOfTheService() throws Exception {
    FeatureClass lakes = new FeatureClass("Lakes", esriGeometryType.esriGeometryPolygon);
    lakes.addField("NAME", esriFieldType.esriFieldTypeString);
    Polygon p = new Polygon();
    // The ring covers x 0 to 20 and y 0 to 10 in map units.
    p.addRing(0, 0, 0, 10, 20, 10, 20, 0);
    lakes.addFeature(p, "Big Lake");
    FeatureLayer layer = new FeatureLayer();
    layer.setName("Lakes");
    layer.setFeatureClassByRef(lakes);
    MapServiceRegistry.register("ESRIMapComponentTest", "Layers", layer);
    ESRIConnection c = new ESRIConnection("localhost", "", "tester", "secret");
    c.setMapServiceName("ESRIMapComponentTest");

    ESRIMapComponent component = new ESRIMapComponent(c);
    component.setSize(800, 400);
    BufferedImage img = new BufferedImage(800, 400, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = img.createGraphics();
    g.setColor(Color.BLUE);
    // Pure blue marks every pixel the component has not painted.
    g.fillRect(0, 0, 800, 400);
    component.paint(g);
    g.dispose();
    // the lake fills the map in the layer's default grey, the whole width and height of the component
    assertTrue((img.getRGB(400, 200) & 0xFFFFFF) != 0x0000FF, "the map image was drawn");
    // This point lies outside 600 x 300, so it stays blue unless the map is drawn at the
    // component's full size.
    assertTrue((img.getRGB(700, 350) & 0xFFFFFF) != 0x0000FF, "the map is not cut at 600x300");
  }
}
