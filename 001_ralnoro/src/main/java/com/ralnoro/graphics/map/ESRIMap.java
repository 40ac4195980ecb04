/*
 * Wraps one ArcGIS Server map service session and turns it into map images, a legend bitmap and
 * answers about features. connect() opens the server context and binds the default map. getMap()
 * then builds or restores the map and image descriptions. After that, the zoom, pan, subset,
 * selection, classification and annotation methods all edit the shared map description, and
 * getImageURL or getImageMimeData export a picture of its current state. When a map is obtained,
 * each feature layer's renderer is saved in savedRenderers so disconnect() can put it back after
 * classify() has swapped it. classify() also fills breakPointLabels and breakPointColors, which
 * getLegendMimeData draws locally and returns as PNG bytes. Calls must follow the order connect,
 * getMap, then the rest, because most methods use m_context, m_mapServer, m_map or m_mapDesc
 * without checking for null.
 */
package com.ralnoro.graphics.map;

import com.esri.arcgis.carto.ClassBreaksRenderer;
import com.esri.arcgis.carto.FeatureLayer;
import com.esri.arcgis.carto.GraphicElements;
import com.esri.arcgis.carto.GroupLayer;
import com.esri.arcgis.carto.IClassBreaksRenderer;
import com.esri.arcgis.carto.IClassBreaksRendererProxy;
import com.esri.arcgis.carto.IFeatureLayer;
import com.esri.arcgis.carto.IFeatureLayerProxy;
import com.esri.arcgis.carto.IFeatureRenderer;
import com.esri.arcgis.carto.IFeatureRendererProxy;
import com.esri.arcgis.carto.IGeoFeatureLayer;
import com.esri.arcgis.carto.IGeoFeatureLayerProxy;
import com.esri.arcgis.carto.IGraphicElements;
import com.esri.arcgis.carto.IGraphicElementsProxy;
import com.esri.arcgis.carto.IImageDescription;
import com.esri.arcgis.carto.IImageDescriptionProxy;
import com.esri.arcgis.carto.IImageDisplay;
import com.esri.arcgis.carto.IImageDisplayProxy;
import com.esri.arcgis.carto.IImageType;
import com.esri.arcgis.carto.IImageTypeProxy;
import com.esri.arcgis.carto.ILayer;
import com.esri.arcgis.carto.ILayerDescription;
import com.esri.arcgis.carto.ILayerDescriptions;
import com.esri.arcgis.carto.ILineElementProxy;
import com.esri.arcgis.carto.IMap;
import com.esri.arcgis.carto.IMapArea;
import com.esri.arcgis.carto.IMapAreaProxy;
import com.esri.arcgis.carto.IMapDescription;
import com.esri.arcgis.carto.IMapDescriptionProxy;
import com.esri.arcgis.carto.IMapExtent;
import com.esri.arcgis.carto.IMapExtentProxy;
import com.esri.arcgis.carto.IMapImage;
import com.esri.arcgis.carto.IMapLayerInfos;
import com.esri.arcgis.carto.IMapProxy;
import com.esri.arcgis.carto.IMapServer;
import com.esri.arcgis.carto.IMapServerIdentifyResult;
import com.esri.arcgis.carto.IMapServerIdentifyResults;
import com.esri.arcgis.carto.IMapServerObjects;
import com.esri.arcgis.carto.IMapServerObjectsProxy;
import com.esri.arcgis.carto.IMapServerProxy;
import com.esri.arcgis.carto.IMarkerElementProxy;
import com.esri.arcgis.carto.IPolygonElementProxy;
import com.esri.arcgis.carto.ISimpleRenderer;
import com.esri.arcgis.carto.ISimpleRendererProxy;
import com.esri.arcgis.carto.ITextElementProxy;
import com.esri.arcgis.carto.IUniqueValueRenderer;
import com.esri.arcgis.carto.IUniqueValueRendererProxy;
import com.esri.arcgis.carto.ImageDescription;
import com.esri.arcgis.carto.ImageDisplay;
import com.esri.arcgis.carto.ImageType;
import com.esri.arcgis.carto.LineElement;
import com.esri.arcgis.carto.MapDescription;
import com.esri.arcgis.carto.MapExtent;
import com.esri.arcgis.carto.MarkerElement;
import com.esri.arcgis.carto.PolygonElement;
import com.esri.arcgis.carto.SimpleRenderer;
import com.esri.arcgis.carto.TextElement;
import com.esri.arcgis.carto.UniqueValueRenderer;
import com.esri.arcgis.display.AlgorithmicColorRamp;
import com.esri.arcgis.display.ArrowMarkerSymbol;
import com.esri.arcgis.display.IAlgorithmicColorRamp;
import com.esri.arcgis.display.IAlgorithmicColorRampProxy;
import com.esri.arcgis.display.IArrowMarkerSymbol;
import com.esri.arcgis.display.IArrowMarkerSymbolProxy;
import com.esri.arcgis.display.IColor;
import com.esri.arcgis.display.IColorRamp;
import com.esri.arcgis.display.IEnumColors;
import com.esri.arcgis.display.ILineSymbol;
import com.esri.arcgis.display.ILineSymbolProxy;
import com.esri.arcgis.display.IMarkerSymbol;
import com.esri.arcgis.display.IMarkerSymbolProxy;
import com.esri.arcgis.display.IMultiLayerFillSymbol;
import com.esri.arcgis.display.IMultiLayerFillSymbolProxy;
import com.esri.arcgis.display.IMultiPartColorRamp;
import com.esri.arcgis.display.IMultiPartColorRampProxy;
import com.esri.arcgis.display.IRgbColor;
import com.esri.arcgis.display.IRgbColorProxy;
import com.esri.arcgis.display.ISimpleFillSymbol;
import com.esri.arcgis.display.ISimpleFillSymbolProxy;
import com.esri.arcgis.display.ISimpleLineSymbol;
import com.esri.arcgis.display.ISimpleLineSymbolProxy;
import com.esri.arcgis.display.ISimpleMarkerSymbol;
import com.esri.arcgis.display.ISimpleMarkerSymbolProxy;
import com.esri.arcgis.display.ISymbol;
import com.esri.arcgis.display.ISymbolProxy;
import com.esri.arcgis.display.MultiLayerFillSymbol;
import com.esri.arcgis.display.MultiPartColorRamp;
import com.esri.arcgis.display.RgbColor;
import com.esri.arcgis.display.SimpleFillSymbol;
import com.esri.arcgis.display.SimpleLineSymbol;
import com.esri.arcgis.display.SimpleMarkerSymbol;
import com.esri.arcgis.geodatabase.EnumFeatureGeometry;
import com.esri.arcgis.geodatabase.IFIDSet;
import com.esri.arcgis.geodatabase.IFeature;
import com.esri.arcgis.geodatabase.IFeatureClass;
import com.esri.arcgis.geodatabase.IFeatureCursor;
import com.esri.arcgis.geodatabase.IFields;
import com.esri.arcgis.geodatabase.IQueryFilter;
import com.esri.arcgis.geodatabase.IQueryFilterProxy;
import com.esri.arcgis.geodatabase.ISelectionSet;
import com.esri.arcgis.geodatabase.ISpatialFilter;
import com.esri.arcgis.geodatabase.ISpatialFilterProxy;
import com.esri.arcgis.geodatabase.QueryFilter;
import com.esri.arcgis.geodatabase.SpatialFilter;
import com.esri.arcgis.geometry.Envelope;
import com.esri.arcgis.geometry.GeometryEnvironment;
import com.esri.arcgis.geometry.IEnvelope;
import com.esri.arcgis.geometry.IEnvelopeProxy;
import com.esri.arcgis.geometry.IGeometry;
import com.esri.arcgis.geometry.IPoint;
import com.esri.arcgis.geometry.IPointCollection;
import com.esri.arcgis.geometry.IPointProxy;
import com.esri.arcgis.geometry.IPolygonProxy;
import com.esri.arcgis.geometry.IPolylineProxy;
import com.esri.arcgis.geometry.IRingProxy;
import com.esri.arcgis.geometry.Point;
import com.esri.arcgis.geometry.Polygon;
import com.esri.arcgis.geometry.Polyline;
import com.esri.arcgis.geometry.Ring;
import com.esri.arcgis.server.IEnumServerObjectConfigurationInfo;
import com.esri.arcgis.server.IServerConnection;
import com.esri.arcgis.server.IServerContext;
import com.esri.arcgis.server.IServerObjectConfigurationInfo;
import com.esri.arcgis.server.IServerObjectManager;
import com.esri.arcgis.server.ServerConnection;
import com.esri.arcgis.system.ILongArray;
import com.esri.arcgis.system.ILongArrayProxy;
import com.esri.arcgis.system.IPropertySet;
import com.esri.arcgis.system.IXMLSerializeProxy;
import com.esri.arcgis.system.LongArray;
import com.esri.arcgis.system.ServerInitializer;
import com.ralnoro.codepolicy.SASScope;
import com.ralnoro.graphics.components.CategorizationModel;
import com.ralnoro.graphics.components.DataElementStyles;
import com.ralnoro.graphics.components.GraphStyle;
import com.ralnoro.graphics.components.SegmentedRangeModel;
import com.ralnoro.graphics.util.ContinuousTickSpacer;
import com.ralnoro.graphics.util.FontManager;
import com.ralnoro.graphics.util.categorization.Categorizor;
import com.ralnoro.graphics.util.gl.Channel;
import com.ralnoro.graphics.util.gl.CustomMarkerInterface;
import com.ralnoro.graphics.util.gtk.ColorVector;
import com.ralnoro.graphics.util.gtk.NumericVector;
import com.ralnoro.graphics.util.gtk.StringVector;
import com.ralnoro.graphics.util.gtk.TextStyle;
import com.ralnoro.graphics.util.gtk.gl.JLegend;
import com.ralnoro.graphics.util.gtk.gl.Legend;
import com.ralnoro.text.Message;
import com.ralnoro.text.SASFormat;
import com.ralnoro.util.SasPasswordString;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.TexturePaint;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Provides a way to connect to ArcGIS Server and retrieve images
 */
@SASScope("ALL")
public class ESRIMap
{
	/**
	 * Prefix passed as the first argument of each RB.getStringResource call in this class,
	 * together with a message name such as "Exception.txt".
	 */
	@SASScope public static final String RB_KEY = "ESRIMap.";

	/**
	 * Connection settings from the second constructor. They supply the GIS server, map service
	 * name, domain, user and encoded password. connect(), getMapServiceNames() and several error
	 * messages read this field, so those calls need an instance built with that constructor whose
	 * password decoded.
	 */
	@SASScope private ESRIConnection connection = null;
	/**
	 * Server context created by connect(). The ArcObjects objects this class makes through
	 * createObject live in it, and disconnect() releases it.
	 */
	@SASScope private IServerContext m_context = null;
	/**
	 * Map server object of the context. It is used for the default map name, exports, identify
	 * calls, pixel-to-map conversion and feature ID queries.
	 */
	@SASScope private IMapServer m_mapServer = null;
	/**
	 * The same server object seen through its objects interface; connect() uses it to fetch the
	 * default IMap into m_map.
	 */
	@SASScope private IMapServerObjects m_mapServerObj = null;
	/**
	 * Map description that holds the current extent, layer definition expressions, selections and
	 * custom graphics. getMap sets it, most operations edit it, the export methods send it to the
	 * server, and disconnect() clears it.
	 */
	@SASScope private IMapDescription m_mapDesc = null;
	/**
	 * Image description that pairs the display size with the image type. getImageURL and
	 * getImageMimeData throw while it is null, which is the case before getMap has run.
	 */
	@SASScope private IImageDescription m_imageDesc = null;
	/**
	 * Image type created in getMap; its return type code is rewritten before each export.
	 */
	@SASScope private IImageType m_imageType = null;
	/**
	 * Display built by getMap() from the size field.
	 */
	@SASScope private IImageDisplay m_imageDisplay = null;

	/**
	 * XML form of m_mapDesc, refreshed after each export and by resetMapDescription. It can be
	 * handed back to getMap(String, String) to rebuild the same map state in a later session.
	 */
	@SASScope private String m_strMapDesc = null;
	/**
	 * XML form of m_imageDesc, saved alongside m_strMapDesc so both halves of the state can be
	 * restored together.
	 */
	@SASScope private String m_strImageDesc = null;

	/**
	 * Default map of the service. Its layer tree is walked by findLayer and getAllLayers, and its
	 * spatial reference is the one that clicked points and envelopes are projected into.
	 */
	@SASScope private IMap m_map = null;
	/**
	 * Result of the most recent export; getImageURL reads its URL and getImageMimeData its bytes.
	 */
	@SASScope private IMapImage mapImage = null;

	/**
	 * Marker size used when classify cannot read sizes from the layer's current renderer, and
	 * always for its underflow, overflow, default and point-layer missing symbols.
	 */
	@SASScope private double m_markerSymbolSize = 12.0;
	/**
	 * Outline width given to polygon fill symbols and to both layers of a crosshatch symbol.
	 */
	@SASScope private double m_polygonSymbolOutlineWidth = 0.4;
	/**
	 * Style code passed unchanged to setStyle on polygon fill symbols built by getSymbol.
	 */
	@SASScope private int m_polygonSymbolStyle = 0;
	/**
	 * Style code passed unchanged to setStyle on line symbols built by getSymbol.
	 */
	@SASScope private int m_lineSymbolStyle = 0;
	/**
	 * Style code passed unchanged to setStyle on marker symbols built by getSymbol.
	 */
	@SASScope private int m_markerSymbolStyle = 0;
	/**
	 * Start colour of the classification colour ramp; createColorDefaults sets it and
	 * applyGraphStyle can replace it.
	 */
	@SASScope private IRgbColor startColor;
	/**
	 * Middle colour of the three-colour ramp, read only when useTwoColorRamp is false.
	 * createColorDefaults leaves it null, so a three-colour ramp needs applyGraphStyle to have run
	 * first.
	 */
	@SASScope private IRgbColor midColor = null;
	/**
	 * End colour of the classification colour ramp.
	 */
	@SASScope private IRgbColor endColor;
	/**
	 * Colour for values above the last class boundary, used only while useBoundsColors is true; it
	 * also becomes the last legend row.
	 */
	@SASScope private IRgbColor overFlowColor;
	/**
	 * Colour for values below the first class boundary, used only while useBoundsColors is true;
	 * it also becomes the first legend row.
	 */
	@SASScope private IRgbColor underFlowColor;
	/**
	 * Outline colour of classification symbols and crosshatch layers, and the hatch colour of the
	 * exception symbol on non-point layers.
	 */
	@SASScope private IRgbColor outlineColor;
	/**
	 * Fill for out-of-range values when bounds colours are off, background of the missing-value
	 * crosshatch, fill used by undoClassification, and colour of the legend's Missing row.
	 */
	@SASScope private IRgbColor defaultMapColor;
	/**
	 * Colour for descriptors whose value is NaN; on non-point layers it is drawn as the hatch over
	 * defaultMapColor.
	 */
	@SASScope private IRgbColor missingColor;
	/**
	 * Outline colour used only by undoClassification's plain fill symbol.
	 */
	@SASScope private IRgbColor defaultOutlineColor;
	/**
	 * Colour of selected features in selectGeom and selectByField, and the colour used for
	 * exception descriptors in classify.
	 */
	@SASScope private IRgbColor selectionColor;
	/**
	 * Locale used for message lookups and for standard deviation legend labels; it stays null
	 * until setLocale is called.
	 */
	@SASScope private Locale locale;
	/**
	 * Legend title text, shown only while showLegendTitle is true.
	 */
	@SASScope private String legendTitle = "";
	@SASScope private boolean showLegendTitle = false;
	/**
	 * Format name passed to SASFormat.getInstance to turn class boundaries into legend labels.
	 */
	@SASScope private String legendFormat = "Best12";
	/**
	 * When true, getLegendMimeData appends a Missing row drawn with the hatch marker.
	 */
	@SASScope private boolean showMissing = false;
	/**
	 * Chooses the two-colour ramp, from start to end, over the three-colour ramp through midColor.
	 */
	@SASScope private boolean useTwoColorRamp = true;
	/**
	 * When true, getLegendMimeData skips the real legend and draws only the no-matching-values
	 * message.
	 */
	@SASScope private boolean showAlternateLegend = false;
	/**
	 * When true, values outside the class boundaries get the underflow or overflow symbol and an
	 * extra legend row. When false, they get the default symbol and no extra row.
	 */
	@SASScope private boolean useBoundsColors = true;


	/**
	 * Set once from the logger level in the connection constructor; it gates the query and
	 * classification debug output.
	 */
	private boolean debug = false;
	@SASScope private Logger logger = LogManager.getLogger(ESRIMap.class);

	/**
	 * Pixel size of exported map images. getMap applies it, getImageMimeData re-applies it before
	 * each export, and getImageURL uses whatever the display last received.
	 */
	@SASScope private Dimension size = new Dimension(600,
			300);
	/**
	 * Pixel size of the legend bitmap; it is read fresh on every getLegendMimeData call.
	 */
	@SASScope private Dimension legendSize = new Dimension(200,
			300);

	/**
	 * Legend row labels, filled by classify. getLegendMimeData reads breakPointColors at the same
	 * index as each label, so both arrays must stay the same length and in the same order.
	 */
	private String[] breakPointLabels = null;
	@SASScope private Color[] breakPointColors = null;
	
	/**
	 * Legend font. The constructors replace it with a bold variant; setLegendValueFont and
	 * applyGraphStyle store their font as given.
	 */
	@SASScope private Font legendLabelFont = FontManager.getDefaultFont();
	@SASScope private Color legendLabelColor = Color.BLACK;
	@SASScope private Color legendBackgroundColor = Color.WHITE;
	@SASScope private Color legendBorderColor = Color.BLACK;
	/**
	 * Raw map from each geo feature layer proxy to the renderer it had when getMap ran.
	 * resetRenderers writes those renderers back; the map is never cleared in the code shown here.
	 */
	@SASScope private HashMap savedRenderers = new HashMap();

	/**
	 * Constructor that connects to a local server
	 */
	public ESRIMap()
	{
		//initialize the server
		ServerInitializer servInit = new ServerInitializer();
		// Initializes the server runtime with fixed arguments instead of connection credentials.
		// The connection field stays null, so connect() and the other methods that read it need
		// the other constructor.
		servInit.initializeServer("'", "", "");

			//use a bold version of the legend label font
			Font f = FontManager.getFont(legendLabelFont.getName(), Font.BOLD, legendLabelFont.getSize());
			// Swaps the default legend font for a bold one of the same family and size. Fonts set
			// later through setLegendValueFont are not made bold.
			legendLabelFont = f;
	}

