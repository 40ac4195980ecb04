/*
 * Renders an HTML map component that shades regions by data values, and answers click queries
 * about it. performAction gets a map through getESRIMap. It loads region identifiers and numeric
 * values from the table model, subsets and zooms the layer, and classifies the values. It then
 * captures the map image, legend image, descriptions and extents into inherited fields and
 * disconnects. write emits layered divs, an image input, hidden click inputs and a script that
 * configures the client-side map object. The image bytes are re-rendered or reused through the
 * session, depending on redrawMap and actionPerformed. identify reconnects separately, replays the
 * saved descriptions and returns field/value pairs, which writeIdentify and
 * servletInvocationMethod turn into a popup page.
 */
package com.ralnoro.servlet.tbeans.graphics.html;

import com.ralnoro.actionprovider.ActionList;
import com.ralnoro.actionprovider.ActionProviderMapPool;
import com.ralnoro.actionprovider.ActionSupportFilter;
import com.ralnoro.actionprovider.HttpAction;
import com.ralnoro.actionprovider.HttpActionProvider;
import com.ralnoro.actionprovider.commands.MapClearSelectionsCommand;
import com.ralnoro.actionprovider.commands.MapFilterSelectionsCommand;
import com.ralnoro.actionprovider.commands.MapIdentifyCommand;
import com.ralnoro.collection.ContentsChangedEvent;
import com.ralnoro.collection.ContentsChangedListener;
import com.ralnoro.commands.DynamicAttributeCommandInterface;
import com.ralnoro.entities.AttributeSetException;
import com.ralnoro.graphics.components.CategorizationModel;
import com.ralnoro.graphics.components.NoteModel;
import com.ralnoro.graphics.components.Variable;
import com.ralnoro.graphics.components.esrimap.ESRIMapDataModel;
import com.ralnoro.graphics.components.esrimap.ESRIMapModel;
import com.ralnoro.graphics.components.esrimap.ESRIMapTableDataModel;
import com.ralnoro.graphics.map.ESRIConnection;
import com.ralnoro.graphics.map.ESRIException;
import com.ralnoro.graphics.map.ESRIMap;
import com.ralnoro.graphics.map.MapImageUtil;
import com.ralnoro.graphics.util.FontManager;
import com.ralnoro.servlet.tbeans.ComplexStyleInterface;
import com.ralnoro.servlet.tbeans.StyleInfo;
import com.ralnoro.servlet.tbeans.dataselectors.crossing.html.MapCrossingSelector;
import com.ralnoro.servlet.tbeans.graphics.BaseESRIMapChart;
import com.ralnoro.servlet.tbeans.html.Label;
import com.ralnoro.servlet.tbeans.tableview.TableRowRenderer;
import com.ralnoro.servlet.tbeans.tableview.html.DefaultTableRowRenderer;
import com.ralnoro.servlet.tbeans.tableview.html.ResizingUtil;
import com.ralnoro.servlet.tbeans.tableview.html.TableView;
import com.ralnoro.servlet.util.BaseUtil;
import com.ralnoro.servlet.util.ComponentPropertyManager;
import com.ralnoro.servlet.util.JavaScriptIncludeHandler;
import com.ralnoro.text.SASFormat;
import com.ralnoro.util.MapWithDefaults;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.table.TableModel;

import org.apache.logging.log4j.LogManager;

/**
 * The constructor registers the component as a property-change listener on its own graph model;
 * the two listener callbacks further down have empty bodies, so neither event source changes the
 * component's state.
 */
public class ESRIMapChart extends BaseESRIMapChart implements ContentsChangedListener, PropertyChangeListener, ComplexStyleInterface
{  
  static
  {
    // Registering the alias lets write pull in the script includes by the short name "MAP" instead
    // of by class.
    JavaScriptIncludeHandler.addAlias(ESRIMapChart.class, "MAP");
  }

  public static String DEFAULT_TEMPLATE_FILE_NAME = "DefaultSelectorTemplate.html";

  /**
   * Prefix passed with every resource-bundle lookup in this class, for example with "Missing.txt"
   * or "MapCreationError.txt".
   */
  private static final String INTERNAL_RB_KEY = "MapComponent.";

  /**
   * Created by the constructor and handed to the base class through setGraphModel; performAction
   * checks its isDebug flag after every run to decide whether to dump connection details.
   */
  private ESRIMapModel graphModel;
  /**
   * setupMap resets this to 0, and performAction subtracts it from the value count when capping
   * the number of categories.
   */
  private int nMiss = 0;
  /**
   * Passed to toolbar actions as their "geo" attribute; it changes only through setGeoString.
   */
  private String geoString = null;

  public ESRIMapChart()
  {
    setActionSupportType("ESRIMAP_SUPPORT");
    // The map model must exist before the listener registration below, which attaches to this same
    // instance.
    graphModel = new ESRIMapModel();
    setGraphModel(graphModel);
    model = new ESRIMapTableDataModel();
    // Example: a graph smaller than 400 by 250 pixels is not requested below this floor.
    getGraph().setMinimumSize(new Dimension(400,250));
    graphModel.addPropertyChangeListener(this);
    // The returned model is discarded; resolveCategorizationModel builds the same type/parameter
    // pair on demand when the response variable has none.
    CategorizationModel.newCategorizationModel(12001, 5);
    try
    {
      this.setColorScheme("Default");
      // A failure while setting the colour scheme or looking up the logger lands in the catch and
      // simply leaves debug output off.
      logger = LogManager.getLogger(ESRIMapChart.class);
      if (logger.isDebugEnabled())
      {
        debug=true;            
        logger.debug("Debugging turned on for MapComponent");
      }
      else
        debug=false;
    }
    catch (Exception e)
    {
      debug=false;
    }
    setActionSupportType("ESRIMAP_SUPPORT");
    // Attaching defaultStyleMap behind the style map matters because write calls getClassid on
    // style lookups such as "MAPCOMPOSITE_MAPLAYERSTYLE" without null checks.
    setupDefaultStyleMap();
    ((MapWithDefaults)getStyleMap()).setDefaultMap(defaultStyleMap);
    recalculateGeoString();
  }

