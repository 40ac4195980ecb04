/*
 * Checks ESRIMap against a registered service of six square regions, reading results back as
 * decoded PNG pixels. Before each test, register sets up the layer again and open sizes, connects
 * and loads a new map, which close disconnects afterwards. Classification tests pass one value per
 * region name and then sample each region's colour at its centre: with 10 map units to 100 pixels,
 * region i covers x 100i to 100i + 100. The classes helper undoes each classification so that the
 * next one starts from an uncoloured layer.
 */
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * ESRIMap against the ArcGIS stand-in: a service of six square regions A..F
 * (10 map units each, in a row from x=0 to x=60) drawn in a 600 x 300 image.
 * Connection, services, layers, fields, join field; classification, map image
 * and legend.
 */
public class ESRIMapTest {

  static final String SERVICE = "ESRIMapTestRegions";
  /**
   * The region names in map order, also used as the keys passed to classify.
   */
  static final String[] NAMES = { "A", "B", "C", "D", "E", "F" };

  private ESRIMap map;

  /**
   * Synchronized so that concurrent callers do not register the service at the same time; it is
   * registered again before every test.
   */
  static synchronized void register() throws IOException {
    FeatureClass regions = new FeatureClass("Regions", esriGeometryType.esriGeometryPolygon);
    regions.addField("NAME", esriFieldType.esriFieldTypeString);
    regions.addField("CODE", esriFieldType.esriFieldTypeString);
    for (int i = 0; i < NAMES.length; i++) {
      Polygon p = new Polygon();
      // For i = 2 the square spans x 20 to 30 and y 0 to 10.
      p.addRing(i * 10, 0, i * 10, 10, i * 10 + 10, 10, i * 10 + 10, 0);
      // NAME gets the letter and CODE gets "R" plus the index, so the data can match either field.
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
    // The sizes are set before connect and getMap, so the images and legend asked for later come
    // at 600 x 300 and 200 x 250.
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
  public void listsServicesLayersFieldsAndValuesAndChoosesTheJoinField() throws Exception {
    ESRIConnection c = connection();
    assertTrue(Arrays.asList(c.getMapServiceNames()).contains(SERVICE));
    assertArrayEquals(new String[] { "Regions" }, map.getLayerNames());
    assertArrayEquals(new String[] { "NAME", "CODE" }, map.getFieldNames("Regions"));
    // The last argument caps how many values are read; 10 is more than the six features, so all
    // six come back.
    assertArrayEquals(new Object[] { "R0", "R1", "R2", "R3", "R4", "R5" }, c.getFieldValues("Regions", "CODE", 10));
    // the field whose values match the data is the join field
    assertEquals("CODE", c.chooseField(new Object[] { "R1", "R3", "X" }, "Regions", null, 3));
    // B and C are in NAME and none of the values are in CODE, so NAME wins over the listed CODE.
    assertEquals("NAME", map.chooseField(new Object[] { "B", "C", "Q" }, "Regions", new String[] { "NAME", "CODE" }, 3));
    assertTrue(map.isValidLayerAndField("Regions", "NAME"));
    assertFalse(map.isValidLayer("Rivers"));
  }

  /**
   * Only the first two features are read: NAME holds A and B and CODE holds R0, so NAME is chosen
   * with two matches against one.
   */
  @Test
  public void choosesTheFieldThatHoldsMoreOfTheData() throws Exception {
    // of the first two regions, NAME (A, B) holds two of the values and CODE (R0, R1) one
    assertEquals("NAME", map.chooseField(new Object[] { "A", "B", "R0", "X", "Y", "Z" }, "Regions", new String[] { "NAME", "CODE" }, 2));
  }

  @Test
  public void classifiesDrawsTheChoroplethAndItsLegend() throws Exception {
    // The values go to A to F in order; every exception is FALSE, so each region gets its class
    // colour.
    Double[] values = { 1.0, 2.0, 3.0, 10.0, 11.0, 50.0 };
    Boolean[] exceptions = new Boolean[6];
    Arrays.fill(exceptions, Boolean.FALSE);
    map.classify(CategorizationModel.newCategorizationModel(CategorizationModel.NATURAL_BREAKS, 3), "Regions", "NAME", NAMES, values, exceptions);
    BufferedImage img = image(map.getImageMimeData());
    assertEquals(600, img.getWidth());
    // x = 50, 250, 350 and 550 sample A, C, D and F, holding 1, 3, 10 and 50.
    int low = img.getRGB(50, 150) & 0xFFFFFF;
    int middle = img.getRGB(350, 150) & 0xFFFFFF;
    int high = img.getRGB(550, 150) & 0xFFFFFF;
    assertEquals(0xFF0000, high, "the largest value gets the end color");
    assertEquals(low, img.getRGB(250, 150) & 0xFFFFFF, "A, B and C are one class");
    assertTrue(low != middle && middle != high, "three classes, three colors");
    BufferedImage legend = image(map.getLegendMimeData(false));
    assertEquals(200, legend.getWidth());
    assertTrue(hasColor(legend, 0xFF0000), "the legend shows the end color");
    // The legend built with true has no pixel in the end colour.
    assertFalse(hasColor(image(map.getLegendMimeData(true)), 0xFF0000), "no data: no classes in the legend");
    // Removes the classification so the segmented one below starts from an uncoloured layer.
    map.undoClassification("Regions");

    // user given breaks: two classes split at 5
    CategorizationModel segmented = CategorizationModel.newCategorizationModel(CategorizationModel.SEGMENTED_RANGE, 2);
    // Breaks 0, 5 and 60 put A, B and C (1, 2, 3) in the first class and D, E and F (10, 11, 50)
    // in the second.
    segmented.setSegmentedRangeModel(new SegmentedRangeModel(new double[] { 0, 5, 60 }));
    map.classify(segmented, "Regions", "NAME", NAMES, values, exceptions);
    img = image(map.getImageMimeData());
    assertEquals(img.getRGB(50, 150), img.getRGB(250, 150));
    assertEquals(img.getRGB(350, 150), img.getRGB(550, 150));
    assertTrue(img.getRGB(50, 150) != img.getRGB(550, 150));
  }

  /** The classes of the regions A..F with the values: each one's colour as the index of its first appearance. */
  private String classes(CategorizationModel cm, Double... values) throws Exception {
    Boolean[] exceptions = new Boolean[values.length];
    Arrays.fill(exceptions, Boolean.FALSE);
    map.classify(cm, "Regions", "NAME", NAMES, values, exceptions);
    // The image is taken before the classification is undone, so it still shows the classes.
    BufferedImage img = image(map.getImageMimeData());
    map.undoClassification("Regions");
    List<Integer> colors = new ArrayList<Integer>();
    StringBuilder classes = new StringBuilder();
    for (int i = 0; i < NAMES.length; i++) {
      // x = 50 + 100i is the centre of region i and y = 150 is mid-height.
      int rgb = img.getRGB(50 + 100 * i, 150);
      if (!colors.contains(rgb)) {
        colors.add(rgb);
      }
      // Each region gets the index of its colour's first appearance, so the classes of A, B, C, D,
      // E, F read as "001122" when each neighbouring pair shares a colour.
      classes.append(colors.indexOf(rgb));
    }
    return classes.toString();
  }

  @Test
  public void placesQuantilesStandardDeviationsAndRoundedEqualIntervals() throws Exception {
    // as many values in each class
    assertEquals("001122", classes(CategorizationModel.newCategorizationModel(CategorizationModel.QUANTILE, 3), 1.0, 2.0, 3.0, 10.0, 11.0, 50.0));
    // mean 10.8, standard deviation 17.6: cuts at 2.1, 19.6 and 37.2
    assertEquals("001112", classes(CategorizationModel.newCategorizationModel(CategorizationModel.STANDARD_DEVIATION, 1), 1.0, 2.0, 3.0, 4.0, 5.0, 50.0));
    // the breaks 1, 17.3, 33.7, 50 rounded to 0, 20, 40, 60
    assertEquals("001122", classes(CategorizationModel.newCategorizationModel(CategorizationModel.EQUAL_INTERVAL, 3), 1.0, 18.0, 25.0, 39.0, 45.0, 50.0));
    // 90..420 in four classes: 50, 150, 250, 350, 450, none of them empty
    assertEquals("001233", classes(CategorizationModel.newCategorizationModel(CategorizationModel.EQUAL_INTERVAL, 4), 90.0, 140.0, 200.0, 300.0, 360.0, 420.0));
  }

  /**
   * Scans every pixel and stops at the first one whose colour, with alpha masked off, equals rgb;
   * it returns false only after a full scan.
   */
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
}
