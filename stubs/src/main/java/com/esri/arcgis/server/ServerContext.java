// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
// A server context: it holds its own map server object (a copy of the service's map, so a client's
// renderer changes stay in its context), creates the objects a client asks for by class id, and saves
// objects to XML strings and loads them back.
package com.esri.arcgis.server;

import com.esri.arcgis.carto.GraphicElements;
import com.esri.arcgis.carto.ImageDescription;
import com.esri.arcgis.carto.ImageDisplay;
import com.esri.arcgis.carto.ImageType;
import com.esri.arcgis.carto.LayerDescription;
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
import com.esri.arcgis.display.MultiLayerFillSymbol;
import com.esri.arcgis.display.MultiPartColorRamp;
import com.esri.arcgis.display.RgbColor;
import com.esri.arcgis.display.SimpleFillSymbol;
import com.esri.arcgis.display.SimpleLineSymbol;
import com.esri.arcgis.display.SimpleMarkerSymbol;
import com.esri.arcgis.geodatabase.EnumFeatureGeometry;
import com.esri.arcgis.geodatabase.FIDSet;
import com.esri.arcgis.geodatabase.QueryFilter;
import com.esri.arcgis.geodatabase.SpatialFilter;
import com.esri.arcgis.geometry.Envelope;
import com.esri.arcgis.geometry.GeometryEnvironment;
import com.esri.arcgis.geometry.Point;
import com.esri.arcgis.geometry.Polygon;
import com.esri.arcgis.geometry.Polyline;
import com.esri.arcgis.geometry.Ring;
import com.esri.arcgis.interop.AutomationException;
import com.esri.arcgis.system.LongArray;
import com.esri.arcgis.system.XMLSerializer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.Supplier;

public class ServerContext implements IServerContext
{
	private static final HashMap<String, Supplier<Object>> CLASSES = new HashMap<String, Supplier<Object>>();

	static
	{
		CLASSES.put(GraphicElements.getClsid(), GraphicElements::new);
		CLASSES.put(ImageDescription.getClsid(), ImageDescription::new);
		CLASSES.put(ImageDisplay.getClsid(), ImageDisplay::new);
		CLASSES.put(ImageType.getClsid(), ImageType::new);
		CLASSES.put(LayerDescription.getClsid(), LayerDescription::new);
		CLASSES.put(LineElement.getClsid(), LineElement::new);
		CLASSES.put(MapDescription.getClsid(), MapDescription::new);
		CLASSES.put(MapExtent.getClsid(), MapExtent::new);
		CLASSES.put(MarkerElement.getClsid(), MarkerElement::new);
		CLASSES.put(PolygonElement.getClsid(), PolygonElement::new);
		CLASSES.put(SimpleRenderer.getClsid(), SimpleRenderer::new);
		CLASSES.put(TextElement.getClsid(), TextElement::new);
		CLASSES.put(UniqueValueRenderer.getClsid(), UniqueValueRenderer::new);
		CLASSES.put(AlgorithmicColorRamp.getClsid(), AlgorithmicColorRamp::new);
		CLASSES.put(ArrowMarkerSymbol.getClsid(), ArrowMarkerSymbol::new);
		CLASSES.put(MultiLayerFillSymbol.getClsid(), MultiLayerFillSymbol::new);
		CLASSES.put(MultiPartColorRamp.getClsid(), MultiPartColorRamp::new);
		CLASSES.put(RgbColor.getClsid(), RgbColor::new);
		CLASSES.put(SimpleFillSymbol.getClsid(), SimpleFillSymbol::new);
		CLASSES.put(SimpleLineSymbol.getClsid(), SimpleLineSymbol::new);
		CLASSES.put(SimpleMarkerSymbol.getClsid(), SimpleMarkerSymbol::new);
		CLASSES.put(EnumFeatureGeometry.getClsid(), EnumFeatureGeometry::new);
		CLASSES.put(FIDSet.getClsid(), FIDSet::new);
		CLASSES.put(QueryFilter.getClsid(), QueryFilter::new);
		CLASSES.put(SpatialFilter.getClsid(), SpatialFilter::new);
		CLASSES.put(Envelope.getClsid(), Envelope::new);
		CLASSES.put(GeometryEnvironment.getClsid(), GeometryEnvironment::new);
		CLASSES.put(Point.getClsid(), Point::new);
		CLASSES.put(Polygon.getClsid(), Polygon::new);
		CLASSES.put(Polyline.getClsid(), Polyline::new);
		CLASSES.put(Ring.getClsid(), Ring::new);
		CLASSES.put(LongArray.getClsid(), LongArray::new);
	}

	private Object m_serverObject;
	private final List<Object> m_objects = new ArrayList<Object>();

	ServerContext(Object serverObject)
	{
		m_serverObject = serverObject;
	}

	/** A new object of the class with that id. */
	public static Object newObject(String clsid) throws AutomationException
	{
		// Only the class ids put in CLASSES above can be made, and any other id throws, where
		// ArcGIS Server can create any registered ArcObjects class; the object is also a plain
		// local Java object, not one living in a server process.
		Supplier<Object> maker = CLASSES.get(clsid);
		if (maker == null)
		{
			throw new AutomationException("Class not registered: " + clsid);
		}
		return maker.get();
	}

	private void checkOpen() throws AutomationException
	{
		if (m_serverObject == null)
		{
			throw new AutomationException("The server context has been released");
		}
	}

	public Object createObject(String clsid) throws IOException
	{
		checkOpen();
		Object obj = newObject(clsid);
		m_objects.add(obj);
		return obj;
	}

	public Object getServerObject() throws IOException
	{
		checkOpen();
		return m_serverObject;
	}

	public String saveObject(Object obj) throws IOException
	{
		checkOpen();
		return XMLSerializer.saveToString(obj);
	}

	public Object loadObject(String xml) throws IOException
	{
		checkOpen();
		Object obj = XMLSerializer.loadFromString(xml);
		m_objects.add(obj);
		return obj;
	}

	/** Lets go of the objects this context made. */
	public void removeAll()
	{
		m_objects.clear();
	}

	/** Ends the context: its server object and objects go, and further calls fail. */
	public void releaseContext()
	{
		m_objects.clear();
		m_serverObject = null;
	}
}