  /**
   * Builds the map and legend images for the current data, storing them in fields that write,
   * getPrintImage and identify read later. It always returns 1. Failure is reported by setting
   * textMessage, which write shows in place of the image. The map connection is opened by
   * getESRIMap and closed at the end of every run, so no connection outlives a call.
   */
  public int performAction()
  {
    String outputMessage = null;
    boolean everythingWorked = true;
    ESRIMap myMap = getESRIMap();
    // A null map means no connection could be made; the generic connection message is shown and no
    // image fields are updated.
    if (myMap==null) {
      outputMessage = RB.getStringResource( INTERNAL_RB_KEY,
                                          "GenericConnectionError.txt",
                                          this.getLocale());
      everythingWorked = false;
    } else {
      // Clearing the old message first lets a successful run replace an error text left by an
      // earlier failed one.
      textMessage = null;
      try {
        // The flag is consumed once: selections are cleared on the next run only, then the flag is
        // reset.
        if (clearSelectionsFlag) {
          myMap.clearSelections();
          clearSelectionsFlag = false;
        }
        MapCrossingSelector es = new MapCrossingSelector();
        es.setActionProvider(getActionProvider());
        List valueList = new ArrayList(6);
        List descriptorList = new ArrayList(6);
        List exceptionList = new ArrayList(6);
        // setupMap fills descriptorList and valueList in parallel, one entry per table row; it
        // adds nothing to exceptionList, so that list stays empty here.
        this.setupMap(myMap, this.autoZoom, valueList, descriptorList, exceptionList);
        CategorizationModel cm = resolveCategorizationModel();
        // Saved extents are applied after setupMap, so they override its auto-zoom or full-extent
        // choice.
        if (useSavedMapExtents) {
          myMap.setMapExtents(mapExtents[0],mapExtents[1],mapExtents[2],mapExtents[3]);
        }
        // remove any instances where the polygon is missing
        for (int i = 0; i < valueList.size(); i++) {
          // Regions coded "." are dropped from both lists. The i-- re-examines the slot that
          // shifted down: descriptors ["A", ".", ".", "B"] become ["A", "B"]. A null or non-String
          // descriptor throws here and ends in the MapCreationError branch.
          if (((String)descriptorList.get(i)).equalsIgnoreCase(".")) {
            descriptorList.remove(i);
            valueList.remove(i);
            // The size check keeps removal from throwing when exceptionList is shorter, which it
            // is whenever setupMap filled it with nothing.
            if (exceptionList != null && exceptionList.size() > i)
              exceptionList.remove(i);
            i--;
          }
        }
        if (valueList.size()>0)
        {
          // The category count is capped by the number of usable values. With a parameter of 5,
          // three values give 3 categories and twelve values give 5.
          CategorizationModel cm2 = CategorizationModel.newCategorizationModel(cm.getCategorizationType(), Math.min(cm.getParameter(), valueList.size()-nMiss));
          // Descriptors, values and exception flags are passed as parallel arrays; the exception
          // array is empty when exceptionList was never filled.
          myMap.classify(cm2, ((ESRIMapTableDataModel)model).getLayerName(), ((ESRIMapTableDataModel)model).getFieldName(), (String[])descriptorList.toArray(new String[0]), (Double[])valueList.toArray(new Double[0]), (Boolean[])exceptionList.toArray(new Boolean[0]));
        }
        // The image is read after classification, so it carries the shading; the note below is
        // drawn over it only when there was no data.
        mapImageMimeData = myMap.getImageMimeData();
        if (valueList.size()<=0)
        {
          String t = RB.getStringResource(INTERNAL_RB_KEY,"NoMapInfoForData.txt", this.getLocale());
          mapImageMimeData = addNote(mapImageMimeData, t);
        }
        // Passing true asks for the no-data legend when there were no values to classify.
        legendImageMimeData = myMap.getLegendMimeData(valueList.size()<=0);
        // The map and image descriptions are kept so identify can replay exactly this view; the
        // extents are kept for useSavedMapExtents on a later run.
        mapDesc = myMap.getMapDescription();
        imageDesc = myMap.getImageDescription();
        mapExtents = myMap.getMapExtents();
        if (valueList.size() > 0) 
        {
          // Classification is undone only when one was applied, and only after the images and
          // descriptions above were captured.
          myMap.undoClassification(((ESRIMapTableDataModel)model).getLayerName());
        }
      } catch (Exception e) {
        outputMessage = RB.getStringResource( INTERNAL_RB_KEY,
                                            "MapCreationError.txt",
                                            this.getLocale());
        everythingWorked = false;
        this.printDebugInfo(myMap);
      }
    }
    if (!everythingWorked) {
      // On failure the legend is reset and the message is stored, so write renders the label
      // instead of a stale image.
      resetMapLegend();
      textMessage = outputMessage;
    }
    // Marks the map rendered for this request; the boolean overload overwrites this flag right
    // after with its argument.
    this.actionPerformed = true;
    if (graphModel.isDebug()) this.printDebugInfo(myMap);
    try {
      // Disconnect runs on success and on failure; an error while disconnecting is only printed.
      if (myMap!=null) myMap.disconnect();
      myMap = null;
    } catch (Exception e) {
      e.printStackTrace();
    }

    return 1;
  }

  /**
   * Reads every row of the table model into descriptorList (identifier column) and valueList
   * (response column). It restricts the map layer to those identifiers and chooses the zoom. If
   * there is no table model, it returns with both lists empty, which performAction treats as no
   * data. Each response cell must be a Double or null; any other type throws ClassCastException.
   */
  private void setupMap(ESRIMap myMap, boolean autoZoom, List valueList, List descriptorList, List exceptionList) throws ESRIException
  {
    boolean doZoom = false;
    // Missing regions are hidden; nMiss is reset for the category cap in performAction.
    myMap.setShowMissing(false);
    nMiss = 0;
    TableModel tm = getTableDataModel();
    if(tm == null)
    {
      return;
    }
    // Column indices come from the model's identifier and response variables, so those variables
    // must be set before a render.
    int geoCol = ((ESRIMapTableDataModel)model).getIdVariable().getColumnIndex();
    int responseCol = ((ESRIMapTableDataModel)model).getChoroVariable().getColumnIndex();
    int count = tm.getRowCount();
    Object geoArray[] = new Object[count];
    Double responseArray[] = new Double[count];
    for (int i = 0; i < count; i++)
    {
      descriptorList.add(tm.getValueAt(i, geoCol));
      valueList.add((Double)tm.getValueAt(i, responseCol));
    }

    if (!descriptorList.isEmpty())
    {
      // The layer is shown under the service's own visibility rules and subset to just the
      // identifiers read, so regions absent from the data are not drawn.
      myMap.setLayerVisibility(((ESRIMapTableDataModel)model).getLayerName(), "UseMapServiceRules");
      myMap.subset(((ESRIMapTableDataModel)model).getLayerName(),((ESRIMapTableDataModel)model).getFieldName(), (String[])descriptorList.toArray(new String[0]));
      doZoom = true;
    }

    // With no rows the map shows its full extent. With rows and autoZoom, it zooms to the bounding
    // box that zoomFeatures returns for the listed features. identify passes false here so the
    // replayed extents stay in place.
    if (valueList.size() <= 0) 
      myMap.zoomFullExtent();
    else if(autoZoom && doZoom)
    {
      double layerExtents[] = new double[4];
      double totalExtents[] = new double[4];
      totalExtents[2] = Double.MAX_VALUE;
      totalExtents[0] = Double.MAX_VALUE;
      totalExtents[3] = -Double.MAX_VALUE;
      totalExtents[1] = -Double.MAX_VALUE;
      // zoomFeatures returns four extent values, and they are applied in the same order to
      // setMapExtents.
      layerExtents = myMap.zoomFeatures(((ESRIMapTableDataModel)model).getLayerName(),((ESRIMapTableDataModel)model).getFieldName(), (String[])descriptorList.toArray(new String[0]));
      myMap.setMapExtents(layerExtents[0], layerExtents[1], layerExtents[2],layerExtents[3]);
    }
  }

