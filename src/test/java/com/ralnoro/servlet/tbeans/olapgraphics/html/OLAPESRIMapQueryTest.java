package com.ralnoro.servlet.tbeans.olapgraphics.html;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.esri.arcgis.carto.FeatureLayer;
import com.esri.arcgis.geodatabase.FeatureClass;
import com.esri.arcgis.geodatabase.esriFieldType;
import com.esri.arcgis.geometry.Polygon;
import com.esri.arcgis.geometry.esriGeometryType;
import com.esri.arcgis.server.MapServiceRegistry;
import com.ralnoro.examples.SalesData;
import com.ralnoro.graphics.components.DataElementStyles;
import com.ralnoro.graphics.components.GraphStyle;
import com.ralnoro.graphics.components.esrimap.ESRIMapOLAPDataModel;
import com.ralnoro.graphics.map.ESRIConnection;
import com.ralnoro.rpf.Context;
import com.ralnoro.rpf.Rule;
import com.ralnoro.servlet.FakeHttp;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

/**
 * The OLAP map composite over the result of the examples' business query
 * (SalesData) run on the OLAP server stand-in. The map joins each member of
 * the geography level to its region through the member property
 * SAS_SPATIAL_ID, read by a query of its own: the regions Four Corners
 * (states Colorado, New Mexico, Utah) and High Plains (Wyoming), whose ids on
 * the map are their names; the map service draws the regions on the layer
 * "Areas" (Four Corners: x 0..30, High Plains: x 30..40) and the states on the
 * layer "States" (ten units wide each).
 */
public class OLAPESRIMapQueryTest {

  public static final String SERVICE = "OLAPMapQueryTestAreas";
  static final String[] STATES = { "Colorado", "New Mexico", "Utah", "Wyoming" };

  /** The map service of the regions and states of the cube. */
  static synchronized void register() throws Exception {
    FeatureClass states = new FeatureClass("States", esriGeometryType.esriGeometryPolygon);
    states.addField("NAME", esriFieldType.esriFieldTypeString);
    for (int i = 0; i < STATES.length; i++) {
      // The states sit side by side, ten units each: Colorado 0..10, New Mexico 10..20, Utah
      // 20..30, Wyoming 30..40. That lines them up under their regions.
      states.addFeature(square(i * 10, 10), STATES[i]);
    }
    FeatureClass areas = new FeatureClass("Areas", esriGeometryType.esriGeometryPolygon);
    areas.addField("NAME", esriFieldType.esriFieldTypeString);
    areas.addFeature(square(0, 30), "Four Corners");
    areas.addFeature(square(30, 10), "High Plains");
    MapServiceRegistry.register(SERVICE, "Layers", layer("States", states), layer("Areas", areas));
  }

  private static Polygon square(double x, double width) throws Exception {
    Polygon p = new Polygon();
    // The ring runs from x to x + width across the full height, 0..10, so every shape covers the
    // same rows.
    p.addRing(x, 0, x, 10, x + width, 10, x + width, 0);
    return p;
  }

  private static FeatureLayer layer(String name, FeatureClass features) throws Exception {
    FeatureLayer layer = new FeatureLayer();
    layer.setName(name);
    layer.setFeatureClassByRef(features);
    return layer;
  }

  /** The OLAP map composite over the query, its levels drawn by the layers Areas and States. */
  public static OLAPESRIMapComposite olapMap() throws Exception {
    register();
    OLAPESRIMapComposite map = new OLAPESRIMapComposite(SalesData.query());
    ESRIMapOLAPDataModel data = (ESRIMapOLAPDataModel) ((OLAPESRIMapChart) map.getComponent("OLAPGRAPH_CHART")).getDataModel();
    ESRIConnection connection = new ESRIConnection("localhost", "", "tester", "secret");
    connection.setMapServiceName(SERVICE);
    data.setESRIConnection(connection);
    Map<String, String> levels = new HashMap<String, String>();
    // The keys are the unique names of the geography levels. Each maps to the layer that draws
    // that level's members.
    levels.put("[Geography].[Region]", "Areas");
    levels.put("[Geography].[State]", "States");
    data.setLevelToLayerMap(levels);
    Map<String, String> fields = new HashMap<String, String>();
    // NAME is the attribute on each layer that is matched against a member's SAS_SPATIAL_ID. The
    // regions' ids are their names.
    fields.put("Areas", "NAME");
    fields.put("States", "NAME");
    data.setLayerToFieldMap(fields);
    return map;
  }

