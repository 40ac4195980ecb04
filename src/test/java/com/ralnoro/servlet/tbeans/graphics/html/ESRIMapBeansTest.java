/*
 * Drives the map beans end to end without a browser. register() publishes a row of five square
 * polygons under a fixed service name, and relationalMap() joins a five-row table to that layer.
 * Each test renders a bean with write(), then replays the commands its page script would post: it
 * pulls the urls out of the HTML with actionParameters or propertiesParameters and feeds them to
 * the map's servlet entry (invoke) or to the SelectorServlet (selector). One session carries state
 * from step to step, so every command follows a write and a storeInSession on that same session.
 */
package com.ralnoro.servlet.tbeans.graphics.html;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.esri.arcgis.carto.FeatureLayer;
import com.esri.arcgis.geodatabase.FeatureClass;
import com.esri.arcgis.geodatabase.esriFieldType;
import com.esri.arcgis.geometry.Polygon;
import com.esri.arcgis.geometry.esriGeometryType;
import com.esri.arcgis.server.MapServiceRegistry;
import com.ralnoro.graphics.components.CategorizationModel;
import com.ralnoro.graphics.components.Variable;
import com.ralnoro.graphics.components.esrimap.ESRIMapTableDataModel;
import com.ralnoro.graphics.map.ESRIConnection;
import com.ralnoro.servlet.FakeHttp;
import com.ralnoro.servlet.SelectorServlet;
import com.ralnoro.servlet.tbeans.dataselectors.crossing.html.MapCrossingSelectorPanel;
import com.ralnoro.servlet.tbeans.dataselectors.customizer.html.MapPropertySelector;
import com.ralnoro.servlet.tbeans.olapgraphics.html.OLAPESRIMapChart;
import com.ralnoro.servlet.tbeans.olapgraphics.html.OLAPESRIMapComposite;
import com.ralnoro.servlet.tbeans.olapgraphics.html.OLAPESRIMapQueryTest;
import com.ralnoro.storage.olap.embedded.SalesDataSet;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.swing.table.DefaultTableModel;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import org.junit.jupiter.api.Test;

/**
 * The map beans against the ArcGIS stand-in (a service of five square regions
 * A..E in a row): the relational map composite, navigation, selection and
 * identify through the method invocation servlet entry of the map, the map
 * dialogs (the OLAP map composite: OLAPESRIMapQueryTest).
 */
public class ESRIMapBeansTest {

  /**
   * register() publishes the layer under this name and connection() asks for it, so the two must
   * match.
   */
  static final String SERVICE = "ESRIMapBeansTestRegions";

  /**
   * relationalMap() calls this once per test, so the layer is rebuilt each time. It is
   * synchronized so that concurrent callers register one at a time.
   */
  static synchronized void register() throws Exception {
    FeatureClass regions = new FeatureClass("Regions", esriGeometryType.esriGeometryPolygon);
    regions.addField("NAME", esriFieldType.esriFieldTypeString);
    String[] names = { "A", "B", "C", "D", "E" };
    for (int i = 0; i < names.length; i++) {
      Polygon p = new Polygon();
      // Each ring is the 10 by 10 square from x = i*10 to i*10+10 and y = 0 to 10; for C (i = 2)
      // that is x 20..30. Together the five squares span 50 by 10 map units, which is the full
      // extent the tests assert.
      p.addRing(i * 10, 0, i * 10, 10, i * 10 + 10, 10, i * 10 + 10, 0);
      // The name is stored as the NAME attribute, which the data model later matches against the
      // table's Region column.
      regions.addFeature(p, names[i]);
    }
    FeatureLayer layer = new FeatureLayer();
    layer.setName("Regions");
    layer.setFeatureClassByRef(regions);
    MapServiceRegistry.register(SERVICE, "Layers", layer);
  }

  static ESRIConnection connection() {
    ESRIConnection c = new ESRIConnection("localhost", "", "tester", "secret");
    // Only the service name ties this connection to the registered layer.
    c.setMapServiceName(SERVICE);
    return c;
  }

