package com.ralnoro.graphics.map;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.esri.arcgis.carto.FeatureLayer;
import com.esri.arcgis.geodatabase.FeatureClass;
import com.esri.arcgis.geodatabase.esriFieldType;
import com.esri.arcgis.geometry.Polygon;
import com.esri.arcgis.geometry.esriGeometryType;
import com.esri.arcgis.server.MapServiceRegistry;
import com.ralnoro.graphics.components.CategorizationModel;
import com.ralnoro.graphics.components.SegmentedRangeModel;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * ESRIMap against the ArcGIS stand-in: a service of six square regions A..F
 * (10 map units each, in a row from x=0 to x=60) drawn in a 600 x 300 image.
 * M1 (connection, services, layers, fields, join field), M2 (classification,
 * map image and legend), M5 (navigation), M6 (selection), M7 (identify).
 */
public class ESRIMapTest {

  static final String SERVICE = "ESRIMapTestRegions";
  static final String[] NAMES = { "A", "B", "C", "D", "E", "F" };

  private ESRIMap map;

  static synchronized void register() throws IOException {
    FeatureClass regions = new FeatureClass("Regions", esriGeometryType.esriGeometryPolygon);
    regions.addField("NAME", esriFieldType.esriFieldTypeString);
    regions.addField("CODE", esriFieldType.esriFieldTypeString);
    for (int i = 0; i < NAMES.length; i++) {
      Polygon p = new Polygon();
      p.addRing(i * 10, 0, i * 10, 10, i * 10 + 10, 10, i * 10 + 10, 0);
      regions.addFeature(p, NAMES[i], "R" + i);
    }
    FeatureLayer layer = new FeatureLayer();
    layer.setName("Regions");
    layer.setFeatureClassByRef(regions);
    MapServiceRegistry.register(SERVICE, "Layers", layer);
  }

  static ESRIConnection connection() {
    ESRIConnection c = new ESRIConnection("localhost", "", "tester", "secret");
    c.setMapServiceName(SERVICE);
    return c;
  }

  @BeforeEach
  public void open() throws Exception {
    register();
    map = new ESRIMap(connection());
    map.setMapImageSize(new Dimension(600, 300));
    map.setLegendImageSize(new Dimension(200, 250));
    map.connect();
    map.getMap();
  }

  @AfterEach
  public void close() throws Exception {
    map.disconnect();
  }

  private static BufferedImage image(byte[] png) throws IOException {
    return ImageIO.read(new ByteArrayInputStream(png));
  }

  @Test
  public void m1ListsServicesLayersFieldsAndValuesAndChoosesTheJoinField() throws Exception {
    ESRIConnection c = connection();
    assertTrue(Arrays.asList(c.getMapServiceNames()).contains(SERVICE));
    assertArrayEquals(new String[] { "Regions" }, map.getLayerNames());
    assertArrayEquals(new String[] { "NAME", "CODE" }, map.getFieldNames("Regions"));
    assertArrayEquals(new Object[] { "R0", "R1", "R2", "R3", "R4", "R5" }, c.getFieldValues("Regions", "CODE", 10));
    // the field whose values match the data is the join field
    assertEquals("CODE", c.chooseField(new Object[] { "R1", "R3", "X" }, "Regions", null, 3));
    assertEquals("NAME", map.chooseField(new Object[] { "B", "C", "Q" }, "Regions", new String[] { "NAME", "CODE" }, 3));
    assertTrue(map.isValidLayerAndField("Regions", "NAME"));
    assertFalse(map.isValidLayer("Rivers"));
  }