  /** The map's elements as "layer:id=value". */
  public static List<String> elements(OLAPESRIMapChart chart) throws Exception {
    List<String> out = new ArrayList<String>();
    for (Object o : chart.getOLAPUtil().getElements()) {
      ESRIElement e = (ESRIElement) o;
      out.add(e.layer + ":" + e.uniqueID + "=" + e.value);
    }
    return out;
  }

  @Test
  public void drawsTheRegionsOfTheQueryResultThroughTheirSpatialIds() throws Exception {
    OLAPESRIMapChart chart = (OLAPESRIMapChart) olapMap().getComponent("OLAPGRAPH_CHART");
    chart.performAction();
    // the cells of each region under the first measure (Sales), not those of the next column
    assertEquals("[Areas:Four Corners=860.0, Areas:High Plains=90.0]", elements(chart).toString());
    assertEquals("Sales", chart.getOLAPUtil().getLegendTitle());
    BufferedImage img = ImageIO.read(new ByteArrayInputStream(chart.getMapImageMimeData()));
    // the two regions fill the 600 pixel wide map (Four Corners: x < 450), in two classes (the second in the graph style's end colour)
    assertNotEquals(img.getRGB(100, 150), img.getRGB(500, 150));
    // getRGB returns ARGB, so the mask drops the alpha byte before comparing colours.
    assertEquals(0x084594, img.getRGB(100, 150) & 0xFFFFFF);
    // the identify window of Four Corners shows its Sales
    String window = chart.writeIdentify(FakeHttp.request(FakeHttp.session(), "endx", "100", "endy", "150"));
    assertTrue(window.contains(">Sales:</span></td><td colspan=\"5\"></td><td><span class=\"ESRIIdentifyText\">860</span>"), window);
  }

  @Test
  public void drawsTheCallersColoursAndHatchesTheRegionsItsRulesHoldFor() throws Exception {
    OLAPESRIMapChart chart = (OLAPESRIMapChart) olapMap().getComponent("OLAPGRAPH_CHART");
    DataElementStyles colours = new DataElementStyles();
    colours.setContinuousFillThreeColorStartColor(new Color(0xFFCC00));
    colours.setContinuousFillThreeColorEndColor(new Color(0x00CC66));
    colours.getOutlineLineStyle().setColor(new Color(0xCC00CC));
    GraphStyle style = new GraphStyle();
    style.setDataElementStyles(colours);
    // The style must be applied before performAction so the drawn classes take the caller's start
    // and end colours.
    chart.applyGraphStyle(style);
    chart.performAction();
    BufferedImage img = ImageIO.read(new ByteArrayInputStream(chart.getMapImageMimeData()));
    // Four Corners (Sales 860) in the caller's end colour, High Plains (90) in its start colour
    assertEquals(0x00CC66, img.getRGB(100, 150) & 0xFFFFFF);
    assertEquals(0xFFCC00, img.getRGB(500, 150) & 0xFFFFFF);

    // a rule on Sales over 500 makes Four Corners an exception region: the selection colour hatched in the outline colour
    Context rules = new Context();
    // The rule names the result set by its id. Its condition, value over 500, holds only for Four
    // Corners (860), not High Plains (90).
    rules.addRule(new Rule("high sales", chart.getOLAPUtil().getResultSetId() + " > 500", null));
    ((ESRIMapOLAPDataModel) chart.getDataModel()).setRulesContext(rules);
    chart.performAction();
    img = ImageIO.read(new ByteArrayInputStream(chart.getMapImageMimeData()));
    Set<Integer> fourCorners = new HashSet<Integer>();
    // Every column left of 450 belongs to Four Corners, so this row collects all the colours of
    // that region: fill and hatch.
    for (int x = 0; x < 450; x++) {
      fourCorners.add(img.getRGB(x, 150) & 0xFFFFFF);
    }
    assertTrue(fourCorners.contains(chart.getGraphModel().getSelectionColor().getRGB() & 0xFFFFFF), fourCorners.toString());
    // The channel bounds accept colours close to the outline colour set at 485, 0xCC00CC, so the
    // hatch need not be exact.
    assertTrue(fourCorners.stream().anyMatch(c -> c >> 16 > 0xC0 && (c >> 8 & 0xFF) < 0x20 && (c & 0xFF) > 0xC0), "magenta hatch");
    // Once the rule holds, the region no longer shows its class colour.
    assertFalse(fourCorners.contains(0x00CC66));
  }
}