  static ESRIMapComposite relationalMap() throws Exception {
    register();
    // The populations 1, 2, 3, 10 and 11 cover the range 1..11, so two equal-interval classes
    // split at 6. A..C fall in the lower class and D and E in the upper one, which the first test
    // checks by pixel colour.
    DefaultTableModel table = new DefaultTableModel(new Object[][] { { "A", 1.0 }, { "B", 2.0 }, { "C", 3.0 }, { "D", 10.0 }, { "E", 11.0 } },
        new Object[] { "Region", "Population" });
    ESRIMapComposite map = new ESRIMapComposite(table);
    // The data model belongs to the chart component, found under the name GRAPH_CHART, not to the
    // composite.
    ESRIMapTableDataModel data = (ESRIMapTableDataModel) ((ESRIMapChart) map.getComponent("GRAPH_CHART")).getDataModel();
    data.setESRIConnection(connection());
    data.setLayerName("Regions");
    data.setFieldName("NAME");
    // Table column 0 is matched against the layer's NAME field, and column 1, in two
    // equal-interval classes, drives the shading.
    data.setIdVariable(new Variable(0));
    data.setChoroVariable(new Variable(1, "Best12.", null, "Population",
        CategorizationModel.newCategorizationModel(CategorizationModel.EQUAL_INTERVAL, 2), null));
    // The generated links are written against this controller url.
    map.getActionProvider().setControllerURL("/app/map.jsp");
    return map;
  }

  /**
   * Request and response are set before writing because the bean writes with them. Besides
   * returning the HTML, the write leaves the map and legend images in the session.
   */
  static String write(HttpSession session, com.ralnoro.servlet.tbeans.TransformationInterface c) throws Exception {
    c.setRequest(FakeHttp.request(session));
    c.setResponse(new FakeHttp.Response().response);
    StringWriter sw = new StringWriter();
    c.write(new PrintWriter(sw));
    return sw.toString();
  }

  /** The parameters of the url of the action in the urls of the map script. */
  static List<String> actionParameters(String html, String action) throws Exception {
    // The script holds each action as name:"MethodInvocationServlet?query", and the group captures
    // the query up to the closing quote. The result is a flat list of name, value, name, value and
    // so on.
    Matcher m = Pattern.compile(action + ":\"MethodInvocationServlet\\?([^\"]*)\"").matcher(html);
    assertTrue(m.find(), action + " url in " + html);
    List<String> params = new ArrayList<String>();
    for (String kv : m.group(1).split("&")) {
      // The limit of 2 keeps any '=' inside a value. Only the values are URL-decoded; names are
      // taken as they are.
      String[] p = kv.split("=", 2);
      params.add(p[0]);
      params.add(URLDecoder.decode(p[1], "UTF-8"));
    }
    return params;
  }

  /**
   * The extra parameters go after the url's own ones, and the static servlet entry is called
   * directly. The response text is returned, for example the identify window.
   */
  static String invoke(HttpSession session, List<String> params, String... more) throws Exception {
    List<String> all = new ArrayList<String>(params);
    all.addAll(Arrays.asList(more));
    FakeHttp.Response response = new FakeHttp.Response();
    ESRIMapChart.servletInvocationMethod(FakeHttp.request(session, all.toArray(new String[0])), response.response);
    return response.text();
  }

  /** The parameters of the properties dialog's url in the toolbar. */
  static List<String> propertiesParameters(String html) throws Exception {
    // In the toolbar the url sits inside a single-quoted script string within an HTML attribute.
    // So it ends at the escaped quote &#39;, and its separators are &amp;.
    Matcher m = Pattern.compile("SelectorServlet\\?(.*?)&#39;").matcher(html);
    assertTrue(m.find(), "properties url in " + html);
    List<String> params = new ArrayList<String>();
    for (String kv : m.group(1).split("&amp;")) {
      // Each pair is decoded whole before the split, unlike in actionParameters.
      params.addAll(Arrays.asList(URLDecoder.decode(kv, "UTF-8").split("=", 2)));
    }
    return params;
  }

  /** Runs the SelectorServlet on a request that, as a container's, can't be used once answered. */
  static String selector(HttpSession session, List<String> params) throws Exception {
    HttpServletRequest r = FakeHttp.request(session, params.toArray(new String[0]));
    // The flag is a one-element array so the lambda sees it change.
    boolean[] recycled = { false };
    // The proxy forwards every call to the fake request until the flag is set. After that any call
    // throws, so anything that kept the request past service and uses it later fails the test.
    HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(ESRIMapBeansTest.class.getClassLoader(),
        new Class[] { HttpServletRequest.class }, (proxy, m, args) -> {
          if (recycled[0]) {
            throw new IllegalStateException("the request is recycled");
          }
          return m.invoke(r, args);
        });
    FakeHttp.Response response = new FakeHttp.Response();
    new SelectorServlet().service(request, response.response);
    // The flag is set only after service returns, so calls made while the request is handled pass
    // through.
    recycled[0] = true;
    return response.text();
  }