  /**
   * Prints the connection's server, service, domain and user name to standard output, followed by
   * the layer names when a map is given. An ESRIException from getLayerNames is swallowed, and the
   * layer section is then skipped.
   */
  public void printDebugInfo(ESRIMap myMap)
  {
    ESRIConnection connection = this.getDataModel().getESRIConnection();
    System.out.println("----------------------------------------------------------------");
    System.out.println("ESRI Server Connection Information");
    System.out.println("   Server:"+connection.getGisServer());
    System.out.println("   Service:"+connection.getMapServiceName());
    System.out.println("   Domain:"+connection.getDomain());
    System.out.println("   UserName:"+connection.getUserName());
    System.out.println();
    System.out.println();
    System.out.println();
    if (myMap!=null)
    {
      String[] s = null;
      try
      {
        s = myMap.getLayerNames();
      }
      catch (ESRIException e) { }
      if (s!=null)
      {
        System.out.println();
        System.out.println("Map Layers");
        for (int i=0; i<s.length; i++)
        {
          System.out.println("   "+s[i]);
        }
      }
    }
  }                          

  /**
   * Internal callers pass false, which leaves actionPerformed false after rendering, so a later
   * write can still render when redrawMap is set.
   */
  public void performAction(boolean internal)
  {
    this.performAction();
    this.actionPerformed = internal;
  }
  
  /**
   * Fetches the actions for the map area. Pooling is off and the filter is non-Swing. The viewer
   * id gets its own suffix, so the three filters built during write have distinct ids. The
   * component itself is attached as "mapViewer"; the identify popup later casts the command's map
   * viewer back to ESRIMapChart.
   */
  public ActionList getMapActions()
  {
    ActionSupportFilter supportFilter = new ActionSupportFilter("RELATIONALESRIMAP_SUPPORT", "MAP_AREA", this, false);
    supportFilter.setPoolingOn(false);
    supportFilter.setSwing(false);
    supportFilter.setViewerId( getId()+"_MapActions");
    try
    {
    supportFilter.setAttribute("mapViewer", this);
    }
    catch (AttributeSetException e)
    {
      // If the attribute cannot be set, the failure is only printed and the actions are still
      // fetched, without a map viewer.
      System.out.println("Couldn't set the mapViewer");
    }
    ActionList mapActions = getActionProvider().getActions(supportFilter);
    return mapActions;
  }

  public ActionList getOtherMapActions()
  {
    // Same construction as getMapActions, for the "MAP_OTHER_AREA" region with its own viewer-id
    // suffix.
    ActionSupportFilter supportFilter = new ActionSupportFilter("RELATIONALESRIMAP_SUPPORT", "MAP_OTHER_AREA", this, false);
    supportFilter.setPoolingOn(false);
    supportFilter.setSwing(false);
    supportFilter.setViewerId( getId()+"_OtherActions");
    try
    {
      supportFilter.setAttribute("mapViewer", this);
    }
    catch (AttributeSetException e)
    {
      System.out.println("Couldn't set the mapViewer");
    }
    ActionList mapActions = getActionProvider().getActions(supportFilter);
    return mapActions;
  }

  /**
   * Toolbar actions are filtered against menuBar rather than the component. They receive the table
   * model, the geo string and this viewer as attributes.
   */
  public ActionList getToolbarActions()
  {
    ActionSupportFilter toolbarSupportFilter = new ActionSupportFilter("RELATIONALESRIMAP_TOOLBAR_SUPPORT", "MAP_TOOLBAR_AREA", menuBar, false);
    try
    {
      toolbarSupportFilter.setAttribute("model", this.getTableDataModel());
      toolbarSupportFilter.setAttribute("geo", this.getGeoString());
      toolbarSupportFilter.setAttribute("mapViewer", this);
      // The viewer id is set inside the try, so an exception on an earlier attribute leaves this
      // filter without its id.
      toolbarSupportFilter.setViewerId( getId()+"_ToolbarActions");
    }
    catch (AttributeSetException e1)
    {
      e1.printStackTrace();
    }
    toolbarSupportFilter.setPoolingOn(false);
    toolbarSupportFilter.setSwing(false);
    ActionList toolbarActions = getActionProvider().getActions(toolbarSupportFilter);
    return toolbarActions;
  }

