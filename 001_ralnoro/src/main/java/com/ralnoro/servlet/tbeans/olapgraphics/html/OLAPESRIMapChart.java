/*
 * Renders an OLAP-driven ESRI map as HTML. The map and legend images come from a remote map
 * service, and the page also gets overlay layers, hidden click fields and a client-side map object
 * whose action URLs come from an action provider. Setting a data model or a crossing, or receiving
 * a contents-changed event, raises redrawMap; write then calls performAction, which runs setupMap
 * to hide every mapped layer, show and subset the layers holding data, and collect the bottom
 * layer's values for classification before it captures image bytes and disconnects. Saved map and
 * image descriptions let identify reconnect later and rebuild the same view for a clicked point.
 * servletInvocationMethod serves the identify popup and the zoom, pan and select callbacks,
 * reading the chart, provider and menu bar from the session.
 */
package com.ralnoro.servlet.tbeans.olapgraphics.html;

import com.ralnoro.actionprovider.ActionList;
import com.ralnoro.actionprovider.ActionProviderMapPool;
import com.ralnoro.actionprovider.ActionSupportFilter;
import com.ralnoro.actionprovider.HttpAction;
import com.ralnoro.actionprovider.HttpActionProvider;
import com.ralnoro.actionprovider.commands.MapClearSelectionsCommand;
import com.ralnoro.actionprovider.commands.MapFilterSelectionsCommand;
import com.ralnoro.actionprovider.commands.MapIdentifyCommand;
import com.ralnoro.codepolicy.SASScope;
import com.ralnoro.collection.ContentsChangedEvent;
import com.ralnoro.collection.ContentsChangedListener;
import com.ralnoro.commands.DynamicAttributeCommandInterface;
import com.ralnoro.entities.AttributeSetException;
import com.ralnoro.framework.themes.client.BrowserType;
import com.ralnoro.framework.themes.client.Theme;
import com.ralnoro.graphics.components.CategorizationModel;
import com.ralnoro.graphics.components.NoteModel;
import com.ralnoro.graphics.components.esrimap.ESRIMapDataModel;
import com.ralnoro.graphics.components.esrimap.ESRIMapModel;
import com.ralnoro.graphics.components.esrimap.ESRIMapOLAPDataModel;
import com.ralnoro.graphics.map.ESRIConnection;
import com.ralnoro.graphics.map.ESRIException;
import com.ralnoro.graphics.map.ESRIMap;
import com.ralnoro.graphics.map.MapImageUtil;
import com.ralnoro.graphics.util.FontManager;
import com.ralnoro.iquery.metadata.business.BusinessQuery;
import com.ralnoro.rpf.Context;
import com.ralnoro.rpf.RuleInterface;
import com.ralnoro.rpf.data.DataVector;
import com.ralnoro.rpf.data.IncompatibleTypeException;
import com.ralnoro.rpf.data.MissingValue;
import com.ralnoro.rpf.data.NumericValue;
import com.ralnoro.rpf.data.ValueInterface;
import com.ralnoro.rpf.data.VariableNotFoundException;
import com.ralnoro.rpf.expr.EvaluateException;
import com.ralnoro.servlet.tbeans.ComplexStyleInterface;
import com.ralnoro.servlet.tbeans.StyleInfo;
import com.ralnoro.servlet.tbeans.dataselectors.crossing.html.MapCrossingSelector;
import com.ralnoro.servlet.tbeans.graphics.BaseESRIMapChart;
import com.ralnoro.servlet.tbeans.html.Label;
import com.ralnoro.servlet.tbeans.menus.model.PopupMenuItem;
import com.ralnoro.servlet.tbeans.menus.popupmenu.html.PopupMenu;
import com.ralnoro.servlet.tbeans.tableview.TableRowRenderer;
import com.ralnoro.servlet.tbeans.tableview.html.DefaultTableRowRenderer;
import com.ralnoro.servlet.tbeans.tableview.html.ResizingUtil;
import com.ralnoro.servlet.tbeans.tableview.html.TableView;
import com.ralnoro.servlet.util.BaseUtil;
import com.ralnoro.servlet.util.ComponentPropertyManager;
import com.ralnoro.servlet.util.Components;
import com.ralnoro.servlet.util.DocType;
import com.ralnoro.servlet.util.JavaScriptIncludeHandler;
import com.ralnoro.storage.iquery.BusinessQueryToOLAPDataSetAdapter;
import com.ralnoro.storage.olap.AxisInterface;
import com.ralnoro.storage.olap.OLAPDataSetInterface;
import com.ralnoro.storage.olap.OLAPException;
import com.ralnoro.storage.olap.TupleElementInterface;
import com.ralnoro.storage.olap.TupleInterface;
import com.ralnoro.text.SASFormat;
import com.ralnoro.util.MapWithDefaults;
import com.ralnoro.util.SimpleTemplate;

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
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;

/**
 * Map chart that renders an ESRI map driven by an OLAP data source.
 * 
 */