  @Test
  public void relationalMapWritesToolbarMapAndLegend() throws Exception {
    ESRIMapComposite map = relationalMap();
    ESRIMapChart chart = (ESRIMapChart) map.getComponent("GRAPH_CHART");
    // performAction draws the map and legend images before they are read.
    chart.performAction();
    BufferedImage img = ImageIO.read(new ByteArrayInputStream(chart.getMapImageMimeData()));
    // regions A..E fill the 600 pixel wide map: A..C in the first class, D and E in the second (the graph style's end colour)
    assertEquals(img.getRGB(60, 150), img.getRGB(300, 150));
    assertEquals(0x084594, img.getRGB(540, 150) & 0xFFFFFF);
    assertNotNull(ImageIO.read(new ByteArrayInputStream(chart.getLegendImageMimeData())));

    HttpSession session = FakeHttp.session();
    String html = write(session, map);
    assertTrue(html.contains("ZOOMINMODE_ACTION"), html);
    // the toolbar's image is the content of its link
    assertTrue(html.contains("ESRIMap.setMode(2);\"><img alt=\"Zoom In\""), html);
    assertTrue(html.contains("id=\"" + chart.getId() + "ESRIMapImage\""), html);
    assertTrue(html.contains(chart.getId() + "ESRIMap.mapInit();"), html);
    // The write keys the map image by the chart id and the legend image by the composite id, under
    // the same attribute prefix.
    assertNotNull(session.getAttribute("sas_StreamContentServlet_ContentBytes" + chart.getId()), "map image for the content servlet");
    assertNotNull(session.getAttribute("sas_StreamContentServlet_ContentBytes" + map.getId()), "legend image for the content servlet");
  }

  @Test
  public void navigateSelectAndIdentifyThroughTheServletEntry() throws Exception {
    ESRIMapComposite map = relationalMap();
    ESRIMapChart chart = (ESRIMapChart) map.getComponent("GRAPH_CHART");
    HttpSession session = FakeHttp.session();
    String html = write(session, map);
    // The action provider is stored after the page is written and before any command is posted, in
    // the same order in every test.
    map.getActionProvider().storeInSession(session);
    double[] before = chart.getMapExtents();

    // This posts a zoom-in box from pixel (100,100), 200 wide and 100 high, so the new x extent
    // must be narrower than before.
    invoke(session, actionParameters(html, "zoomIn"), "sas_clickX", "100", "sas_clickY", "100", "sas_width", "200", "sas_height", "100");
    double[] zoomed = chart.getMapExtents();
    assertTrue(zoomed[1] - zoomed[0] < before[1] - before[0], "zoomed in: " + Arrays.toString(zoomed));
    assertTrue(chart.isRedrawMap());

    invoke(session, actionParameters(html, "select"), "sas_clickX", "150", "sas_clickY", "150", "sas_controlPressed", "0");
    assertEquals(9, chart.getMode());
    assertTrue(chart.isShowFilter(), "a region is selected");
    // the page shown again draws the region outlined in the selection colour
    write(session, map);
    int selection = chart.getGraphModel().getSelectionColor().getRGB() & 0xFFFFFF;
    assertTrue(pixels((byte[]) session.getAttribute("sas_StreamContentServlet_ContentBytes" + chart.getId()), selection) > 0, "the region is outlined in the selection colour");

    // Identify posts the same start and end point. At x 150 that is region B (pixels 120..240),
    // and the returned window lists the layer's fields with the table's column.
    String window = invoke(session, actionParameters(html, "identify"), "sas_clickX", "150", "sas_clickY", "150", "endx", "150", "endy", "150");
    assertTrue(window.contains(">NAME<"), window);
    assertTrue(window.contains(">Population<"), window);
  }