  public void write(PrintWriter out) throws IOException
  {
    // The base class output is written first, then the optional resizing script, then this
    // component's layers and script.
    super.write(out);
    if (isAllActionsVisible())
    {
      if (this.isResizable())
      {
        ResizingUtil r = new ResizingUtil(this);
        r.writeGraphResizingScript(out, this);
      }
    }
    ActionList mapActions = this.getMapActions();
    ActionList toolbarActions = this.getToolbarActions();
    this.getOtherMapActions();
    // Actions are looked up by fixed keys; a key the provider did not supply yields null, and
    // filter/clear commands are cached only when their actions exist.
    HttpAction selectAction = (HttpAction)mapActions.get("SELECT_ACTION");
    HttpAction rectangularSelectAction = (HttpAction)mapActions.get("RECTANGULARSELECT_ACTION");
    HttpAction zoomInAction = (HttpAction)mapActions.get("ZOOMIN_ACTION");
    HttpAction zoomOutAction = (HttpAction)mapActions.get("ZOOMOUT_ACTION");
    HttpAction panAction = (HttpAction)mapActions.get("PAN_ACTION");
    HttpAction identifyAction = (HttpAction)mapActions.get("IDENTIFY_ACTION");
    HttpAction fullExtentsAction = (HttpAction)toolbarActions.get("FULLEXTENTS_ACTION");
    HttpAction filterSelectionsAction = (HttpAction)toolbarActions.get("FILTERSELECTIONS_ACTION");
    HttpAction clearSelectionsAction = (HttpAction)toolbarActions.get("CLEARSELECTIONS_ACTION");
    HttpAction reportLinkingAction = (HttpAction)mapActions.get("REPORTLINKING_ACTION");
    if (filterSelectionsAction!=null)
      filterCommand = (MapFilterSelectionsCommand)filterSelectionsAction.getCommand();
    if (clearSelectionsAction!=null)
      clearSelectionsCommand = (MapClearSelectionsCommand)clearSelectionsAction.getCommand();
    HttpSession session = null;
    HttpServletRequest request = getRequest();
    // A session is used only when useSession is set and a request is available; without one, the
    // stream-servlet URL branch below is skipped.
    if (useSession && request !=null)
      session = request.getSession();
    // When redrawMap is set and nothing has rendered yet in this cycle, the map is rebuilt before
    // any markup that depends on the image bytes.
    if(redrawMap && !actionPerformed)
    {
      performAction(false);
    }
    if (isAllActionsVisible())
    {
      JavaScriptIncludeHandler.writeIncludes( out, "MAP", getRequest());
      JavaScriptIncludeHandler.writeIncludes( out, "FASTCLICKPROTECTION", getRequest());
      if (request!=null)
        writeFastClickProtection(out, getRequest().isSecure());
    }
    ActionProviderMapPool.getMap();
    // This id is both the DOM prefix used in the mouse handlers and the name of the JavaScript
    // object the script below declares, so the two must stay identical.
    String id = this.getId()+"ESRIMap";
    out.print("<div");
    out.print(" id=\""+this.getId()+"overallLayer\"");
    if (this.isAllActionsVisible())
      out.print(" onmouseout=\"sas_mapMouseOut('"+id+"'"+",event)\" ");
    out.println(">");
    // The style map is expected to supply every MAPCOMPOSITE_ style; the defaults attached in the
    // constructor fill any that were not set explicitly.
    StyleInfo styleInfo = (StyleInfo)getStyleMap().get("MAPCOMPOSITE_BACKGROUNDLAYERSTYLE");
    if (this.isAllActionsVisible())
    {
      // With actions visible, three overlay layers are written: a background layer at z-index 0
      // and hidden zoom and select layers at z-index 1. Each gets the same mouse handlers as the
      // map layer.
      out.print("<div");
      if (this.isDisabledImage())
        out.print(" disabled");
      out.print(" id=\""+this.getId()+"backgroundLayer\" style=\"position:absolute; z-index:0\" class=\""+styleInfo.getClassid()+"\"");
      out.print(" onmousedown=\"sas_mapMouseDown('"+id+"'"+",event)\" " );
      out.print(" onmouseup=\"sas_mapMouseUp('"+id+"'"+",event)\" ");
      out.print(" onmousemove=\"sas_mapMouseMove('"+id+"'"+",event)\" ");
      out.println(">");
        out.println("</div>");
      styleInfo = (StyleInfo)getStyleMap().get("MAPCOMPOSITE_ZOOMLAYERSTYLE");
      out.print("<div");
      if (this.isDisabledImage())
        out.print(" disabled");
      out.print(" id=\""+this.getId()+"zoomLayer\" style=\"position:absolute; visibility:hidden; z-index:1\" class=\""+styleInfo.getClassid()+"\"");
      out.print(" onmousedown=\"sas_mapMouseDown('"+id+"'"+",event)\" " );
      out.print(" onmouseup=\"sas_mapMouseUp('"+id+"'"+",event)\" ");
      out.print(" onmousemove=\"sas_mapMouseMove('"+id+"'"+",event)\" ");
      out.println(">");
        out.println("</div>");
      styleInfo = (StyleInfo)getStyleMap().get("MAPCOMPOSITE_SELECTLAYERSTYLE");
      out.print("<div");
      if (this.isDisabledImage())
        out.print(" disabled");
      out.print(" id=\""+this.getId()+"selectLayer\" style=\"position:absolute; visibility:hidden; z-index:1\" class=\""+styleInfo.getClassid()+"\"");
      out.print(" onmousedown=\"sas_mapMouseDown('"+id+"'"+",event)\" " );
      out.print(" onmouseup=\"sas_mapMouseUp('"+id+"'"+",event)\" ");
      out.print(" onmousemove=\"sas_mapMouseMove('"+id+"'"+",event)\" ");
      out.println(">");
        out.println("</div>");
    }
    styleInfo = (StyleInfo)getStyleMap().get("MAPCOMPOSITE_MAPLAYERSTYLE");
    out.print("<div");
    if (this.isDisabledImage())
      out.print(" disabled");
    // The map layer is always written; it receives mouse and click handlers only when actions are
    // visible.
    out.print(" id=\""+this.getId()+"mapLayer\" style=\"position:absolute; z-index:0\" class=\""+styleInfo.getClassid()+"\"");
    if (this.isAllActionsVisible())
    {
      out.print(" onmousedown=\"sas_mapMouseDown('"+id+"'"+",event)\" " );
      out.print(" onmouseup=\"sas_mapMouseUp('"+id+"'"+",event)\" ");
      out.print(" onmousemove=\"sas_mapMouseMove('"+id+"'"+",event)\" ");
      out.print(" onclick=\"sas_mapOnClick('"+id+"'"+",event)\" ");
    }
    out.println(">");
    // A message left by a failed performAction replaces the image with a label.
    if (this.textMessage != null)
    {
      Label myLabel = new Label(textMessage);
      myLabel.write(out);
    }
    else
    {
      String url = null;
      // An explicitly set image URL takes priority over streaming the rendered bytes through the
      // session.
      if (this.getImage()!=null)
        url = this.getImage();
      else if (this.useSession && session!=null)
      {
        // The URL carries this component's id as CONTENT_KEY, which must match the session
        // attribute suffixes set below. The random SRCID, 0 to 100000, changes the URL on each
        // render so a cached image is not reused.
        String contentServletURL = request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort() + request.getContextPath() + "/StreamContentServlet?" +
             "CONTENT_KEY" +
            "="+this.getId()+
            "&SRCID="+(Math.round(Math.random()*100000))+BaseUtil.getRemoteSessionParameters(request, false);
        HttpServletResponse response = getResponse();
        if (response != null)
          contentServletURL = response.encodeURL(contentServletURL);  
        url = contentServletURL; 
        // On redraw the freshly rendered bytes replace the stored ones. Otherwise stored bytes are
        // reused, and the map is rendered only when none are stored yet.
        if (this.redrawMap)
        {
          session.setAttribute("sas_StreamContentServlet_ContentBytes"+this.getId(), this.mapImageMimeData);
        }
        else 
        {
          // We will check if this is the first time through here.  If so, we will render the image.
          Object d = session.getAttribute("sas_StreamContentServlet_ContentBytes"+this.getId());
          if (d == null)
          {
            performAction(false);
            d = this.mapImageMimeData;
          }
          session.setAttribute("sas_StreamContentServlet_ContentBytes"+this.getId(), d);
        }
        // These session entries give the image type, disposition and dispose flag under the same
        // id-suffixed keys as the bytes.
        session.setAttribute("sas_StreamContentServlet_ContentType"+this.getId(), "image/gif");
        session.setAttribute("sas_StreamContentServlet_ContentDisposition"+this.getId(), "inline;filename=" + this.getId());
        session.setAttribute("sas_StreamContentServlet_DisposeContents"+this.getId(), "false");
      }
      out.print(" <input" );
      if (this.isDisabledImage())
        out.print(" disabled");
      // The image input takes its size from mapSize, the same dimensions passed to the script as
      // mapWidth and mapHeight.
      out.print(" type=\"IMAGE\" width=\""+mapSize.getWidth()+"\" height=\""+mapSize.getHeight()+"\"");
      if (this.isAllActionsVisible())
        out.print(" onmouseover=\"sas_mapMouseOver('"+id+"'"+",event)\" ");
      if (!this.isGalleryImageVisible())
        out.print(" galleryimg=\"no\"");
      out.print(" id=\""+this.getId()+"ESRIMapImage\" "+" src=\""+url+"\" name=\"map\" />");
    }
    out.println("</div>");
    out.println("</div>");
    // The hidden click, size and control-key fields use the action provider's parameter prefix, so
    // submitted values reach the provider under its own names.
    out.println("<input type=\"HIDDEN\" name=\""+getActionProvider().getParameterPrefix()+"clickX\"id=\""+this.getId()+getActionProvider().getParameterPrefix()+"clickX\" value=\"\">");
    out.println("<input type=\"HIDDEN\" name=\""+getActionProvider().getParameterPrefix()+"clickY\"id=\""+this.getId()+getActionProvider().getParameterPrefix()+"clickY\" value=\"\">");
    out.println("<input type=\"HIDDEN\" name=\""+getActionProvider().getParameterPrefix()+"width\"id=\""+this.getId()+getActionProvider().getParameterPrefix()+"width\" value=\"\">");
    out.println("<input type=\"HIDDEN\" name=\""+getActionProvider().getParameterPrefix()+"height\"id=\""+this.getId()+getActionProvider().getParameterPrefix()+"height\" value=\"\">");
    out.println("<input type=\"HIDDEN\" name=\""+getActionProvider().getParameterPrefix()+"controlPressed\"id=\""+this.getId()+getActionProvider().getParameterPrefix()+"controlPressed\" value=\"\">");
    if (this.isAllActionsVisible())
    {
      out.println("<script>");
      // Toolbar mode actions supply the normal and selected button images that the client object
      // swaps when the mode changes.
      HttpAction zoomInModeAction = (HttpAction)toolbarActions.get("ZOOMINMODE_ACTION");
      HttpAction zoomOutModeAction = (HttpAction)toolbarActions.get("ZOOMOUTMODE_ACTION");
      HttpAction panModeAction = (HttpAction)toolbarActions.get("PANMODE_ACTION");
      HttpAction selectModeAction = (HttpAction)toolbarActions.get("SELECTMODE_ACTION");
      HttpAction rectangularSelectModeAction = (HttpAction)toolbarActions.get("RECTANGULARSELECTMODE_ACTION");
      HttpAction identifyModeAction = (HttpAction)toolbarActions.get("IDENTIFYMODE_ACTION");
      HttpAction reportLinkingModeAction = (HttpAction)toolbarActions.get("REPORTLINKINGMODE_ACTION");
      String zoomInSelectedImage = getSelectedImage(zoomInModeAction);
      String zoomOutSelectedImage = getSelectedImage(zoomOutModeAction);
      String panSelectedImage = getSelectedImage(panModeAction);
      String selectSelectedImage = getSelectedImage(selectModeAction);
      String rectangularSelectSelectedImage = getSelectedImage(rectangularSelectModeAction);
      String identifySelectedImage = getSelectedImage(identifyModeAction);
      String reportLinkingSelectedImage = getSelectedImage(reportLinkingModeAction);
      String zoomInImage = getImage(zoomInModeAction);
      String zoomOutImage = getImage(zoomOutModeAction);
      String panImage = getImage(panModeAction);
      String selectImage = getImage(selectModeAction);
      String rectangularSelectImage = getImage(rectangularSelectModeAction);
      String identifyImage = getImage(identifyModeAction);
      String reportLinkingImage = getImage(reportLinkingModeAction);
      out.println("var "+this.getId()+"ESRIMap= new sas_ESRIMap(\""+this.getId()+"\");");
      out.println(this.getId()+"ESRIMap.imageLocation=\""+this.getImageLocation()+"\"");
      out.println(this.getId()+"ESRIMap.zoomInSelectedImage=\""+zoomInSelectedImage+"\"");
      out.println(this.getId()+"ESRIMap.zoomOutSelectedImage=\""+zoomOutSelectedImage+"\"");
      out.println(this.getId()+"ESRIMap.panSelectedImage=\""+panSelectedImage+"\"");
      out.println(this.getId()+"ESRIMap.selectSelectedImage=\""+selectSelectedImage+"\"");
      out.println(this.getId()+"ESRIMap.rectangularSelectSelectedImage=\""+rectangularSelectSelectedImage+"\"");
      out.println(this.getId()+"ESRIMap.identifySelectedImage=\""+identifySelectedImage+"\"");
      out.println(this.getId()+"ESRIMap.reportLinkingSelectedImage=\""+reportLinkingSelectedImage+"\"");
      out.println(this.getId()+"ESRIMap.zoomInImage=\""+zoomInImage+"\"");
      out.println(this.getId()+"ESRIMap.zoomOutImage=\""+zoomOutImage+"\"");
      out.println(this.getId()+"ESRIMap.panImage=\""+panImage+"\"");
      out.println(this.getId()+"ESRIMap.selectImage=\""+selectImage+"\"");
      out.println(this.getId()+"ESRIMap.rectangularSelectImage=\""+rectangularSelectImage+"\"");
      out.println(this.getId()+"ESRIMap.identifyImage=\""+identifyImage+"\"");
      out.println(this.getId()+"ESRIMap.reportLinkingImage=\""+reportLinkingImage+"\"");
      out.println(this.getId()+"ESRIMap.menuId=\""+this.getId()+"toolbarContainer\"");
      if (preOnClickFunctionName!=null)
        out.println(this.getId()+"ESRIMap.preOnClickFunctionName=\""+preOnClickFunctionName+"\"");
      if (postOnClickFunctionName!=null)
        out.println(this.getId()+"ESRIMap.postOnClickFunctionName=\""+postOnClickFunctionName+"\"");
      String menuStyle = ((StyleInfo)getStyleMap().get("MAPCOMPONENT_MENUSTYLE")).getClassid();
      String selectedMenuStyle = ((StyleInfo)getStyleMap().get("MAPCOMPONENT_SELECTEDMENUSTYLE")).getClassid();
      out.println(this.getId()+"ESRIMap.menuStyle=\""+menuStyle+"\";");
      // An empty selected-menu class is emitted as JavaScript null; a null class emits nothing,
      // leaving the client default.
      if (selectedMenuStyle!=null && selectedMenuStyle.length() == 0)
        out.println(this.getId()+"ESRIMap.selectedMenuStyle=null;");
      else if (selectedMenuStyle!=null)
       out.println(this.getId()+"ESRIMap.selectedMenuStyle=\""+selectedMenuStyle+"\";");
      out.println(this.getId()+"ESRIMap.mapWidth=\""+mapSize.width+"\";");
      out.println(this.getId()+"ESRIMap.mapHeight=\""+mapSize.height+"\";");
      out.println(this.getId()+"ESRIMap.prefix=\""+getActionProvider().getParameterPrefix()+"\";");
      out.println(this.getId()+"ESRIMap.mode=\""+mode+"\";");
      String s = "";
      // The report-linking URL is added to the urls object only when that action exists.
      if (reportLinkingAction!=null)
        s = ", reportLinking:\""+reportLinkingAction.getAttribute("URL")+"\" ";
      out.println(this.getId()+"ESRIMap.urls={select:\""+getUrl(selectAction)+"\", rectangularSelect:\""+getUrl(rectangularSelectAction)+
                  "\", fullExtents:\""+getUrl(fullExtentsAction)+
                  "\", filterSelections:\""+getUrl(filterSelectionsAction)+
                  "\", clearSelections:\""+getUrl(clearSelectionsAction)+
                  "\", zoomIn:\""+getUrl(zoomInAction)+
                  "\", zoomOut:\""+getUrl(zoomOutAction)+
                  "\", pan:\""+getUrl(panAction)+
                  "\", identify:\""+getUrl(identifyAction)+"\", "+s+"};");
      // mapInit runs after every property is assigned, so the client object starts fully
      // configured.
      out.println(this.getId()+"ESRIMap.mapInit();");
      out.println("</script>");
    }
    // After a write, auto-zoom is re-armed and redrawMap is cleared, so the next write reuses the
    // stored image unless setDataModel flags a redraw.
    this.setAutoZoom(true);
    redrawMap = false;
  }
  