@SASScope("ALL")
public class OLAPESRIMapChart extends BaseESRIMapChart implements
        ContentsChangedListener, PropertyChangeListener,
        ComplexStyleInterface, OLAPGraphCompositeStyleKeysInterface {
    /**
     * Name of the default selector template file.
     */
    @SASScope
    public static String DEFAULT_TEMPLATE_FILE_NAME = "DefaultSelectorTemplate.html";

    /**
     * Shared helper holding the OLAP data model, the crossing, the element list and the legend
     * title and format. The constructor creates it, and setupMap, identify, write and the crossing
     * accessors all read from it, so it is never replaced after construction.
     */
    @SASScope
    private MapOLAPUtil olapUtil;

    /*
     * Cube name of the current data model, used to detect a dataset change.
     */
    @SASScope
    private String datasetName = null;

    /*
     * Whether to show crossing information.
     */
    @SASScope
    private boolean showCrossing = true;

    /*
     * To determine whether to update measure list.
     */
    @SASScope
    private boolean updateMeasures = false;

    /*
     * Explicitly set form action.
     */
    @SASScope
    private String formAction;

    /*
     * To keep track of missing values during the setup of the map for
     * classification.
     */
    @SASScope
    private int nMiss = 0;

    /*
     * To store the geolevel string
     */
    @SASScope
    private String geoString = null;

    /**
     * When true, write sizes the image input from the component's total getSize() instead of
     * mapSize; the map bytes themselves are still rendered at mapSize.
     */
    @SASScope
    private boolean useTotalSizeForWrite = false;

    /**
     * Size used for the rendered map, the error image and the map part of the print image. setSize
     * replaces it with three quarters of the width and the full height, e.g. setSize(800, 400)
     * gives 600x400.
     */
    @SASScope
    private Dimension mapSize = new Dimension(600, 300);

    /**
     * Legend size, used for the legend error image and for placing the legend in getPrintImage.
     * setSize makes it a quarter of the width and the height minus 45, e.g. setSize(800, 400)
     * gives 200x355.
     */
    @SASScope
    private Dimension legendSize = new Dimension(200, 250);
    
    /**
     * Raised by setCrossing and lowered at the end of every write, so it is true only between a
     * crossing change and the next render.
     */
    @SASScope
    private boolean crossingSet = false;
    
    /**
     * When true, write emits a popup menu bound to the map layer's context-menu event, with one
     * item built by getPopupModel.
     */
    @SASScope
    private boolean reportLinkingOn = false;
    
    /**
     * Caption for the report-linking menu item; null makes getPopupModel use the localized default
     * text instead.
     */
    @SASScope
    private String reportLinkingText = null;

    static {
        // Registers the "MAP" include alias that write later passes to writeIncludes to emit this
        // chart's client scripts.
        JavaScriptIncludeHandler.addAlias(OLAPESRIMapChart.class, "MAP");
    }

    /**
     * Creates a <code>OLAPESRIMapChart</code>.
     */
    public OLAPESRIMapChart() {
        super();
        setActionSupportType("ESRIMAP_SUPPORT");
        // propertyChange and updateModel both call olapUtil, and they can run as soon as this
        // chart is registered as a listener below, so the helper is created before any listener
        // registration.
        olapUtil = new MapOLAPUtil();
        this.graphModel = new ESRIMapModel();
        this.model = new ESRIMapOLAPDataModel();
        // The data model's "model" and "LevelToLayerMap" property changes drive updateModel and
        // the geo string recalculation in propertyChange.
        model.addPropertyChangeListener(this);
        getGraph().setMinimumSize(new Dimension(400, 250));
        // The configured parameter, 5 here, is the class count that performAction later lowers to
        // the number of non-missing values before classifying.
        CategorizationModel cm = CategorizationModel.newCategorizationModel(
                12001, 5);
        ((ESRIMapOLAPDataModel) model).setCategorizationModel(cm);
        // The graph model reports to the same propertyChange, which only acts on the two property
        // names it checks and ignores the rest.
        graphModel.addPropertyChangeListener(this);
        // Placeholder connection settings until a real connection is set
        try {
            getDataModel().getESRIConnection().setConnectionProperties(
                    "empty.com", "empty", "user", "pwd");
            getDataModel().getESRIConnection().setMapServiceName("Map");
            // The logger is assigned inside the try, after the connection calls; if one of those
            // throws first, the catch leaves debug false and the logger is not set here.
            logger = LogManager.getLogger(OLAPESRIMapChart.class);
            if (logger.isDebugEnabled()) {
                debug = true;
                logger.debug("Debugging turned on for MapComponent");
            } else {
                debug = false;
            }
        } catch (Exception e) {
            debug = false;
        }
        // Sets the same support type as at the start of the constructor, after the connection
        // setup has run.
        setActionSupportType("ESRIMAP_SUPPORT");
        // Installs the default styles as the fallback map, so the MAPCOMPOSITE_ and MAPCOMPONENT_
        // keys that write and writeIdentify look up resolve even when the caller set no style.
        setupDefaultStyleMap();
        ((MapWithDefaults) getStyleMap()).setDefaultMap(defaultStyleMap);
        
        ((ESRIMapOLAPDataModel)model).setLevelToLayerMap(new HashMap<>());
        // With the level map just set to an empty map there are no keys, so geoString stays null
        // until a LevelToLayerMap change triggers a recalculation.
        recalculateGeoString();
    }

    /**
     * Executes the map actions
     * 
     */
    public void performAction() {
        // outputMessage carries the localized error text, and everythingWorked decides whether the
        // error images at the end replace the map and legend output.
        String outputMessage = null;
        boolean everythingWorked = true;
        // A null map from getESRIMap skips all map work and ends in the generic connection error
        // image path below.
        ESRIMap myMap = getESRIMap();
        if (myMap == null) {
            outputMessage = RB.getStringResource("MapComponent.",
                    "GenericConnectionError.txt", getLocale());
            everythingWorked = false;
        } else {
            // Cleared so that write shows the image rather than a text label, unless a failure
            // below sets the message again.
            textMessage = null;

            try {
                // contentsChanged raises clearSelectionsFlag when the underlying query changes;
                // the selections are cleared once, crossing validation is reset, and the flag is
                // lowered so the next call keeps new selections.
                if (clearSelectionsFlag) {
                    myMap.clearSelections();
                    olapUtil.setIsCrossingValidated(false);
                    clearSelectionsFlag = false;
                }
                MapCrossingSelector es = new MapCrossingSelector();
                es.setActionProvider(getActionProvider());
                /**
                 * Collective ArrayLists to store values, keys, and exceptions
                 * for the classification procedure. These are passed as
                 * references to the setupMap method. The setupMap method
                 * iterates through once and populates these with data.
                 */
                List valueList = new ArrayList(6);
                // The three lists stay index-aligned: entry i in each one describes the same
                // feature, and the classify call and the cleanup loop below depend on that.
                List descriptorList = new ArrayList(6);
                List exceptionList = new ArrayList(6);
                // Setup the map for classification
                String topVisibleLayer = setupMap(myMap, autoZoom, valueList,
                        descriptorList, exceptionList);

                // Restore saved map extents so that the map is rendered at
                // the same zoom
                if (useSavedMapExtents)
                    myMap.setMapExtents(mapExtents[0], mapExtents[1],
                            mapExtents[2], mapExtents[3]);

                /**
                 * Don't pass along the legend format unless it is not null.
                 * 
                 * If it is null, then legendValueFormat will default to the
                 * last format used.
                 */
                if (olapUtil.getLegendFormat() != null) {
                    myMap.setLegendValueFormat(olapUtil.getLegendFormat());
                }

                // Clean up the data
                for (int i = 0; i < valueList.size(); i++) {
                    // Drops every entry whose descriptor is "." from all three lists; i is stepped
                    // back so the element that shifts into slot i is checked too, e.g. descriptors
                    // [A, ., ., B] become [A, B] rather than [A, ., B].
                    if (((String) descriptorList.get(i))
                            .equalsIgnoreCase(".")) {
                        descriptorList.remove(i);
                        valueList.remove(i);

                        if (exceptionList != null
                                && exceptionList.size() >= i) {
                            exceptionList.remove(i);
                        }
                        i--;
                    }
                }

                // Limit the number of classes to the available non-missing values
                CategorizationModel cm = ((ESRIMapOLAPDataModel) model)
                        .getCategorizationModel();
                // Copies the configured categorization type but caps the class count at the
                // non-missing values, e.g. parameter 5 with 8 values of which 2 are missing stays
                // 5, while 4 values with 1 missing gives 3.
                CategorizationModel cm2 = CategorizationModel
                        .newCategorizationModel(cm.getCategorizationType(), Math
                                .min(cm.getParameter(), valueList.size()
                                        - nMiss));
                // The segmented range model is carried over so a configured set of ranges still
                // applies to the capped copy.
                if (cm.getSegmentedRangeModel() != null) {
                    cm2.setSegmentedRangeModel(cm.getSegmentedRangeModel());
                }
                // Actually do the classification
                if (valueList.size() > 0) {
                    // Classifies only when there is data; the field comes from the layer-to-field
                    // map keyed by the lowercased layer name, and the three arrays are built in
                    // the same order as the lists.
                    myMap
                            .classify(cm2, topVisibleLayer, (String) ((ESRIMapOLAPDataModel) model)
                                    .getLayerToFieldMap().get(
                                            topVisibleLayer.toLowerCase()),
                                    (String[]) descriptorList
                                            .toArray(new String[0]),
                                    (Double[]) valueList
                                            .toArray(new Double[0]),
                                    (Boolean[]) exceptionList
                                            .toArray(new Boolean[0]));
                }
                /**
                 * Must do getImageMimeData before the undoClassification where
                 * the map is adjusted
                 */
                mapImageMimeData = myMap.getImageMimeData();
                // With no values the image is still fetched, and a localized note is drawn on it
                // to explain the empty map.
                if (valueList.size() <= 0) {
                    String t = RB.getStringResource("MapComponent.",
                            "NoMapInfoForData.txt", getLocale());
                    mapImageMimeData = addNote(mapImageMimeData, t);
                }
                // The legend title has to be set before the legend bytes are fetched on the next
                // line, or the legend is rendered without it.
                if (olapUtil.getLegendTitle() != null) {
                    myMap.setLegendTitle(olapUtil.getLegendTitle());
                }
                /** Must do getLegendMimeData before the undoClassification * */
                legendImageMimeData = myMap.getLegendMimeData(valueList.size() <= 0);
                // Save map description and extents so that the map can be
                // rendered at the same view
                mapDesc = myMap.getMapDescription();
                // The map description, image description and extents are kept so identify can
                // rebuild the same view and a later render can reuse the extents when
                // useSavedMapExtents is set.
                imageDesc = myMap.getImageDescription();
                mapExtents = myMap.getMapExtents();

                // Undoes the classification only when classify actually ran above, i.e. when there
                // was at least one value.
                if (valueList.size() > 0)
                    myMap.undoClassification(topVisibleLayer);

            } catch (Exception e) {
                // Any exception from setup, classification or image capture lands here, turns into
                // the localized creation error and dumps the connection and mapping state.
                outputMessage = RB.getStringResource("MapComponent.",
                        "MapCreationError.txt", getLocale());
                everythingWorked = false;
                printDebugInfo(myMap);
            }
        }// map != null

        // On failure the legend is reset and both images become white PNGs sized from mapSize and
        // legendSize; only the map image carries the message text.
        if (!everythingWorked) {
            /**
             * Output a nice error message to user
             */
            resetMapLegend();
            textMessage = outputMessage;
            mapImageMimeData = createErrorImage(textMessage, mapSize.width,
                    mapSize.height);
            legendImageMimeData = createErrorImage(null, legendSize.width,
                    legendSize.height);
        }

        // Marks the render as done so write does not run it again in the same cycle;
        // performAction(boolean) overwrites this flag afterwards.
        actionPerformed = true;
        if (graphModel.isDebug() || debug)
            printDebugInfo(myMap);
        try {
            // The map connection is closed after every run; identify opens its own new connection
            // instead of reusing this one.
            if (myMap != null)
                myMap.disconnect();
            myMap = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SASScope
    private byte[] createErrorImage(String text, int w, int h) {
        // BufferedImage throws IllegalArgumentException for zero or negative sizes, so each
        // dimension is clamped to at least 1, e.g. a 0x250 legend becomes 1x250.
        if (w <= 0)
            w = 1;
        if (h <= 0)
            h = 1;
        BufferedImage bimage = new BufferedImage(w, h,
                BufferedImage.TYPE_INT_RGB);
        Graphics g = bimage.getGraphics();
        // The white fill is needed because a fresh TYPE_INT_RGB image starts black.
        g.setColor(java.awt.Color.white);
        g.fillRect(0, 0, w, h);
        // drawString places the text baseline at y = 10, so the message starts near the top-left
        // corner; a null text yields a blank white image.
        if (text != null) {
            g.setColor(java.awt.Color.BLACK);
            g.drawString(text, 10, 10);
        }
        byte[] bs = null;
        try {
            // An encoding failure is swallowed, and the method then returns null instead of PNG
            // bytes.
            bs = MapImageUtil.getPngByteStream(bimage);
        } catch (IOException e) {
        }
        return bs;
    }

    /**
     * Clears selections
     */
    @SASScope
    public void clearSelections(ESRIMap myMap) {
        // Map errors are ignored here, but the filter display is switched off in every case, even
        // when clearing fails.
        try {
            myMap.clearSelections();
            olapUtil.setIsCrossingValidated(false);
        } catch (Exception e) {
        }
        setShowFilter(false);
    }

    /**
     * Sets up the query for the ESRI map service
     * 
     * Returns the last processed layer, or null if there is none
     * 
     */
    @SASScope
    private String setupMap(ESRIMap myMap, boolean autoZoom, List valueList,
            List descriptorList, List exceptionList) throws ESRIException,
            OLAPException {
        // Level-to-layer map whose keys are looked up in lowercase by getLayerNames; its values
        // are the layer names switched off below.
        Map layerMap = ((ESRIMapOLAPDataModel) model).getLevelToLayerMap();
        // Each element carries a layer name, a unique feature ID and a value that is either a
        // Double or a String, with "." marking a missing value.
        List elemList = olapUtil.getElements();

        // Becomes true only when at least one layer receives a subset, and auto-zooming happens
        // only then.
        boolean doZoom = false;
        if (debug) {
            logger.debug("Dumping " + elemList.size()
                    + " elements in setupMap()");
            logger.debug("==============================");
            for (int iter = 0; iter < elemList.size(); iter++) {
                logger.debug("  " + iter + ") "
                        + elemList.get(iter).toString());
            }
        }
        // Layer names follow the iteration order of the level map; the last one is treated as the
        // bottom-most layer, whose values alone are classified.
        String[] layerNames = getLayerNames(layerMap);
        if (debug) {
            logger.debug("Dumping " + layerNames.length + " layerNames");
            for (int i = 0; i < layerNames.length; i++) {
                logger.debug("   " + layerNames[i]);
            }
        }
        ESRIElement e = null; // it is used to store elemList values

        // Set all layers to be initially invisible
        Object[] levelValues = ((ESRIMapOLAPDataModel) model)
                .getLevelToLayerMap().values().toArray();
        int i;
        // Every mapped layer is first switched to "AlwaysOff", so only the layers that receive
        // data below are shown again.
        for (i = 0; i < levelValues.length; i++) {
            if (debug)
                logger.debug("Turning off layer " + (String) levelValues[i]);
            myMap.setLayerVisibility((String) levelValues[i], "AlwaysOff");
        }
        // showMissing and nMiss are reset on every call because both performAction and identify
        // run this method on fresh map objects.
        myMap.setShowMissing(false);
        nMiss = 0;

        // When the rules context holds several rules, only the last one the iterator returns is
        // used to flag exceptions.
        RuleInterface curRule = null;
        Context rulesContext = model.getRulesContext();
        if (rulesContext != null) {
            Collection rules = rulesContext.getRules();
            Iterator ruleIt = rules.iterator();
            while (ruleIt.hasNext()) {
                // keeps the last rule
                curRule = (RuleInterface) ruleIt.next();
            }
        }
        // Have to collect the values before the 'subset' gets called
        List[] zoomLayerDescriptionList = new List[layerNames.length];
        // Outer loop per layer and inner loop over all elements, so each element is matched
        // against each layer name; the cost grows with layers times elements.
        for (i = 0; i < layerNames.length; i++) {
            zoomLayerDescriptionList[i] = new ArrayList(6);
            if (debug)
                logger.debug("Processing layer " + layerNames[i]);
            // Collects the non-empty IDs of this layer's elements; the layer is shown and subset
            // to them after the inner loop.
            List l = new ArrayList(6); // unique IDs found on this layer
            for (int k = 0; k < elemList.size(); k++) {
                e = (ESRIElement) elemList.get(k);

                // storing zoomLayerDescriptions so that it can be used to
                // call
                // zoomFeatures
                if (autoZoom) {
                    // With autoZoom on, the same IDs are recorded per layer so that zoomFeatures
                    // can be called for each layer after all subsets are applied.
                    if (e.layer.equals(layerNames[i])) {
                        String tempStr = e.uniqueID;
                        if (tempStr != null && tempStr.length() > 0) {
                            zoomLayerDescriptionList[i].add(tempStr);
                        }
                    }
                }
                if (e.layer.equals(layerNames[i])) {
                    String tempStr = e.uniqueID;
                    if (debug)
                        logger.debug("Layer " + layerNames[i] + " value - "
                                + tempStr);
                    if (tempStr != null && tempStr.length() > 0) {
                        l.add(tempStr);
                        // if this is the bottom most layer (level) in the
                        // map
                        // layer dropping then remember the values for
                        // classification
                        if (i == layerNames.length - 1) {
                            // Double values feed classification directly; "." strings become NaN
                            // entries; values of any other type are skipped and appear in none of
                            // the three lists.
                            if (e.value instanceof Double) {
                                if (debug) {
                                    logger.debug("Adding " + tempStr + " - "+ e.value);
                                }
                                descriptorList.add(tempStr);
                                valueList.add((Double) e.value);
                                
                                // Collect the exceptions
                                if (curRule != null) {
                                    ValueInterface value = null;
                                    // The numeric value is wrapped so the rule can evaluate it;
                                    // checkRule always appends exactly one flag, which keeps
                                    // exceptionList aligned with valueList.
                                    value = new NumericValue((Double) e.value);
                                    checkRule(curRule, value, exceptionList);
                                } else {
                                    exceptionList.add(Boolean.FALSE);
                                }
                                
                            } else if (e.value instanceof String
                                    && ((String) e.value).equals(".")) {
                                if (debug)
                                    logger.debug("Handling a missing value");

                                // Special logic if this is a missing value
                                myMap.setShowMissing(true);
                                descriptorList.add(tempStr);
                                // NaN marks the missing value in valueList, and identify later
                                // checks isNaN to show the localized missing text.
                                valueList.add(new Double(Double.NaN));
			        // Collect the exceptions
                                if (curRule != null) {
                                    ValueInterface value = null;
                                    value = new MissingValue();
                                    checkRule(curRule, value, exceptionList);
                                } else {
                                    exceptionList.add(Boolean.FALSE);
                                }
                                // nMiss lets performAction subtract missing entries from the class
                                // count.
                                nMiss++;
                                
                            }
                        } // End iff final level
                    }
                }
            }
            // A layer with at least one ID is shown under the service's own rules; it is subset
            // only when it has a field mapping, and only then does auto-zoom apply.
            if (!l.isEmpty()) {
                myMap.setLayerVisibility(layerNames[i], "UseMapServiceRules");
                if (((ESRIMapOLAPDataModel) model).getLayerToFieldMap()
                        .containsKey(layerNames[i].toLowerCase())) {
                    myMap.subset(layerNames[i], (String) ((ESRIMapOLAPDataModel) model)
                            .getLayerToFieldMap().get(
                                    layerNames[i].toLowerCase()),
                            (String[]) l.toArray(new String[0]));
                    doZoom = true;
                }

            }
        }
        // With no data the map falls back to its full extent, whatever autoZoom says.
        if (valueList.size() <= 0) {
            myMap.zoomFullExtent();
        } else if(autoZoom && doZoom) {
            // The minimum slots start at MAX_VALUE and the maximum slots at -MAX_VALUE, so the
            // first union takes the layer's own bounds, e.g. union with [10, 20, 5, 8] yields [10,
            // 20, 5, 8].
            double[] totalExtents = new double[4];
            totalExtents[2] = Double.MAX_VALUE;
            totalExtents[0] = Double.MAX_VALUE;
            totalExtents[3] = -Double.MAX_VALUE;
            totalExtents[1] = -Double.MAX_VALUE;
            for (int index = 0; index < layerNames.length; index++) {
                // Each layer is zoomed to its recorded IDs; union skips a null result, so the
                // extents combine only what the layers return.
                double[] layerExtents = myMap
                        .zoomFeatures(
                                layerNames[index],
                                (String) ((ESRIMapOLAPDataModel) model)
                                        .getLayerToFieldMap().get(
                                                layerNames[index].toLowerCase()),
                                (String[]) zoomLayerDescriptionList[index]
                                        .toArray(new String[0]));
                totalExtents = union(totalExtents, layerExtents);
            }
            myMap.setMapExtents(totalExtents[0], totalExtents[1],
                    totalExtents[2], totalExtents[3]);
        }
        // After the loop i equals the layer count, so decrementing gives the last index, e.g. 3
        // layers give i = 2 and layerNames[2]; with no layers i becomes -1 and the result is null.
        i--;
        String topVisibleLayer = null;
        if (i == -1 || layerNames == null || layerNames.length <= i)
            topVisibleLayer = null;
        else
            topVisibleLayer = layerNames[i];
        return topVisibleLayer;
    }
    
    @SASScope
    private void checkRule(RuleInterface curRule, ValueInterface value, List exceptionList) throws OLAPException{
        // Puts the value under the result set ID and adds the crossing tuples from olapUtil, so
        // the rule can refer to both; evaluation errors count as "no exception", and only an
        // OLAPException from adding tuples escapes.
        if (curRule != null) {
            DataVector dataVec = new DataVector();
            String name = olapUtil.getResultSetId();
            dataVec.setValue(name, value);
            olapUtil.addTuplesToDataVector(dataVec);
            try {
                if (curRule.execute(dataVec)) {
                    exceptionList.add(Boolean.TRUE);
                } else {
                    exceptionList.add(Boolean.FALSE);
                }
            } catch (IncompatibleTypeException e1) {
                exceptionList.add(Boolean.FALSE);
            } catch (VariableNotFoundException e2) {
                exceptionList.add(Boolean.FALSE);
            } catch (EvaluateException e2) {
                exceptionList.add(Boolean.FALSE);
            }
        } else {
            exceptionList.add(Boolean.FALSE);
        }
    }

    /**
     * The union of two geographic bounding boxes.
     * 
     * @param first
     *                FirstExtent
     * @param second
     *                SecondExtents
     * 
     * @return <code>double[]</code> containing the minX, maxX, minY, maxY of
     *         the bounding box which is the union of the given two bounding
     *         boxes.
     */
    @SASScope
    private double[] union(double[] first, double[] second) {
        // A null side is treated as empty, so the other box is returned unchanged; only two null
        // inputs give null.
        if ((first == null) && (second == null)) {
            return null;
        }
        if (first == null) {
            return second;
        }
        if (second == null) {
            return first;
        }
        double[] retArray = new double[4];
        // Index order is minX, maxX, minY, maxY, so even slots take the minimum and odd slots the
        // maximum, e.g. [0, 5, 0, 5] and [3, 9, -2, 4] give [0, 9, -2, 5].
        retArray[0] = Math.min(first[0], second[0]);
        retArray[1] = Math.max(first[1], second[1]);
        retArray[2] = Math.min(first[2], second[2]);
        retArray[3] = Math.max(first[3], second[3]);
        return retArray;
    }

    /**
     * Dumps the connection, crossing, both layer maps and the service's layer names to standard
     * output; when myMap is null the layer and field checks are skipped.
     */
    public void printDebugInfo(ESRIMap myMap) {

        // A crossing error is swallowed, and the dump then reports the crossing as null.
        String[] crossing = null;
        try {
            crossing = olapUtil.getCrossing();
        } catch (OLAPException e2) {
        }
        ESRIConnection connection = getDataModel().getESRIConnection();
        System.out.println("----------------------------------------------------------------");
        System.out.println("ESRI Server Connection Information");
        System.out.println("   Server:" + connection.getGisServer());
        System.out.println("   Service:" + connection.getMapServiceName());
        System.out.println("   Domain:" + connection.getDomain());
        System.out.println("   UserName:" + connection.getUserName());
        System.out.println();
        if (crossing == null) {
            System.out.println("Map Crossing is null");
        } else {
            System.out.println("Map Crossing");
            for (int i = 0; i < crossing.length; i++) {
                System.out.println("   " + crossing[i]);
            }
        }
        System.out.println();
        if (((ESRIMapOLAPDataModel) model).getLevelToLayerMap() == null) {
            System.out.println("LevelToLayerMap is null");
        } else {
            System.out.println("LevelToLayerMap");
            Set entrySet = ((ESRIMapOLAPDataModel) model).getLevelToLayerMap()
                    .entrySet();
            // The entries are copied to an array before the size check so they can be printed by
            // index alongside the lookup result.
            Map.Entry[] entries = (Map.Entry[]) entrySet
                    .toArray(new Map.Entry[0]);
            if (entrySet == null || entrySet.size() == 0) {
                System.out.println("   no values");
            } else {
                for (int i = 0; i < entries.length; i++) {
                    String found = "";
                    if (myMap != null) {
                        try {
                            // "Not Found" is set before the call, so a lookup that throws still
                            // leaves that label after the stack trace.
                            found = "Not Found";
                            if (myMap.isValidLayer((String) entries[i]
                                    .getValue())) {
                                found = "Found";
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                    System.out.println("   " + entries[i].getKey() + ":"
                            + entries[i].getValue() + "              " + found);
                }
            }
        }
        System.out.println();
        if (((ESRIMapOLAPDataModel) model).getLayerToFieldMap() == null) {
            System.out.println("LayerToFieldMap is null");
        } else {
            System.out.println("LayerToFieldMap");
            Set entrySet = ((ESRIMapOLAPDataModel) model)
                    .getLayerToFieldMap().entrySet();
            Map.Entry[] entries = (Map.Entry[]) entrySet
                    .toArray(new Map.Entry[0]);
            if (entrySet == null || entrySet.size() == 0) {
                System.out.println("   no values");
            } else {
                for (int i = 0; i < entries.length; i++) {
                    String vString = "";
                    try {
                        if (myMap != null) {
                            vString = "";
                            // Three outcomes per entry: the layer itself is missing, the layer
                            // exists but the field does not, or both are valid.
                            if (!myMap
                                    .isValidLayer((String) entries[i].getKey())) {
                                vString = "Invalid Layer";
                            } else if (myMap
                                    .isValidLayerAndField(
                                            (String) entries[i].getKey(),
                                            (String) entries[i].getValue())) {
                                vString = "Valid";
                            } else {
                                vString = "Invalid field";
                            }
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    System.out.println("   " + entries[i].getKey() + ":"
                            + entries[i].getValue() + "       " + vString);
                }
            }
        }
        if (myMap != null) {
            String[] s = null;
            try {
                // A failure to list the service's layers is ignored, and the layer section is then
                // omitted.
                s = myMap.getLayerNames();
            } catch (ESRIException e) {
            }
            if (s != null) {
                System.out.println();
                System.out.println("Map Layers");
                for (int i = 0; i < s.length; i++) {
                    System.out.println("   " + s[i]);
                }
            }
        }
    }

    /**
     * Executes the map actions
     * 
     * @param internal defines mode for the map action
     */
    @SASScope
    public void performAction(boolean internal) {
        // Runs the full action and then overrides actionPerformed; passing false lets a later
        // write with redrawMap set render again.
        performAction();
        actionPerformed = internal;
    }

    @SASScope
    public ActionList getMapActions() {
        // Filter for the map-area actions; pooling and Swing are off, and the viewer ID suffix
        // keeps this filter distinct from the toolbar and other-area filters.
        ActionSupportFilter supportFilter = new ActionSupportFilter(
                "ESRIMAP_SUPPORT", "MAP_AREA", this, false);
        supportFilter.setPoolingOn(false);
        supportFilter.setSwing(false);
        supportFilter.setViewerId(getId() + "_MapActions");
        try {
            // Puts this chart on the filter as "mapViewer", so the actions the provider builds can
            // refer back to it.
            supportFilter.setAttribute("mapViewer", this);
        } catch (AttributeSetException e1) {
            System.out.println("Couldn't set the mapViewer");
        }

        ActionList mapActions = getActionProvider().getActions(supportFilter);
        return mapActions;
    }

    @SASScope
    public ActionList getOtherMapActions() {
        // Same setup as getMapActions but for the "MAP_OTHER_AREA" actions, such as the
        // set-measure action that write reads.
        ActionSupportFilter supportFilter = new ActionSupportFilter(
                "ESRIMAP_SUPPORT", "MAP_OTHER_AREA", this, false);
        supportFilter.setPoolingOn(false);
        supportFilter.setSwing(false);
        supportFilter.setViewerId(getId() + "_OtherActions");
        try {
            supportFilter.setAttribute("mapViewer", this);
        } catch (AttributeSetException e1) {
            System.out.println("Couldn't set the mapViewer");
        }

        ActionList mapActions = getActionProvider().getActions(supportFilter);
        return mapActions;
    }

    /** Creates actions to go in the toolbar * */
    @SASScope
    public ActionList getToolbarActions() {
        // The toolbar filter is tied to the menu bar and carries the data model, a copy of the
        // crossing, the geo string and this chart as attributes.
        ActionSupportFilter toolbarSupportFilter = new ActionSupportFilter(
                "ESRIMAP_TOOLBAR_SUPPORT", "MAP_TOOLBAR_AREA", menuBar, false);
        try {
            toolbarSupportFilter.setAttribute("model", getOLAPDataModel());
            // If getCrossing throws, the remaining attributes and the viewer ID on the following
            // lines are skipped, because the exception leaves the try block.
            String[] s = getCrossing();
            if (s != null) {
                // A clone is stored so that changes to the filter's array do not touch the
                // crossing array returned by getCrossing.
                toolbarSupportFilter.setAttribute("crossing", s.clone());
            }
            toolbarSupportFilter.setAttribute("geo", getGeoString());
            toolbarSupportFilter.setAttribute("mapViewer", this);
            toolbarSupportFilter.setViewerId(getId() + "_ToolbarActions");
        } catch (AttributeSetException e1) {
            e1.printStackTrace();
        } catch (OLAPException e) {
        }

        toolbarSupportFilter.setPoolingOn(false);
        toolbarSupportFilter.setSwing(false);
        ActionList toolbarActions = getActionProvider().getActions(
                toolbarSupportFilter);
        return toolbarActions;
    }

    public void write(PrintWriter out) throws IOException {
        // The base class writes first; everything below appends the map markup after its output.
        super.write(out);
        // The resizing script is written only when actions are visible and the chart is resizable.
        if (isAllActionsVisible() && isResizable()) {

            new ResizingUtil(this).writeGraphResizingScript(out, this);
        }
        ActionList mapActions = getMapActions();
        ActionList toolbarActions = getToolbarActions();
        ActionList otherActions = getOtherMapActions();
        // Each lookup goes through Object to cast to HttpAction; an action missing from the list
        // comes back as null.
        HttpAction drillDownAction = (HttpAction) (Object) mapActions
                .get("DRILLDOWN_ACTION");
        HttpAction expandAction = (HttpAction) (Object) mapActions.get("EXPAND_ACTION");
        HttpAction collapseAction = (HttpAction) (Object) mapActions
                .get("COLLAPSE_ACTION");
        HttpAction selectAction = (HttpAction) (Object) mapActions.get("SELECT_ACTION");
        HttpAction rectangularSelectAction = (HttpAction) (Object) mapActions
                .get("RECTANGULARSELECT_ACTION");
        HttpAction zoomInAction = (HttpAction) (Object) mapActions.get("ZOOMIN_ACTION");
        HttpAction zoomOutAction = (HttpAction) (Object) mapActions
                .get("ZOOMOUT_ACTION");
        HttpAction panAction = (HttpAction) (Object) mapActions.get("PAN_ACTION");
        HttpAction identifyAction = (HttpAction) (Object) mapActions
                .get("IDENTIFY_ACTION");

        HttpAction fullExtentsAction = (HttpAction) (Object) toolbarActions
                .get("FULLEXTENTS_ACTION");
        HttpAction filterSelectionsAction = (HttpAction) (Object) toolbarActions
                .get("FILTERSELECTIONS_ACTION");
        HttpAction clearSelectionsAction = (HttpAction) (Object) toolbarActions
                .get("CLEARSELECTIONS_ACTION");
        HttpAction drillUpAction = (HttpAction) (Object) toolbarActions
                .get("DRILLUP_ACTION");

        HttpAction setMeasureAction = (HttpAction) (Object) otherActions
                .get("SETMEASURE_ACTION");
        
        HttpAction reportLinkingAction = (HttpAction) (Object) mapActions
        .get("REPORTLINKING_ACTION");

        // The filter and clear-selection commands are kept in inherited fields when the toolbar
        // supplies those actions.
        if (filterSelectionsAction != null) {
            filterCommand = (MapFilterSelectionsCommand) filterSelectionsAction
                    .getCommand();
        }

        if (clearSelectionsAction != null) {
            clearSelectionsCommand = (MapClearSelectionsCommand) clearSelectionsAction
                    .getCommand();
        }

        HttpSession session = null;
        HttpServletRequest request = this.getRequest();
        // A session is used only when session streaming is on and a request is present; without
        // one the image URL stays unset unless getImage supplies it.
        if (useSession && request != null) {
            session = request.getSession();
        }
        // The map is rendered only when a change flagged a redraw and no action has run yet in
        // this cycle.
        if (redrawMap && !actionPerformed) {
            performAction(false);
        }
        // Write out javaScript
        if (isAllActionsVisible()) {
            JavaScriptIncludeHandler
                    .writeIncludes(out, "MAP", getRequest());
            JavaScriptIncludeHandler.writeIncludes(out,
                    "FASTCLICKPROTECTION", getRequest());
            if (request != null)
                writeFastClickProtection(out, getRequest().isSecure());

        }
        ActionProviderMapPool.getMap();
        // Name of the client-side map object; every handler below passes it, and it matches the
        // window property created in the script block.
        String id = getId() + "ESRIMap";

        // Map Container
        out.print("<div");
        out.print(" id=\"" + getId() + "overallLayer" + "\"");

        if (isAllActionsVisible()) {
            out.print(" onmouseout=\"sas_mapMouseOut('" + id + "',event)\" ");
        }

        out.println(">");

        StyleInfo styleInfo = (StyleInfo) getStyleMap().get(
                "MAPCOMPOSITE_BACKGROUNDLAYERSTYLE");

        // Background, zoom and select overlays share one set of mouse handlers; zoom and select
        // start hidden at z-index 1, above the map layer at 0.
        if (isAllActionsVisible()) {
            // backgroundLayer
            out.print("<div");
            // Each overlay and the map layer receives the disabled attribute when isDisabledImage
            // is true.
            if (isDisabledImage())
                out.print(" disabled");
            out.print(" id=\"" + getId()
                    + "backgroundLayer\" style=\"position:absolute; z-index:0\""
                    + " class=\"" + styleInfo.getClassid() + "\"");
            out.print(" onmousedown=\"sas_mapMouseDown('" + id + "',event)\" ");
            out.print(" onmouseup=\"sas_mapMouseUp('" + id + "',event)\" ");
            out
                    .print(" onmousemove=\"sas_mapMouseMove('" + id
                            + "',event)\" ");
            out.println(">");
            out.println("</div>");

            // zoomLayer
            styleInfo = (StyleInfo) getStyleMap().get(
                    "MAPCOMPOSITE_ZOOMLAYERSTYLE");
            out.print("<div");

            if (isDisabledImage())
                out.print(" disabled");
            out.print(" id=\"" + getId()
                    + "zoomLayer\" style=\"position:absolute; "
                    + "visibility:hidden; z-index:1\"" + " class=\""
                    + styleInfo.getClassid() + "\"");
            out.print(" onmousedown=\"sas_mapMouseDown('" + id + "',event)\" ");
            out.print(" onmouseup=\"sas_mapMouseUp('" + id + "',event)\" ");
            out
                    .print(" onmousemove=\"sas_mapMouseMove('" + id
                            + "',event)\" ");

            out.println(">");
            out.println("</div>");

            // selectLayer
            styleInfo = (StyleInfo) getStyleMap().get(
                    "MAPCOMPOSITE_SELECTLAYERSTYLE");
            out.print("<div");
            if (isDisabledImage())
                out.print(" disabled");
            out.print(" id=\""
                    + getId()
                    + "selectLayer\" style=\"position:absolute; "
                    + "visibility:hidden; z-index:1\"" + " class=\""
                    + styleInfo.getClassid() + "\"");
            out.print(" onmousedown=\"sas_mapMouseDown('" + id + "',event)\" ");
            out.print(" onmouseup=\"sas_mapMouseUp('" + id + "',event)\" ");
            out
                    .print(" onmousemove=\"sas_mapMouseMove('" + id
                            + "',event)\" ");

            out.println(">");
            out.println("</div>");
        }

        // mapLayer
        styleInfo = (StyleInfo) getStyleMap().get("MAPCOMPOSITE_MAPLAYERSTYLE");
        out.print("<div");
        if (isDisabledImage())
            out.print(" disabled");
        out.print(" id=\"" + getId()
                + "mapLayer\" style=\"position:absolute; " + "z-index:0\""
                + " class=\"" + styleInfo.getClassid() + "\"");
        if (isAllActionsVisible()) {
            out.print(" onmousedown=\"sas_mapMouseDown('" + id + "',event)\" ");
            out.print(" onmouseup=\"sas_mapMouseUp('" + id + "',event)\" ");
            out
                    .print(" onmousemove=\"sas_mapMouseMove('" + id
                            + "',event)\" ");
            out.print(" onclick=\"sas_mapOnClick('" + id + "',event)\" ");
        }
        out.println(">");
        String url = null;
        // Map Image Object
        if (textMessage != null) {
            Label myLabel = new Label(textMessage);
            myLabel.write(out);
        } else {
            // An explicit image URL wins; otherwise the bytes are streamed through
            // StreamContentServlet using session attributes keyed by this component's ID.
            if (getImage() != null) {
                url = getImage();
            } else {
                if (useSession && session != null) {
                    // The absolute URL carries CONTENT_KEY set to the component ID and a random
                    // SRCID between 0 and 100000, so successive renders produce different URLs.
                    String contentServletURL = request.getScheme() + "://"
                            + request.getServerName() + ":"
                            + request.getServerPort()
                            + request.getContextPath()
                            + "/StreamContentServlet?"
                            + "CONTENT_KEY" + "=" + getId()
                            + "&SRCID="
                            + (Math.round(Math.random() * 100000.0))
                            + BaseUtil.getRemoteSessionParameters(request,
                                    false);
                    // Adding jsession id if cookies are disabled
                    HttpServletResponse response = this.getResponse();
                    if (response != null) {
                        contentServletURL = response
                                .encodeURL(contentServletURL);
                    }
                    url = contentServletURL;

                    // add map to a session object
                    if (redrawMap) {
                        session.setAttribute(
                                "sas_StreamContentServlet_ContentBytes" + getId(),
                                mapImageMimeData);
                    } else {
                        Object existing = session
                                .getAttribute("sas_StreamContentServlet_ContentBytes"
                                        + getId());
                        if (existing == null) {
                            performAction(false);
                            existing = mapImageMimeData;
                        }
                        session.setAttribute(
                                "sas_StreamContentServlet_ContentBytes" + getId(),
                                existing);
                    }
                    // The content type, disposition and dispose flag are stored under keys
                    // suffixed with the component ID, so several maps in one session keep separate
                    // entries.
                    session.setAttribute(
                            "sas_StreamContentServlet_ContentType" + getId(),
                            "image/gif");
                    session.setAttribute(
                            "sas_StreamContentServlet_ContentDisposition" + getId(),
                            "inline;filename=" + getId());
                    session.setAttribute("sas_StreamContentServlet_DisposeContents"
                            + getId(), "false");
                }
            }
            out.print(" <input");
            if (isDisabledImage())
                out.print(" disabled");
            Dimension tempSize = null;
            // Dimension.getWidth returns a double, so the attributes print as decimals, e.g. a
            // 600x300 map writes width="600.0" height="300.0".
            if (isUseTotalSizeForWrite()) {
                tempSize = this.getSize();
            } else {
                tempSize = mapSize;
            }
            out.print(" type=\"IMAGE\" width=\"" + tempSize.getWidth()
                    + "\" height=\"" + tempSize.getHeight() + "\"");
            if (isAllActionsVisible()) {
                out.print(" onmouseover=\"sas_mapMouseOver('" + id
                        + "',event)\" ");
            }
            // The galleryimg attribute is added only when the gallery image is not meant to be
            // visible.
            if (!isGalleryImageVisible()) {
                out.print(" galleryimg=\"no\"");
            }
            out.print(" id=\"" + getId() + "ESRIMapImage" + "\"  src=\"" + url
                    + "\" name=\"map\" />");

        }

        out.println("</div>"); // End mapLayer

        out.println("</div>"); // End overallLayer
        // Write hidden variables for the click event
        out
                .println("<input type=\"HIDDEN\" name=\""
                        + getActionProvider().getParameterPrefix()
                        + "clickX\"" + "id=\""
                        + getId()
                        + getActionProvider().getParameterPrefix()
                        + "clickX\" value=\"\">");
        out
                .println("<input type=\"HIDDEN\" name=\""
                        + getActionProvider().getParameterPrefix()
                        + "clickY\"" + "id=\""
                        + getId()
                        + getActionProvider().getParameterPrefix()
                        + "clickY\" value=\"\">");
        out
                .println("<input type=\"HIDDEN\" name=\""
                        + getActionProvider().getParameterPrefix() + "width\""
                        + "id=\""
                        + getId()
                        + getActionProvider().getParameterPrefix()
                        + "width\" value=\"\">");
        out
                .println("<input type=\"HIDDEN\" name=\""
                        + getActionProvider().getParameterPrefix() + "height\""
                        + "id=\""
                        + getId()
                        + getActionProvider().getParameterPrefix()
                        + "height\" value=\"\">");
        out
                .println("<input type=\"HIDDEN\" name=\""
                        + getActionProvider().getParameterPrefix()
                        + "controlPressed\"" + "id=\""
                        + getId()
                        + getActionProvider().getParameterPrefix()
                        + "controlPressed\" value=\"\">");

        // Write out report linking popup menu
        if (reportLinkingOn) {
            // The report-linking menu is attached to the map layer's context-menu event, with the
            // request and response passed through for its own write.
            PopupMenu popupArea3 = new PopupMenu("popupArea3");
            popupArea3.setModel(getPopupModel());
            popupArea3.setRequest(request);
            popupArea3.setResponse(this.getResponse());
            popupArea3.attachTo(getId() + "mapLayer",
                    "{text:\"ReportLink\"}", "oncontextmenu"); 
            popupArea3.write(out);
        }

        if (isAllActionsVisible()) {
            // Write out the ESRIMap
            out.println("<script type='text/javascript'> ");
            // Mode actions come from the toolbar list, while the matching URL actions used in the
            // urls object come from the map-area list.
            HttpAction zoomInModeAction = (HttpAction) (Object) toolbarActions
                    .get("ZOOMINMODE_ACTION");
            HttpAction zoomOutModeAction = (HttpAction) (Object) toolbarActions
                    .get("ZOOMOUTMODE_ACTION");
            HttpAction panModeAction = (HttpAction) (Object) toolbarActions
                    .get("PANMODE_ACTION");
            HttpAction drillDownModeAction = (HttpAction) (Object) toolbarActions
                    .get("DRILLDOWNMODE_ACTION");
            HttpAction expandModeAction = (HttpAction) (Object) toolbarActions
                    .get("EXPANDMODE_ACTION");
            HttpAction collapseModeAction = (HttpAction) (Object) toolbarActions
                    .get("COLLAPSEMODE_ACTION");
            HttpAction selectModeAction = (HttpAction) (Object) toolbarActions
                    .get("SELECTMODE_ACTION");
            HttpAction rectangularSelectModeAction = (HttpAction) (Object) toolbarActions
                    .get("RECTANGULARSELECTMODE_ACTION");
            HttpAction identifyModeAction = (HttpAction) (Object) toolbarActions
                    .get("IDENTIFYMODE_ACTION");

            String zoomInSelectedImage = getSelectedImage(zoomInModeAction);
            String zoomOutSelectedImage = getSelectedImage(zoomOutModeAction);
            String panSelectedImage = getSelectedImage(panModeAction);
            String drilldownSelectedImage = getSelectedImage(drillDownModeAction);
            String expandSelectedImage = getSelectedImage(expandModeAction);
            String collapseSelectedImage = getSelectedImage(collapseModeAction);
            String selectSelectedImage = getSelectedImage(selectModeAction);
            String rectangularSelectSelectedImage = getSelectedImage(rectangularSelectModeAction);
            String identifySelectedImage = getSelectedImage(identifyModeAction);

            String zoomInImage = getImage(zoomInModeAction);
            String zoomOutImage = getImage(zoomOutModeAction);
            String panImage = getImage(panModeAction);
            String drilldownImage;
            // Drill-down, expand and collapse show their disabled images when the action is absent
            // or disabled; the other modes always use the normal image.
            if (drillDownModeAction != null && drillDownModeAction.isEnabled()) {
                drilldownImage = getImage(drillDownModeAction);
            } else {
                drilldownImage = getDisabledImage(drillDownModeAction);
            }
            String expandImage;
            if (expandModeAction != null && expandModeAction.isEnabled()) {
                expandImage = getImage(expandModeAction);
            } else {
                expandImage = getDisabledImage(expandModeAction);
            }
            String collapseImage;
            if (collapseModeAction != null && collapseModeAction.isEnabled()) {
                collapseImage = getImage(collapseModeAction);
            } else {
                collapseImage = getDisabledImage(collapseModeAction);
            }
            String selectImage = getImage(selectModeAction);
            String rectangularSelectImage = getImage(rectangularSelectModeAction);
            String identifyImage = getImage(identifyModeAction);
            
            // resolveMode may change mode, so it runs before the mode is written into the script
            // below.
            resolveMode(drillDownModeAction, drillUpAction, expandModeAction,
                    collapseModeAction);
  
            // The object is created on window so the inline handlers written above can find it by
            // the same name.
            out.println("window."+getId() + "ESRIMap = new sas_ESRIMap(\"" + getId()
                    + "\");");
            out.println(getId() + "ESRIMap.imageLocation=\""
                    + getImageLocation() + "\";");
            out
                    .println(getId() + "ESRIMap.zoomInSelectedImage=\""
                            + zoomInSelectedImage + "\";");
            out.println(getId() + "ESRIMap.zoomOutSelectedImage=\""
                    + zoomOutSelectedImage + "\";");
            out.println(getId() + "ESRIMap.panSelectedImage=\""
                    + panSelectedImage + "\";");
            out.println(getId() + "ESRIMap.drilldownSelectedImage=\""
                    + drilldownSelectedImage + "\";");
            out.println(getId() + "ESRIMap.expandSelectedImage=\""
                    + expandSelectedImage + "\";");
            out.println(getId() + "ESRIMap.collapseSelectedImage=\""
                    + collapseSelectedImage + "\";");
            out.println(getId() + "ESRIMap.selectSelectedImage=\""
                    + selectSelectedImage + "\";");
            out.println(getId() + "ESRIMap.rectangularSelectSelectedImage=\""
                    + rectangularSelectSelectedImage + "\";");
            out.println(getId() + "ESRIMap.identifySelectedImage=\""
                    + identifySelectedImage + "\";");
            
            out.println(getId() + "ESRIMap.zoomInImage=\"" + zoomInImage
                    + "\";");
            out.println(getId() + "ESRIMap.zoomOutImage=\"" + zoomOutImage
                    + "\";");
            out.println(getId() + "ESRIMap.panImage=\"" + panImage + "\";");
            out.println(getId() + "ESRIMap.drilldownImage=\"" + drilldownImage
                    + "\";");
            out.println(getId() + "ESRIMap.expandImage=\"" + expandImage
                    + "\";");
            out.println(getId() + "ESRIMap.collapseImage=\"" + collapseImage
                    + "\";");
            out.println(getId() + "ESRIMap.selectImage=\"" + selectImage
                    + "\";");
            out.println(getId() + "ESRIMap.rectangularSelectImage=\""
                    + rectangularSelectImage + "\";");
            out.println(getId() + "ESRIMap.identifyImage=\"" + identifyImage
            + "\";");

            out.println(getId() + "ESRIMap.menuId=\"" + getId()
                    + "toolbarContainer\";");
            // Optional client hooks are written only when a function name is set.
            if (preOnClickFunctionName != null) {
                out.println(getId() + "ESRIMap.preOnClickFunctionName=\""
                        + preOnClickFunctionName + "\";");
            }
            if (postOnClickFunctionName != null) {
                out.println(getId() + "ESRIMap.postOnClickFunctionName=\""
                        + postOnClickFunctionName + "\";");
            }            
            String menuStyle = ((StyleInfo) getStyleMap().get(
                    "MAPCOMPONENT_MENUSTYLE")).getClassid();
            String selectedMenuStyle = ((StyleInfo) getStyleMap().get(
                    "MAPCOMPONENT_SELECTEDMENUSTYLE")).getClassid();
            out.println(getId() + "ESRIMap.menuStyle=\"" + menuStyle + "\";");
            // An empty selected-menu style becomes a JavaScript null; a null style writes nothing,
            // which leaves the client default.
            if(selectedMenuStyle != null && selectedMenuStyle.length() == 0) {
                out.println(getId() + "ESRIMap.selectedMenuStyle=null;");
            } else if(selectedMenuStyle != null) {
                out.println(getId() + "ESRIMap.selectedMenuStyle=\""
                        + selectedMenuStyle + "\";");               
            }
            out.println(getId() + "ESRIMap.mapWidth=\""+mapSize.width+"\";");
            out.println(getId() + "ESRIMap.mapHeight=\""+mapSize.height+"\";");

            out.println(getId() + "ESRIMap.prefix=\""
                    + getActionProvider().getParameterPrefix() + "\";");
            out.println(getId() + "ESRIMap.mode=\"" + mode + "\";");
            // The report-linking URL, when that action exists, is appended as one more entry of
            // the urls object.
            String s = "";
            if(reportLinkingAction != null) {
                s = ", reportLinking:\"" + reportLinkingAction.getAttribute("URL") + "\" "; 
            }
            // Fills the ESRIMAPID placeholder in the full-extents and zoom-in URL templates with
            // the client object's name, so those URLs name the right map.
            SimpleTemplate template = fullExtentsAction.getURLTemplate();
            if (template != null)
                template.getValueDictionary().put("ESRIMAPID", getId()+"ESRIMap");
            template = zoomInAction.getURLTemplate();
            if (template != null)
                template.getValueDictionary().put("ESRIMAPID", getId()+"ESRIMap");
            // Maps each client operation to the URL of its action; getUrl is called for actions
            // that may be null, such as one that was absent from its list.
            out.println(getId() + "ESRIMap.urls={drillDown:\""
                    + getUrl(drillDownAction) + "\"" + ", drillUp:\""
                    + getUrl(drillUpAction) + "\"" + ", expand:\""
                    + getUrl(expandAction) + "\"" + ", collapse:\""
                    + getUrl(collapseAction) + "\"" + ", select:\""
                    + getUrl(selectAction) + "\"" + ", rectangularSelect:\""
                    + getUrl(rectangularSelectAction) + "\"" + ", fullExtents:\""
                    + getUrl(fullExtentsAction) + "\""  + ", filterSelections:\""
                    + getUrl(filterSelectionsAction) + "\"" + ", clearSelections:\""
                    + getUrl(clearSelectionsAction) +"\"" + ", zoomIn:\"" +
                    getUrl(zoomInAction)+ "\"" + ", zoomOut:\""
                    + getUrl(zoomOutAction)+ "\"" + ", pan:\"" + getUrl(panAction)
                    + "\"" + ", identify:\"" + getUrl(identifyAction) + "\"" + ", setMeasure:\""
                    + getUrl(setMeasureAction) + "\" " + s + "};");
            
            // mapInit is called only after all image, style, size, mode and URL properties are
            // assigned.
            out.println(getId() + "ESRIMap.mapInit();");
            out.println("</script>");

            writeFeatures(out);
        }

        // These resets mean the next write reuses the stored image unless setCrossing,
        // setDataModel or contentsChanged raises redrawMap again.
        setAutoZoom(true);
        setCrossingSet(false);
        redrawMap = false;
    }

    @SASScope
    private void resolveMode(HttpAction drillDown, HttpAction drillUp,
            HttpAction expand, HttpAction collapse) {
        // A missing action counts as enabled, so mode changes only when an action exists and
        // reports itself disabled.
        boolean drillDownEnabled = (drillDown == null) ? true : drillDown
                .isEnabled();
        boolean expandEnabled = (expand == null) ? true : expand.isEnabled();
        boolean collapseEnabled = (collapse == null) ? true : collapse
                .isEnabled();

        // Modes: 0 drill down, 2 select, 7 expand, 8 collapse
        if (mode == 0 && !drillDownEnabled) {
            mode = 2;
        } else if (mode == 7 && !expandEnabled) {
            if (collapseEnabled) {
                mode = 8;
            } else {
                mode = 2;
            }
        } else if (mode == 8 && !collapseEnabled) {
            if (expandEnabled) {
                mode = 7;
            } else {
                mode = 2;
            }

        }
    }

    /**
     * Returns a byte array representation of the map and legend suitable for
     * printing.
     */
    public byte[] getPrintImage() {
        // The footnote reserves twice its font size in height, and only when it has non-empty
        // text.
        NoteModel nm = getFootnote1();
        int noteHeight = 0;
        if (nm != null) {
            if (nm.getText() != null && nm.getText().length() > 0) {
                noteHeight = nm.getTextStyle().getFont().getSize();
            }
        }
        // Map and legend sit side by side, e.g. a 600x300 map, a 200x250 legend and a 12-point
        // note give an 800x324 image.
        Dimension totalSize = new Dimension(mapSize.width + legendSize.width,
                mapSize.height + noteHeight * 2);
        BufferedImage bimage = new BufferedImage(totalSize.width,
                totalSize.height, BufferedImage.TYPE_INT_RGB);
        Graphics g = bimage.createGraphics();
        g.setColor(java.awt.Color.white);
        g.fillRect(0, 0, bimage.getWidth(), bimage.getHeight());

        // Get the mapimage again
        performAction(false);
        if(this.mapImageMimeData == null) {
            getMapImageMimeData();
        }
        if (this.legendImageMimeData == null) {
            getLegendImageMimeData();
        }
        BufferedImage mi = MapImageUtil.getImageFromByteStream(this.mapImageMimeData, mapSize.width, mapSize.height);
        g.drawImage(mi, 0, 0, null);

        // Proportion the legend
        BufferedImage li = MapImageUtil.getImageFromByteStream(this.legendImageMimeData, 
                legendSize.width, legendSize.height);
        // The legend is drawn to the right of the map and aligned to its bottom, e.g. y = 300 -
        // 250 = 50.
        g.drawImage(li, mapSize.width, mapSize.height - legendSize.height, null);

        String s = olapUtil.getLegendTitle();
        if (s != null) {
            char[] measureString = s.toCharArray();
            // Use a contrasting non-white color
            g.setColor(Color.black);
            // figure out font size
            Rectangle2D rect = null;
            // Tries 12-point down to 7-point fonts and keeps the first width that fits the legend;
            // when none fits, rect holds the 7-point measurement.
            for (int fontSize = 12; fontSize > 6; fontSize--) {

                Font bigFont = FontManager.getFont(FontManager
                        .getDefaultFont().getFamily(), Font.PLAIN, fontSize);
                FontMetrics bigFontM = g.getFontMetrics(bigFont);
                rect = bigFontM.getStringBounds(measureString, 0,
                        measureString.length, g);
                if (rect.getWidth() <= legendSize.width) {
                    break;
                }
            }
            // The title is centered over the legend, e.g. legend x 600, width 200 and title width
            // 150 give x = 600 + 100 - 75 = 625, with the baseline at y = 10.
            g.drawString(s, mapSize.width + legendSize.width / 2
                    - (int) rect.getWidth() / 2, 10);
        }

        if (nm != null) {
            if (nm.getText() != null && nm.getText().length() > 0) {
                g.setColor(nm.getTextStyle().getColor());
                Font f = nm.getTextStyle().getFont();
                FontMetrics fm = g.getFontMetrics(f);
                char[] footnoteString = nm.getText().toCharArray();
                Rectangle2D r = fm.getStringBounds(footnoteString, 0,
                        footnoteString.length, g);
                // The footnote baseline sits half a note height above the bottom edge and is
                // centered across the whole image.
                int i = totalSize.height - noteHeight / 2;
                g.drawString(nm.getText(), totalSize.width / 2
                        - (int) r.getWidth() / 2, i);
            }
        }

        // Called after the stored image bytes have been drawn onto the print image.
        cleanUpImages();
        byte[] bs = null;
        try {
            bs = MapImageUtil.getPngByteStream(bimage);
        } catch (IOException e) {
        }
        return bs;

    }

    /**
     * Executes a spatial identify for the (x,y) point
     * 
     */
    public String[] identify(int x, int y) {
        /**
         * Collective ArrayLists to store values, keys, and exceptions for the
         * classification procedure. These are passed as references to the
         * setupMap method. The setupMap method iterates through once and
         * populates these with data.
         */
        ESRIMap myMap = new ESRIMap(getDataModel().getESRIConnection());
        myMap.setLocale(getLocale());
        myMap.setMapImageSize(mapSize);
        try {
            myMap.connect();

            // Restore the saved map description so that the map is at the
            // same view
            if (mapDesc != null && imageDesc != null)
                myMap.getMap(mapDesc, imageDesc);
            else
                myMap.getMap();

            List valueList = new ArrayList(6);
            List descriptorList = new ArrayList(6);
            List exceptionList = new ArrayList(6);
            // setup the map for classification
            String topVisibleLayer = setupMap(myMap, false, valueList,
                    descriptorList, exceptionList);
            // The identify result alternates field names and values, so name i pairs with value i
            // + 1; the loops below step by two.
            String[] sval = myMap.identify(x, y);
            String fieldName = (String) ((ESRIMapOLAPDataModel) model)
                    .getLayerToFieldMap().get(topVisibleLayer.toLowerCase());
            String fieldValue = null;
            Object value = null;
            // Finds the top layer's key field among the names and uses its value to find the
            // feature's data value in the descriptor list; only the first match is used.
            for (int i = 0; i < sval.length;) {
                if (sval[i].equals(fieldName)) {
                    fieldValue = sval[i + 1];
                    int index = descriptorList.indexOf(fieldValue);
                    if (index != -1) {
                        value = valueList.get(index);
                    }
                    break;
                } else {
                    i = i + 2;
                }
            }

            ArrayList myArray = new ArrayList();
            for (int i = 0; i < sval.length; i = i + 2) {
                myArray.add(sval[i]);
                myArray.add(sval[i + 1]);
            }

            // The legend title and the formatted value are inserted at positions 0 and 1, so they
            // form the first pair; NaN shows the localized missing text instead.
            if (value != null) {
                myArray.add(0, olapUtil.getLegendTitle());
                // handle missing values
                if (((Double) value).isNaN()) { 
                    myArray.add(1, RB.getStringResource("MapComponent.",
                            "Missing.txt", getLocale()));
                }
                else if (value instanceof Double) {
                    // The number is formatted with the legend format and trimmed, so the popup
                    // shows the same formatting as the legend.
                    SASFormat format = SASFormat.getInstance(olapUtil
                            .getLegendFormat());
                    String s = format.format(value).trim();
                    myArray.add(1, s);
                } else {
                    myArray.add(1, value.toString());
                }
            }

            myMap.disconnect();
            return (String[]) myArray.toArray(new String[0]);
        } catch (Exception e1) {
            try {
                myMap.disconnect();
            } catch (Exception e2) {
            }
            return null;
        }
    }

    /**
     * @exclude
     */
    @SASScope
    public static void servletInvocationMethod(HttpServletRequest request,
            HttpServletResponse response) throws ServletException, IOException {
        // Two kinds of callback are served, selected by the ServletName parameter: the identify
        // popup page, and zoom, pan, select and full-extent updates.
        HttpSession session = request.getSession();
        String type = request.getParameter("ServletName");
        PrintWriter out = response.getWriter();
        if (type != null && type.equalsIgnoreCase("IdentifyWindow")) {
            String apName = request.getParameter("APNAME");
            HttpActionProvider ap = null;
            // The provider is read from the session under the APNAME parameter; unless it yields a
            // MapIdentifyCommand, nothing is written.
            ap = (HttpActionProvider) session.getAttribute(apName);
            MapIdentifyCommand identifyCommand = null;

            if (ap != null) {
                DynamicAttributeCommandInterface command = ap
                        .getExecutableCommand(request);
                if (command instanceof MapIdentifyCommand) {
                    identifyCommand = (MapIdentifyCommand) command;
                }
            }

            if (identifyCommand == null) {
                return;
            }

            OLAPESRIMapChart map = (OLAPESRIMapChart) identifyCommand.getMapViewer();

            String[] crossingValues = null;
            Label crossingLabel = new Label(RB.getStringResource(
                            "MapComponent.", "CrossingInformation.txt",
                            request.getLocale()));
            TableView crossingTableView = null;
            int i, j;
            Object[] headers = null;

            try {
                crossingValues = map.getCrossing();
            } catch (OLAPException e) {
            }

            if (crossingValues != null) {
                headers = new Object[2];
                headers[0] = RB.getStringResource("MapComponent.",
                        "Dimension.txt", request.getLocale());
                headers[1] = RB.getStringResource("MapComponent.",
                        "Value.txt", request.getLocale());

                // Rows are sized one fewer than the crossing entries, matching the entry skipped
                // for containing "Measure"; entries without a "." leave their row unfilled.
                Object[][] tableValues = new Object[crossingValues.length - 1][2];
                int tableIndex = 0;
                for (i = 0; i < crossingValues.length; i++) {
                    if (crossingValues[i].indexOf("Measure") < 0) {
                        j = crossingValues[i].indexOf(".");
                        if (j >= 0) {
                            // Each non-measure entry is split at its first ".", e.g.
                            // "Product.Shoes" becomes the row ["Product", "Shoes"].
                            tableValues[tableIndex][0] = crossingValues[i]
                                    .substring(0, crossingValues[i]
                                            .indexOf("."));
                            tableValues[tableIndex++][1] = crossingValues[i]
                                    .substring(crossingValues[i].indexOf(".") + 1);
                        }
                    }
                }
                crossingTableView = new TableView(tableValues, headers);
                crossingTableView.setRowHeaderVisible(false);
            }
    
            ComponentPropertyManager.getInstance(request);

            // Writes a standalone popup page whose stylesheet links come from the request's theme,
            // when one is set.
            DocType.write(out, "xhtml.transitional");
            out.println("<html xmlns=\"http://www.w3.org/1999/xhtml\"> \n<head>");
            out
                    .println("<meta http-equiv=\"Content-Type\" content=\"text/html;charset=UTF-8\" />");
            out.println("<head>");
            out
                    .println("<title> "
                            + RB.getStringResource("MapComponent.",
                                    "MapInformation.txt", request.getLocale())
                            + "</title>");
            Theme theme = (Theme) request
                    .getAttribute("sas.framework.themeobject");
            if (theme != null) {
                BrowserType browserType = (BrowserType) request
                        .getAttribute("sas.framework.browsertype");
                String stylesString = BaseUtil.getStyleSheetLinks(theme,
                        browserType, null);
                out.println(stylesString);
            }

            // write out common helper methods
            Components.init(out, request);
            out.println("<SCRIPT>\n");
            // The dialog resizes itself to its content plus margins; the bitwise OR sets at least
            // the given bits, e.g. a margin of 8 becomes 8 | 2 = 10 and a margin of 0 becomes 2.
            out.println("function sas_init_dialog() {");
            out.println("var container = document.getElementById(\"outerSelectorContainer\");");
            out.println("var w = container.scrollWidth;");
            out
                    .println("var margin = eval(document.body.rightMargin)+eval(document.body.leftMargin)-8;");
            out.println("w += (margin | 2);");
            out.println("var h = container.scrollHeight;");
            out
                    .println("margin = eval(document.body.topMargin)+eval(document.body.bottomMargin)+8;");
            out.println("h += (margin | 32);");
            out.println("window.resizeTo( w, h );");
            out.println("window.focus();");
            out.println("}");
            out.println("</SCRIPT>");
            out.println("</head>");
            out.println("<body onload=\"sas_init_dialog()\">");
            out.println("<div id=\"outerSelectorContainer\">");
            // The crossing table is shown only when there is more than one crossing entry.
            if (crossingTableView != null && crossingValues.length > 1) {

                StyleInfo labelStyle = (StyleInfo) map.getStyleMap().get(
                        "MAPCOMPOSITE_IDENTIFYLABELSTYLE");
                crossingLabel.setStyleInfo(labelStyle);
                crossingLabel.write(out);
                out.println("<br>");
                crossingTableView.write(out);
                out.println("<br>");
            }
            out.println(map.writeIdentify(request));
            out.println("</div>");
            out.println("</body>");
            out.println("</html>");
        } else if (type != null && (type.equalsIgnoreCase("ZoomIn") || 
                type.equalsIgnoreCase("ZoomOut")|| type.equalsIgnoreCase("FullExtents")
                 || type.equalsIgnoreCase("RectangularSelect") || type.equalsIgnoreCase("Select")
                 || type.equalsIgnoreCase("Pan"))) {
            // Runs the requested command, renders the map again, stores the new bytes in the
            // session and writes the menu bar plus a script that points the client image at the
            // new URL.
            String url;
            String apName = request.getParameter("APNAME");
            HttpActionProvider ap = null;
            ap = (HttpActionProvider) session.getAttribute(apName);
            // The chart and the menu bar are read from the fixed session keys "ESRIMap" and
            // "ESRIMenuBar", not from the command.
            OLAPESRIMapChart map = (OLAPESRIMapChart) session.getAttribute("ESRIMap");
            ap.executeCommand(request, response, out);
            map.performAction(false);
            // Unlike write, this URL starts at the context path rather than at the scheme and
            // host.
            String contentServletURL = request.getContextPath()
            + "/StreamContentServlet?"
            + "CONTENT_KEY" + "=" + map.getId()
            + "&SRCID="
            + (Math.round(Math.random() * 100000.0))
            + BaseUtil.getRemoteSessionParameters(request,
                    false);
            // Adding jsession id if cookies are disabled
            if (response != null) {
                contentServletURL = response
                        .encodeURL(contentServletURL);
            }
            url = contentServletURL;
            session.setAttribute(
                    "sas_StreamContentServlet_ContentBytes" + map.getId(), map
                            .getMapImageMimeData());
            OLAPESRIMapMenu mapMenu = (OLAPESRIMapMenu) session.getAttribute("ESRIMenuBar");
            mapMenu.setRequest(request);
            mapMenu.write(out);
            out.println("<script>");
            out.println(map.getId() + "ESRIMap.setSource( \"" + url
                    + "\");");
            out.println("</script> ");
        }
    }

    /*
     * Builds the HTML content of the identify window
     */
    @SASScope
    public String writeIdentify(HttpServletRequest request) {

        // The clicked point comes from the endx and endy parameters; a missing or non-numeric
        // value throws NumberFormatException.
        int zoomX = Integer.parseInt(request.getParameter("endx"));
        int zoomY = Integer.parseInt(request.getParameter("endy"));

        String[] identifyPairs = identify(zoomX, zoomY);
        String[] crossingValues = null;
        Map styleMap = getStyleMap();
        StyleInfo labelStyle = (StyleInfo) styleMap
                .get("MAPCOMPOSITE_IDENTIFYLABELSTYLE");
        StyleInfo textStyle = (StyleInfo) styleMap
                .get("MAPCOMPOSITE_IDENTIFYTEXTSTYLE");
        StyleInfo containerStyle = (StyleInfo) styleMap
                .get("MAPCOMPOSITE_IDENTIFYCONTAINERSTYLE");
        Label mapLabel = new Label(RB.getStringResource("MapComponent.",
                "RegionDetail.txt", request.getLocale()));

        mapLabel.setStyleInfo(labelStyle);
        Label measureLabel = null;
        Label measure = null;
        TableView mapTableView = null;
        Object[] mapInfoHeaders = null;
        String measureString = null;
        String measureName = null;

        try {
            crossingValues = getCrossing();
        } catch (OLAPException e) {
        }

        if (crossingValues != null) {
            // The last crossing entry containing "Measure" wins, and its name is the text between
            // the last "[" and the last "]", e.g. "[Measures].[Sales]" gives "Sales".
            for (int i = 0; i < crossingValues.length; i++) {
                if (crossingValues[i] != null
                        && crossingValues[i].indexOf("Measure") >= 0) {
                    measureString = crossingValues[i];
                    measureName = measureString.substring(measureString
                            .lastIndexOf("[") + 1, measureString
                            .lastIndexOf("]"));

                }
            }
        }

        // measureLabel is always created, as a single space when there is no measure, so the
        // measure block below is always written.
        if (measureString != null) {
            measureLabel = new Label(RB.getStringResource("MapComponent.",
                    "measure.txt", request.getLocale()));
            measureLabel.setStyleInfo(labelStyle);
            measure = new Label(measureString.substring(measureString
                    .lastIndexOf("[") + 1, measureString.lastIndexOf("]")));
            measure.setStyleInfo(textStyle);
        } else {
            measureLabel = new Label(" ");
        }

        if (identifyPairs != null) {
            int numPairs = identifyPairs.length;
            mapInfoHeaders = new Object[3];
            mapInfoHeaders[0] = RB.getStringResource("MapComponent.",
                    "Field.txt", request.getLocale());
            mapInfoHeaders[1] = " ";
            mapInfoHeaders[2] = RB.getStringResource("MapComponent.",
                    "Value.txt", request.getLocale());

            // One row per pair; values are in column 2, and the middle column is left empty as a
            // spacer between field and value.
            Object[][] values = new Object[numPairs / 2][3];
            int index = 0;
            for (int i = 0; i < identifyPairs.length; i = i + 2) {
                // The pair whose name matches the measure, compared without case, fills the
                // measure label and value instead of a table row; identify puts the legend title
                // first, so it matches when the title equals the measure name.
                if (identifyPairs[i] != null
                        && measureName != null
                        && identifyPairs[i]
                                .equalsIgnoreCase(measureName)) {
                    measureLabel.setText(measureName + ":");
                    measure.setText(identifyPairs[i + 1]);
                } else {
                    values[index][0] = identifyPairs[i];
                    values[index][1] = "";
                    values[index][2] = identifyPairs[i + 1];
                    index++;
                }
            }

            mapTableView = new TableView(values, mapInfoHeaders);
            // Odd and even rows get separate renderers and style classes.
            TableRowRenderer oddRowRenderer = new DefaultTableRowRenderer();
            TableRowRenderer evenRowRenderer = new DefaultTableRowRenderer();
            ((DefaultTableRowRenderer) oddRowRenderer)
                    .setStyleInfo(new StyleInfo("tableOddRow"));
            ((DefaultTableRowRenderer) evenRowRenderer)
                    .setStyleInfo(new StyleInfo("tableEvenRow"));
            mapTableView.getStyleMap().put("TABLEVIEW_DATA_STYLE",
                    new StyleInfo("ESRIMapIdentifyTableData"));
            mapTableView.setAllActionsVisible(false);
            mapTableView.getStyleMap().put("TABLEVIEW_STYLE",
                    new StyleInfo("ESRIMapIdentifyTableView"));
            // Alternate renderers on every second row, starting at rows 1 and 2
            mapTableView.setRowRenderer(1, -1, 2, oddRowRenderer);
            mapTableView.setRowRenderer(2, -1, 2, evenRowRenderer);
            // Turn the row and column headers off
            mapTableView.setRowHeaderVisible(false);
            mapTableView.setColumnHeaderVisible(false);
        }

        // Assembles the markup as a string, which servletInvocationMethod prints into the popup
        // page.
        StringBuffer out = new StringBuffer();
        if (measureLabel != null) {
            // printing measure name and measure value
            out.append("<br />");
            out.append("<div align=\"left\" >");
            out.append("<table cellpadding=\"0\" cellspacing=\"0\" ><tr><td>");
            out.append(measureLabel.toString());
            out.append("</td>");
            out.append("<td colspan=\"5\"></td>");
            out.append("<td>");
            if (measure != null) {
                out.append(measure.toString());
            }
            out.append("</td></tr></table>\n");
            out.append("</div>");
        }

        // printing identify output
        if (mapTableView != null && identifyPairs != null
                && identifyPairs.length > 0) {
            out.append("<div align=\"left\" >");
            out.append(mapLabel.toString());
            out.append("</div>");
            out.append("<div class=\"").append(containerStyle.getClassid())
                    .append("\">");
            mapTableView.setFormEnabled(false);
            out.append(mapTableView.toString());
            out.append("</div>");
        }
        out.append("<br /><br />");

        return out.toString();
    }

    /*
     * Sets the cube crossing for the viewer
     */
    @SASScope
    public void setCrossing(String[] memberNames) throws OLAPException {
        // Setting a crossing forces the next write to render, and marks the crossing as set until
        // that write ends.
        redrawMap = true;
        olapUtil.setCrossing(memberNames);
        setCrossingSet(true);
    }

    /**
     * Returns the member names that are on the cube crossing.
     * 
     * @return a string array containing the level names followed by the member
     *         names that crossproduct to determine the cell in the cube.
     * @exception OLAPException
     *                 thrown when retrieving the crossing.
     */
    @SASScope
    public String[] getCrossing() throws OLAPException {
        return olapUtil.getCrossing();
    }

    /**
     * Set the form action.
     * 
     * @param action
     */
    public void setFormAction(String action) {
        formAction = action;
    }

    /**
     * Returns the form action.
     * 
     * @return String
     */
    public String getFormAction() {
        // An explicitly set form action wins
        if (formAction != null) {
            // An explicit action comes first, then the provider's controller URL, then the current
            // request URI; null is returned only when all three are missing.
            return formAction;
        }

        // Use the action provider's controller URL if it has one
        HttpActionProvider ap = getActionProvider();
        if (ap != null) {
            if (ap.getControllerURL() != null) {
                return ap.getControllerURL();
            }
        }

        // Otherwise, just drill to ourselves
        if (getRequest() != null) {
            return getRequest().getRequestURI();
        }
        return null;
    }

    @SASScope
    private boolean isParent(OLAPDataSetInterface leftModel,
            OLAPDataSetInterface rightModel) {
        // Two query adapters count as related when they share the same query object or the same
        // root parent query; any other pair must be the identical object.
        if (leftModel instanceof BusinessQueryToOLAPDataSetAdapter
                && rightModel instanceof BusinessQueryToOLAPDataSetAdapter) {
            // Verify that the parent queries are the same
            BusinessQuery leftQuery = ((BusinessQueryToOLAPDataSetAdapter) leftModel)
                    .getBusinessQuery();
            BusinessQuery rightQuery = ((BusinessQueryToOLAPDataSetAdapter) rightModel)
                    .getBusinessQuery();

            if (leftQuery == rightQuery) {
                // Same query object
                return true;
            }
            // Both queries are walked up to their roots, e.g. a child of query Q compared with Q
            // itself gives roots Q and Q, so the result is true.
            while (leftQuery.getParentQuery() != null) {
                leftQuery = leftQuery.getParentQuery();
            }

            while (rightQuery.getParentQuery() != null) {
                rightQuery = rightQuery.getParentQuery();
            }
            if (leftQuery == rightQuery) {
                return true;
            }
            return false;
        }
        return (leftModel == rightModel);
    }

    /**
     * Processes <code>ContentsChangedEvent</code> generated by the OLAP data
     * model.
     * 
     * @param event
     *                a <code>ContentsChangedEvent</code> object.
     */
    @SASScope
    public void contentsChanged(ContentsChangedEvent event) {
        // Changes from the chart's own query or a query in the same parent chain clear selections
        // at the next render, flag the measure list for update and request a redraw.
        OLAPDataSetInterface mymodel = null;
        if (model instanceof ESRIMapOLAPDataModel) {
            mymodel = ((ESRIMapOLAPDataModel) model).getModel();
        }

        if (mymodel == null) {
            return;
        }

        if (event.getSource() instanceof OLAPDataSetInterface
                && isParent((OLAPDataSetInterface) event.getSource(), mymodel)) {
            clearSelectionsFlag = true;
            setUpdateMeasures(true);
            redrawMap = true;
            return;
        }
    }

    @Override
    public void setDataModel(ESRIMapDataModel model) {
        // The base model is set first so updateModel sees it; the chart then listens to the new
        // model, and the next write redraws with auto-zoom.
        super.setDataModel(model);
        updateModel();
        model.addPropertyChangeListener(this);
        setAutoZoom(true);
        redrawMap = true;
    }

    @SASScope
    private void updateModel() {
        // getNewMap is raised only when the cube name differs from the last one seen; a failure
        // reading the name is ignored, but olapUtil still receives the new data set.
        if (model instanceof ESRIMapOLAPDataModel) {
            try {
                String s = ((ESRIMapOLAPDataModel) model).getModel()
                        .getCubeName();
                if (datasetName == null || !datasetName.equals(s)) {
                    getNewMap = true;
                    datasetName = s;
                }
            } catch (Exception e) {

            }
            olapUtil.setDataModel(((ESRIMapOLAPDataModel) model).getModel());
            OLAPDataSetInterface mymodel = ((ESRIMapOLAPDataModel) model)
                    .getModel();
            // Only query-backed adapters are subscribed, so contentsChanged fires just for those
            // data sets.
            if (mymodel instanceof BusinessQueryToOLAPDataSetAdapter) {
                ((BusinessQueryToOLAPDataSetAdapter) mymodel)
                        .addContentsChangedListener(this);
            }
        }
    }

    @SASScope
    private OLAPDataSetInterface getOLAPDataModel() {
        return olapUtil.getDataModel();
    }

    @SASScope
    public String[] getLayerNames(Map layerMap) throws OLAPException {
        // Map the cube levels to their layer names
        List names = new ArrayList(6);

        // Maps each meta-level name, lowercased, through the layer map; levels without a layer are
        // dropped, e.g. levels Country and State with only "state" mapped give just that layer.
        Map levelMap = olapUtil.getLevelToMetaLevelMap();
        if (levelMap != null) {
            Iterator iter = levelMap.values().iterator();
            while (iter.hasNext()) {
                String name = (String) iter.next();
                if (layerMap.containsKey(name.toLowerCase())) {
                    names.add(layerMap.get(name.toLowerCase()));
                }
            }
        }
        return (String[]) names.toArray(new String[0]);
    }

    @SASScope
    private void recalculateGeoString() {
        //Retrieve the geostring and store it in memory
        Object[] keys = ((ESRIMapOLAPDataModel) model).getLevelToLayerMap()
                .keySet().toArray();
        if (keys.length >= 1) {
            String s = (String) keys[0];
            // A key without "[" leaves geoString at its previous value.
            if (s.indexOf("[") >= 0) {
                int start = s.indexOf('[') + 1;
                int end = s.indexOf(']');
                s = s.substring(start, end);
                geoString = s;
            }
        }
    }

    @SASScope
    public void printResultSet(OLAPDataSetInterface newModel)
            throws ESRIException {
        try {
            // Prints the element names of every tuple on every axis; an OLAPException is rethrown
            // as an ESRIException with a localized message.
            AxisInterface[] axes = newModel.getResultSetMetadata().getAxes(0,
                    -1);
            for (int i = 0; i < axes.length; i++) {
                TupleInterface[] tuples = axes[i].getTuples(0, -1);
                for (int j = 0; j < tuples.length; j++) {
                    TupleElementInterface[] te = tuples[j].getElements(0, -1);
                    System.out.print(" TupleElements: " + j);
                    for (int k = 0; k < te.length; k++) {
                        System.out.print("  " + te[k].getName());
                    }
                    System.out.println();
                }
            }
        } catch (OLAPException e) {
            throw new ESRIException(RB.getStringResource(
                    "BaseActionTransformation.", "OLAPError.txt",
                    getLocale()), e);
        }
    }

    @SASScope
    public boolean isMapEnabled() {
        return true;
    }

    @SASScope
    public String getGeoString() {
        return geoString;
    }

    @SASScope
    public void setGeoString(String geoString) {
        this.geoString = geoString;
    }

    @SASScope
    public MapOLAPUtil getOLAPUtil() {
        return olapUtil;
    }

    public void setSize(int width, int height) {
        super.setSize(width, height);
        // The casts truncate the fractions, e.g. a width of 801 gives a map width of 600 and a
        // legend width of 200.
        this.mapSize = new Dimension((int) (width*0.75), height);
        this.legendSize = new Dimension((int) (width*0.25), height-45);
    }

    /**
     * Gets a list of the measures on the current axis
     * 
     * @return a list of the current measures
     */
    @SASScope
    public ArrayList getMeasureList() {
        // The constructor always sets olapUtil, so the null branch is reached only if the field is
        // changed afterwards.
        if (olapUtil != null) {
            return olapUtil.getMeasureList();
        }

        return null;
    }

    /**
     * Processes property change events. It handles two events LevelToLayerMap
     * and model changes. The geostring is recalculated when LevelToLayerMap
     * property changes.
     */
    @Override
    @SASScope
    public void propertyChange(PropertyChangeEvent event) {
        String pName = event.getPropertyName();
        // The two property names are checked separately; a level map change recalculates the geo
        // string and passes the new map to olapUtil.
        if (pName.equals("LevelToLayerMap")) {
            recalculateGeoString();
            olapUtil
                    .setLevelToLayerMap(((ESRIMapOLAPDataModel) model)
                            .getLevelToLayerMap());
        }
        // A model change rebinds olapUtil and the contents listener through updateModel.
        if (pName.equals("model")) {
            updateModel();
        }
    }

    @SASScope
    public boolean isCrossingSet() {
        return crossingSet;
    }

    @SASScope
    public void setCrossingSet(boolean crossingSet) {
        this.crossingSet = crossingSet;
    }

    @SASScope
    public boolean isUpdateMeasures() {
        return updateMeasures;
    }

    @SASScope
    public void setUpdateMeasures(boolean updateMeasures) {
        this.updateMeasures = updateMeasures;
    }

    public boolean isShowCrossing() {
        return showCrossing;
    }

    public void setShowCrossing(boolean showCrossing) {
        this.showCrossing = showCrossing;
    }

    /*
     * Builds the menu model of the report linking popup menu
     */
    public List getPopupModel() {
        // Builds a single menu item that calls linkToReport on the client map object created in
        // write, using reportLinkingText when set.
        ArrayList menuItemsB = new ArrayList();
        PopupMenuItem itemB1 = new PopupMenuItem();
        String s = null;
        if (reportLinkingText == null) {
            s = RB.getStringResource("MapComponent.", "ReportLinking.txt", getLocale());
        } else {
            s = reportLinkingText;
        }
        itemB1.setText(s);
        itemB1.setJavascript(getId() + "ESRIMap.linkToReport();");
        itemB1.setImage("report_link_default.gif");
        menuItemsB.add(itemB1);
        return menuItemsB;
    }

    public boolean isReportLinkingOn() {
        return reportLinkingOn;
    }

    public void setReportLinkingOn(boolean reportLinkingOn) {
        this.reportLinkingOn = reportLinkingOn;
    }

    public String getReportLinkingText() {
        return reportLinkingText;
    }

    public void setReportLinkingText(String reportLinkingText) {
        this.reportLinkingText = reportLinkingText;
    }

    @SASScope
    public boolean isUseTotalSizeForWrite() {
        return useTotalSizeForWrite;
    }

    @SASScope
    public void setUseTotalSizeForWrite(boolean useTotalExtentsForWrite) {
        // Only the write sizing changes; the map is still rendered at mapSize.
        this.useTotalSizeForWrite = useTotalExtentsForWrite;
    }
}