  @Test
  public void zoomOutPanFullExtentsAndRectangularSelectThroughTheToolbarCommands() throws Exception {
    ESRIMapComposite map = relationalMap();
    ESRIMapChart chart = (ESRIMapChart) map.getComponent("GRAPH_CHART");
    HttpSession session = FakeHttp.session();
    String html = write(session, map);
    map.getActionProvider().storeInSession(session);
    // the regions' extent, 50 by 10 map units, in the 600 by 300 pixel map
    assertArrayEquals(new double[] { 0, 50, 0, 10 }, chart.getMapExtents(), 1e-9);

    // each command as the page's script posts it after a click or a drag; then the page is shown again
    invoke(session, actionParameters(html, "zoomOut"), "sas_clickX", "300", "sas_clickY", "150", "sas_width", "0", "sas_height", "0");
    html = write(session, map);
    assertArrayEquals(new double[] { -25, 75, -5, 15 }, chart.getMapExtents(), 1e-9, "twice as wide and high about the click");
    // The extent is now 100 units over 600 pixels, so a 150 pixel drag is 25 map units. Dragging
    // left moves the view right: -25..75 becomes 0..100.
    invoke(session, actionParameters(html, "pan"), "sas_clickX", "300", "sas_clickY", "150", "sas_width", "-150", "sas_height", "0");
    html = write(session, map);
    assertArrayEquals(new double[] { 0, 100, -5, 15 }, chart.getMapExtents(), 1e-9, "dragged 150 pixels (25 map units) to the left");
    // Full extents needs no click, only the url's own parameters.
    invoke(session, actionParameters(html, "fullExtents"));
    assertArrayEquals(new double[] { 0, 50, 0, 10 }, chart.getESRIMap().getMapExtents(), 1e-9, "the service's full extent");
    html = write(session, map);

    // a rectangle from 150 to 350 pixels across (12.5 to 29.2 map units) selects B and C
    invoke(session, actionParameters(html, "rectangularSelect"), "sas_clickX", "150", "sas_clickY", "100", "sas_width", "200", "sas_height", "100",
        "sas_controlPressed", "0");
    write(session, map);
    assertTrue(chart.isShowFilter());
    // The select list pairs each layer name with the selected NAME value, in region order.
    assertArrayEquals(new String[] { "Regions", "B", "Regions", "C" }, chart.getESRIMap().getSelectList(Collections.singletonMap("regions", "NAME")));
  }

  @Test
  public void propertiesDialogOpensTwiceAndAfterItsOkRegionsCanBeSelected() throws Exception {
    ESRIMapComposite map = relationalMap();
    ESRIMapChart chart = (ESRIMapChart) map.getComponent("GRAPH_CHART");
    HttpSession session = FakeHttp.session();
    // The properties url is taken from the toolbar of the first write.
    List<String> show = propertiesParameters(write(session, map));
    map.getActionProvider().storeInSession(session);
    // The dialog is opened twice with the same parameters, each time through a new request that
    // fails if used after it is answered.
    for (int i = 0; i < 2; i++) {
      String dialog = selector(session, show);
      assertTrue(dialog.contains(">Layers</span>"), dialog);
    }
    // OK with the one layer checked
    selector(session, Arrays.asList("CMDID", show.get(show.indexOf("CMDID") + 1), "APNAME", show.get(show.indexOf("APNAME") + 1),
        "sas_mode", "COMMIT", "sas_size", "MEDIUM", "sas_colorRegions", "12001", "sas_numberOfColors", "2", "sas_layers", "Regions"));
    // The map is written again after OK, so the select url comes from the page as it stands after
    // the dialog.
    invoke(session, actionParameters(write(session, map), "select"), "sas_clickX", "150", "sas_clickY", "150", "sas_controlPressed", "0");
    assertTrue(chart.isShowFilter(), "a region is selected");
  }