  /**
   * Composes a PNG for printing: the map on the left, the legend on the right aligned to the map's
   * bottom, the legend title at the top and the footnote at the bottom. Example: a 400x250 map, a
   * 150x200 legend and a 10-point footnote give a 550x270 canvas, with the legend drawn at (400,
   * 50). It returns null if PNG encoding fails.
   */
  public byte[] getPrintImage()
  {
    NoteModel nm = this.getFootnote1();
    int noteHeight = 0;
    if (nm!=null)
      noteHeight = nm.getTextStyle().getFont().getSize();
    // The extra height is twice the footnote font size, which leaves room for the footnote line
    // below the map.
    Dimension totalSize = new Dimension(mapSize.width + legendSize.width, mapSize.height + noteHeight*2);
    BufferedImage bimage = new BufferedImage(totalSize.width,totalSize.height,BufferedImage.TYPE_INT_RGB);
    Graphics g = bimage.createGraphics();
    g.setColor(Color.white);
    g.fillRect(0,0, bimage.getWidth(), bimage.getHeight());
    // The map is always re-rendered here, so the print image reflects the current data and
    // extents.
    this.performAction(false);
    if (mapImageMimeData == null) getMapImageMimeData();
    if (legendImageMimeData == null) getLegendImageMimeData();
    BufferedImage mi = MapImageUtil.getImageFromByteStream(mapImageMimeData, mapSize.width, mapSize.height);
    g.drawImage(mi, 0, 0 , null);
    BufferedImage li = MapImageUtil.getImageFromByteStream(legendImageMimeData, legendSize.width, legendSize.height);
    g.drawImage(li, mapSize.width, mapSize.height - legendSize.height, null);
    String s = getLegendTitle();
    if (s!=null)
    {
      char measureString[] = s.toCharArray();
      g.setColor(Color.black); 
      Rectangle2D rect = null;
      // Font sizes from 12 down to 7 are tried until the title fits the legend width; if none
      // fits, the size-7 measurement is used for centering.
      for (int fontSize=12; fontSize>6; fontSize--)
      {
        Font bigFont = FontManager.getFont(FontManager.getDefaultFont().getFamily(), Font.PLAIN, fontSize);
        FontMetrics bigFontM = g.getFontMetrics(bigFont);
        rect = bigFontM.getStringBounds(measureString, 0, measureString.length, g);
        if (rect.getWidth() <= legendSize.width)
          break;
      }
      // The title is centered over the legend column at baseline y=10. Example: a 150-wide legend
      // and an 80-wide title give an x of map width plus 35.
      g.drawString(s, mapSize.width + ((legendSize.width/2)-((int)rect.getWidth()/2)), 10);
    }
    if (nm!=null && nm.getText()!=null)
    {
      g.setColor(nm.getTextStyle().getColor());
      Font f = nm.getTextStyle().getFont();
      FontMetrics fm = g.getFontMetrics(f);
      char footnoteString[] = nm.getText().toCharArray();
      Rectangle2D r = fm.getStringBounds(footnoteString, 0, footnoteString.length, g);
      // The footnote baseline sits half a note height above the bottom edge, centered across the
      // whole canvas.
      int i = totalSize.height - (noteHeight /2);
      g.drawString(nm.getText(), (totalSize.width/2)-((int)r.getWidth()/2), i);
    }
    cleanUpImages();    
    byte bs[] = null;
    try
    {
      // An encoding failure leaves bs null, so callers receive no image.
      bs = MapImageUtil.getPngByteStream(bimage);
    }
    catch (IOException e)
    {
      // user will just get no image
    }
    return bs;
  } 
  