	/**
	 * Constructor that connects to a server with decoded credentials
	 */
	public ESRIMap(ESRIConnection _connection)
	{
		// The debug level is checked once here and cached in the debug field, which later logging
		// branches test.
		if (logger.isDebugEnabled())
		{
			debug = true;
			logger.debug("Debugging turned on for ESRIMap");
		}

		char[] decodedPassword = null;
		try
		{
			// The connection stores the password encoded; here it is decoded into a char array so
			// it can be overwritten after use.
			decodedPassword = SasPasswordString.decode(_connection.getUserPwd()).toCharArray();
		}
		catch (Exception e)
		{
			// On a decode failure a message is printed and the constructor returns early. That
			// leaves connection null and the server runtime uninitialized.
			System.out.println(RB.getStringResource(RB_KEY, "PasswordCouldNotBeDecoded.txt", this.locale));
			return;
		}

		// The settings are stored only after the password has decoded.
		this.connection = _connection;

		//initialize the server
		ServerInitializer servInit = new ServerInitializer();
		// Initializes the server runtime with the domain, user name and decoded password from the
		// settings.
		servInit.initializeServer(_connection.getDomain(), _connection.getUserName(), String.valueOf(decodedPassword));

			//use a bold version of the legend label font
			Font f = FontManager.getFont(legendLabelFont.getName(), Font.BOLD, legendLabelFont.getSize());
			legendLabelFont = f;

			// Overwrites the decoded characters with zeros once initializeServer has received
			// them.
			Arrays.fill(decodedPassword, (char) 0); //don't keep the real password hanging around longer then we have to.
	}

	/**
	 * Opens a connection to the GIS server and creates a server context for the configured service
	 * as type "MapServer". It creates the default colours inside that context and binds m_map to
	 * the service's default map. This must run before getMap and any other call that uses the
	 * context; IO failures surface as ESRIException with a message naming the service and server.
	 */
	public void connect() throws ESRIException
	{
		// This local variable shadows the field, so this.connection below still means the settings
		// object, not the server connection.
		IServerConnection connection = null;

		// Connect to the server machine
		try
		{
			connection = new ServerConnection();
			connection.connect(this.connection.getGisServer());
		}
		catch (UnknownHostException uhe)
		{
			// UnknownHostException is a subclass of IOException and is caught first; both cases
			// produce the same server connection message.
			String s = Message.format(RB.getStringResource(RB_KEY, "ServerConnectionError.fmt.txt", this.locale),this.connection.getGisServer());
			throw new ESRIException(s, uhe);
		}
		catch (IOException e)
		{
			String s = Message.format(RB.getStringResource(RB_KEY, "ServerConnectionError.fmt.txt", this.locale),this.connection.getGisServer());
			throw new ESRIException(s, e);
		}

		try
		{
			IServerObjectManager mgr = connection.getServerObjectManager();

			// Create a Server Context for a mapserver
			m_context = mgr.createServerContext(this.connection.getMapServiceName(), "MapServer");
			m_mapServer = new IMapServerProxy(m_context.getServerObject());
			m_mapServerObj = new IMapServerObjectsProxy(m_context.getServerObject());

			//TODO: Connect default colors to GraphStyle colors
			createColorDefaults();

			String mapName = m_mapServer.getDefaultMapName();

			// A service without a default map name aborts the connection with its own message.
			if (mapName == null)
			{
				throw new ESRIException(RB.getStringResource(RB_KEY, "NoDefaultMapService.txt", this.locale), null);
			}

			// The default map fetched here is the layer tree that findLayer, getAllLayers and
			// getLayerNames walk.
			m_map = new IMapProxy(m_mapServerObj.getMap(m_mapServer.getDefaultMapName()));
		}
		catch (IOException ioe)
		{
			String s = Message.format(RB.getStringResource(RB_KEY, "ConnectionError.fmt.txt", this.locale),this.connection.getMapServiceName(), this.connection.getGisServer());
			throw new ESRIException(s, ioe);
		}

	}

	/**
	 * Restores the renderers saved by getMap, then removes the context's objects and releases the
	 * context. m_mapDesc and m_imageDesc are cleared, so the export methods then throw until
	 * another connect and getMap. m_context, m_mapServer and m_map keep their old references.
	 */
	public void disconnect() throws ESRIException
	{
		// Renderers are restored first, while the layers can still be reached through the live
		// context.
		resetRenderers();

		IServerContext sc = m_context;

		try
		{
			// A null context, when connect never ran, skips the release step without error.
			if (sc != null)
			{
				sc.removeAll();
				sc.releaseContext();
			}

			m_mapDesc = null;
			m_imageDesc = null;
		}
		catch (IOException ioe)
		{
			String s = Message.format(RB.getStringResource(RB_KEY, "ConnectionError.fmt.txt", this.locale),this.connection.getMapServiceName(), this.connection.getGisServer());
			throw new ESRIException(s, ioe);
		}
	}

	public String getMapDescription()
	{
		// Returns null until an export or resetMapDescription has serialized the description.
		return m_strMapDesc;
	}

	public String getImageDescription()
	{
		// Returns null until an export has serialized the image description.
		return m_strImageDesc;
	}

	/**
	 * Restores a session from the XML strings saved by an earlier export or by
	 * resetMapDescription. Both descriptions are loaded into the current context, the current size
	 * is written onto the restored display, and the layer renderers are saved. connect() must have
	 * run first, so m_context exists.
	 */
	public void getMap(String strMapDesc, String strImageDesc) throws ESRIException
	{
		try
		{
			m_mapDesc = new IMapDescriptionProxy(m_context.loadObject(strMapDesc));
			m_imageDesc = new IImageDescriptionProxy(m_context.loadObject(strImageDesc));
			m_imageType = new IImageTypeProxy(m_context.createObject(ImageType.getClsid()));

			// Assumes size has been set
			m_imageDesc.getDisplay().setWidth(size.width);
			m_imageDesc.getDisplay().setHeight(size.height);
			// Stores the edited display back on the description after its width and height change.
			m_imageDesc.setDisplay(m_imageDesc.getDisplay());
			// Saving here means disconnect() can put back the renderers in place when this map was
			// obtained.
			saveRenderers(); //need to save renderers for later in case they get changed
		}
		catch (IOException ioe)
		{
			String s = RB.getStringResource(RB_KEY, "Exception.txt", this.locale);
			throw new ESRIException(s, ioe);
		}
	}

	/**
	 * Builds a fresh session from the server's default map description and creates new image type,
	 * display and description objects in the context. It also saves the current layer renderers
	 * for disconnect().
	 */
	public void getMap() throws ESRIException
	{
		try
		{
			// Initialize the map description and image description
			m_mapDesc = new IMapDescriptionProxy(m_context.createObject(MapDescription.getClsid()));
			// Stops with the same message as connect() when the service has no default map.
			String mapName = m_mapServer.getDefaultMapName();
			if (mapName == null)
			{
				throw new ESRIException(RB.getStringResource(RB_KEY, "NoDefaultMapService.txt", this.locale), null);
			}

			// The server's default description carries the initial extent and layer settings that
			// later operations edit.
			m_mapDesc = m_mapServer.getServerInfo(m_mapServer.getDefaultMapName()).getDefaultMapDescription();

			m_imageType = new IImageTypeProxy(m_context.createObject(ImageType.getClsid()));
			// Image format and return type codes. getImageURL and getImageMimeData overwrite the
			// return type before each export.
			m_imageType.setFormat(4);
			m_imageType.setReturnType(1);

			m_imageDisplay = new IImageDisplayProxy(m_context.createObject(ImageDisplay.getClsid()));
			m_imageDisplay.setDeviceResolution(96);
			// Display size comes from the size field as it stands now; setMapImageSize must be
			// called before this to change it.
			m_imageDisplay.setWidth(size.width); //TODO: Make customizable
			m_imageDisplay.setHeight(size.height); //TODO: Make customizable

			m_imageDesc = new IImageDescriptionProxy(m_context.createObject(ImageDescription.getClsid()));
			m_imageDesc.setDisplay(m_imageDisplay);
			m_imageDesc.setType(m_imageType);
			// Renderers are captured before any classify call can replace them.
			saveRenderers(); //need to save renderers for later in case they get changed
		}
		catch (IOException ioe)
		{
			throw new ESRIException(RB.getStringResource(RB_KEY, "Exception.txt", this.locale), ioe);
		}
	}

	/**
	 * Walks the leaf layers from getAllLayers and records each one's current renderer under its
	 * geo feature layer proxy. Layers that cannot be used as geo feature layers throw inside the
	 * inner try and are skipped. A failure to list the layers is swallowed, leaving savedRenderers
	 * unchanged.
	 */
	@SASScope private void saveRenderers()
	{
		//Goes through all the layers and saves the renderers for later retrieval (undoing)
		try
		{
			ArrayList layerList = getAllLayers();
			for (int i = 0; i < layerList.size(); i++)
			{
				try
				{
					IGeoFeatureLayer glayer = new IGeoFeatureLayerProxy((ILayer) layerList.get(i));
					IFeatureRenderer renderer = glayer.getRenderer();
					savedRenderers.put(glayer, renderer);
				}
				catch (Exception e)
				{
					//if this is not a feature layer, just catch and move on
				}
			}
		}
		catch (ESRIException e)
		{

		}
	}

	/**
	 * Writes each saved renderer back onto its layer by reference. An IOException on one layer is
	 * ignored so the rest are still restored. The saved entries are kept afterwards.
	 */
	@SASScope private void resetRenderers()
	{
		Set set = savedRenderers.keySet();
		Object[] layers = set.toArray();

		for (int i = 0; i < layers.length; i++)
		{
			try
			{
				((IGeoFeatureLayer) layers[i]).setRendererByRef((IFeatureRenderer) savedRenderers.get(layers[i]));
			}
			catch (IOException e)
			{

			}
		}
	}

	/**
	 * Exports the current map description and returns the URL of the produced image. It throws
	 * while getMap has not run. After the export, both descriptions are serialized into
	 * m_strMapDesc and m_strImageDesc so the same view can be rebuilt later.
	 */
	public String getImageURL() throws ESRIException
	{
		// Exports the map image and returns its URL
		try
		{
			if (m_imageDesc == null)
			{
				throw new ESRIException(RB.getStringResource(RB_KEY, "ImageDescNull.txt", this.locale), null);
			}
			// The return type lives on the shared image type, so this setting also applies to
			// later exports until another method changes it.
			m_imageDesc.getType().setReturnType(0);
			mapImage = m_mapServer.exportMapImage(m_mapDesc, m_imageDesc);

			m_strMapDesc = m_context.saveObject(new IXMLSerializeProxy(m_mapDesc));
			m_strImageDesc = m_context.saveObject(new IXMLSerializeProxy(m_imageDesc));
			return mapImage.getURL();
		}
		catch (IOException ioe)
		{
			throw new ESRIException(RB.getStringResource(RB_KEY, "Exception.txt", this.locale), ioe);
		}
	}

	/**
	 * Exports the current map and returns the image bytes, or null with a printed message when the
	 * server returns none. It re-applies the size field first, so setMapImageSize works without
	 * another getMap. Like getImageURL, it serializes both descriptions after the export.
	 */
	public byte[] getImageMimeData() throws ESRIException
	{
		byte[] imageMimeData = null;
		try
		{
			if (m_imageDesc == null)
			{
				throw new ESRIException(RB.getStringResource(RB_KEY, "ImageDescNull.txt", this.locale), null);
			}
			// Uses a different return type code from getImageURL; each export method sets its own
			// code before exporting.
			m_imageDesc.getType().setReturnType(1);

			IImageDisplay imageDisplay = m_imageDesc.getDisplay();
			// Reading, editing and re-setting the display is how the size change reaches the image
			// description.
			imageDisplay.setWidth(size.width);
			imageDisplay.setHeight(size.height);
			m_imageDesc.setDisplay(imageDisplay);

			mapImage = m_mapServer.exportMapImage(m_mapDesc, m_imageDesc);
			m_strMapDesc = m_context.saveObject(new IXMLSerializeProxy(m_mapDesc));
			m_strImageDesc = m_context.saveObject(new IXMLSerializeProxy(m_imageDesc));

			imageMimeData = mapImage.getMimeData();

			if (imageMimeData != null)
			{
				return imageMimeData;
			}
			else
			{
				System.out.println(RB.getStringResource(RB_KEY, "ImageMimeDataNull.txt", this.locale));
			}

			return null;

		}
		catch (IOException ioe)
		{
			throw new ESRIException(RB.getStringResource(RB_KEY, "Exception.txt", this.locale), null);
		}
	}

	/**
	 * Draws the legend into a bitmap of legendSize and returns it PNG encoded, or null if encoding
	 * throws. The normal branch shows one row per break label and colour from the last classify,
	 * plus an optional Missing row. When noDataToDisplay or showAlternateLegend is true, only a
	 * short message is drawn.
	 */
	public byte[] getLegendMimeData(boolean noDataToDisplay)
	{
		// TYPE_INT_RGB has no alpha channel, so each branch fills the bitmap with white before
		// drawing.
		final BufferedImage bimage = new BufferedImage(legendSize.width, legendSize.height, BufferedImage.TYPE_INT_RGB);

		if (!showAlternateLegend && !noDataToDisplay)
		{

			//can now create the legend here, as we have colors specified
			JLegend jlegend = new JLegend();

			StringVector stringVec = new StringVector();
			ColorVector colorVec = new ColorVector();
			NumericVector markerVec = null;
			// The null check lets the legend be drawn before any classify call, with no break
			// rows. Colours are read at the label's index, so breakPointColors must be at least as
			// long as breakPointLabels.
			for (int i = 0; breakPointLabels != null && i < breakPointLabels.length; i++)
			{
				stringVec.addValue(breakPointLabels[i]);
				colorVec.addValue(breakPointColors[i]);
			}

			if (showMissing)
			{
				try
				{
					// The Missing row uses defaultMapColor with red and blue swapped, the same
					// swap classify applies to the break colours. If this throws, the Missing row
					// is left out and the legend is still drawn.
					Color c = new Color(this.defaultMapColor.getRGB());
					colorVec.addValue(new Color(c.getBlue(), c.getGreen(), c.getRed()));
					stringVec.addValue(RB.getStringResource(RB_KEY, "Missing.txt", this.locale));
				}
				catch (Exception e)
				{
					//do nothing
				}

				// Registers the hatch marker on the legend's channel. The marker list gets -1 for
				// every row before the last and the hatch id for the last row, the Missing entry.
				// Example: 3 break rows plus Missing gives 4 colours and markers -1, -1, -1,
				// hatch.
				int hatchMarker = setupMarkers(jlegend.getNetworkRoot().getChannel());
				markerVec = new NumericVector();
				for (int i = 0; i < colorVec.size() - 1; i++)
				{
					markerVec.addValue(-1);
				}
				markerVec.addValue(hatchMarker);
			}

			Legend legend = new Legend();
			jlegend.setLegend(legend);
			// The maximum size is set before getPreferredSize is asked, so the preferred size is
			// computed within the bitmap's bounds.
			jlegend.setMaximumSize(new Dimension(legendSize.width, legendSize.height));
			legend.labels.connectFrom(stringVec);
			legend.colors.connectFrom(colorVec);

			if (markerVec != null)
			{
				legend.markerTypes.connectFrom(markerVec);
			}

			legend.getStyle().setBackgroundOn(true);
			legend.getStyle().setBackgroundColor(legendBackgroundColor);

			// The title is drawn only when both the flag is on and legendTitle holds text to show.
			if (showLegendTitle)
			{
				legend.getStyle().setTitleOn(true);
				legend.title.setValue(legendTitle);
			}
			else
			{
				legend.getStyle().setTitleOn(false);
			}

			TextStyle ts = new TextStyle();

			ts.setFont(legendLabelFont);
			ts.setColor(legendLabelColor);
			legend.getStyle().setLabelStyle(ts);
			legend.getStyle().getTitleStyle().setFont(legendLabelFont);
			// Sets a floor on how small label text can be drawn.
			legend.getStyle().setMinimumLabelFontSize(6);
			legend.getStyle().setBorderOn(false);

			Dimension mSize = new Dimension(legendSize.width, legendSize.height);
			jlegend.setMaximumSize(mSize);
			// The component is sized to its preferred size before painting into the bitmap.
			Dimension prefSize = jlegend.getPreferredSize();
			jlegend.addNotify();
			jlegend.setSize(prefSize);

			Graphics g = bimage.getGraphics();
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, legendSize.width, legendSize.height);
			// If the preferred width is more than 2 pixels wider than the bitmap, a four-line "too
			// large" message is drawn instead of the legend. The lines sit 14 pixels apart around
			// the middle; with a height of 300 their baselines are 129, 143, 157 and 171.
			if (prefSize.width <= legendSize.width + 2)
			{
				jlegend.paint(g);
			}
			else
			{
				Font gf = FontManager.getFont(legendLabelFont.getName(), legendLabelFont.getStyle(), 9);
				g.setFont(gf);
				g.setColor(Color.black);
				g.drawString(RB.getStringResource(RB_KEY, "LegendTooLarge1.txt", this.locale), 10, legendSize.height / 2 - 21);
				g.drawString(RB.getStringResource(RB_KEY, "LegendTooLarge2.txt", this.locale), 10, legendSize.height / 2 - 7);
				g.drawString(RB.getStringResource(RB_KEY, "LegendTooLarge3.txt", this.locale), 10, legendSize.height / 2 + 7);
				g.drawString(RB.getStringResource(RB_KEY, "LegendTooLarge4.txt", this.locale), 10, legendSize.height / 2 + 21);

			}
		}
		else
		{
			//This is the alternate (dummy) legend to provide feedback that either
			//no map values correspond to data values, or alternate legend logic has been invoked

			Graphics g = bimage.getGraphics();
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, legendSize.width, legendSize.height);