  /**
   * The OLAP map offers Drill Up; OK in its properties dialog, with the crossing the dialog lists, switches its measure,
   * also back to one that comes earlier in the query.
   */
  @Test
  public void olapMapDrillUpLabelAndPropertiesOkWithTheChosenCrossing() throws Exception {
    // The OLAP map is built by OLAPESRIMapQueryTest's own helper.
    OLAPESRIMapComposite map = OLAPESRIMapQueryTest.olapMap();
    OLAPESRIMapChart chart = (OLAPESRIMapChart) map.getComponent("OLAPGRAPH_CHART");
    HttpSession session = FakeHttp.session();
    String html = write(session, map);
    assertTrue(html.contains("<img alt=\"Drill Up\""), html);
    List<String> show = propertiesParameters(html);
    map.getActionProvider().storeInSession(session);
    // Cost comes first and Sales second, so the second pass switches back to a measure that comes
    // earlier in the query.
    for (String measure : new String[] { "Cost", "Sales" }) {
      // CMDID and APNAME are copied from the dialog's url so that the commit reaches the same
      // command and action provider.
      List<String> ok = new ArrayList<String>(Arrays.asList("CMDID", show.get(show.indexOf("CMDID") + 1), "APNAME",
          show.get(show.indexOf("APNAME") + 1), "sas_mode", "COMMIT", "sas_size", "MEDIUM", "sas_colorRegions", "12001",
          "sas_numberOfColors", "2", "sas_measure", "[Measures].[" + measure + "]"));
      // OK posts the members of the dialog's Selected list as the crossing (or ""), as sas_mappropertyselector.js does
      Matcher selected = Pattern.compile("treeList_values\">(.*?)</span>", Pattern.DOTALL).matcher(selector(session, show));
      assertTrue(selected.find());
      Matcher member = Pattern.compile("value=\"([^\"]*)\"").matcher(selected.group(1));
      while (member.find()) {
        ok.addAll(Arrays.asList("sas_selectedCrossing", member.group(1)));
      }
      // If the Selected list has no members, a single empty crossing is posted instead.
      if (!ok.contains("sas_selectedCrossing")) {
        ok.addAll(Arrays.asList("sas_selectedCrossing", ""));
      }
      String done = selector(session, ok);
      assertTrue(done.contains("window.close()"), done);
      // The chosen measure must become the first member of the chart's crossing.
      assertEquals("[Measures].[" + measure + "]", chart.getCrossing()[0]);
      write(session, map);
      // The legend title is checked after a write, as the page shows it.
      assertEquals(measure, chart.getOLAPUtil().getLegendTitle());
    }
  }

  /**
   * Counts the pixels whose colour, with alpha masked off, equals rgb by scanning every pixel, for
   * example 180000 reads for a 600 by 300 map.
   */
  static int pixels(byte[] image, int rgb) throws Exception {
    BufferedImage img = ImageIO.read(new ByteArrayInputStream(image));
    int n = 0;
    for (int x = 0; x < img.getWidth(); x++) {
      for (int y = 0; y < img.getHeight(); y++) {
        n += (img.getRGB(x, y) & 0xFFFFFF) == rgb ? 1 : 0;
      }
    }
    return n;
  }

  @Test
  public void mapDialogsOfferThePropertiesAndTheCrossingMembers() throws Exception {
    ESRIMapComposite map = relationalMap();
    ESRIMapChart chart = (ESRIMapChart) map.getComponent("GRAPH_CHART");
    // The dialog bean is wired directly to the map's action provider and chart, so it renders
    // without going through the servlet.
    MapPropertySelector properties = new MapPropertySelector("mapProps");
    properties.setActionProvider(map.getActionProvider());
    properties.setMapComponent(chart);
    String html = write(FakeHttp.session(), properties);
    // The HTML must offer Natural breaks as a choice and list the map's Regions layer.
    assertTrue(html.contains("Natural breaks"), html);
    assertTrue(html.contains("Regions"), "the layers of the map: " + html);
    assertTrue(html.contains("sas_MapPropertySelectorPanel("), html);

    MapCrossingSelectorPanel crossing = new MapCrossingSelectorPanel("crossing");
    crossing.setActionProvider(map.getActionProvider());
    // The crossing panel takes its members from the embedded sales-by-state data set.
    crossing.setSelectorModel(SalesDataSet.salesByState());
    html = write(FakeHttp.session(), crossing);
    assertTrue(html.contains(">United States<"), html);
    assertTrue(html.contains("value=\"[Measures].[Cost]\""), html);
    // the crossing tree's members post their unique names and are not links
    assertTrue(html.contains("type=\"radio\" name=\"crossingtreeList_source\" value=\"[Geography].[Geography].[All Geography].[USA]\""), html);
    assertFalse(html.contains("<a class=\"treeNodeText\""), html);
  }
}
