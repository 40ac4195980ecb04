package com.ralnoro.examples;

import com.esri.arcgis.carto.FeatureLayer;
import com.esri.arcgis.geodatabase.FeatureClass;
import com.esri.arcgis.geodatabase.esriFieldType;
import com.esri.arcgis.geometry.Polygon;
import com.esri.arcgis.geometry.esriGeometryType;
import com.esri.arcgis.server.MapServiceRegistry;
import com.ralnoro.actionprovider.HttpActionProvider;
import com.ralnoro.graphics.components.CategorizationModel;
import com.ralnoro.graphics.components.Variable;
import com.ralnoro.graphics.components.esrimap.ESRIMapOLAPDataModel;
import com.ralnoro.graphics.components.esrimap.ESRIMapTableDataModel;
import com.ralnoro.graphics.map.ESRIConnection;
import com.ralnoro.servlet.tbeans.TransformationInterface;
import com.ralnoro.servlet.tbeans.graphics.html.ESRIMapChart;
import com.ralnoro.servlet.tbeans.graphics.html.ESRIMapComposite;
import com.ralnoro.servlet.tbeans.olapgraphics.html.OLAPESRIMapChart;
import com.ralnoro.servlet.tbeans.olapgraphics.html.OLAPESRIMapComposite;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

/**
 * The relational map of the sales table and the OLAP map of the sales cube
 * (their composites: toolbar, map and legend),
 * drawn by the ArcGIS stand-in's map services "USStates" and "USRegions": a
 * layer "States" whose field NAME holds the state names, and a layer "Regions"
 * of the regions the states make up (on the relational map, a layer its
 * properties dialog can show or hide). The OLAP map shows the result of a query of
 * the cube on the OLAP server stand-in: the regions first, the states of a
 * region after drilling down into it. The maps and their action providers
 * stay in the session, so that zooming, panning, selecting and navigating
 * through their toolbars change them.
 */
public class MapsSection implements WebLauncher.Section {

  public static final String SERVICE = "USStates";
  public static final String OLAP_SERVICE = "USRegions";
  public static final String LAYER = "States";
  public static final String REGION_LAYER = "Regions";
  public static final String FIELD = "NAME";
  static final String MAP_ATTRIBUTE = MapsSection.class.getName() + ".map";
  static final String OLAP_MAP_ATTRIBUTE = MapsSection.class.getName() + ".olapMap";

  private static boolean registered;

  public String getTitle() {
    return "Maps";
  }

  /** Registers the map services of the states and of the regions with the ArcGIS stand-in (once). */
  static synchronized void registerService() throws IOException {
    if (registered) {
      return;
    }
    FeatureClass states = new FeatureClass(LAYER, esriGeometryType.esriGeometryPolygon);
    states.addField(FIELD, esriFieldType.esriFieldTypeString);
    states.addFeature(polygon(-109.05, 37, -109.05, 41, -102.05, 41, -102.05, 37), "Colorado");
    states.addFeature(polygon(-109.05, 31.33, -109.05, 37, -103, 37, -103, 31.33), "New Mexico");
    states.addFeature(polygon(-114.05, 37, -114.05, 42, -111.05, 42, -111.05, 41, -109.05, 41, -109.05, 37), "Utah");
    states.addFeature(polygon(-111.05, 41, -111.05, 45, -104.05, 45, -104.05, 41), "Wyoming");
    FeatureLayer layer = new FeatureLayer();
    layer.setName(LAYER);
    layer.setFeatureClassByRef(states);
    FeatureClass regions = new FeatureClass(REGION_LAYER, esriGeometryType.esriGeometryPolygon);
    regions.addField(FIELD, esriFieldType.esriFieldTypeString);
    regions.addFeature(polygon(-114.05, 37, -114.05, 42, -111.05, 42, -111.05, 41, -102.05, 41, -102.05, 37, -103, 37, -103, 31.33,
        -109.05, 31.33, -109.05, 37), "Four Corners");
    regions.addFeature(polygon(-111.05, 41, -111.05, 45, -104.05, 45, -104.05, 41), "High Plains");
    FeatureLayer regionLayer = new FeatureLayer();
    regionLayer.setName(REGION_LAYER);
    regionLayer.setFeatureClassByRef(regions);
    MapServiceRegistry.register(SERVICE, "Layers", layer, regionLayer);
    MapServiceRegistry.register(OLAP_SERVICE, "Layers", layer, regionLayer);
    registered = true;
  }

  private static Polygon polygon(double... xy) throws IOException {
    Polygon p = new Polygon();
    p.addRing(xy);
    return p;
  }

  private static ESRIConnection connection(String service) {
    ESRIConnection c = new ESRIConnection("localhost", "", "web", "");
    c.setMapServiceName(service);
    return c;
  }

  public void write(PrintWriter out, HttpServletRequest request, HttpServletResponse response) throws IOException {
    registerService();
    HttpSession session = request.getSession();
    ESRIMapComposite map = (ESRIMapComposite) session.getAttribute(MAP_ATTRIBUTE);
    if (map == null) {
      map = new ESRIMapComposite(SalesData.table());
      map.setId("salesMap");
      ESRIMapTableDataModel data = (ESRIMapTableDataModel) ((ESRIMapChart) map.getComponent("GRAPH_CHART")).getDataModel();
      data.setESRIConnection(connection(SERVICE));
      data.setLayerName(LAYER);
      data.setFieldName(FIELD);
      data.setIdVariable(new Variable(0));
      data.setChoroVariable(new Variable(1, null, null, "Sales", CategorizationModel.newCategorizationModel(CategorizationModel.EQUAL_INTERVAL, 4), null));
      session.setAttribute(MAP_ATTRIBUTE, map);
    }
    OLAPESRIMapComposite olapMap = (OLAPESRIMapComposite) session.getAttribute(OLAP_MAP_ATTRIBUTE);
    if (olapMap == null) {
      try {
        olapMap = new OLAPESRIMapComposite(SalesData.query());
      }
      catch (Exception e) {
        throw new IOException(e);
      }
      olapMap.setId("salesCubeMap");
      ESRIMapOLAPDataModel data = (ESRIMapOLAPDataModel) ((OLAPESRIMapChart) olapMap.getComponent("OLAPGRAPH_CHART")).getDataModel();
      data.setESRIConnection(connection(OLAP_SERVICE));
      Map<String, String> levels = new HashMap<String, String>();
      levels.put("[Geography].[Region]", REGION_LAYER);
      levels.put("[Geography].[State]", LAYER);
      data.setLevelToLayerMap(levels);
      Map<String, String> fields = new HashMap<String, String>();
      fields.put(LAYER, FIELD);
      fields.put(REGION_LAYER, FIELD);
      data.setLayerToFieldMap(fields);
      session.setAttribute(OLAP_MAP_ATTRIBUTE, olapMap);
    }
    // the relational map first: each composite keeps its chart in the session as "ESRIMap",
    // where the crossing selector of the OLAP map looks for it
    write(out, map, map.getActionProvider(), request, response);
    write(out, olapMap, olapMap.getActionProvider(), request, response);
  }

  private static void write(PrintWriter out, TransformationInterface map, HttpActionProvider ap, HttpServletRequest request, HttpServletResponse response)
      throws IOException {
    ap.setControllerURL(request.getRequestURI());
    ap.storeInSession(request.getSession());
    map.setRequest(request);
    map.setResponse(response);
    out.println("<div class=\"mapSection\">");
    map.write(out);
    out.println("</div>");
  }
}