  /**
   * Returns alternating field names and values for the feature at pixel (x, y). When the map's
   * join field matches a data row, the legend title and that row's formatted value are put first.
   * It uses its own connection and replays the saved map and image descriptions so the click
   * refers to the view last rendered. Any exception, including an odd-length identify result,
   * returns null after a best-effort disconnect.
   */
  public String[] identify(int x, int y)
  {
    ESRIMap myMap = new ESRIMap(getDataModel().getESRIConnection());
    myMap.setLocale(getLocale());
    myMap.setMapImageSize(mapSize);
    try
    {
      myMap.connect();
      // Without saved descriptions, for example before any render, the service's default map is
      // used instead.
      if (mapDesc != null && imageDesc != null)
      {
        myMap.getMap(mapDesc, imageDesc);
      }
      else
      {
        myMap.getMap();
      }
      List valueList = new ArrayList(6);
      List descriptorList = new ArrayList(6);
      List exceptionList = new ArrayList(6);
      // autoZoom is false so setupMap subsets the layer without moving the replayed extents.
      this.setupMap(myMap, false, valueList, descriptorList, exceptionList);
      String sval[] = myMap.identify(x,y);
      // find out if we need to tie in the value
      String fieldValue = null;
      Object value = null;
      // Result entries come in name/value pairs. The first pair whose name equals the model's
      // field name supplies the region code used to find the matching data value.
      for (int i = 0; i < sval.length; i=i+2)
      {
        if (sval[i].equals(((ESRIMapTableDataModel)model).getFieldName()))
        {
          fieldValue = sval[i+1];
          int index = descriptorList.indexOf(fieldValue);
          if (index!=-1)
            value = valueList.get(index);
          break;
        }
      }
      ArrayList myArray = new ArrayList();
      for (int i = 0; i < sval.length; i=i+2)
      {
        myArray.add(sval[i]);
        myArray.add(sval[i+1]);
      }
      // Example: pairs ["STATE", "NC", "POP", "9"], where "NC" is a descriptor with value 3.5,
      // become [legend title, "3.5" in the legend format, "STATE", "NC", "POP", "9"]; a NaN value
      // is shown with the Missing text.
      if(value!=null)
      {
        myArray.add(0, this.getLegendTitle());
        if((((Double)value).isNaN()))
        {
          myArray.add(1, RB.getStringResource(INTERNAL_RB_KEY, "Missing.txt",this.getLocale()));
        }
        else if (value instanceof Double )
        {
          SASFormat format = SASFormat.getInstance(this.getLegendFormat());
          String s = format.format(value).trim();
          myArray.add(1, s);
        }
        else
        {
          myArray.add(1,value.toString());
        }
      }
      myMap.disconnect();
      return (String[])myArray.toArray(new String[0]); 
    }
    catch (Exception e)
    {
      try {
        myMap.disconnect();
      } catch (Exception e2) {
      }
      return null;
    }
  }

