package com.ralnoro.servlet.tbeans.olapgraphics.html;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.esri.arcgis.carto.FeatureLayer;
import com.esri.arcgis.geodatabase.FeatureClass;
import com.esri.arcgis.geodatabase.esriFieldType;
import com.esri.arcgis.geometry.Polygon;
import com.esri.arcgis.geometry.esriGeometryType;
import com.esri.arcgis.server.MapServiceRegistry;
import com.ralnoro.graphics.components.esrimap.ESRIMapOLAPDataModel;
import com.ralnoro.graphics.map.ESRIConnection;
import com.ralnoro.iom.SASMDX.Cube;
import com.ralnoro.iom.SASMDX.OLAPServer;
import com.ralnoro.iquery.metadata.IntelligentQueryMetadataServiceFactory;
import com.ralnoro.iquery.metadata.StructureOfData;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.DataSelection;
import com.ralnoro.iquery.metadata.business.DataSelectionFactory;
import com.ralnoro.iquery.metadata.business.Role;
import com.ralnoro.iquery.metadata.business.impl.AbstractModelItem;
import com.ralnoro.iquery.metadata.business.impl.BriefInformationMapImpl;
import com.ralnoro.iquery.metadata.business.impl.DataSourceCubeImpl;
import com.ralnoro.iquery.metadata.business.impl.InformationMapImpl;
import com.ralnoro.iquery.metadata.expr.ExpressionInterface;
import com.ralnoro.iquery.metadata.physical.oma.OMADimension;
import com.ralnoro.iquery.metadata.physical.oma.OMAHierarchy;
import com.ralnoro.iquery.metadata.physical.oma.OMAMeasure;
import com.ralnoro.services.information.metadata.PathUrl;
import com.ralnoro.services.session.SessionContext;
import com.ralnoro.servlet.FakeHttp;
import com.ralnoro.storage.iquery.BusinessQueryToOLAPDataSetAdapter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

/**
 * M4: the OLAP map composite over the result of a business query run on the
 * OLAP server stand-in. The map joins each member of the geography level to
 * its region through the member property SAS_SPATIAL_ID, read by a query of
 * its own. The cube: regions West (states Alpha, Bravo) and East (Charlie,
 * Delta, Echo), whose ids on the map are W, E and A..E; the map service draws
 * the regions on the layer "Areas" (W: x 0..20, E: x 20..50) and the states
 * on the layer "States" (ten units wide each).
 */
public class OLAPESRIMapQueryTest {

  public static final String CUBE = "OLAP_MAP_QUERY_TEST";
  public static final String SERVICE = "OLAPMapQueryTestAreas";
  static final String[][] STATES = { { "West", "Alpha", "A" }, { "West", "Bravo", "B" }, { "East", "Charlie", "C" },
      { "East", "Delta", "D" }, { "East", "Echo", "E" } };

  /** The cube (sales 1..5, cost 10..6 by state) on the OLAP server and the map service. */
  static synchronized void register() throws Exception {
    Cube cube = new Cube(CUBE);
    Cube.Hierarchy geography = cube.addHierarchy("Geography", "Geography", new String[] { "Region", "State" });
    cube.addMeasure("Sales", "SUM", "#,##0");
    cube.addMeasure("Cost", "SUM", "#,##0");
    for (int i = 0; i < STATES.length; i++) {
      cube.addRow(new Object[] { STATES[i][0], STATES[i][1], i + 1, 10 - i });
      geography.getLevel("State").setMemberProperty("SAS_SPATIAL_ID", STATES[i][1], STATES[i][2]);
    }
    geography.getLevel("Region").setMemberProperty("SAS_SPATIAL_ID", "West", "W");
    geography.getLevel("Region").setMemberProperty("SAS_SPATIAL_ID", "East", "E");
    OLAPServer.getInstance().addCube(cube);

    FeatureClass states = new FeatureClass("States", esriGeometryType.esriGeometryPolygon);
    states.addField("NAME", esriFieldType.esriFieldTypeString);
    for (int i = 0; i < STATES.length; i++) {
      states.addFeature(square(i * 10, 10), STATES[i][2]);
    }
    FeatureClass areas = new FeatureClass("Areas", esriGeometryType.esriGeometryPolygon);
    areas.addField("NAME", esriFieldType.esriFieldTypeString);
    areas.addFeature(square(0, 20), "W");
    areas.addFeature(square(20, 30), "E");
    MapServiceRegistry.register(SERVICE, "Layers", layer("States", states), layer("Areas", areas));
  }