			g.setColor(Color.black);
			// The message baseline is fixed at 150, which is the middle of the default 300-pixel
			// legend height and is not adjusted for other sizes.
			g.drawString(RB.getStringResource(RB_KEY, "NoCorrespondingMapValues.txt", this.locale), 10, 150);
		}

		byte[] bs = null;

		try
		{
			// An IOException from encoding is swallowed, so the method then returns null.
			bs = MapImageUtil.getPngByteStream(bimage);
		}
		catch (IOException e)
		{

		}

		return bs;
	}

	/**
	 * Container to hold layer and found status for the recursive
	 * findInGroupLayer method
	 */
	@SASScope private class LayerInfo
	{
		/**
		 * found becomes true together with layer when a match is made; the recursive search checks
		 * it to stop early. A new LayerInfo starts with found false and layer null.
		 */
		private boolean found;
		private int totalLayers;
		private ILayer layer;

		public boolean isFound()
		{
			return found;
		}

		public void setFound(boolean found)
		{
			this.found = found;
		}

		public ILayer getLayer()
		{
			return layer;
		}

		public void setLayer(ILayer layer)
		{
			this.layer = layer;
		}

		public int getTotalLayers()
		{
			return totalLayers;
		}

		public void setTotalLayers(int totalLayers)
		{
			this.totalLayers = totalLayers;
		}
	}

	/**
	 * Performs recursive lookup on the layer. This will handle the group structure from ArcMap.
	 * 
	 * @param clayer group layer to process
	 * @param layerName layer name we are looking for
	 * @param layerInfo object to communicate found status and layer object
	 * @throws ESRIException
	 */
	@SASScope private void findInGroupLayer(GroupLayer clayer, String layerName, LayerInfo layerInfo) throws ESRIException
	{
		try
		{
			// Searches the group's children depth-first in order. A nested group is searched fully
			// before its later siblings, so the first match in display order wins. Group layers'
			// own names are never compared, and names match regardless of case.
			int count = clayer.getCount();
			for (int j = 0; j < count; j++)
			{
				ILayer newLayer = clayer.getLayer(j);
				if (isGroupLayer(newLayer))
				{
					GroupLayer glayer = new GroupLayer(newLayer);
					findInGroupLayer(glayer, layerName, layerInfo);
					// Checking the flag after the recursive call stops the outer loop as soon as a
					// nested group has found the layer.
					if (layerInfo.found)
					{
						return;
					}

				}
				else
				{
					if (newLayer.getName().equalsIgnoreCase(layerName))
					{
						layerInfo.layer = newLayer;
						layerInfo.found = true;
						return;
					}
				}
			}

		}
		catch (IOException e)
		{
			throw new ESRIException(RB.getStringResource(RB_KEY, "Exception.txt", this.locale), e);
		}
		//must not have found it.
		return;
	}

	/**
	 * Appends the group's leaf layers to the caller's list in depth-first order and returns that
	 * same list. With includeGroupLayers, each nested group is added just before its children.
	 * Example: children A and group H containing B give [A, B], or [A, H, B] with groups included.
	 */
	@SASScope private ArrayList getLayersInGroupLayer(GroupLayer clayer, ArrayList layerList, boolean includeGroupLayers) throws ESRIException
	{
		try
		{
			int count = clayer.getCount();
			for (int j = 0; j < count; j++)
			{
				ILayer newLayer = clayer.getLayer(j);
				if (isGroupLayer(newLayer))
				{
					GroupLayer glayer = new GroupLayer(newLayer);
					if (includeGroupLayers)
					{
						layerList.add(newLayer);
					}
					getLayersInGroupLayer(glayer, layerList, includeGroupLayers);
				}
				else
				{
					layerList.add(newLayer);
				}
			}
		}
		catch (IOException e)
		{
			throw new ESRIException(RB.getStringResource(RB_KEY, "Exception.txt", this.locale), e);
		}
		return layerList;
	}

	/**
	 * Tests for a group by wrapping the layer as a GroupLayer and calling getCount, which throws
	 * for other layer types. Any exception, including an IO failure, yields false, and the layer
	 * is then handled as a leaf.
	 */
	@SASScope private boolean isGroupLayer(ILayer layer)
	{
		try
		{
			//try/catch as layer may not be a GroupLayer..exceptions will be thrown
			GroupLayer glayer = new GroupLayer(layer);
			glayer.getCount(); //throws if this is not a group layer
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/**
	 * Returns an array of all layers
	 * 
	 * @return ArrayList of layers
	 * @throws ESRIException
	 */
	@SASScope private ArrayList getAllLayers() throws ESRIException
	{
		// Leaf layers only, in depth-first map order; getLayerNames, getLayerVisibilities and
		// saveRenderers rely on this form.
		return getAllLayers(false);
	}

	/**
	 * Returns an array of all layers, optionally including group layers
	 * 
	 * @return ArrayList of layers
	 * @throws ESRIException
	 */
	@SASScope private ArrayList getAllLayers(boolean includeGroupLayers) throws ESRIException
	{
		// Walks the map's top-level layers the same way getLayersInGroupLayer walks a group.
		// Leaves are added in depth-first order, and group layers are added before their children
		// when includeGroupLayers is true. Any exception, not only IOException, is turned into an
		// ESRIException. selectLayerAndField indexes the grouped form of this list by an identify
		// layer id, so that order matters.
		ILayer layer;
		ArrayList layerList = new ArrayList();

		try
		{
			int layerCount = m_map.getLayerCount();
			for (int i = 0; i < layerCount; i++)
			{
				layer = m_map.getLayer(i);

				if (isGroupLayer(layer))
				{
					GroupLayer glayer = new GroupLayer(layer);
					if (includeGroupLayers)
					{
						layerList.add(layer);
					}
					getLayersInGroupLayer(glayer, layerList, includeGroupLayers);
				}
				else
				{
					layerList.add(layer);
				}
			}
		}
		catch (Exception e)
		{
			throw new ESRIException(RB.getStringResource(RB_KEY, "Exception.txt", this.locale), e);
		}
		return layerList;
	}

	/**
	 * Returns a LayerInfo even when nothing matches; found is then false and layer null, so
	 * callers test either one. Top-level leaves are compared by name regardless of case, groups
	 * are searched depth-first, and the first match in map order wins.
	 */
	@SASScope private LayerInfo findLayer(String layerName) throws ESRIException
	{
		LayerInfo layerInfo = new LayerInfo();
		try
		{
			int layerCount = m_map.getLayerCount();
			ILayer layer;

			for (int i = 0; i < layerCount; i++)
			{

				layer = m_map.getLayer(i);

				if (isGroupLayer(layer))
				{
					GroupLayer glayer = new GroupLayer(layer);
					findInGroupLayer(glayer, layerName, layerInfo);
					if (layerInfo.found)
					{
						return layerInfo;
					}
				}
				else
				{
					// The layer is fetched again by index for both the name test and the stored
					// result, instead of reusing the local variable.
					if (m_map.getLayer(i).getName().equalsIgnoreCase(layerName))
					{
						layerInfo.layer = m_map.getLayer(i);
						layerInfo.found = true;
						return layerInfo;
					}
				}

			}
		}
		catch (IOException e)
		{
			throw new ESRIException(RB.getStringResource(RB_KEY, "Exception.txt", this.locale), e);
		}

		//not found
		return layerInfo;
	}

	/**
	 * Registers a hatched-rectangle marker with the channel and returns its id, which
	 * getLegendMimeData puts in the marker list for the Missing row. Each call registers a new
	 * marker object.
	 */
	@SASScope private static int setupMarkers(Channel ch)
	{
		//custom marker that draws a hatched rectangle
		CustomMarkerInterface cm = new CustomMarkerInterface()
				{
					// Texture cached by createHatch45 on the first paint. It takes the edge colour
					// of that first paint, and later paints with other edge colours reuse it.
					private TexturePaint hatch45;
					public void paint(Graphics g, Color color, Color edgeColor, int x, int y, int w, int h)
					{
						Graphics2D g2 = (Graphics2D) g;

						g.setColor(color); // set the desired interior/fill color

						// The fill, outline and hatch overlay all use the same rectangle shifted
						// one pixel left of x, so the hatch lines up with the filled box.
						g.fillRect(x - 1, y, w, h); // fill specified rectangular area with that interior/fill color

						g.setColor(edgeColor); // set edge color

						g.drawRect(x - 1, y, w, h); // and draw the rectangle in that edge color

						// Builds the hatch texture if needed, then paints it over the solid fill
						// with setPaint so the fill colour shows between the lines.
						createHatch45(edgeColor);
						g2.setPaint(hatch45);
						g.fillRect(x - 1, y, w, h); // overlay the hatch pattern
					}

					private void createHatch45(Color color)
					{
						if (hatch45 == null)
						{
							// A 7 by 7 tile filled with an alpha 0 colour stays transparent; only
							// the two diagonals drawn next are opaque. Tiled by TexturePaint, they
							// form a crossing diagonal pattern every 7 pixels.
							int imageSize = 7;
							BufferedImage image = new BufferedImage(imageSize, imageSize, BufferedImage.TYPE_INT_ARGB);
							Graphics2D ig = (Graphics2D) image.getGraphics();

							ig.setColor(new Color(1, 100, 1, 0));
							ig.fillRect(0, 0, imageSize, imageSize);

							ig.setColor(color);
							// One line runs bottom-left to top-right and the other top-left to
							// bottom-right, giving an X in each tile.
							ig.drawLine(0, imageSize - 1, imageSize - 1, 0);
							ig.drawLine(0, 0, imageSize - 1, imageSize - 1);
							hatch45 = new TexturePaint(image, new Rectangle2D.Float(0, 0, imageSize, imageSize));
						}
					}
				};

		return ch.addCustomMarker(cm);
	}

	/**
	 * Converts the clicked pixel to a map point with toMapPoints, recentres the current extent on
	 * it and scales width and height by factor. zoomOut runs the same steps, so the direction
	 * comes from the factor alone. Example: an extent 100 units wide with factor 0.5 becomes 50
	 * wide around the click.
	 */
	public void zoomIn(int x, int y, double factor) throws ESRIException
	{
		try
		{
			// Get the user's geographic position
			ILongArray longArrayX = new ILongArrayProxy(m_context.createObject(LongArray.getClsid()));
			longArrayX.insert(0, x);
			ILongArray longArrayY = new ILongArrayProxy(m_context.createObject(LongArray.getClsid()));
			longArrayY.insert(0, y);

			IPointCollection pointColl = m_mapServer.toMapPoints(m_mapDesc, m_imageDesc.getDisplay(), longArrayX, longArrayY);

			IPoint point = null;
			if (pointColl.getPointCount() > 0)
			{
				point = pointColl.getPoint(0);
			}

			// Expand the envelope of the map to the left and right upon the center
			IEnvelope env = m_mapDesc.getMapArea().getExtent();
			env.centerAt(point);
			// The last argument asks for factor to be applied as a ratio of the current size
			// rather than as a distance in map units.
			env.expand(factor, factor, true);

			IMapExtent mapExtent = new IMapExtentProxy(m_context.createObject(MapExtent.getClsid()));
			mapExtent.setExtent(env);
			IMapArea mapArea = new IMapAreaProxy(mapExtent);
			m_mapDesc.setMapArea(mapArea);
		}
		catch (IOException ioe)
		{
			throw new ESRIException(RB.getStringResource(RB_KEY, "Exception.txt", this.locale), ioe);
		}

	}

	/**
	 * Serializes the current map description into m_strMapDesc without exporting an image, so
	 * getMapDescription reflects edits made since the last export. Failures are only printed.
	 */
	public void resetMapDescription()
	{
		try
		{
			m_strMapDesc = m_context.saveObject(new IXMLSerializeProxy(m_mapDesc));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Converts two pixel corners to map points and sets them as the new extent. The start point
	 * becomes the upper-left corner and the end point the lower-right. Values are appended with
	 * add, so index 0 is the start and index 1 the end.
	 */
	public void zoomTo(int startx, int starty, int endx, int endy) throws ESRIException
	{

		try
		{
			// Get the user's geographic position
			ILongArray longArrayX = new ILongArrayProxy(m_context.createObject(LongArray.getClsid()));
			longArrayX.add(startx);
			longArrayX.add(endx);
			ILongArray longArrayY = new ILongArrayProxy(m_context.createObject(LongArray.getClsid()));
			longArrayY.add(starty);
			longArrayY.add(endy);

			IPointCollection pointColl = m_mapServer.toMapPoints(m_mapDesc, m_imageDesc.getDisplay(), longArrayX, longArrayY);

			// Set the new zoom
			zoomTo(pointColl.getPoint(0), pointColl.getPoint(1));
		}
		catch (IOException ioe)
		{
			throw new ESRIException(RB.getStringResource(RB_KEY, "Exception.txt", this.locale), ioe);
		}
	}

	/**
	 * Takes the four values as map coordinates with no pixel conversion. Overload resolution sends
	 * plain int arguments to the pixel version above, so callers must pass longs to reach this
	 * one.
	 */
	public void zoomTo(long startx, long starty, long endx, long endy) throws ESRIException
	{
		try
		{
			IPoint iPointUL = new IPointProxy(m_context.createObject(Point.getClsid()));
			iPointUL.setX(startx);
			iPointUL.setY(starty);

			IPoint iPointLR = new IPointProxy(m_context.createObject(Point.getClsid()));
			iPointLR.setX(endx);
			iPointLR.setY(endy);

			zoomTo(iPointUL, iPointLR);
		}
		catch (IOException ioe)
		{
			throw new ESRIException(RB.getStringResource(RB_KEY, "Exception.txt", this.locale), ioe);
		}
	}

	/**
	 * Replaces the corners of the current extent with the two points as given and writes the
	 * extent back through a new MapExtent.
	 */
	@SASScope private void zoomTo(IPoint ul, IPoint lr) throws ESRIException
	{
		try
		{
			IEnvelope env = m_mapDesc.getMapArea().getExtent();
			env.setUpperLeft(ul);
			env.setLowerRight(lr);

			IMapExtent mapExtent = new IMapExtentProxy(m_context.createObject(MapExtent.getClsid()));
			mapExtent.setExtent(env);

			IMapArea mapArea = new IMapAreaProxy(mapExtent);
			m_mapDesc.setMapArea(mapArea);

		}
		catch (IOException ioe)
		{
			throw new ESRIException(RB.getStringResource(RB_KEY, "Exception.txt", this.locale), ioe);
		}
	}

	/**
	 * Zooms map to specified values by constructing a query from the layer
	 * provided, the field name provided, and values specified and extents of the
	 * results are used as new extents for map's zoom.
	 * @param layerName layer name whose values we will query
	 * @param fieldName field on layer that contains the values we will use to construct query
	 * @param values values to search for, will be single quoted if the field is a string field
	 * @throws ESRIException
	 * @return extent of new zoom, or null if it cannot be determined and so default zoom takes precedence
	 */
	public double[] zoomFeatures(String layerName, String fieldName, String[] values) throws ESRIException
	{
		// Computes the extent of the features whose field value is in values and returns it as
		// [xmin, xmax, ymin, ymax]. It does not change the map; the same order is what
		// setMapExtents takes. An empty or null values array returns null, a missing layer prints
		// a message and returns null, and a missing field throws.
		try
		{

			if (values == null || values.length == 0)
			{
				return null;
			}

			ILayer layer = findLayer(layerName).layer;
			if (layer == null)
			{
				System.out.println(Message.format(RB.getStringResource(RB_KEY, "MissingLayer.fmt.txt", this.locale), layerName));
				return null;
			}

			IFeatureLayer fLayer = new IFeatureLayerProxy(layer);
			IFeatureClass fClass = fLayer.getFeatureClass();

			// findField returns -1 for an unknown field; the message is both printed and thrown.
			int fieldNumber = fClass.findField(fieldName);

			if (fieldNumber == -1)
			{
				System.out.println(Message.format(RB.getStringResource(RB_KEY, "MissingField.fmt.txt", this.locale), fieldName, layer.getName()));
				throw new ESRIException(Message.format(RB.getStringResource(RB_KEY, "MissingField.fmt.txt", this.locale), fieldName, layer.getName()), null);
			}

			// The field type decides in buildQueryString whether values are quoted as text or
			// passed through as numbers.
			int fieldType = fClass.getFields().getField(fieldNumber).getType();

			String query = buildQueryString(fieldName, fieldType, values);

			//now in the zoomToLayer call, the query will be run again and the extents returned
			IEnvelope env = zoomToLayer(layerName, query);

			// Second fallback, used when zoomToLayer itself returns null.
			if (env == null)
			{
				env = fLayer.getAreaOfInterest();
			}

			double[] darray = new double[4];

			if (env != null)
			{

				darray[0] = env.getXMin(); //OBSERVATION: Unserviceable layers can cause exceptions in env
				darray[1] = env.getXMax();
				darray[2] = env.getYMin();
				darray[3] = env.getYMax();
			}
			else
			{
				darray = null;
			}
			return darray;
		}
		catch (IOException e)
		{
			throw new ESRIException(RB.getStringResource(RB_KEY, "Exception.txt", this.locale), e);
		}
	}

	/**
	 * Restricts which features of a layer are drawn by setting its definition expression to a
	 * "field in (...)" query. The layer is looked up twice. findLayer matches the name regardless
	 * of case and supplies the field type. getLayerDescription needs the exact name as the server
	 * reports it, so a name that differs only in case passes the first lookup and fails the second
	 * with MissingLayer.
	 */
	public void subset(String layerName, String fieldName, String[] values) throws ESRIException
	{
		try
		{
			LayerInfo layerInfo = findLayer(layerName);

			if (layerInfo.getLayer() == null) //TODO: Do we still need to check for this condition?
			{
				System.out.println(Message.format(RB.getStringResource(RB_KEY, "MissingLayer.fmt.txt", this.locale), layerName));
				return;
			}

			IFeatureLayer fLayer = new IFeatureLayerProxy(layerInfo.getLayer());
			IFeatureClass fClass = fLayer.getFeatureClass();

			int fieldNumber = fClass.findField(fieldName);

			if (fieldNumber == -1)
			{
				System.out.println(Message.format(RB.getStringResource(RB_KEY, "MissingField.fmt.txt", this.locale), fieldName, layerInfo.getLayer().getName()));
				throw new ESRIException(Message.format(RB.getStringResource(RB_KEY, "MissingField.fmt.txt", this.locale), fieldName, layerInfo.getLayer().getName()), null);
			}

			int fieldType = fClass.getFields().getField(fieldNumber).getType();

			String query = buildQueryString(fieldName, fieldType, values);

			ILayerDescription ild = getLayerDescription(layerName);

			if (ild == null)
			{
				String s = Message.format(RB.getStringResource(RB_KEY, "MissingLayer.fmt.txt", this.locale), layerName);
				throw new ESRIException(s, null);
			}

			if (debug)
			{
				logger.debug("Query length: " + query.length());
				logger.debug(query);
			}

			// The expression is stored on the map description, so it applies to later exports and
			// to selectGeom's spatial query until clearSubset or clearAllSubsets removes it.
			ild.setDefinitionExpression(query);

		}
		catch (IOException e)
		{
			throw new ESRIException(RB.getStringResource(RB_KEY, "Exception.txt", this.locale), e);
		}
	}

	/**
	 * Clears the definition expression of layer descriptions by position, for the first
	 * m_map.getLayerCount() descriptions. That count is the number of top-level layers in the map.
	 */
	public void clearAllSubsets() throws ESRIException
	{
		try
		{
			for (int i = 0; i < m_map.getLayerCount(); i++)
			{

				ILayerDescription ild = m_mapDesc.getLayerDescriptions().getElement(i);

				ild.setDefinitionExpression(null);

			}
		}
		catch (IOException e)
		{
			throw new ESRIException(RB.getStringResource(RB_KEY, "Exception.txt", this.locale), e);
		}

	}

	/**
	 * Builds "fieldName in (v1,v2,...)" from the non-null values. Field type 4, marked as string,
	 * quotes each value with embedded quotes doubled; other types pass numeric-looking values
	 * through. Example: STATE, type 4, {"Ohio", null, "O'Neil"} gives STATE in ('Ohio','O''Neil').
	 * Example: POP, type 1, {" 12 ", "n/a"} gives POP in (12,'n/a'). A null array gives null, and
	 * an array of nulls gives "fieldName in ()".
	 */
	@SASScope private String buildQueryString(String fieldName, int fieldType, String[] values)
	{
		if (values == null)
		{
			return null;
		}

		StringBuffer query = new StringBuffer();
		// The first flag puts commas only between emitted values, so skipped nulls leave no stray
		// commas.
		boolean first = true;

		query.append(fieldName + " in (");
		for (int i = 0; i < values.length; i++)
		{
			if (values[i] != null)
			{
				if (!first)
				{
					query.append(",");
				}
				first = false;

				if (fieldType == 4) //string field
				{
					//double the quote, quickest way to escape text
					if (values[i].indexOf("'") != -1)
					{
						// Both branches produce the same text when there is no quote; the check
						// only avoids replaceAll when it is not needed.
						query.append("'" + values[i].replaceAll("'", "''") + "'");
					}
					else
					{
						query.append("'" + values[i] + "'");
					}
				}
				else
				{
					query.append(formatNumericValue(values[i]));
				}
			}
		}

		query.append(")");

		return query.toString();
	}

	/**
	 * Uses BigDecimal parsing as a number test, accepting forms such as "-0.5" or "1e3", and
	 * returns the trimmed text unchanged. Anything that does not parse is quoted with embedded
	 * quotes doubled, using the untrimmed value. Example: "7 " gives 7, and "N/A" gives 'N/A'.
	 */
	@SASScope private String formatNumericValue(String value)
	{
		String trimmed = value.trim();
		try
		{
			new BigDecimal(trimmed);
			return trimmed;
		}
		catch (NumberFormatException e)
		{
			return "'" + value.replaceAll("'", "''") + "'";
		}
	}

	/**
	 * Removes one layer's definition expression. The layer is found by exact name through the
	 * server's layer list, and an unknown name throws MissingLayer.
	 */
	public void clearSubset(String layerName) throws ESRIException
	{

		ILayerDescription ild = null;
		try
		{


			ild = getLayerDescription(layerName);

			if (ild == null)
			{
				String s = Message.format(RB.getStringResource(RB_KEY, "MissingLayer.fmt.txt", this.locale), layerName);
				throw new ESRIException(s, null);
			}

			ild.setDefinitionExpression(null);
		}
		catch (IOException e)
		{
			throw new ESRIException(RB.getStringResource(RB_KEY, "Exception.txt", this.locale), e);
		}

	}

	public String[] identify(int x, int y) throws ESRIException
	{
		// Passing null means every attribute of the hit feature is returned.
		return identify(x, y, null);
	}

	/**
	 * Converts the pixel to a map point, projects it into the map's spatial reference and runs
	 * identify with a 3-unit tolerance over layer ids 0 to the top-level layer count minus one.
	 * Only the first result is read. The result is a flat array [name0, value0, name1, value1,
	 * ...]. fieldIds limits it to the named attributes, matched exactly, and nothing hit gives an
	 * empty array.
	 */
	public String[] identify(int x, int y, String[] fieldIds) throws ESRIException
	{
		try
		{

			int tolerance = 3;

			IPoint point = null;

			ILongArray layerids = new ILongArrayProxy(m_context.createObject(LongArray.getClsid()));
			ILongArray longArrayX = new ILongArrayProxy(m_context.createObject(LongArray.getClsid()));
			List valueList = new ArrayList(6);

			// Get the user's geographic position
			longArrayX.insert(0, x);
			ILongArray longArrayY = new ILongArrayProxy(m_context.createObject(LongArray.getClsid()));
			longArrayY.insert(0, y);

			//Transform to map points for identify call
			IPointCollection pointColl = m_mapServer.toMapPoints(m_mapDesc, m_imageDesc.getDisplay(), longArrayX, longArrayY);

			if (pointColl.getPointCount() > 0)
			{
				point = pointColl.getPoint(0);
				point.project(m_map.getSpatialReference());
			}

			int layerCount = m_map.getLayerCount();
			for (int i = 0; i < layerCount; i++)
			{
				layerids.add(i);
			}

			IMapServerIdentifyResults identifyResults = m_mapServer.identify(m_mapDesc, m_imageDesc.getDisplay(), point, tolerance, -3, layerids);

			if ((identifyResults != null) && (identifyResults.getCount() > 0))
			{
				//single-element holders filled in by getAllProperties
				Object[] objkeys =
				{ new Object() };
				Object[] objvalues =
				{ new Object() };

				int lid = -1;

				HashSet idHash = null;
				if (fieldIds != null)
				{
					// Converting to a HashSet makes each attribute name check a hash lookup;
					// matching is case-sensitive.
					idHash = new HashSet(Arrays.asList(fieldIds));
				}
				IMapServerIdentifyResult result = identifyResults.getElement(0);
				// A result with layer id -1 is skipped, leaving the array empty.
				lid = result.getLayerID();

				if (lid != -1)
				{
					IPropertySet pset = result.getProperties();
					pset.getAllProperties(objkeys, objvalues);
					String[] keys = (String[]) objkeys[0];
					Object[] vals = (Object[]) objvalues[0];
					// Names and values come back as parallel arrays, so index j pairs an attribute
					// name with its value.
					for (int j = 0; j < keys.length; j++)
					{
						if ((idHash == null) || (idHash.contains(keys[j])))
						{
							valueList.add(keys[j]);
							valueList.add(vals[j]);
						}
					}
				}

			}
			return (String[]) valueList.toArray(new String[0]);
		}
		catch (IOException ioe)
		{
			throw new ESRIException(RB.getStringResource(RB_KEY, "Exception.txt", this.locale), ioe);
		}
	}

	/**
	 * Same steps as zoomIn; the factor decides the direction. Example: factor 2 on an extent 100
	 * units wide gives 200 units around the clicked point.
	 */
	public void zoomOut(int x, int y, double factor) throws ESRIException
	{
		try
		{
			// Get the user's geographic position
			ILongArray longArrayX = new ILongArrayProxy(m_context.createObject(LongArray.getClsid()));
			longArrayX.insert(0, x);
			ILongArray longArrayY = new ILongArrayProxy(m_context.createObject(LongArray.getClsid()));
			longArrayY.insert(0, y);

			IPointCollection pointColl = m_mapServer.toMapPoints(m_mapDesc, m_imageDesc.getDisplay(), longArrayX, longArrayY);

			IPoint point = null;
			if (pointColl.getPointCount() > 0)
			{
				point = pointColl.getPoint(0);
			}

			// Expand the envelope of the map to the left and right upon the center
			IEnvelope env = m_mapDesc.getMapArea().getExtent();
			env.centerAt(point);
			env.expand(factor, factor, true);

			IMapExtent mapExtent = new IMapExtentProxy(m_context.createObject(MapExtent.getClsid()));
			mapExtent.setExtent(env);
			IMapArea mapArea = new IMapAreaProxy(mapExtent);
			m_mapDesc.setMapArea(mapArea);
		}
		catch (IOException ioe)
		{
			throw new ESRIException(RB.getStringResource(RB_KEY, "Exception.txt", this.locale), ioe);
		}
	}

	/**
	 * Sets the extent to the full extent the server reports for the default map.
	 */
	public void zoomFullExtent() throws ESRIException
	{
		try
		{
			IMapExtent mapExtent = new IMapExtentProxy(m_context.createObject(MapExtent.getClsid()));
			// The server info is fetched fresh, so this ignores earlier zoom and pan changes to
			// m_mapDesc.
			IEnvelope env = m_mapServer.getServerInfo(m_mapServer.getDefaultMapName()).getExtent();
			mapExtent.setExtent(env);
			IMapArea mapArea = new IMapAreaProxy(mapExtent);
			m_mapDesc.setMapArea(mapArea);
		}
		catch (IOException ioe)
		{
			throw new ESRIException(RB.getStringResource(RB_KEY, "Exception.txt", this.locale), ioe);
		}

	}

	/**
	 * Moves the current extent by the map distance between the two pixels without changing its
	 * size. The offset is start minus end, so the content follows the drag. Example: start x 100
	 * and end x 110 in map units gives an offset of -10, which shifts the extent 10 units left.
	 */
	public void pan(int startx, int starty, int endx, int endy) throws ESRIException
	{
		try
		{
			ILongArray longArrayX = new ILongArrayProxy(m_context.createObject(LongArray.getClsid()));
			longArrayX.add(startx);
			longArrayX.add(endx);

			ILongArray longArrayY = new ILongArrayProxy(m_context.createObject(LongArray.getClsid()));
			longArrayY.add(starty);
			longArrayY.add(endy);

			IPointCollection pointColl = m_mapServer.toMapPoints(m_mapDesc, m_imageDesc.getDisplay(), longArrayX, longArrayY);

			IEnvelope env = m_mapDesc.getMapArea().getExtent();

			double xoffset = pointColl.getPoint(0).getX() - pointColl.getPoint(1).getX();
			double yoffset = pointColl.getPoint(0).getY() - pointColl.getPoint(1).getY();

			env.offset(xoffset, yoffset);

			IMapExtent mapExtent = new IMapExtentProxy(m_context.createObject(MapExtent.getClsid()));
			mapExtent.setExtent(env);
			IMapArea mapArea = new IMapAreaProxy(mapExtent);
			m_mapDesc.setMapArea(mapArea);
		}
		catch (IOException ioe)
		{
			throw new ESRIException(RB.getStringResource(RB_KEY, "Exception.txt", this.locale), ioe);
		}
	}

	/**
	 * Returns null before getMap. Otherwise returns the leaf layer names in depth-first map order,
	 * with group layers left out.
	 */
	public String[] getLayerNames() throws ESRIException
	{
		if (m_mapDesc == null)
		{
			return null;
		}

		try
		{
			ArrayList layerList = getAllLayers();
			String[] s = new String[layerList.size()];

			for (int i = 0; i < s.length; i++)
			{
				s[i] = ((ILayer) layerList.get(i)).getName();
			}

			return s;
		}
		catch (IOException ioe)
		{
			throw new ESRIException(RB.getStringResource(RB_KEY, "Exception.txt", this.locale), ioe);
		}
	}

	/**
	 * Expects layer names as keys and visibility strings as values. values() and keySet() of one
	 * unmodified HashMap iterate in the same entry order, so o[i] pairs with s[i]. A null or empty
	 * map does nothing.
	 */
	public void setLayerVisibilities(HashMap map) throws ESRIException
	{
		if (map == null || map.size() == 0)
		{
			return;
		}

		String[] s = (String[]) map.values().toArray(new String[0]);
		String[] o = (String[]) map.keySet().toArray(new String[0]);

		for (int i = 0; i < s.length; i++)
		{
			setLayerVisibility(o[i], s[i]);
		}
	}

	/**
	 * Only "UseMapServiceRules", in any case, makes the layer visible; any other string, such as
	 * "AlwaysOff", hides it. Null arguments, or a call before getMap, return silently, while an
	 * unknown layer name throws MissingLayer.
	 */
	public void setLayerVisibility(String layerName, String visible) throws ESRIException
	{
		if (layerName == null || visible == null)
		{
			return;
		}

		try
		{
			if (m_mapDesc == null)
			{
				return;
			}

			ILayerDescription layerDesc = getLayerDescription(layerName);

			if (layerDesc == null)
			{
				String s = Message.format(RB.getStringResource(RB_KEY, "MissingLayer.fmt.txt", this.locale), layerName);
				throw new ESRIException(s, null);
			}

			layerDesc.setVisible(visible.equalsIgnoreCase("UseMapServiceRules"));
		}
		catch (IOException ioe)
		{
			throw new ESRIException(RB.getStringResource(RB_KEY, "Exception.txt", this.locale), ioe);
		}
	}

	/**
	 * Empties the selection feature set of each layer description in place, so the next export
	 * shows no selections. selectGeom and selectByField call it when control is not pressed.
	 */
	public void clearSelections() throws ESRIException
	{
		try
		{
			ILayerDescription ild;

			ILayerDescriptions ilds = m_mapDesc.getLayerDescriptions();
			for (int i = 0; i < ilds.getCount(); i++)
			{
				ild = ilds.getElement(i);
				if (ild != null)
				{
					if (ild.getSelectionFeatures() != null)
					{
						ild.getSelectionFeatures().setEmpty();
					}
				}
			}
		}
		catch (IOException ioe)
		{
			throw new ESRIException(RB.getStringResource(RB_KEY, "Exception.txt", this.locale), ioe);
		}
	}

	/**
	 * Computes class boundaries from valueList using cm's categorization type and builds one
	 * coloured symbol per class. It then installs on the layer a unique value renderer on
	 * fieldName, so descriptorList[i] gets the symbol for valueList[i], or the exception, missing
	 * or out-of-range symbol. It also fills breakPointLabels and breakPointColors for
	 * getLegendMimeData. The arrays are parallel by index. The renderer replaces the layer's
	 * current one; disconnect() restores the one saved by getMap.
	 */
	public void classify(CategorizationModel cm, String layerName, String fieldName, String[] descriptorList, Double[] valueList, Boolean[] exceptionList) throws ESRIException
	{
		// Any of these being null returns without changing the layer or legend; fieldName and
		// exceptionList are not checked here.
		if (layerName == null || descriptorList == null || valueList == null)
		{
			return;
		}

		double[] vlist = new double[valueList.length];

		double minSize = 0, maxSize = 0;
		double markerSize = m_markerSymbolSize;
		boolean varySizes = false;

		if (debug)
		{
			logger.debug("doUniqueClassification called on layer -" + layerName + "- field -" + fieldName + "- with " + cm.getParameter() + " breaks");
			logger.debug("Region/Value Pairs:");
			for (int i = 0; i < descriptorList.length; i++)
			{
				logger.debug("   " + descriptorList[i] + " - " + valueList[i]);
			}
		}

		//By construction, only unique values will be allowed despite having repetitions here. (first region matched classified)

		for (int i = 0; i < valueList.length; i++)
		{
			// Unboxing requires every valueList element to be non-null; NaN values pass through
			// and are treated as missing below.
			vlist[i] = (valueList[i]).doubleValue();
		}

		try
		{
			IGeoFeatureLayer glayer;

			// The layer is found regardless of case; an unknown name throws
			// MissingClassificationLayer.
			ILayer layer = findLayer(layerName).layer;

			if (layer == null)
			{
				String s = Message.format(RB.getStringResource(RB_KEY, "MissingClassificationLayer.fmt.txt", this.locale), layerName);
				throw new ESRIException(s, null);
			}

			glayer = new IGeoFeatureLayerProxy(layer);
			int geometryType = glayer.getDisplayFeatureClass().getShapeType();

			double[] arrBreaks = null;
			Vector legendLabels = new Vector();

			// Each categorization type code selects one Categorizor method. Only the standard
			// deviation method fills legendLabels; the segmented range type takes its boundaries
			// from the model. Any other code, or a null model, leaves arrBreaks null and ends in
			// the exception below.
			if (cm.getCategorizationType() == 12001)
				arrBreaks = Categorizor.getEqualIntervalRanges(vlist, cm.getParameter());
			else if (cm.getCategorizationType() == 12003)
				arrBreaks = Categorizor.getStandardDeviationRanges(vlist, legendLabels, 1, locale);
			else if (cm.getCategorizationType() == 12000)
				arrBreaks = Categorizor.getQuantileRanges(vlist, cm.getParameter());
			else if (cm.getCategorizationType() == 12002)
				arrBreaks = Categorizor.getNaturalBreaksRanges(vlist, cm.getParameter());
			else if (cm.getCategorizationType() == 10200)
			{
				SegmentedRangeModel srm = cm.getSegmentedRangeModel();
				if (srm != null)
					arrBreaks = srm.getSegmentedRange();
			}

			if (arrBreaks == null)
			{
				throw new ESRIException(RB.getStringResource(RB_KEY, "UnableToDoClassification.txt", this.locale), null);
			}

			// Boundaries outnumber classes by one. Example: boundaries {0, 10, 20, 30} give 3
			// classes; a single boundary gives 0, and the floor stops an empty array from giving
			// -1.
			int breaks = arrBreaks.length - 1;
			if (breaks < 0)
				breaks = 0;

			// Only the type handled by getEqualIntervalRanges has its boundaries replaced by
			// rounded tick values.
			if (breaks > 0 && (cm.getCategorizationType() == 12001))
			{
				roundBreakValues(arrBreaks, breaks);
			}

			ArrayList colorList = new ArrayList(breaks);
			ISymbol[] symbols = new ISymbol[breaks];

			// Ramps are built with at least 2 colours even for 0 or 1 class, and only the first
			// breaks colours are taken from the enumeration.
			IEnumColors enumColors = getColors(startColor, midColor, endColor, breaks);
			enumColors.reset();
			for (int i = 0; i < breaks; i++)
				colorList.add(enumColors.next());
			breakPointColors = new Color[breaks];

			// The shape type, with 4 for polygon and 1 for point per the comments, decides how
			// symbol sizes are taken from the current renderer. Polygons keep m_markerSymbolSize
			// and no size variation. Points and other shapes read sizes (or widths for lines) from
			// the current renderer. If both attempts fail, the fixed marker size is used.
			switch (geometryType)
			{
				case 4 : //polygon
				{
					break;
				}
				case 1 : //point
				{
					try
					{
						IClassBreaksRenderer cbRenderer = new IClassBreaksRendererProxy(glayer.getRenderer());

						// The bare getBreakCount call throws right away when the renderer is not a
						// class breaks renderer. That jumps to the empty catch, and varySizes
						// stays false.
						cbRenderer.getBreakCount();

						ISymbol minSymbol = cbRenderer.getSymbol(0);
						IMarkerSymbol ms = new IMarkerSymbolProxy(minSymbol);

						// The first and last class symbols give the smallest and largest sizes to
						// interpolate between.
						minSize = ms.getSize();

						ISymbol maxSymbol = cbRenderer.getSymbol(cbRenderer.getBreakCount() - 1);
						IMarkerSymbol ms2 = new IMarkerSymbolProxy(maxSymbol);

						maxSize = ms2.getSize();
						varySizes = true;
					}
					catch (Exception e)
					{

					}

					//needed for fixed, equidistant markers
					try
					{
						// A simple renderer gives one fixed size for all classes and turns
						// interpolation off.
						ISimpleRenderer sRenderer = new ISimpleRendererProxy(glayer.getRenderer());

						ISymbol symbol = sRenderer.getSymbol();
						IMarkerSymbol ms = new IMarkerSymbolProxy(symbol);
						markerSize = ms.getSize();
						varySizes = false;
					}
					catch (Exception e)
					{

					}
					break;
				}

				default :
				{
					// Non-point, non-polygon shapes take the same two steps, reading line widths
					// instead of marker sizes.
					try
					{
						IClassBreaksRenderer cbRenderer = new IClassBreaksRendererProxy(glayer.getRenderer());

						cbRenderer.getBreakCount();

						ISymbol minSymbol = cbRenderer.getSymbol(0);
						ILineSymbol ms = new ILineSymbolProxy(minSymbol);

						minSize = ms.getWidth();

						ISymbol maxSymbol = cbRenderer.getSymbol(cbRenderer.getBreakCount() - 1);
						ILineSymbol ms2 = new ILineSymbolProxy(maxSymbol);

						maxSize = ms2.getWidth();
						varySizes = true;
					}
					catch (Exception e)
					{

					}

					//needed for fixed, equidistant markers
					try
					{
						ISimpleRenderer sRenderer = new ISimpleRendererProxy(glayer.getRenderer());

						ISymbol symbol = sRenderer.getSymbol();
						ILineSymbol ms = new ILineSymbolProxy(symbol);
						markerSize = ms.getWidth();
						varySizes = false;
					}
					catch (Exception e)
					{

					}
				}
			}

			for (int i = 0; i < breaks; i++)
			{
				// The AWT colour is built with red and blue swapped relative to getRGB's packed
				// value; the legend uses these swapped colours.
				Color c = new Color(((IColor) colorList.get(i)).getRGB());
				breakPointColors[i] = new Color(c.getBlue(), c.getGreen(), c.getRed());
				// With sizes varying, they step evenly from minSize to maxSize. Example: min 4,
				// max 16 and 4 classes give 4, 8, 12, 16. With a single class, the average of min
				// and max is used.
				double size = markerSize;
				if (varySizes)
				{
					if (breaks > 1)
					{
						size = minSize + (i * (maxSize - minSize) / (breaks - 1));
					}
					else
					{
						size = (minSize + maxSize) / 2;
					}
				}
				symbols[i] = getSymbol(geometryType, (IColor) colorList.get(i), size);
			}

			// The out-of-range and default symbols use the fixed m_markerSymbolSize, not the
			// interpolated sizes.
			ISymbol underflowSymbol = getSymbol(geometryType, underFlowColor, m_markerSymbolSize);
			ISymbol overflowSymbol = getSymbol(geometryType, overFlowColor, m_markerSymbolSize);
			ISymbol defaultSymbol = getSymbol(geometryType, defaultMapColor, m_markerSymbolSize);

			//use stored double values to return sas formated legend breaks
			if (legendLabels != null && legendLabels.size() > 0)
			{
				breakPointLabels = new String[legendLabels.size()];
				for (int i = 0; i < legendLabels.size(); i++)
				{
					breakPointLabels[i] = (String) legendLabels.get(i);
				}
			}
			else
			{
				breakPointLabels = new String[breaks];
				SASFormat format = SASFormat.getInstance(legendFormat);
				for (int i = 0; i < breaks; i++)
				{
					if (breaks == 1 && valueList.length <= 1)
					{
						breakPointLabels[i] = format.format(new Double(arrBreaks[i])).trim();
					}
					else
					{
						breakPointLabels[i] = format.format(new Double(arrBreaks[i])).trim() + " - " + format.format(new Double(arrBreaks[i + 1])).trim();
					}
				}
			}

			// One renderer field is enough because each descriptor is added as a separate unique
			// value of fieldName.
			IFeatureRenderer featureRenderer = new IFeatureRendererProxy(m_context.createObject(UniqueValueRenderer.getClsid()));
			IUniqueValueRenderer uvRenderer = new IUniqueValueRendererProxy(featureRenderer);
			uvRenderer.setFieldCount(1);
			uvRenderer.setField(0, fieldName);

			ISymbol missingSymbol, exceptionSymbol;

			// Point layers get plain marker symbols for missing and exception values. Other layers
			// get two-layer crosshatch fills: missingColor hatch over defaultMapColor for missing,
			// and outlineColor hatch over selectionColor for exceptions.
			if (geometryType == 1)
			{
				missingSymbol = getSymbol(geometryType, missingColor, m_markerSymbolSize);
				exceptionSymbol = getSymbol(geometryType, selectionColor, m_markerSymbolSize);
			}
			else
			{
				missingSymbol = getCrosshatchSymbol(missingColor, defaultMapColor, 7);
				exceptionSymbol = getCrosshatchSymbol(outlineColor, selectionColor, 5);
			}

			int index = -1;
			boolean addUnderflowColorAndLabel = false;
			boolean addOverflowColorAndLabel = false;

			// Each descriptor is decided in this order: exception flag, then NaN as missing, then
			// the class index. An exceptionList shorter than descriptorList treats the remaining
			// descriptors as not exceptions.
			for (int i = 0; i < descriptorList.length; i++)
			{
				if (exceptionList != null && exceptionList.length >= i + 1 && exceptionList[i] == true)
				{
					uvRenderer.addValue(descriptorList[i], fieldName, exceptionSymbol);
				}
				else if (valueList[i].isNaN())
				{
					uvRenderer.addValue(descriptorList[i], fieldName, missingSymbol);
				}
				else
				{
					// -1 means below the first boundary and -2 above the last; other results index
					// symbols.
					index = getRangeIndex(vlist[i], arrBreaks, breaks);
					if (index == -1)
					{
						uvRenderer.addValue(descriptorList[i], fieldName, useBoundsColors ? underflowSymbol : defaultSymbol);
						if (useBoundsColors)
						{
							addUnderflowColorAndLabel = true;
						}
					}
					else if (index == -2)
					{
						uvRenderer.addValue(descriptorList[i], fieldName, useBoundsColors ? overflowSymbol : defaultSymbol);
						if (useBoundsColors)
						{
							addOverflowColorAndLabel = true;
						}
					}
					else
					{
						uvRenderer.addValue(descriptorList[i], fieldName, symbols[index]);
					}
				}
			}

			// The underflow colour and a "less than first boundary" label are put in front so
			// colours and labels stay aligned. Example: 3 classes plus both bounds give 5 legend
			// rows: under, three classes, over.
			if (addUnderflowColorAndLabel)
			{
				//add one to size for underflow color
				Color[] mycolorList = new Color[breakPointColors.length + 1];
				Color c = new Color(underFlowColor.getRGB());
				mycolorList[0] = new Color(c.getBlue(), c.getGreen(), c.getRed());
				System.arraycopy(breakPointColors, 0, mycolorList, 1, breakPointColors.length);
				breakPointColors = mycolorList;

				//add one to size for underflow label
				String[] myLabelList = new String[breakPointLabels.length + 1];
				SASFormat format = SASFormat.getInstance(legendFormat);
				myLabelList[0] = Message.format(RB.getStringResource(RB_KEY, "LessThan.fmt.txt", this.locale), format.format(new Double(arrBreaks[0])).trim());
				System.arraycopy(breakPointLabels, 0, myLabelList, 1, breakPointLabels.length);
				breakPointLabels = myLabelList;
			}

			// Runs after the underflow step, so the overflow row is appended after any underflow
			// row and after the classes.
			if (addOverflowColorAndLabel)
			{
				//add one to size for overflow color
				Color[] mycolorList = new Color[breakPointColors.length + 1];
				Color c = new Color(overFlowColor.getRGB());
				mycolorList[breakPointColors.length] = new Color(c.getBlue(), c.getGreen(), c.getRed());
				System.arraycopy(breakPointColors, 0, mycolorList, 0, breakPointColors.length);
				breakPointColors = mycolorList;

				//add one to size for overflow label
				String[] myLabelList = new String[breakPointLabels.length + 1];
				SASFormat format = SASFormat.getInstance(legendFormat);
				myLabelList[breakPointLabels.length] = Message.format(RB.getStringResource(RB_KEY, "GreaterThan.fmt.txt", this.locale), format.format(new Double(arrBreaks[arrBreaks.length - 1])).trim());
				System.arraycopy(breakPointLabels, 0, myLabelList, 0, breakPointLabels.length);
				breakPointLabels = myLabelList;
			}

			// The renderer is set by reference on the layer, so the next export draws the
			// classification.
			glayer.setRendererByRef(featureRenderer);
		}
		catch (IOException ioe)
		{
			String s = RB.getStringResource(RB_KEY, "UnableToDoClassification.txt", this.locale);
			throw new ESRIException(s, ioe);
		}
	}

	/**
	 * Probes the renderer the same way isGroupLayer probes layers: wrapping it and calling
	 * getBreakCount throws for other renderer types, and any exception yields false.
	 */
	@SASScope private boolean isClassBreaksRenderer(IFeatureRenderer renderer)
	{
		try
		{
			//try/catch as IFeatureRenderer may not be a ClassBreaksRenderer..exceptions will be thrown
			ClassBreaksRenderer cbRenderer = new ClassBreaksRenderer(renderer);
			cbRenderer.getBreakCount();
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	// Undoes layer classification by setting the renderer to SimpleRenderer
	public void undoClassification(String layerName) throws ESRIException
	{
		// A null name returns without change. Otherwise the layer gets a simple renderer with one
		// fill symbol in defaultMapColor, outlined in defaultOutlineColor. The renderer saved by
		// getMap is not used here; disconnect() restores that one.
		if (layerName == null)
		{
			return;
		}

		try
		{
			ILayer layer = findLayer(layerName).layer;

			IGeoFeatureLayer gLayer = new IGeoFeatureLayerProxy(layer);

			ISimpleFillSymbol fillSymbol = new ISimpleFillSymbolProxy(m_context.createObject(SimpleFillSymbol.getClsid()));

			fillSymbol.setColor(defaultMapColor);

			// Draw the polygon outlines in the default outline color
			ILineSymbol outline = fillSymbol.getOutline();
			outline.setColor(defaultOutlineColor);
			fillSymbol.setOutline(outline);

			IFeatureRenderer featureRenderer = new IFeatureRendererProxy(m_context.createObject(SimpleRenderer.getClsid()));
			ISimpleRenderer simpleRenderer = new ISimpleRendererProxy(featureRenderer);
			ISymbol symbol = new ISymbolProxy(fillSymbol);
			simpleRenderer.setSymbolByRef(symbol);

			gLayer.setRendererByRef(featureRenderer);
		}
		catch (IOException ioe)
		{
			String s = RB.getStringResource(RB_KEY, "UnableToGetClassification.txt", this.locale);
			throw new ESRIException(s, ioe);
		}

	}

	/**
	 * Gives the first and last boundary and a fixed count of numBreaks + 1 ticks to the tick
	 * spacer, then copies its tick values over arrBreaks. The copy writes values.length entries,
	 * so it relies on the spacer returning at most numBreaks + 1 values.
	 */
	@SASScope private void roundBreakValues(double[] arrBreaks, int numBreaks)
	{
		ContinuousTickSpacer cts = new ContinuousTickSpacer(); //end up having to do this to get rounded tick values for equal interval methods			 
		cts.getPreference().setAutoInterval(false);
		cts.setTickCount(numBreaks + 1);
		cts.setDataMin(arrBreaks[0]);
		cts.setDataMax(arrBreaks[numBreaks]);
		cts.doTickSpacing();

		double[] values = cts.getTickValues();
		for (int i = 0; i < values.length; i++)
		{
			arrBreaks[i] = values[i];
		}
	}

	/**
	 * Classes include their upper boundary, and the lowest boundary belongs to class 0. Example
	 * with boundaries {0, 10, 20}: -1 gives -1, 0 and 10 give 0, 10.5 and 20 give 1, and 25 gives
	 * -2.
	 */
	@SASScope private int getRangeIndex(double val, double[] breakArray, int breaks)
	{
		if (val == Double.NaN)
			return 0;
		else if (val < breakArray[0])
			return -1;
		// The loop checks upper boundaries from the lowest class upward, so the first class whose
		// upper boundary is at least val is returned.
		for (int i = 0; i < breaks; i++)
		{
			if (val <= breakArray[i + 1])
				return i;
		}
		return -2;
	}

	/**
	 * Builds a colour ramp of at least 2 colours from fromColor to toColor, so a request for 0 or
	 * 1 class still yields a ramp. Returns null when createRamp reports failure through its flag.
	 */
	private IEnumColors getColors(IRgbColor fromColor, IRgbColor toColor, int breaks) throws ESRIException
	{
		try
		{
			if (breaks <= 1)
			{
				breaks = 2;
			}

			IAlgorithmicColorRamp ramp = new AlgorithmicColorRamp(m_context.createObject(AlgorithmicColorRamp.getClsid()));
			ramp.setAlgorithm(1);
			ramp.setFromColor(fromColor);
			ramp.setToColor(toColor);
			ramp.setSize(breaks);
			// createRamp reports success by writing into element 0 of this single-element array.
			boolean[] r_ok =
			{ false };
			ramp.createRamp(r_ok);
			if (!r_ok[0])
			{
				return null;
			}
			IEnumColors enumCs = ramp.getColors();
			return enumCs;
		}
		catch (IOException ioe)
		{
			String s = RB.getStringResource(RB_KEY, "Exception.txt", this.locale);
			throw new ESRIException(s, ioe);
		}
	}

	/**
	 * When useTwoColorRamp is set, the middle colour is ignored and the two-colour version is
	 * used. Otherwise the colours are split into a start-to-middle part of breaks / 2 colours and
	 * a middle-to-end part of the rest. Example: 5 classes give parts of 2 and 3. Here only counts
	 * below 1 are raised to 2, so 1 class gives a first part of size 0.
	 */
	private IEnumColors getColors(IRgbColor fromColor, IRgbColor midColor, IRgbColor toColor, int breaks) throws ESRIException
	{
		try
		{
			if (useTwoColorRamp)
			{
				return getColors(fromColor, toColor, breaks);
			}

			if (breaks < 1)
			{
				breaks = 2;
			}

			int numFirstColors = (int) (breaks / 2);
			int numSecondColors = breaks - numFirstColors;

			IMultiPartColorRamp cRamp = new IMultiPartColorRampProxy(m_context.createObject(MultiPartColorRamp.getClsid()));
			IAlgorithmicColorRamp ramp1 = new IAlgorithmicColorRampProxy(m_context.createObject(AlgorithmicColorRamp.getClsid()));
			ramp1.setAlgorithm(1);
			ramp1.setFromColor(fromColor);
			ramp1.setToColor(midColor);
			ramp1.setSize(numFirstColors);

			IAlgorithmicColorRamp ramp2 = new IAlgorithmicColorRampProxy(m_context.createObject(AlgorithmicColorRamp.getClsid()));
			ramp2.setAlgorithm(1);
			ramp2.setFromColor(midColor);
			ramp2.setToColor(toColor);
			ramp2.setSize(numSecondColors);

			// Both parts are joined into one multi-part ramp whose total size is the class count.
			cRamp.addRamp((IColorRamp) ramp1);
			cRamp.addRamp((IColorRamp) ramp2);

			cRamp.setSize(breaks);
			boolean[] r_ok =
			{ false };
			cRamp.createRamp(r_ok);
			if (!r_ok[0])
			{
				return null;
			}

			IEnumColors enumCs = cRamp.getColors();
			return enumCs;
		}

		catch (IOException ioe)
		{
			String s = RB.getStringResource(RB_KEY, "Exception.txt", this.locale);
			throw new ESRIException(s, ioe);
		}
	}

	/**
	 * Builds a two-layer fill: a solid backgroundColor fill with style 0, then a hatchColor fill
	 * in style type. Both are outlined in outlineColor at m_polygonSymbolOutlineWidth. The
	 * background layer is added first and the hatch second.
	 */
	@SASScope private ISymbol getCrosshatchSymbol(IColor hatchColor, IColor backgroundColor, int type) throws ESRIException
	{
		try
		{

			ISymbol symbol = null;
			ILineSymbol outline = null;

			IMultiLayerFillSymbol imlfs = new IMultiLayerFillSymbolProxy(m_context.createObject(MultiLayerFillSymbol.getClsid()));

			ISimpleFillSymbol hatchSymbol = new SimpleFillSymbol(m_context.createObject(SimpleFillSymbol.getClsid()));

			hatchSymbol.setColor(hatchColor);
			hatchSymbol.setStyle(type);

			// Draw the polygon outlines in the outline color
			outline = hatchSymbol.getOutline();
			outline.setWidth(m_polygonSymbolOutlineWidth);
			outline.setColor(outlineColor);
			hatchSymbol.setOutline(outline);

			ISimpleFillSymbol backgroundSymbol = new SimpleFillSymbol(m_context.createObject(SimpleFillSymbol.getClsid()));

			backgroundSymbol.setColor(backgroundColor);
			backgroundSymbol.setStyle(0);

			// Draw the polygon outlines in the outline color
			outline = backgroundSymbol.getOutline();
			outline.setWidth(m_polygonSymbolOutlineWidth);
			outline.setColor(outlineColor);
			backgroundSymbol.setOutline(outline);

			imlfs.addLayer(backgroundSymbol);
			imlfs.addLayer(hatchSymbol);
			symbol = new ISymbolProxy(imlfs);

			return symbol;
		}
		catch (IOException ioe)
		{
			String s = RB.getStringResource(RB_KEY, "Exception.txt", this.locale);
			throw new ESRIException(s, ioe);
		}
	}

	/**
	 * Builds one symbol for the shape type: a fill for 4, a marker of the given size for 1, and a
	 * line of the given width for other types. For polygons the size is ignored and the outline
	 * uses the shared outline colour and width.
	 */
	@SASScope private ISymbol getSymbol(int shapeType, IColor color, double size) throws ESRIException
	{
		try
		{

			ISymbol symbol = null;
			ILineSymbol outline = null;

			switch (shapeType)
			{
				case 4 : //polygon
				{
					ISimpleFillSymbol pFillSymbol = new SimpleFillSymbol(m_context.createObject(SimpleFillSymbol.getClsid()));
					pFillSymbol.setColor(color);
					pFillSymbol.setStyle(m_polygonSymbolStyle);

					// Draw the polygon outlines in the outline color
					outline = pFillSymbol.getOutline();
					outline.setWidth(m_polygonSymbolOutlineWidth);
					outline.setColor(outlineColor);
					pFillSymbol.setOutline(outline);

					symbol = new ISymbolProxy(pFillSymbol);

					break;
				}
				case 1 : //point
				{
					ISimpleMarkerSymbol pMarkerSymbol = new SimpleMarkerSymbol(m_context.createObject(SimpleMarkerSymbol.getClsid()));
					pMarkerSymbol.setColor(color);
					pMarkerSymbol.setStyle(m_markerSymbolStyle);
					pMarkerSymbol.setSize(size);

					symbol = new ISymbolProxy(pMarkerSymbol);

					break;
				}
				default : //lines
				{
					ISimpleLineSymbol pLineSymbol = new SimpleLineSymbol(m_context.createObject(SimpleLineSymbol.getClsid()));
					pLineSymbol.setColor(color);
					pLineSymbol.setStyle(m_lineSymbolStyle);
					pLineSymbol.setWidth(size);
					symbol = new ISymbolProxy(pLineSymbol);

					break;
				}
			}
			return symbol;
		}
		catch (IOException ioe)
		{
			String s = RB.getStringResource(RB_KEY, "Exception.txt", this.locale);
			throw new ESRIException(s, ioe);
		}
	}

	/**
	 * Returns the extent, in the map's spatial reference, of the layer's features that match
	 * query, without changing the map. When the selection comes back empty, the layer's area of
	 * interest is returned instead.
	 */
	@SASScope private IEnvelope zoomToLayer(String layerName, String query) throws ESRIException
	{
		try
		{

			LayerInfo layerInfo = findLayer(layerName);

			IQueryFilter pQueryFilter = new IQueryFilterProxy(m_context.createObject(QueryFilter.getClsid()));

			pQueryFilter.setWhereClause(query);

			ISelectionSet set = new FeatureLayer(layerInfo.getLayer()).select(pQueryFilter, 1, 1, null);

			if (set != null && set.getCount() == 0)
			{
				return layerInfo.getLayer().getAreaOfInterest();
			}

			// The selected features' geometries are merged into one geometry so a single envelope
			// covers all of them.
			GeometryEnvironment ge = new GeometryEnvironment(m_context.createObject(GeometryEnvironment.getClsid()));

			EnumFeatureGeometry efg = new EnumFeatureGeometry(m_context.createObject(EnumFeatureGeometry.getClsid()));
			efg.bindGeometrySource(null, set);

			IGeometry geometry = ge.createGeometryFromEnumerator(efg);

			IEnvelope env = new IEnvelopeProxy(m_context.createObject(Envelope.getClsid()));
			IEnvelope env2 = new IEnvelopeProxy(m_context.createObject(Envelope.getClsid()));

			// The spatial reference is set before the bounds, so project below converts from the
			// features' reference to the map's.
			env.setSpatialReferenceByRef(geometry.getSpatialReference());

			env2 = geometry.getEnvelope();

			env.setXMin(env2.getXMin());
			env.setXMax(env2.getXMax());
			env.setYMin(env2.getYMin());
			env.setYMax(env2.getYMax());

			env.project(m_map.getSpatialReference());

			return env;
		}

		catch (IOException ioe)
		{
			String s = RB.getStringResource(RB_KEY, "Exception.txt", this.locale);
			throw new ESRIException(s, ioe);
		}
	}

	/**
	 * Sets the current extent to the given bounds. A zero width or height is padded on each side
	 * by 1% of the service's full extent. Example: full width 200 with xmin = xmax = 50 gives 48
	 * to 52.
	 */
	public void setMapExtents(double xmin, double xmax, double ymin, double ymax) throws ESRIException
	{
		try
		{
			IEnvelope env = m_mapDesc.getMapArea().getExtent();
			IEnvelope defenv = m_mapServer.getServerInfo(m_mapServer.getDefaultMapName()).getExtent();

			// Check if degenerate envelope and add buffer
			if (xmin == xmax)
			{
				double w = defenv.getWidth() / 100.0;
				xmin = xmin - w;
				xmax = xmax + w;
			}
			if (ymin == ymax)
			{
				double w = defenv.getHeight() / 100.0;
				ymin = ymin - w;
				ymax = ymax + w;
			}

			env.setXMin(xmin);
			env.setXMax(xmax);
			env.setYMin(ymin);
			env.setYMax(ymax);

			IMapExtent mapExtent = new IMapExtentProxy(m_context.createObject(MapExtent.getClsid()));
			mapExtent.setExtent(env);
			IMapArea mapArea = new IMapAreaProxy(mapExtent);

			m_mapDesc.setMapArea(mapArea);
		}
		catch (IOException e)
		{
			String s = RB.getStringResource(RB_KEY, "Exception.txt", this.locale);
			throw new ESRIException(s, e);
		}
	}

	/**
	 * Returns the current extent as [xmin, xmax, ymin, ymax], the same order setMapExtents takes
	 * and zoomFeatures returns.
	 */
	public double[] getMapExtents() throws ESRIException
	{
		double[] darray = new double[4];
		try
		{
			IEnvelope env = m_mapDesc.getMapArea().getExtent();
			darray[0] = env.getXMin(); //OBSERVATION: Unserviceable layers can cause exceptions in env
			darray[1] = env.getXMax();
			darray[2] = env.getYMin();
			darray[3] = env.getYMax();
		}
		catch (IOException e)
		{
			String s = RB.getStringResource(RB_KEY, "Exception.txt", this.locale);
			throw new ESRIException(s, e);
		}
		return darray;
	}

	/**
	 * For each leaf layer whose name matches a key of layerToFieldMap, ignoring case, this reads
	 * the selected feature ids from its layer description. It returns pairs [layer name, value of
	 * that layer's mapped field] for each selected feature. The field is looked up with the
	 * lower-cased key, so map keys must be lower case for the lookup to find its field.
	 */
	public String[] getSelectList(Map layerToFieldMap) throws ESRIException
	{
		try
		{
			int[] myInts = new int[1]; //this can be thought of a C or C++ address...[0] means get first element
			List valueList = new ArrayList(6);

			String[] layerNames = (String[]) layerToFieldMap.keySet().toArray(new String[0]);
			String[] layerList = getLayerNames();
			for (int i = 0; i < layerList.length; i++)
			{
				for (int j = 0; j < layerNames.length; j++)
				{
					if (layerList[i].equalsIgnoreCase(layerNames[j]))
					{
						LayerInfo layerInfo = findLayer(layerList[i]);
						IFeatureLayer fLayer = new IFeatureLayerProxy(layerInfo.getLayer());

						//get layer description for layer in question (with selection)
						ILayerDescription ild = getLayerDescription(layerList[i]);

						if (ild == null)
						{
							String s = Message.format(RB.getStringResource(RB_KEY, "MissingLayer.fmt.txt", this.locale), layerList[i]);
							throw new ESRIException(s, null);
						}

						IFIDSet ifidset = ild.getSelectionFeatures();
						// reset moves the id enumeration to its start so each next call yields the
						// following selected id.
						ifidset.reset();
						for (int c = 0; c < ifidset.count(); c++) //loop over each selected feature
						{
							ifidset.next(myInts);
							int featureID = myInts[0];
							IFeature feature = fLayer.getFeatureClass().getFeature(featureID);
							// The field is located on the feature itself, using the name mapped to
							// the lower-cased layer key.
							int fieldNum = feature.getFields().findField((String) layerToFieldMap.get(layerNames[j].toLowerCase()));
							String fieldValue = feature.getValue(fieldNum).toString();
							valueList.add(layerList[i]);
							valueList.add(fieldValue);
						}
					}
				}
			}
			return (String[]) valueList.toArray(new String[0]);
		}
		catch (IOException ioe)
		{
			String s = RB.getStringResource(RB_KEY, "Exception.txt", this.locale);
			throw new ESRIException(s, ioe);
		}
	}

	/**
	 * Identifies at the pixel across the layers named in layerToFieldMap and takes the first
	 * result. It returns [layer name, value of the field mapped to that layer], or null when
	 * nothing is hit. The result's layer id is used as an index into getAllLayers(true), so the
	 * server's ids must follow that depth-first order with groups included. Keys must be lower
	 * case, as in getSelectList.
	 */
	public String[] selectLayerAndField(int x, int y, Map layerToFieldMap) throws ESRIException
	{
		String[] returnStringArr = null;
		String layerName = null;
		String fieldValue = null;

		try
		{
			int tolerance = 1; //maybe needs to get bigger for doubleclicks?
			IPoint point = null;

			ILongArray layerids = new ILongArrayProxy(m_context.createObject(LongArray.getClsid()));
			ILongArray longArrayX = new ILongArrayProxy(m_context.createObject(LongArray.getClsid()));

			// Get the user's geographic position
			longArrayX.insert(0, x);
			ILongArray longArrayY = new ILongArrayProxy(m_context.createObject(LongArray.getClsid()));
			longArrayY.insert(0, y);

			//transform screen coords to map coords
			IPointCollection pointColl = m_mapServer.toMapPoints(m_mapDesc, m_imageDesc.getDisplay(), longArrayX, longArrayY);
			if (pointColl.getPointCount() > 0)
			{
				point = pointColl.getPoint(0);
				point.project(m_map.getSpatialReference());
			}

			String[] layerNames = (String[]) layerToFieldMap.keySet().toArray(new String[0]);
			String[] foundLayerNames = getLayerNames();
			ILayerDescription layerDesc = null;
			for (int i = 0; i < foundLayerNames.length; i++)
			{
				for (int j = 0; j < layerNames.length; j++)
				{
					if (foundLayerNames[i].equalsIgnoreCase(layerNames[j]))
					{
						layerDesc = getLayerDescription(foundLayerNames[i]);

						if (layerDesc == null)
						{
							String s = Message.format(RB.getStringResource(RB_KEY, "MissingLayer.fmt.txt", this.locale), foundLayerNames[i]);
							throw new ESRIException(s, null);
						}

						// Collects the server id of each configured layer found in the map, so
						// identify is limited to those layers.
						layerids.add(layerDesc.getID());
					}
				}
			}

			IMapServerIdentifyResults identifyResults = m_mapServer.identify(m_mapDesc, m_imageDesc.getDisplay(), point, tolerance, -3, layerids);
			if ((identifyResults != null) && (identifyResults.getCount() > 0))
			{
				int lid = -1;
				IMapServerIdentifyResult result = identifyResults.getElement(0);
				lid = result.getLayerID();
				if (lid == -1)
					return null; //bomb out early
				layerName = ((ILayer) getAllLayers(true).get(lid)).getName(); //TODO: does this cover grouplayers?
				IPropertySet pset = result.getProperties();
				// The field name is found by lower-casing the resolved layer name, and the
				// property value is cast to String.
				fieldValue = (String) pset.getProperty((String) layerToFieldMap.get(layerName.toLowerCase()));
			}
			else
				return null; //bomb out early

			returnStringArr = new String[2];
			returnStringArr[0] = layerName;
			returnStringArr[1] = fieldValue;
			return returnStringArr;
		}
		catch (IOException ioe)
		{
			String s = RB.getStringResource(RB_KEY, "Exception.txt", this.locale);
			throw new ESRIException(s, ioe);
		}
	}

	/**
	 * Converts the two pixel corners into an envelope in the map's spatial reference and selects
	 * what it covers on classifiedLayer. Returns the layer's selection count afterwards.
	 */
	public int rectangularSelect(int startx, int starty, int endx, int endy, boolean controlPressed, String classifiedLayer) throws ESRIException
	{

		try
		{
			ILongArray longArrayX = new ILongArrayProxy(m_context.createObject(LongArray.getClsid()));
			ILongArray longArrayY = new ILongArrayProxy(m_context.createObject(LongArray.getClsid()));

			longArrayX.add(startx);
			longArrayX.add(endx);

			longArrayY.add(starty);
			longArrayY.add(endy);

			IPointCollection pointColl = m_mapServer.toMapPoints(m_mapDesc, m_imageDesc.getDisplay(), longArrayX, longArrayY);
			IEnvelope env = new IEnvelopeProxy(m_context.createObject(Envelope.getClsid()));
			if (pointColl.getPointCount() > 0)
			{
				env.setUpperLeft(pointColl.getPoint(0));
				env.setLowerRight(pointColl.getPoint(1));
				env.project(m_map.getSpatialReference());
			}

			return selectGeom(env, controlPressed, classifiedLayer, false);
		}
		catch (IOException ioe)
		{
			String s = RB.getStringResource(RB_KEY, "Exception.txt", this.locale);
			throw new ESRIException(s, ioe);
		}
	}

	/**
	 * Converts one pixel into a projected map point and selects the feature under it on
	 * classifiedLayer. Returns the layer's selection count afterwards.
	 */
	public int select(int x, int y, boolean controlPressed, String classifiedLayer) throws ESRIException
	{
		try
		{

			ILongArray longArrayX = new ILongArrayProxy(m_context.createObject(LongArray.getClsid()));
			ILongArray longArrayY = new ILongArrayProxy(m_context.createObject(LongArray.getClsid()));

			longArrayX.add(x);

			longArrayY.add(y);

			IPointCollection pointColl = m_mapServer.toMapPoints(m_mapDesc, m_imageDesc.getDisplay(), longArrayX, longArrayY);
			IPoint point = null;
			if (pointColl.getPointCount() > 0)
			{
				point = pointColl.getPoint(0);
				point.project(m_map.getSpatialReference());
			}

			return selectGeom(point, controlPressed, classifiedLayer, true);
		}
		catch (IOException ioe)
		{
			String s = RB.getStringResource(RB_KEY, "Exception.txt", this.locale);
			throw new ESRIException(s, ioe);
		}
	}

	/**
	 * Runs identify on classifiedLayer alone to see whether the geometry hits anything, then
	 * queries ids with a spatial filter. The filter also carries that layer's current definition
	 * expression, so features hidden by a subset are not selected. Without control, the selection
	 * is cleared first and the hits are added. With control, each hit is toggled. Example:
	 * selection {3, 5} and a control-click hitting {5, 8} gives {3, 8}; without control it gives
	 * {5, 8}.
	 */
	@SASScope private int selectGeom(IGeometry geom, boolean controlPressed, String classifiedLayer, boolean singular) throws ESRIException
	{
		try
		{
			int tolerance = 1; //maybe needs to get bigger for doubleclicks?

			ILongArray layerids = new ILongArrayProxy(m_context.createObject(LongArray.getClsid()));

			if (!controlPressed)
			{
				clearSelections();
			}

			//get the id of the layer we need to create the select set for
			ILayerDescription ild2 = getLayerDescription(classifiedLayer);

			if (ild2 == null)
			{
				String s = Message.format(RB.getStringResource(RB_KEY, "MissingLayer.fmt.txt", this.locale), classifiedLayer);
				throw new ESRIException(s, null);
			}

			int id = ild2.getID();

			layerids.add(id);

			// Perform the query
			IMapServerIdentifyResults identifyResults = m_mapServer.identify(m_mapDesc, m_imageDesc.getDisplay(), geom, tolerance, -3, layerids);
			//identifyResults should just be one as only cared about one layer.

			if ((identifyResults != null) && (identifyResults.getCount() > 0))
			{
				int layerID = identifyResults.getElement(0).getLayerID();
				ISpatialFilter filter = new ISpatialFilterProxy(m_context.createObject(SpatialFilter.getClsid()));
				filter.setGeometryByRef(geom);
				filter.setGeometryField("Shape"); //arcGIS wants wired value of "Shape"
				filter.setSpatialRel(1);
				// The description is looked up by the identify result's layer id, used as a
				// position in the layer description list.
				ILayerDescription ild = m_mapDesc.getLayerDescriptions().getElement(layerID);
				String s = ild.getDefinitionExpression(); //should look at this string and incorporate it into an AND logic
				filter.setWhereClause(s);
				IFIDSet ifidset = m_mapServer.queryFeatureIDs(m_mapDesc.getName(), layerID, (IQueryFilter) filter);
				IFIDSet ifidset2 = ild.getSelectionFeatures();

				int[] myInts = new int[1]; //this can be thought of a C or C++ address...[0] means get first element

				ifidset.reset();
				for (int c = 0; c < ifidset.count(); c++) //loop over each selected feature
				{
					ifidset.next(myInts);

					boolean[] isFound =         //boolean dogtag will be set by find
					{false};
					// find writes its answer into element 0 of isFound, the same output-holder
					// convention as createRamp.
					ifidset2.find(myInts[0], isFound);
					if (isFound[0])
					{
						if (controlPressed)
						{
							ifidset2.delete(myInts[0]);
						}
						//  else already found in selection set -- DO nothing
					}
					//not found
					else
					{
						//gotta add id to idset
						ifidset2.add(myInts[0]);
					}
				}

				// The selection is drawn in selectionColor rather than with a separate selection
				// symbol.
				ild.setSetSelectionSymbol(false);
				ild.setSelectionColorByRef(selectionColor);
				ild.setSelectionFeatures(ifidset2);
				return ild.getSelectionFeatures().count();
			}
			else
				return 0;
		}
		catch (IOException ioe)
		{
			String s = RB.getStringResource(RB_KEY, "Exception.txt", this.locale);
			throw new ESRIException(s, ioe);
		}
	}

	/**
	 * Converts two pixels to map points and returns m_map.computeDistance between them. Any IO
	 * failure throws, so the initial -1 is replaced whenever the method returns.
	 */
	public double calculateDistance(int startx, int starty, int endx, int endy) throws ESRIException
	{
		double distance = -1;

		try
		{
			ILongArray longArrayX = new ILongArrayProxy(m_context.createObject(LongArray.getClsid()));
			ILongArray longArrayY = new ILongArrayProxy(m_context.createObject(LongArray.getClsid()));

			longArrayX.add(startx);
			longArrayX.add(endx);

			longArrayY.add(starty);
			longArrayY.add(endy);

			IPointCollection pointColl = m_mapServer.toMapPoints(m_mapDesc, m_imageDesc.getDisplay(), longArrayX, longArrayY);
			IEnvelope env = new IEnvelopeProxy(m_context.createObject(Envelope.getClsid()));
			if (pointColl.getPointCount() > 0)
			{
				env.setUpperLeft(pointColl.getPoint(0));
				env.setLowerRight(pointColl.getPoint(1));
				env.project(m_map.getSpatialReference());
			}
			distance = m_map.computeDistance(pointColl.getPoint(0), pointColl.getPoint(1));
		}
		catch (IOException ioe)
		{
			String s = RB.getStringResource(RB_KEY, "Exception.txt", this.locale);
			throw new ESRIException(s, ioe);
		}

		return distance;
	}

	/**
	 * Selects by attribute instead of by location. The matching ids come from a "field in (...)"
	 * query, and the toggle rules are the same as selectGeom's. Unlike selectGeom, the query does
	 * not include the layer's definition expression. Empty values return 0 without clearing, and a
	 * missing layer prints a message and returns 0.
	 */
	public int selectByField(String[] values, boolean controlPressed, String classifiedLayer, String fieldName) throws ESRIException
	{
		try
		{
			if (values == null || values.length == 0)
			{
				return 0;
			}

			if (!controlPressed)
			{
				clearSelections();
			}

			LayerInfo layerInfo = findLayer(classifiedLayer);

			if (!layerInfo.isFound()) //TODO: Do we still need to check for this condition?
			{
				System.out.println(Message.format(RB.getStringResource(RB_KEY, "MissingLayer.fmt.txt", this.locale), classifiedLayer));
				return 0;
			}

			IFeatureLayer fLayer = new IFeatureLayerProxy(layerInfo.getLayer());
			IFeatureClass fClass = fLayer.getFeatureClass();

			int fieldNumber = fClass.findField(fieldName);

			if (fieldNumber == -1)
			{
				System.out.println(Message.format(RB.getStringResource(RB_KEY, "MissingField.fmt.txt", this.locale), fieldName, classifiedLayer));
				throw new ESRIException(Message.format(RB.getStringResource(RB_KEY, "MissingField.fmt.txt", this.locale), fieldName, classifiedLayer), null);
			}

			int fieldType = fClass.getFields().getField(fieldNumber).getType();

			String query = buildQueryString(fieldName, fieldType, values);

			IQueryFilter filter = new IQueryFilterProxy(m_context.createObject(QueryFilter.getClsid()));
			filter.setWhereClause(query);

			ILayerDescription ild = getLayerDescription(classifiedLayer);

			if (ild == null)
			{
				String s = Message.format(RB.getStringResource(RB_KEY, "MissingLayer.fmt.txt", this.locale), classifiedLayer);
				throw new ESRIException(s, null);
			}

			// The query runs on the server for the layer id from its description.
			IFIDSet ifidset = m_mapServer.queryFeatureIDs(m_mapDesc.getName(), ild.getID(), filter);
			IFIDSet ifidset2 = ild.getSelectionFeatures();

			int[] myInts = new int[1]; //this can be thought of a C or C++ address...[0] means get first element

			ifidset.reset();
			for (int c = 0; c < ifidset.count(); c++) //loop over each selected feature
			{
				ifidset.next(myInts);

				boolean[] isFound =         //boolean dogtag will be set by find
				{false};
				ifidset2.find(myInts[0], isFound);
				if (isFound[0])
				{
					if (controlPressed)
					{
						ifidset2.delete(myInts[0]);
					}
					//  else already found in selection set -- DO nothing
				}
				//not found
				else
				{
					//gotta add id to idset
					ifidset2.add(myInts[0]);
				}
			}

			ild.setSetSelectionSymbol(false);
			ild.setSelectionColorByRef(selectionColor);
			ild.setSelectionFeatures(ifidset2);
			return ild.getSelectionFeatures().count();
		}
		catch (IOException ioe)
		{
			String s = RB.getStringResource(RB_KEY, "Exception.txt", this.locale);
			throw new ESRIException(s, ioe);
		}

	}

	public void setMapImageSize(Dimension d)
	{
		// getMap and getImageMimeData apply this size. getImageURL exports at whatever size the
		// display last received.
		size = d;
	}

	public void setLegendImageSize(Dimension d)
	{
		// Read on each getLegendMimeData call, so a change takes effect on the next legend.
		legendSize = d;
	}

	public Locale getLocale()
	{
		return locale;
	}

	public void setLocale(Locale locale)
	{
		// Affects later message lookups and standard deviation labels from classify.
		this.locale = locale;
	}

	public boolean isShowMissing()
	{
		return showMissing;
	}

	public void setShowMissing(boolean showMissing)
	{
		// Takes effect on the next getLegendMimeData call.
		this.showMissing = showMissing;
	}

	public boolean isUseTwoColorRamp()
	{
		return useTwoColorRamp;
	}

	public void setUseTwoColorRamp(boolean useTwoColorRamp)
	{
		// Read by getColors at the next classify; false needs midColor, which applyGraphStyle
		// sets.
		this.useTwoColorRamp = useTwoColorRamp;
	}

	public String getLegendValueFormat()
	{
		return legendFormat;
	}

	public void setLegendValueFormat(String legendFormat)
	{
		// The format name is read when classify builds labels, so a change applies from the next
		// classify.
		this.legendFormat = legendFormat;
	}

	/**
	 * Maps each leaf layer name to "UseMapServiceRules" or "AlwaysOff" from the map description.
	 * setLayerVisibilities accepts these strings, so the map can be fed back. A leaf whose exact
	 * name has no layer description makes getLayerVisibility throw.
	 */
	public HashMap getLayerVisibilities() throws ESRIException
	{
		HashMap hash = new HashMap();
		try
		{
			ArrayList layerList = getAllLayers();
			for (int i = 0; i < layerList.size(); i++)
			{
				String s = ((ILayer) layerList.get(i)).getName();
				hash.put(s, getLayerVisibility(s));
			}
		}
		catch (IOException ioe)
		{
			String s = RB.getStringResource(RB_KEY, "Exception.txt", this.locale);
			throw new ESRIException(s, ioe);
		}

		return hash;
	}

	/**
	 * Reads visibility from the layer objects of the map rather than from the description, so
	 * edits made through setLayerVisibility are not reflected.
	 */
	public HashMap getDefaultLayerVisibilities() throws ESRIException
	{
		HashMap hash = new HashMap();
		try
		{
			ArrayList layerList = getAllLayers();
			for (int i = 0; i < layerList.size(); i++)
			{
				ILayer layer = (ILayer) layerList.get(i);
				String s = layer.isVisible() ? "UseMapServiceRules" : "AlwaysOff"; //not sure how "On Demand" gets back on the map
				hash.put(layer.getName(), s);
			}
		}
		catch (IOException ioe)
		{
			String s = RB.getStringResource(RB_KEY, "Exception.txt", this.locale);
			throw new ESRIException(s, ioe);
		}

		return hash;
	}

	/**
	 * Reports the description's visibility in the two-string form setLayerVisibility accepts; an
	 * unknown exact name throws MissingLayer.
	 */
	public String getLayerVisibility(String layerName) throws ESRIException
	{
		try
		{
			ILayerDescription ild = getLayerDescription(layerName);
			if (ild == null)
			{
				String s = Message.format(RB.getStringResource(RB_KEY, "MissingLayer.fmt.txt", this.locale), layerName);
				throw new ESRIException(s, null);
			}

			String s = ild.isVisible() ? "UseMapServiceRules" : "AlwaysOff"; //not sure how "On Demand" gets back on the map
			return s;
		}
		catch (IOException ioe)
		{
			String s = RB.getStringResource(RB_KEY, "Exception.txt", this.locale);
			throw new ESRIException(s, ioe);
		}
	}

	/**
	 * Returns false before connect() sets m_map; otherwise true when findLayer matches the name
	 * regardless of case.
	 */
	public boolean isValidLayer(String layerName) throws ESRIException
	{
		if (m_map == null)
		{
			return false;
		}

		ILayer layer = findLayer(layerName).layer;
		return (layer != null);
	}

	/**
	 * True only when the layer is found and its feature class has a field with this name; null
	 * arguments give false.
	 */
	public boolean isValidLayerAndField(String layerName, String fieldName) throws ESRIException
	{
		if ((layerName == null) || (fieldName == null))
		{
			return false;
		}

		try
		{
			ILayer layer = findLayer(layerName).layer;
			if (layer == null)
			{
				return false;
			}

			IFeatureLayer fLayer = new IFeatureLayerProxy(layer);
			IFeatureClass fClass = fLayer.getFeatureClass();

			int fieldNumber = fClass.findField(fieldName);

			return (fieldNumber != -1);
		}
		catch (IOException ioe)
		{
			String s = RB.getStringResource(RB_KEY, "Exception.txt", this.locale);
			throw new ESRIException(s, ioe);
		}
	}

	//below are all the supported color and style default colors
	@SASScope public Color getLegendBackgroundColor()
	{
		return legendBackgroundColor;
	}

	@SASScope public void setLegendBackgroundColor(Color legendBackgroundColor)
	{
		// Applied as the legend background when getLegendMimeData draws the real legend.
		this.legendBackgroundColor = legendBackgroundColor;
	}

	@SASScope public Color getLegendBorderColor()
	{
		return legendBorderColor;
	}

	@SASScope public void setLegendBorderColor(Color legendBorderColor)
	{
		this.legendBorderColor = legendBorderColor;
	}

	@SASScope public Font getLegendValueFont()
	{
		return legendLabelFont;
	}

	@SASScope public void setLegendValueFont(Font legendValueFont)
	{
		// Stored as given, without the bold conversion the constructors apply.
		this.legendLabelFont = legendValueFont;
	}

	@SASScope public Color getLegendValueColor()
	{
		return legendLabelColor;
	}

	@SASScope public void setLegendValueColor(Color newColor)
	{
		// Colour of legend label text.
		this.legendLabelColor = newColor;
	}

	public String getLegendTitle()
	{
		return legendTitle;
	}

	public void setLegendTitle(String legendTitle)
	{
		this.legendTitle = legendTitle;
	}

	public boolean isShowLegendTitle()
	{
		return showLegendTitle;
	}

	public void setShowLegendTitle(boolean showLegendTitle)
	{
		this.showLegendTitle = showLegendTitle;
	}

	/**
	 * Creates a new RgbColor in the server context and copies the red, green and blue of c into
	 * it. The colour setters that follow all use this pattern, so they need connect() to have run
	 * first.
	 */
	@SASScope private void setStartColor(Color c) throws ESRIException
	{
		try
		{
			this.startColor = new RgbColor(m_context.createObject(RgbColor.getClsid()));
			this.startColor.setRed(c.getRed());
			this.startColor.setGreen(c.getGreen());
			this.startColor.setBlue(c.getBlue());
		}
		catch (IOException ioe)
		{
			String s = RB.getStringResource(RB_KEY, "Exception.txt", this.locale);
			throw new ESRIException(s, ioe);
		}
	}

	/**
	 * Same pattern as setStartColor, for the overflow colour.
	 */
	@SASScope private void setOverFlowColor(Color c) throws ESRIException
	{
		try
		{
			this.overFlowColor = new RgbColor(m_context.createObject(RgbColor.getClsid()));
			this.overFlowColor.setRed(c.getRed());
			this.overFlowColor.setGreen(c.getGreen());
			this.overFlowColor.setBlue(c.getBlue());
		}
		catch (IOException ioe)
		{
			String s = RB.getStringResource(RB_KEY, "Exception.txt", this.locale);
			throw new ESRIException(s, ioe);
		}
	}

	/**
	 * Same pattern as setStartColor, for the underflow colour.
	 */
	@SASScope private void setUnderFlowColor(Color c) throws ESRIException
	{
		try
		{
			this.underFlowColor = new RgbColor(m_context.createObject(RgbColor.getClsid()));
			this.underFlowColor.setRed(c.getRed());
			this.underFlowColor.setGreen(c.getGreen());
			this.underFlowColor.setBlue(c.getBlue());
		}
		catch (IOException ioe)
		{
			String s = RB.getStringResource(RB_KEY, "Exception.txt", this.locale);
			throw new ESRIException(s, ioe);
		}
	}

	/**
	 * Same pattern as setStartColor. This is the only place midColor is assigned, which the
	 * three-colour ramp depends on.
	 */
	@SASScope private void setMidColor(Color c) throws ESRIException
	{
		try
		{
			this.midColor = new RgbColor(m_context.createObject(RgbColor.getClsid()));
			this.midColor.setRed(c.getRed());
			this.midColor.setGreen(c.getGreen());
			this.midColor.setBlue(c.getBlue());
		}
		catch (IOException ioe)
		{
			String s = RB.getStringResource(RB_KEY, "Exception.txt", this.locale);
			throw new ESRIException(s, ioe);
		}
	}

	/**
	 * Same pattern as setStartColor, for the ramp end colour.
	 */
	@SASScope private void setEndColor(Color c) throws ESRIException
	{
		try
		{
			this.endColor = new RgbColor(m_context.createObject(RgbColor.getClsid()));
			this.endColor.setRed(c.getRed());
			this.endColor.setGreen(c.getGreen());
			this.endColor.setBlue(c.getBlue());
		}
		catch (IOException ioe)
		{
			String s = RB.getStringResource(RB_KEY, "Exception.txt", this.locale);
			throw new ESRIException(s, ioe);
		}
	}

	/**
	 * Same pattern as setStartColor, for the classification outline colour.
	 */
	@SASScope private void setOutlineColor(Color c) throws ESRIException
	{
		try
		{
			this.outlineColor = new RgbColor(m_context.createObject(RgbColor.getClsid()));
			this.outlineColor.setRed(c.getRed());
			this.outlineColor.setGreen(c.getGreen());
			this.outlineColor.setBlue(c.getBlue());
		}
		catch (IOException ioe)
		{
			String s = RB.getStringResource(RB_KEY, "Exception.txt", this.locale);
			throw new ESRIException(s, ioe);
		}
	}

	/**
	 * Same pattern as setStartColor, for the default fill colour.
	 */
	@SASScope public void setDefaultMapColor(Color c) throws ESRIException
	{
		try
		{
			this.defaultMapColor = new RgbColor(m_context.createObject(RgbColor.getClsid()));
			this.defaultMapColor.setRed(c.getRed());
			this.defaultMapColor.setGreen(c.getGreen());
			this.defaultMapColor.setBlue(c.getBlue());
		}
		catch (IOException ioe)
		{
			String s = RB.getStringResource(RB_KEY, "Exception.txt", this.locale);
			throw new ESRIException(s, ioe);
		}
	}

	/**
	 * Same pattern as setStartColor, for the missing-value colour.
	 */
	@SASScope public void setMissingColor(Color c) throws ESRIException
	{
		try
		{
			this.missingColor = new RgbColor(m_context.createObject(RgbColor.getClsid()));
			this.missingColor.setRed(c.getRed());
			this.missingColor.setGreen(c.getGreen());
			this.missingColor.setBlue(c.getBlue());
		}
		catch (IOException ioe)
		{
			String s = RB.getStringResource(RB_KEY, "Exception.txt", this.locale);
			throw new ESRIException(s, ioe);
		}
	}

	/**
	 * Same pattern as setStartColor, for undoClassification's outline colour.
	 */
	@SASScope public void setDefaultOutlineColor(Color c) throws ESRIException
	{
		try
		{
			this.defaultOutlineColor = new RgbColor(m_context.createObject(RgbColor.getClsid()));
			this.defaultOutlineColor.setRed(c.getRed());
			this.defaultOutlineColor.setGreen(c.getGreen());
			this.defaultOutlineColor.setBlue(c.getBlue());
		}
		catch (IOException ioe)
		{
			String s = RB.getStringResource(RB_KEY, "Exception.txt", this.locale);
			throw new ESRIException(s, ioe);
		}
	}

	/**
	 * Same pattern as setStartColor, for the selection and exception colour.
	 */
	@SASScope public void setSelectionColor(Color c) throws ESRIException
	{
		try
		{
			this.selectionColor = new RgbColor(m_context.createObject(RgbColor.getClsid()));
			this.selectionColor.setRed(c.getRed());
			this.selectionColor.setGreen(c.getGreen());
			this.selectionColor.setBlue(c.getBlue());
		}
		catch (IOException ioe)
		{
			String s = RB.getStringResource(RB_KEY, "Exception.txt", this.locale);
			throw new ESRIException(s, ioe);
		}
	}

	public IMap getIMap()
	{
		// Returns the live map object, so changes a caller makes to it affect this session.
		return m_map;
	}

	public IMapServer getIMapServer()
	{
		// Returns the live server object used for exports and queries.
		return m_mapServer;
	}

	/**
	 * Reads fieldName from the layer's features in cursor order, stopping after numValues values;
	 * -1 reads all. Example: numValues 2 over 5 features returns the first two values. An unknown
	 * layer throws a generic exception.
	 */
	public Object[] getFieldValues(String layerName, String fieldName, int numValues) throws ESRIException
	{
		try
		{
			List myArray = new ArrayList();

			ILayer layer = findLayer(layerName).layer;
			if (layer == null)
			{
				String s = RB.getStringResource(RB_KEY, "Exception.txt", this.locale);
				throw new ESRIException(s, null);
			}

			IFeatureLayer fLayer = new IFeatureLayerProxy(layer);
			IFeatureClass fClass = fLayer.getFeatureClass();

			int fieldNumber = fClass.findField(fieldName);

			{
				// An empty query filter matches all features; the second search argument asks for
				// a recycling cursor, so each value is read before nextFeature is called again.
				IQueryFilterProxy pQueryFilter = new IQueryFilterProxy(m_context.createObject(QueryFilter.getClsid()));
				IFeatureCursor pFeatureCursor = fLayer.search(pQueryFilter, true);

				IFeature pFeature = pFeatureCursor.nextFeature();
				int i = 0;
				while (pFeature != null)
				{

					if (numValues == -1 || i < numValues)
					{
						myArray.add(pFeature.getValue(fieldNumber));
					}
					else
					{
						break;
					}
					pFeature = pFeatureCursor.nextFeature();
					i++;
				}
			}

			return myArray.toArray();
		}
		catch (IOException ioe)
		{
			String s = RB.getStringResource(RB_KEY, "Exception.txt", this.locale);
			throw new ESRIException(s, ioe);
		}
	}

	/**
	 * Compares data with all values of the field and returns [fraction of data found in the layer,
	 * fraction of layer values found in data]; null inputs give null.
	 */
	public double[] testData(Object[] data, String layerName, String fieldName) throws ESRIException
	{
		if (data == null || layerName == null || fieldName == null)
		{
			return null;
		}

		Object[] l = getFieldValues(layerName, fieldName, -1);
		return compare(data, l);
	}

	/**
	 * Sorts copies of both arrays, leaving the inputs untouched, and counts by binary search how
	 * many elements of each appear in the other. Elements must be mutually comparable for sort and
	 * search. Duplicates are counted each time. Example: a = {A, B, C, D} and b = {B, D, E} give
	 * [0.5, 0.667]. An empty array divides 0 by 0 and yields NaN for its side.
	 */
	@SASScope private static double[] compare(Object[] a1, Object[] b1)
	{
		if (a1 == null || b1 == null)
		{
			return null;
		}

		Object[] a = new Object[a1.length];
		Object[] b = new Object[b1.length];

		System.arraycopy(a1, 0, a, 0, a1.length);
		System.arraycopy(b1, 0, b, 0, b1.length);

		double retVal[] =
		{ 0, 0 };

		java.util.Arrays.sort(a);
		java.util.Arrays.sort(b);

		int numBMatches = 0;
		int numAMatches = 0;

		for (int i = 0; i < a.length; i++)
		{
			if (java.util.Arrays.binarySearch(b, a[i]) >= 0)
			{
				numAMatches++;
			}
		}

		for (int i = 0; i < b.length; i++)
		{
			if (java.util.Arrays.binarySearch(a, b[i]) >= 0)
			{
				numBMatches++;
			}
		}

		// fraction of the values in each array that are also found in the other
		double percentBMatches = (double) numBMatches / (double) b.length;
		double percentAMatches = (double) numAMatches / (double) a.length;

		retVal[0] = percentAMatches;
		retVal[1] = percentBMatches;

		return retVal;
	}

	/**
	 * Returns the layer's field names in field order; an unknown layer throws MissingLayer.
	 */
	public String[] getFieldNames(String layerName) throws ESRIException
	{
		try
		{
			String[] retVal = null;

			ILayer layer = findLayer(layerName).layer;
			if (layer == null)
			{
				String s = Message.format(RB.getStringResource(RB_KEY, "MissingLayer.fmt.txt", this.locale), layerName);
				throw new ESRIException(s, null);
			}

			IFeatureLayer fLayer = new IFeatureLayerProxy(layer);
			IFeatureClass fClass = fLayer.getFeatureClass();

			IFields fFields = fClass.getFields();

			int count = fFields.getFieldCount();
			retVal = new String[count];

			for (int i = 0; i < count; i++)
			{
				retVal[i] = fFields.getField(i).getName();
			}

			return retVal;
		}
		catch (IOException ioe)
		{
			String s = RB.getStringResource(RB_KEY, "Exception.txt", this.locale);
			throw new ESRIException(s, ioe);
		}
	}

	/**
	 * Picks the field whose values best contain data. It reads the candidate fields from up to
	 * numToCheck features (-1 for all), turns rows into one column per field, and scores each
	 * column by the fraction of data found in it. A null fieldNames means all fields, and names
	 * that findField cannot resolve are skipped. Example: data {OH, PA} against NAME {Ohio, Penn}
	 * and ABBR {OH, PA, NY} scores 0 and 1.0, so ABBR is returned.
	 */
	public String chooseField(Object[] data, String layerName, String[] fieldNames, int numToCheck) throws ESRIException
	{
		int numVisited = 0;
		ArrayList featureFieldValues = new ArrayList();

		try
		{
			ILayer layer = findLayer(layerName).layer;

			IFeatureLayer fLayer = new IFeatureLayerProxy(layer);
			IFeatureClass fClass = fLayer.getFeatureClass();
			IFields fFields = fClass.getFields();

			IQueryFilterProxy pQueryFilter = new IQueryFilterProxy(m_context.createObject(QueryFilter.getClsid()));
			IFeatureCursor pFeatureCursor = fLayer.search(pQueryFilter, true);

			IFeature pFeature = pFeatureCursor.nextFeature();

			ArrayList fieldIDArray = new ArrayList();

			if (fieldNames == null)
			{
				int count = fFields.getFieldCount();
				for (int i = 0; i < count; i++)
				{
					fieldIDArray.add(new Integer(i));
				}
			}
			else
			{
				for (int i = 0; i < fieldNames.length; i++)
				{
					try
					{
						int id = fFields.findField(fieldNames[i]);
						if (id != -1)
						{
							fieldIDArray.add(new Integer(id));
						}
					}
					catch (Exception e)
					{

					}
				}
			}

			while (pFeature != null)
			{
				// Features are collected while the count is below numToCheck, and the loop stops
				// at the first one beyond it.
				if (numToCheck == -1 || numVisited < numToCheck)
				{
					Object[] featureVals = new Object[fieldIDArray.size()];

					for (int i = 0; i < featureVals.length; i++)
					{
						featureVals[i] = (pFeature.getValue(((Integer) fieldIDArray.get(i)).intValue()));
					}
					featureFieldValues.add(featureVals);

				}
				else
				{
					break;
				}
				pFeature = pFeatureCursor.nextFeature();

				numVisited++;
			}

			// transpose reads the first row for its width, so the layer must yield at least one
			// feature.
			Object[][] matrix = (Object[][]) featureFieldValues.toArray(new Object[0][0]);
			matrix = transpose(matrix);

			double[][] d = new double[matrix.length][2];

			for (int i = 0; i < matrix.length; i++)
			{
				d[i] = compare(data, matrix[i]);
			}

			int highest = 0;
			double highestP = -1;
			for (int i = 0; i < d.length; i++)
			{
				// Strict greater-than keeps the earlier field on ties.
				if (d[i][0] > highestP)
				{
					highest = i;
					highestP = d[i][0];
				}
			}

			String name = null;

			// Returns null when no field contains any of the data values.
			if (highestP > 0)
			{
				name = fFields.getField(((Integer) fieldIDArray.get(highest)).intValue()).getName();
			}
			return name;
		}
		catch (IOException ioe)
		{
			String s = RB.getStringResource(RB_KEY, "Exception.txt", this.locale);
			throw new ESRIException(s, ioe);
		}

	}

	/**
	 * Turns rows by columns into columns by rows, taking the column count from the first row, so
	 * all rows must be at least that long. Example: 3 features by 2 fields becomes 2 fields by 3
	 * values.
	 */
	@SASScope private Object[][] transpose(Object[][] entry)
	{
		int rows = entry.length;
		int columns = entry[0].length;
		Object[][] transpose = new Object[columns][rows];
		for (int i = 0; i < rows; i++)
		{
			for (int j = 0; j < columns; j++)
			{
				transpose[j][i] = entry[i][j];
			}
		}
		return transpose;
	}

	/**
	 * Sets starting colours inside the context; connect() calls it once the context exists.
	 * midColor is not set here and stays null until applyGraphStyle.
	 */
	@SASScope private void createColorDefaults()
	{
		this.startColor = createRgbColor(255, 255, 255);
		this.endColor = createRgbColor(255, 0, 0);
		this.outlineColor = createRgbColor(150, 150, 150);
		this.defaultMapColor = createRgbColor(125, 125, 125);
		this.missingColor = createRgbColor(0, 0, 0);
		this.defaultOutlineColor = createRgbColor(0, 0, 0);
		this.selectionColor = createRgbColor(255, 255, 255);
		this.underFlowColor = createRgbColor(0, 255, 0);
		this.overFlowColor = createRgbColor(0, 0, 0);
	}

	/**
	 * Returns null when the context cannot create the object, so a default colour can be null
	 * after a server failure.
	 */
	@SASScope private IRgbColor createRgbColor(int r, int g, int b)
	{

		try
		{
			IRgbColor color = new IRgbColorProxy(m_context.createObject(RgbColor.getClsid()));

			color.setRed(r);
			color.setGreen(g);
			color.setBlue(b);

			return color;
		}
		catch (IOException ioe)
		{
			return null;
		}

	}

	/**
	 * Opens its own server connection and lists the configured services whose type name is
	 * MapServer, ignoring case. It needs the connection settings but not connect(). Returns null
	 * when the server returns no list.
	 */
	public String[] getMapServiceNames() throws ESRIException
	{
		IServerConnection connection = null;
		ArrayList nameArray = new ArrayList();

		try
		{
			connection = new ServerConnection();
			connection.connect(this.connection.getGisServer());

			IServerObjectManager mgr = connection.getServerObjectManager();
			IEnumServerObjectConfigurationInfo serverList = mgr.getConfigurationInfos();

			if (serverList == null)
			{
				return null;
			}
			int count = serverList.getCount();
			for (int i = 0; i < count; i++)
			{
				IServerObjectConfigurationInfo ci = serverList.next();
				if (ci.getTypeName().equalsIgnoreCase("MapServer"))
				{
					nameArray.add(ci.getName());
				}
			}
		}

		catch (IOException e)
		{
			String s = Message.format(RB.getStringResource(RB_KEY, "ConnectionError.fmt.txt", this.locale),this.connection.getMapServiceName(), this.connection.getGisServer());
			throw new ESRIException(s, e);
		}

		return (String[]) nameArray.toArray(new String[0]);
	}

	/**
	 * Copies ramp, outline, overflow and underflow colours and the legend value font from style,
	 * and sets fixed default map, missing and legend colours. connect() must have run, because the
	 * colour setters create objects in the context. All calls share one try, so an ESRIException
	 * from one setter silently skips the remaining ones.
	 */
	public void applyGraphStyle(GraphStyle style)
	{

		try
		{
			//all defaults will be set, regardless of harmful or useless
			DataElementStyles des = style.getDataElementStyles();

			setStartColor(des.getContinuousFillThreeColorStartColor());
			setMidColor(des.getContinuousFillThreeColorNeutralColor());
			setEndColor(des.getContinuousFillThreeColorEndColor());
			setOutlineColor(des.getOutlineLineStyle().getColor());
			setDefaultOutlineColor(des.getOutlineLineStyle().getColor());
			setDefaultMapColor(new Color(207, 207, 207)); //OBSERVATION: Non-customizable
			setOverFlowColor(des.getOverFlowFillStyle().getSolidFillColor());
			setUnderFlowColor(des.getUnderFlowFillStyle().getSolidFillColor());
			setMissingColor(new Color(0, 0, 0)); //OBSERVATION: Non-customizable

			setLegendValueFont(style.getValueTextStyle().getFont());
			setLegendValueColor(Color.BLACK); //OBSERVATION: Non-customizable
			setLegendBackgroundColor(Color.WHITE); //OBSERVATION: Non-customizable
			setLegendBorderColor(Color.BLACK); //OBSERVATION: Non-customizable
		}
		catch (ESRIException e)
		{

		}

	}

	public boolean isUseBoundsColors()
	{
		return useBoundsColors;
	}

	public void setUseBoundsColors(boolean useBoundsColors)
	{
		this.useBoundsColors = useBoundsColors;
	}

	/**
	 * Builds graphic elements from the annotations and sets them as the map description's custom
	 * graphics, replacing earlier ones. Coordinates are used as map units without pixel
	 * conversion. An IOException partway through is swallowed before the graphics are set, so the
	 * description keeps its previous graphics. A null or empty list also leaves existing graphics
	 * in place; clearAnnotations removes them.
	 */
	public void setAnnotations(ArrayList annotations)
	{
		if (annotations == null || annotations.size() <= 0)
		{
			return;
		}

		try
		{
			IGraphicElements elements = new IGraphicElementsProxy(m_context.createObject(GraphicElements.getClsid()));

			for (int i = 0; i < annotations.size(); i++)
			{
				MapAnnotation anno = (MapAnnotation) annotations.get(i);

				// Marker annotation: a point element with a simple marker whose style, colour,
				// size and outline come from the annotation.
				if (anno instanceof AnnotationMarker)
				{
					IMarkerElementProxy me_i = new IMarkerElementProxy(m_context.createObject(MarkerElement.getClsid()));
					MarkerElement me = new MarkerElement(me_i);

					//point geom
					IPoint iPointUL = new IPointProxy(m_context.createObject(Point.getClsid()));
					iPointUL.setX(((AnnotationMarker) anno).getX());
					iPointUL.setY(((AnnotationMarker) anno).getY());

					//geom element
					me.setGeometry(iPointUL);

					//color
					IRgbColor eColor = getESRIColor(anno.getColor());

					//basic marker setup
					ISimpleMarkerSymbol sm_i = new ISimpleMarkerSymbolProxy(m_context.createObject(SimpleMarkerSymbol.getClsid()));

					//map the annotation symbol to an ESRI marker style
					switch (((AnnotationMarker) anno).getSymbol())
					{
						// Maps the annotation's symbol codes 0 to 4 onto marker style codes; other
						// codes keep the marker's initial style.
						case 0 :
							((ISimpleMarkerSymbol) sm_i).setStyle(0);
							break;
						case 1 :
							((ISimpleMarkerSymbol) sm_i).setStyle(2);
							break;
						case 2 :
							((ISimpleMarkerSymbol) sm_i).setStyle(4);
							break;
						case 3 :
							((ISimpleMarkerSymbol) sm_i).setStyle(1);
							break;
						case 4 :
							((ISimpleMarkerSymbol) sm_i).setStyle(3);
							break;
						default :
							break;
					}

					((ISimpleMarkerSymbol) sm_i).setColor(eColor);
					((ISimpleMarkerSymbol) sm_i).setSize(((AnnotationMarker) anno).getSize());
					((ISimpleMarkerSymbol) sm_i).setOutline(((AnnotationMarker) anno).isShowOutline());
					((ISimpleMarkerSymbol) sm_i).setOutlineColor(getESRIColor(((AnnotationMarker) anno).getOutlineColor()));
					((ISimpleMarkerSymbol) sm_i).setOutlineSize(((AnnotationMarker) anno).getOutlineWidth());

					me.setSymbol((IMarkerSymbol) sm_i);

					elements.add(me);
				}
				else if (anno instanceof AnnotationArrow)
				{
					IMarkerElementProxy me_i = new IMarkerElementProxy(m_context.createObject(MarkerElement.getClsid()));
					MarkerElement me = new MarkerElement(me_i);

					//point geom
					IPoint iPointUL = new IPointProxy(m_context.createObject(Point.getClsid()));
					iPointUL.setX(((AnnotationArrow) anno).getX());
					iPointUL.setY(((AnnotationArrow) anno).getY());

					//geom element
					me.setGeometry(iPointUL);

					//color
					IRgbColor eColor = getESRIColor(anno.getColor());

					//convenience arrow marker to save code
					IArrowMarkerSymbol iArrow = new IArrowMarkerSymbolProxy(m_context.createObject(ArrowMarkerSymbol.getClsid()));

					//basic marker setup - non ratio
					iArrow.setColor(eColor);
					iArrow.setLength(((AnnotationArrow) anno).getLength());
					iArrow.setWidth(((AnnotationArrow) anno).getWidth());
					iArrow.setAngle(((AnnotationArrow) anno).getAngle());

					me.setSymbol((IMarkerSymbol) iArrow);

					elements.add(me);
				}
				else if (anno instanceof AnnotationPolyline)
				{
					ILineElementProxy le_i = new ILineElementProxy(m_context.createObject(LineElement.getClsid()));
					LineElement le = new LineElement(le_i);

					//polyline holding the annotation points
					IPolylineProxy ply_i = new IPolylineProxy(m_context.createObject(Polyline.getClsid()));
					Polyline ple = new Polyline(ply_i);

					for (int j = 0; j < ((AnnotationPolyline) anno).getPoints().size(); j++)
					{
						Point2D p = (Point2D) ((AnnotationPolyline) anno).getPoints().get(j);
						IPoint iPoint = new IPointProxy(m_context.createObject(Point.getClsid()));
						iPoint.setX(p.getX());
						iPoint.setY(p.getY());

						ple.addPoint(iPoint, null, null); //add my point
					}

					//populate as new element
					le.setGeometry(ple);

					//color
					IRgbColor eColor = getESRIColor(anno.getColor());

					//convenience line symbol to save code
					ISimpleLineSymbol isls = new ISimpleLineSymbolProxy(m_context.createObject(SimpleLineSymbol.getClsid()));

					//basic symbol construction - non fluent
					isls.setColor(eColor);
					isls.setWidth(((AnnotationPolyline)anno).getWidth());
					isls.setStyle(getESRIStyle(((AnnotationPolyline)anno).getStyle()));

					le.setSymbol((ILineSymbol) isls);

					elements.add(le);
				}
				else if (anno instanceof AnnotationPolygon)
				{
					IPolygonElementProxy pe_i = new IPolygonElementProxy(m_context.createObject(PolygonElement.getClsid()));
					PolygonElement pe = new PolygonElement(pe_i);

					IPolygonProxy py_i = new IPolygonProxy(m_context.createObject(Polygon.getClsid()));
					Polygon poly = new Polygon(py_i);

					ArrayList pathList = ((AnnotationPolygon) anno).getPathList();
					if (pathList != null && pathList.size() > 0)
					{
						for (int j = 0; j < pathList.size(); j++)
						{
							ArrayList path = (ArrayList) pathList.get(j);

							if (path == null || path.size() <= 0)
							{
								continue;
							}

							IRingProxy rp_i = new IRingProxy(m_context.createObject(Ring.getClsid()));
							Ring ring = new Ring(rp_i);

							for (int k = 0; k < path.size(); k++)
							{
								Point2D p = (Point2D) path.get(k);
								IPoint iPoint = new IPointProxy(m_context.createObject(Point.getClsid()));
								iPoint.setX(p.getX());
								iPoint.setY(p.getY());

								ring.addPoint(iPoint, null, null);
							}

							poly.addGeometry(ring, null, null);

						}

						//populate as new element
						pe.setGeometry(poly);

						//colors
						IRgbColor fColor = getESRIColor(anno.getColor());
						IRgbColor lColor = getESRIColor(((AnnotationPolygon) anno).getOutlineColor());

						//convenience fill symbol to save code
						ISimpleFillSymbol isfs = new ISimpleFillSymbolProxy(m_context.createObject(SimpleFillSymbol.getClsid()));

						//basic symbol construction
						isfs.setColor(fColor);

						// The outline is set only when requested; otherwise the fill symbol keeps
						// its initial outline.
						if (((AnnotationPolygon) anno).isShowOutline())
						{
							ISimpleLineSymbol isls = new ISimpleLineSymbolProxy(m_context.createObject(SimpleLineSymbol.getClsid()));
							isls.setColor(lColor);
							isls.setWidth(((AnnotationPolygon) anno).getOutlineWidth());
							isls.setStyle(getESRIStyle(((AnnotationPolygon)anno).getOutlineStyle()));
							isfs.setOutline((ILineSymbol) isls);
						}

						pe.setSymbol(isfs);
					}

					elements.add(pe);
				}

				// Checked with a separate if rather than else-if, so this test runs for every
				// annotation after the branches above.
				if (anno instanceof AnnotationText)
				{
					AnnotationText at = (AnnotationText) anno;

					ITextElementProxy te_i = new ITextElementProxy(m_context.createObject(TextElement.getClsid()));
					TextElement te = new TextElement(te_i);

					IPoint iPointUL = new IPointProxy(m_context.createObject(Point.getClsid()));
					iPointUL.setX(at.getX());
					iPointUL.setY(at.getY());

					te.setGeometry(iPointUL);

					//color
					IRgbColor eColor = getESRIColor(((AnnotationText) anno).getColor());
					te.setColor(eColor);

					//justify horizontal
					switch (at.getHorizontalAlignment())
					{
						// Maps the annotation's horizontal alignment codes onto element alignment
						// codes; unlisted codes get 0.
						case 3 :
						{
							te.setHorizontalAlignment(1);
							break;
						}
						case 6 :
						{
							te.setHorizontalAlignment(2);
							break;
						}
						case 7 :
						{
							te.setHorizontalAlignment(3);
							break;
						}
						default :
						{
							te.setHorizontalAlignment(0);
							break;
						}
					}

					//justify vert
					switch (at.getVerticalAlignment())
					{
						// Maps vertical alignment codes the same way; unlisted codes get 2.
						case 2 :
						{
							te.setVerticalAlignment(3);
							break;
						}
						case 3 :
						{
							te.setVerticalAlignment(1);
							break;
						}
						case 4 :
						{
							te.setVerticalAlignment(0);
							break;
						}
						default :
						{
							te.setVerticalAlignment(2);
							break;
						}
					}

					//common
					te.setText(at.getText());
					te.setFontName(at.getFontName());
					te.setScaleText(at.isScaleText());
					te.setSize(at.getPointSize());
					te.setItalic(at.isItalic());
					te.setBold(at.isBold());
					te.setUnderline(at.isUnderline());
					te.setFlipAngle(at.getFlipAngle());
					te.setCharacterWidth(at.getCharacterWidth());
					te.setCharacterSpacing(at.getCharacterSpacing());

					elements.add(te);
				}
			}
			// Setting the collection on the description makes the elements part of the next
			// export.
			m_mapDesc.setCustomGraphics(elements);
		}
		catch (IOException e)
		{

		}
	}

	/**
	 * Removes all custom graphics from the map description; failures are only printed.
	 */
	public void clearAnnotations()
	{
		try
		{
			//set nulls for elements
			m_mapDesc.setCustomGraphics(null);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Returns 1 for every input, including unlisted ones, so annotation lines and outlines all get
	 * the same style code.
	 */
	@SASScope private int getESRIStyle(int style)
	{
		switch (style)
		{
			case 1 :
				return 1;
			case 2 :
				return 1;
			case 3 :
				return 1;
			case 4 :
				return 1;
			case 5 :
				return 1;
			default :
				return 1;
		}
	}

	/**
	 * Converts a pixel to map [x, y] in the description's coordinates, without projecting it as
	 * identify and select do. Returns null when no point comes back or an IO error occurs.
	 */
	public double[] convertToMapCoord(int x, int y)
	{
		try
		{
			// Get the user's geographic position
			ILongArray longArrayX = new ILongArrayProxy(m_context.createObject(LongArray.getClsid()));
			longArrayX.insert(0, x);
			ILongArray longArrayY = new ILongArrayProxy(m_context.createObject(LongArray.getClsid()));
			longArrayY.insert(0, y);

			IPointCollection pointColl = m_mapServer.toMapPoints(m_mapDesc, m_imageDesc.getDisplay(), longArrayX, longArrayY);

			IPoint point = null;
			if (pointColl.getPointCount() > 0)
			{
				point = pointColl.getPoint(0);
			}
			else
			{
				return null;
			}

			return new double[]
			{ point.getX(), point.getY() };
		}
		catch (IOException e)
		{
			return null;
		}
	}

	/**
	 * A null colour becomes white; null is returned when the context cannot create the colour
	 * object.
	 */
	@SASScope private IRgbColor getESRIColor(Color c)
	{
		if (c == null)
		{
			c = Color.white;
		}

		try
		{
			IRgbColor color = new RgbColor(m_context.createObject(RgbColor.getClsid()));

			color.setRed(c.getRed());
			color.setGreen(c.getGreen());
			color.setBlue(c.getBlue());

			return color;
		}
		catch (IOException e)
		{
			return null;
		}
	}

	//-------------------//
	//convenience methods//
	//-------------------//
	@SASScope private ILayerDescription getLayerDescription(String layerName)
	{
		// Maps the name to a server layer id, then returns the layer description with that id.
		// Matching is exact and case-sensitive, unlike findLayer. Unknown names, a null name and
		// IO failures all give null, so callers turn null into their own MissingLayer message.
		try
		{
			int layerID = getLayerID(layerName); //does the name->ID mapping
			if (layerID == -1 || layerName == null)
			{
				return null;
			}
			ILayerDescriptions ilds = m_mapDesc.getLayerDescriptions();
			//loop over layer descriptions to find the matching id
			for (int i = 0; i < ilds.getCount(); i++)
			{
				ILayerDescription ild = ilds.getElement(i);
				if (layerID == ild.getID())
				{
					return ild;
				}

			}
			return null;
		}
		catch (IOException e)
		{
			return null;
		}
	}

	/**
	 * Fetches the default map's layer infos from the server on each call and returns the id of the
	 * first exact name match, or -1 when none matches, for a null name, or on IO failure.
	 */
	@SASScope private int getLayerID(String layerName)
	{
		if (layerName == null)
		{
			return -1;
		}
		try
		{
			IMapLayerInfos imlis = m_mapServer.getServerInfo(m_mapServer.getDefaultMapName()).getMapLayerInfos();
			int count = imlis.getCount();
			for (int i = 0; i < count; i++)
			{
				if (layerName.equals(imlis.getElement(i).getName()))
				{
					return imlis.getElement(i).getID();
				}
			}
			return -1;
		}
		catch (IOException e)
		{
			return -1;
		}
	}
}