  /**
   * Dispatches a servlet request by its "ServletName" parameter. For "IdentifyWindow", it looks up
   * the action provider stored in the session under "APNAME". It takes the executable identify
   * command and writes a popup page built from the command's map viewer. For the map command
   * names, it hands the request to that provider. Any other name writes nothing.
   */
  public static void servletInvocationMethod(HttpServletRequest request,
		  HttpServletResponse response) throws ServletException, IOException
  {
    HttpSession session = request.getSession();
    String type = request.getParameter("ServletName");
    PrintWriter out = response.getWriter();
    if(type!=null && type.equalsIgnoreCase("IdentifyWindow"))
    {
      String apName = request.getParameter("APNAME");
      HttpActionProvider ap = null;
      ap = (HttpActionProvider)session.getAttribute(apName);
      MapIdentifyCommand identifyCommand = null;
      if (ap!=null)
      {
        DynamicAttributeCommandInterface command = ap.getExecutableCommand(request);
        if (command instanceof MapIdentifyCommand)
        {
          identifyCommand = (MapIdentifyCommand) command;
        }
      }
      // Without a provider in the session or an identify command in the request, nothing is
      // written.
      if (identifyCommand == null) {
        return;
      }
      ESRIMapChart map = (ESRIMapChart)identifyCommand.getMapViewer();
      String crossingValues[] = null;
      Label crossingLabel = new Label(RB.getStringResource(INTERNAL_RB_KEY, "CrossingInformation.txt",request.getLocale()));
      TableView crossingTableView = null;
      Object[] headers = null;
      ComponentPropertyManager propertyManager = ComponentPropertyManager.getInstance(request);
      out.println("<html>");
      out.println("<head>");
      out.println("<title> "+RB.getStringResource(INTERNAL_RB_KEY, "MapInformation.txt",request.getLocale())+"</title>");
      out.println("<link href=\"" + " "+propertyManager.getStyleLocation()+"sasComponents.css\" rel=\"STYLESHEET\" type=\"text/css\">");
      out.println("<SCRIPT>\n");
      // The popup script resizes the window to the scroll size of the outer container plus the
      // body margins, then focuses it.
      out.println("function sas_init_dialog() {");
      out.println("var container = document.getElementById(\"outerSelectorContainer\");");
      out.println("var w = container.scrollWidth;");
      out.println("var margin = eval(document.body.rightMargin)+eval(document.body.leftMargin)-8;");
      out.println("w += (margin | 2);");
      out.println("var h = container.scrollHeight;");
      out.println("margin = eval(document.body.topMargin)+eval(document.body.bottomMargin)+8;");
      out.println("h += (margin | 32);");
      out.println("window.resizeTo( w, h );");
      out.println("window.focus();");
      out.println("}");
      out.println("</SCRIPT>");
      out.println("</head>");
      out.println("<body onload=\"sas_init_dialog()\">");
      out.println("<div id=\"outerSelectorContainer\">");
      if(crossingTableView!=null && crossingValues.length>1)
      {
        StyleInfo labelStyle = (StyleInfo)map.getStyleMap().get("MAPCOMPOSITE_IDENTIFYLABELSTYLE");
        crossingLabel.setStyleInfo(labelStyle);
        crossingLabel.write(out);
        out.println("<br>");
        crossingTableView.write(out);
        out.println("<br>");
      }
      // The body content comes from writeIdentify on the map component that issued the command,
      // using the click coordinates in the request.
      out.println(map.writeIdentify(request));
      out.println("</div>");
      out.println("</body>");
      out.println("</html>");
    }
    else if (type!=null && (type.equalsIgnoreCase("ZoomIn") || type.equalsIgnoreCase("ZoomOut") ||type.equalsIgnoreCase("FullExtents") ||type.equalsIgnoreCase("RectangularSelect") ||type.equalsIgnoreCase("Select") ||type.equalsIgnoreCase("Pan")))
    {
      String apName = request.getParameter("APNAME");
      HttpActionProvider ap = null;
      ap = (HttpActionProvider)session.getAttribute(apName);
      // Zoom, pan, full-extent and selection requests are executed by the provider, which writes
      // its own response.
      ap.executeCommand(request, response, out);
    }
  }