  private static Polygon square(double x, double width) throws Exception {
    Polygon p = new Polygon();
    p.addRing(x, 0, x, 10, x + width, 10, x + width, 0);
    return p;
  }

  private static FeatureLayer layer(String name, FeatureClass features) throws Exception {
    FeatureLayer layer = new FeatureLayer();
    layer.setName(name);
    layer.setFeatureClassByRef(features);
    return layer;
  }

  /**
   * A query of an information map over the cube: the Geography hierarchy on the rows, Sales (which has no
   * format in the map) and Cost on the columns.
   */
  static BusinessQueryToOLAPDataSetAdapter query() throws Exception {
    InformationMapImpl map = new InformationMapImpl(new SessionContext("test"), IntelligentQueryMetadataServiceFactory.newService());
    map.setLabel("Sales");
    map.setBriefMap(new BriefInformationMapImpl("Sales", "Sales", "A0000001.M0000009",
        new PathUrl("SBIP://Foundation/Shared Data/Sales(InformationMap)"), StructureOfData.OLAP));
    DataSourceCubeImpl source = (DataSourceCubeImpl) map.newDataSourceCube(CUBE);
    map.addDataSource(source);
    OMADimension dimension = new OMADimension(CUBE, "Geography", 0);
    OMAHierarchy geography = new OMAHierarchy("Geography");
    dimension.addHierarchy(geography);
    geography.addLevel("Region");
    geography.addLevel("State");
    source.addDimension(dimension);
    source.addDimension(new OMADimension(CUBE, "Measures", 1));
    OMAMeasure sales = new OMAMeasure(CUBE, "Sales", null);
    OMAMeasure cost = new OMAMeasure(CUBE, "Cost", "COMMA12.");
    source.addMeasure(sales);
    source.addMeasure(cost);
    DataSelection query = DataSelectionFactory.newDataSelection(map);
    query.addResultItem(item(map, "Geography", geography), Role.ROW);
    query.addResultItem(item(map, "Sales", sales), Role.COLUMN);
    query.addResultItem(item(map, "Cost", cost), Role.COLUMN);
    return new BusinessQueryToOLAPDataSetAdapter(query);
  }

  private static DataItem item(InformationMapImpl map, String label, ExpressionInterface expression) throws Exception {
    DataItem item = map.newDataItem();
    item.setExpression(expression);
    ((AbstractModelItem) item).setLabel(label);
    map.addBusinessItem(item);
    return item;
  }

  /** The OLAP map composite over the query, its levels drawn by the layers Areas and States. */
  public static OLAPESRIMapComposite olapMap() throws Exception {
    register();
    OLAPESRIMapComposite map = new OLAPESRIMapComposite(query());
    ESRIMapOLAPDataModel data = (ESRIMapOLAPDataModel) ((OLAPESRIMapChart) map.getComponent("OLAPGRAPH_CHART")).getDataModel();
    ESRIConnection connection = new ESRIConnection("localhost", "", "tester", "secret");
    connection.setMapServiceName(SERVICE);
    data.setESRIConnection(connection);
    Map<String, String> levels = new HashMap<String, String>();
    levels.put("[Geography].[Region]", "Areas");
    levels.put("[Geography].[State]", "States");
    data.setLevelToLayerMap(levels);
    Map<String, String> fields = new HashMap<String, String>();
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
  public void m4DrawsTheRegionsOfTheQueryResultThroughTheirSpatialIds() throws Exception {
    OLAPESRIMapChart chart = (OLAPESRIMapChart) olapMap().getComponent("OLAPGRAPH_CHART");
    chart.performAction();
    // the cells of each region under the first measure (Sales), not those of the next column
    assertEquals("[Areas:W=3.0, Areas:E=12.0]", elements(chart).toString());
    assertEquals("Sales", chart.getOLAPUtil().getLegendTitle());
    BufferedImage img = ImageIO.read(new ByteArrayInputStream(chart.getMapImageMimeData()));
    // the two regions fill the 600 pixel wide map (W: x < 240), in two classes (the second in the graph style's end colour)
    assertNotEquals(img.getRGB(100, 150), img.getRGB(400, 150));
    assertEquals(0x084594, img.getRGB(400, 150) & 0xFFFFFF);
    // the identify window of W shows its Sales, which have no format, as SAS does by default (BEST12.)
    String window = chart.writeIdentify(FakeHttp.request(FakeHttp.session(), "endx", "100", "endy", "150"));
    assertTrue(window.contains(">Sales:</span></td><td colspan=\"5\"></td><td><span class=\"ESRIIdentifyText\">3</span>"), window);
  }
}