  @Test
  public void m2ClassifiesDrawsTheChoroplethAndItsLegend() throws Exception {
    Double[] values = { 1.0, 2.0, 3.0, 10.0, 11.0, 50.0 };
    Boolean[] exceptions = new Boolean[6];
    Arrays.fill(exceptions, Boolean.FALSE);
    map.classify(CategorizationModel.newCategorizationModel(CategorizationModel.NATURAL_BREAKS, 3), "Regions", "NAME", NAMES, values, exceptions);
    BufferedImage img = image(map.getImageMimeData());
    assertEquals(600, img.getWidth());
    int low = img.getRGB(50, 150) & 0xFFFFFF;
    int middle = img.getRGB(350, 150) & 0xFFFFFF;
    int high = img.getRGB(550, 150) & 0xFFFFFF;
    assertEquals(0xFF0000, high, "the largest value gets the end color");
    assertEquals(low, img.getRGB(250, 150) & 0xFFFFFF, "A, B and C are one class");
    assertTrue(low != middle && middle != high, "three classes, three colors");
    BufferedImage legend = image(map.getLegendMimeData(false));
    assertEquals(200, legend.getWidth());
    assertTrue(hasColor(legend, 0xFF0000), "the legend shows the end color");
    assertFalse(hasColor(image(map.getLegendMimeData(true)), 0xFF0000), "no data: no classes in the legend");
    map.undoClassification("Regions");

    // user given breaks: two classes split at 5
    CategorizationModel segmented = CategorizationModel.newCategorizationModel(CategorizationModel.SEGMENTED_RANGE, 2);
    segmented.setSegmentedRangeModel(new SegmentedRangeModel(new double[] { 0, 5, 60 }));
    map.classify(segmented, "Regions", "NAME", NAMES, values, exceptions);
    img = image(map.getImageMimeData());
    assertEquals(img.getRGB(50, 150), img.getRGB(250, 150));
    assertEquals(img.getRGB(350, 150), img.getRGB(550, 150));
    assertTrue(img.getRGB(50, 150) != img.getRGB(550, 150));
  }

  private static boolean hasColor(BufferedImage img, int rgb) {
    for (int x = 0; x < img.getWidth(); x++) {
      for (int y = 0; y < img.getHeight(); y++) {
        if ((img.getRGB(x, y) & 0xFFFFFF) == rgb) {
          return true;
        }
      }
    }
    return false;
  }

  @Test
  public void m5ZoomsPansAndGoesBackToTheFullExtent() throws Exception {
    double[] full = map.getMapExtents();
    assertEquals(0, full[0], 1e-9);
    assertEquals(60, full[1], 1e-9);
    map.zoomIn(300, 150, 0.5);
    double[] in = map.getMapExtents();
    assertEquals(30, in[1] - in[0], 1e-9);
    map.zoomOut(300, 150, 2);
    double[] out = map.getMapExtents();
    assertEquals(60, out[1] - out[0], 1e-9);
    map.pan(300, 150, 200, 150);
    double[] panned = map.getMapExtents();
    assertEquals(out[0] + 10, panned[0], 1e-9);
    map.zoomTo(0, 0, 100, 300);
    double[] rect = map.getMapExtents();
    assertEquals(10, rect[1] - rect[0], 1e-9);
    map.zoomFullExtent();
    assertArrayEquals(full, map.getMapExtents(), 1e-9);
  }

  @Test
  public void m6SelectsByClickAndRectangleAndClears() throws Exception {
    Map layerToField = new HashMap();
    layerToField.put("regions", "CODE");
    assertEquals(1, map.select(150, 150, false, "Regions"));
    assertEquals(2, map.select(250, 150, true, "Regions"), "control adds to the selection");
    assertArrayEquals(new String[] { "Regions", "R1", "Regions", "R2" }, map.getSelectList(layerToField));
    assertEquals(3, map.rectangularSelect(0, 100, 290, 200, false, "Regions"));
    assertArrayEquals(new String[] { "Regions", "R0", "Regions", "R1", "Regions", "R2" }, map.getSelectList(layerToField));
    map.clearSelections();
    assertEquals(0, map.getSelectList(layerToField).length);
    assertArrayEquals(new String[] { "Regions", "R4" }, map.selectLayerAndField(450, 150, layerToField));
  }

  @Test
  public void m7IdentifiesTheRegionAtAPoint() throws Exception {
    assertArrayEquals(new String[] { "NAME", "B", "CODE", "R1" }, map.identify(150, 150));
  }
}