  /**
   * Builds the identify popup content from the click coordinates in the "endx" and "endy"
   * parameters; a missing or non-numeric value throws NumberFormatException. The output is a
   * measure table, then the region-detail label and a pairs table wrapped in the container style,
   * then two breaks. When identify returns null, only the measure table and the breaks are
   * produced.
   */
  public String writeIdentify(HttpServletRequest request)
  {
    int zoomX = Integer.parseInt(request.getParameter("endx"));
    int zoomY = Integer.parseInt(request.getParameter("endy"));
    String identifyPairs[] = this.identify(zoomX, zoomY);
    Map styleMap = getStyleMap();
    StyleInfo labelStyle = (StyleInfo)styleMap.get("MAPCOMPOSITE_IDENTIFYLABELSTYLE");
    StyleInfo textStyle = (StyleInfo)styleMap.get("MAPCOMPOSITE_IDENTIFYTEXTSTYLE");
    StyleInfo containerStyle = (StyleInfo)styleMap.get("MAPCOMPOSITE_IDENTIFYCONTAINERSTYLE");
    Label mapLabel = new Label(RB.getStringResource(INTERNAL_RB_KEY, "RegionDetail.txt",request.getLocale()));
    mapLabel.setStyleInfo(labelStyle);
    Label measureLabel = null; 
    Label measure = null;
    TableView mapTableView = null;
    Object[] mapInfoHeaders = null;
    String measureString = null;
    String measureName = null;
    if(measureString!=null)
    {
      measureLabel=new Label(RB.getStringResource(INTERNAL_RB_KEY, "measure.txt",request.getLocale()));
      measureLabel.setStyleInfo(labelStyle);
      measure = new Label(measureString.substring(measureString.lastIndexOf("[")+1,measureString.lastIndexOf("]")));
      measure.setStyleInfo(textStyle);
    }
    else
      measureLabel = new Label(" ");
    if(identifyPairs!=null)
    {
      int numPairs = identifyPairs.length;
      mapInfoHeaders = new Object[3];
      mapInfoHeaders[0] = RB.getStringResource(INTERNAL_RB_KEY, "Field.txt",request.getLocale());
      mapInfoHeaders[1] = " ";
      mapInfoHeaders[2] = RB.getStringResource(INTERNAL_RB_KEY, "Value.txt",request.getLocale());
      // One row per pair: field name, empty spacer, value. Example: six strings from identify give
      // three rows.
      Object[][] values = new Object[numPairs/2][3];
      int index = 0;
      for (int i =0; i < identifyPairs.length; i+=2)
      {
        if(identifyPairs[i]!=null && measureName!=null && identifyPairs[i].equalsIgnoreCase(measureName))
        {
          measureLabel.setText(measureName + ":");
          measure.setText(identifyPairs[i+1]);
        }
        else
        {
          values[index][0] = identifyPairs[i];
          values[index][1] = "";
          values[index][2] = identifyPairs[i+1];
          index++;
        }
      }
      // Headers are built, but header rows and row headers are hidden below, so the table shows
      // only data rows.
      mapTableView = new TableView(values, mapInfoHeaders);
      TableRowRenderer oddRowRenderer = new DefaultTableRowRenderer();
      TableRowRenderer evenRowRenderer = new DefaultTableRowRenderer();
      ((DefaultTableRowRenderer)oddRowRenderer).setStyleInfo(new StyleInfo("tableOddRow"));
      ((DefaultTableRowRenderer)evenRowRenderer).setStyleInfo(new StyleInfo("tableEvenRow"));
      // The table gets dedicated identify style classes and has actions turned off, so it renders
      // as a plain read-only grid.
      mapTableView.getStyleMap().put("TABLEVIEW_DATA_STYLE", new StyleInfo("ESRIMapIdentifyTableData"));
      mapTableView.setAllActionsVisible(false);
      mapTableView.getStyleMap().put("TABLEVIEW_STYLE", new StyleInfo("ESRIMapIdentifyTableView"));
      mapTableView.setRowRenderer(1, -1, 2, oddRowRenderer);
      mapTableView.setRowRenderer(2, -1, 2, evenRowRenderer);
      mapTableView.setRowHeaderVisible(false);
      mapTableView.setColumnHeaderVisible(false);
    }
    StringBuffer out = new StringBuffer();
    if (measureLabel!=null)
    {
      out.append("<table cellpadding=\"0\" cellspacing=\"0\" ><tr><td>");
      out.append(measureLabel.toString());
      out.append("</td>");
      out.append("<td><span style='width:5px;'></span></td>");
      out.append("<td>");
      if (measure!=null)
        out.append(measure.toString());
      out.append("</td></tr></table>\n");
    }
    // The pairs table is appended only when identify produced at least one entry.
    if(mapTableView!=null && identifyPairs !=null && identifyPairs.length>0)
    {
      out.append(mapLabel.toString());
      out.append("<br>");
      out.append("<span class=\"").append(containerStyle.getClassid()).append("\">");
      mapTableView.setFormEnabled(false);
      out.append(mapTableView.toString());
      out.append("</span>");
    }
    out.append("<br><br>");
    return out.toString();
  }

  private String formAction;

  public void setFormAction(String action)
  {
    this.formAction = action;
  }

  /**
   * Resolves the form target in order: an explicitly set action, then the provider's controller
   * URL, then the current request URI; it returns null when none exists.
   */
  public String getFormAction()
  {
    if (this.formAction!=null)
      return formAction;
    HttpActionProvider ap = this.getActionProvider();
    if (ap!=null && ap.getControllerURL()!=null)
      return ap.getControllerURL();
    else if (getRequest()!=null)
      return getRequest().getRequestURI();
    return null;
  }

  public void contentsChanged(ContentsChangedEvent event)
  {
  }

  /**
   * The model must be an ESRIMapTableDataModel, or the cast throws. Setting redrawMap makes the
   * next write render the new data.
   */
  public void setDataModel(ESRIMapDataModel model)
  {
    super.setDataModel(model);
    this.model = (ESRIMapTableDataModel)model;
    this.setAutoZoom(true);
    redrawMap = true;
  }
  
  private void recalculateGeoString() {
  }

  public boolean isMapEnabled()
  {
    return true;
  }

  public String getGeoString()
  {
    return geoString;
  }

  public void setGeoString(String geoString)
  {
    this.geoString = geoString;
  }	

  public void propertyChange(PropertyChangeEvent arg0)
  {
  }
  
  /**
   * A null table model makes setupMap return with empty lists, so the map is shown at full extent
   * with the no-data note.
   */
  private TableModel getTableDataModel()
  {
    return ((ESRIMapTableDataModel)model).getModel();
  }

  /**
   * Both the legend format and the legend title come from the response variable; identify uses the
   * format to print a region's value.
   */
  private String getLegendFormat()
  {
    return ((ESRIMapTableDataModel)model).getChoroVariable().getFormat();
  }

  private String getLegendTitle()
  {
    return ((ESRIMapTableDataModel)model).getChoroVariable().getLabel();
  }

  /**
   * Prefers the categorization model of the response variable and falls back to a new model with
   * the same arguments the constructor uses; the result is never null.
   */
  private CategorizationModel resolveCategorizationModel()
  {
    CategorizationModel cm = null;
    Variable v = ((ESRIMapTableDataModel)model).getChoroVariable();
    if (v != null)
    {
      cm = v.getCategorizationModel();
    }
    if (cm == null)
    {
      cm = CategorizationModel.newCategorizationModel(12001, 5);
    }
    return cm;
  }
}
