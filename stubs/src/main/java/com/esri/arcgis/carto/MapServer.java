// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
// The map server object of one server context: it serves one map (a copy of a registered service's map,
// see com.esri.arcgis.server.MapServiceRegistry), draws it into images, identifies and queries features.
package com.esri.arcgis.carto;

import com.esri.arcgis.geodatabase.FIDSet;
import com.esri.arcgis.geodatabase.Feature;
import com.esri.arcgis.geodatabase.IFIDSet;
import com.esri.arcgis.geodatabase.IFeature;
import com.esri.arcgis.geodatabase.IFeatureCursor;
import com.esri.arcgis.geodatabase.IQueryFilter;
import com.esri.arcgis.geodatabase.SpatialFilter;
import com.esri.arcgis.geometry.BaseGeometry;
import com.esri.arcgis.geometry.Envelope;
import com.esri.arcgis.geometry.IGeometry;
import com.esri.arcgis.geometry.IPoint;
import com.esri.arcgis.geometry.IPointCollection;
import com.esri.arcgis.geometry.Multipoint;
import com.esri.arcgis.interop.AutomationException;
import com.esri.arcgis.interop.Dispatch;
import com.esri.arcgis.system.ILongArray;
import com.esri.arcgis.system.PropertySet;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.imageio.ImageIO;

public class MapServer implements IMapServer, IMapServerObjects
{
	/** The system property naming the folder images exported as URLs go to (default: a temporary folder). */
	public static final String OUTPUT_DIR_PROPERTY = "arcgis.server.output.dir";

	private final Map m_map;
	private final List<MapLayerInfo> m_infos = new ArrayList<MapLayerInfo>();

	/** A map server of a copy of the map: its own layers and renderers, sharing the feature classes. */
	public MapServer(Map map) throws IOException
	{
		m_map = map.copy();
		for (int i = 0; i < m_map.getLayerCount(); i++)
		{
			addInfos(m_map.getLayer(i), -1);
		}
	}

	private void addInfos(ILayer layer, int parentID) throws IOException
	{
		int id = m_infos.size();
		m_infos.add(new MapLayerInfo(id, layer.getName(), parentID, layer));
		if (layer instanceof GroupLayer)
		{
			for (int i = 0; i < ((GroupLayer) layer).getCount(); i++)
			{
				addInfos(((GroupLayer) layer).getLayer(i), id);
			}
		}
	}

	List<MapLayerInfo> layerInfos()
	{
		return m_infos;
	}

	public String getDefaultMapName()
	{
		return m_map.getName();
	}

	public IMap getMap(String mapName) throws AutomationException
	{
		checkMap(mapName);
		return m_map;
	}

	public IMapServerInfo getServerInfo(String mapName) throws IOException
	{
		checkMap(mapName);
		MapDescription desc = new MapDescription();
		desc.setName(m_map.getName());
		MapExtent area = new MapExtent();
		area.setExtent(m_map.getFullExtent());
		desc.setMapArea(area);
		for (MapLayerInfo info : m_infos)
		{
			LayerDescription ld = new LayerDescription();
			ld.setID(info.getID());
			ld.setVisible(info.layer().isVisible());
			desc.layers().add(ld);
		}
		return new MapServerInfo(desc, m_map.getFullExtent(), new MapLayerInfos(m_infos));
	}

	private void checkMap(String mapName) throws AutomationException
	{
		if (mapName == null || !mapName.equals(m_map.getName()))
		{
			throw new AutomationException("No map named " + mapName + " in this map service");
		}
	}

	public IMapImage exportMapImage(IMapDescription desc, IImageDescription imageDesc) throws IOException
	{
		IImageDisplay display = imageDesc.getDisplay();
		DisplayTransform tr = new DisplayTransform(desc, display);
		IImageType type = imageDesc.getType();
		String format = ImageType.formatName(type == null ? 4 : type.getFormat());
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		if (!ImageIO.write(MapPainter.paint(this, desc, tr, display.getDeviceResolution()), format, bytes))
		{
			throw new AutomationException("No image writer for " + format);
		}
		if (type != null && type.getReturnType() == ImageType.RETURN_URL)
		{
			String dir = System.getProperty(OUTPUT_DIR_PROPERTY, new File(System.getProperty("java.io.tmpdir"), "arcgisoutput").getPath());
			File file = new File(dir, "_ags_map" + UUID.randomUUID().toString().replace("-", "") + "." + format);
			file.getParentFile().mkdirs();
			java.nio.file.Files.write(file.toPath(), bytes.toByteArray());
			// This stub gives a file: URI of the image it wrote to a local folder, unlike ArcGIS
			// Server, which gives a URL under the service's virtual output directory.
			return new MapImage(null, file.toURI().toString());
		}
		return new MapImage(bytes.toByteArray(), null);
	}

	public IPointCollection toMapPoints(IMapDescription desc, IImageDisplay display, ILongArray xs, ILongArray ys) throws IOException
	{
		if (xs.getCount() != ys.getCount())
		{
			throw new AutomationException("There are " + xs.getCount() + " x values and " + ys.getCount() + " y values");
		}
		DisplayTransform tr = new DisplayTransform(desc, display);
		Multipoint points = new Multipoint();
		points.setSpatialReferenceByRef(m_map.getSpatialReference());
		for (int i = 0; i < xs.getCount(); i++)
		{
			points.addPoint(tr.mapX(xs.getElement(i)), tr.mapY(ys.getElement(i)));
		}
		return points;
	}

	/**
	 * For each layer of layerIDs in turn, the features (within the layer's definition expression) that lie
	 * within tolerance pixels of the geometry, those that hold it exactly first. The option is not used.
	 */
	public IMapServerIdentifyResults identify(IMapDescription desc, IImageDisplay display, IGeometry geometry, int tolerance, int option, ILongArray layerIDs) throws IOException
	{
		if (geometry == null)
		{
			throw new AutomationException("No geometry to identify at");
		}
		BaseGeometry exact = Dispatch.cast(geometry, BaseGeometry.class);
		double tol = Math.max(0, tolerance) * new DisplayTransform(desc, display).scale;
		IGeometry search = exact;
		if (tol > 0 && (exact instanceof IPoint || exact instanceof Envelope))
		{
			Envelope e = Envelope.copyOf(exact.getEnvelope());
			e.expand(tol, tol, false);
			search = e;
		}
		MapServerIdentifyResults results = new MapServerIdentifyResults();
		for (int i = 0; i < layerIDs.getCount(); i++)
		{
			int id = layerIDs.getElement(i);
			MapLayerInfo info = info(id);
			if (!(info.layer() instanceof IFeatureLayer))
			{
				continue;
			}
			ILayerDescription ld = layerDescription(desc, id);
			if (ld != null && !ld.isVisible())
			{
				continue; // only the layers the map description shows
			}
			List<IFeature> hits = query((IFeatureLayer) info.layer(), ld == null ? null : ld.getDefinitionExpression(), search);
			List<IFeature> near = new ArrayList<IFeature>();
			for (IFeature f : hits)
			{
				if (!((BaseGeometry) f.getShape()).intersects(exact))
				{
					near.add(f);
				}
			}
			hits.removeAll(near);
			hits.addAll(near);
			for (IFeature f : hits)
			{
				PropertySet props = new PropertySet();
				for (int k = 0; k < f.getFields().getFieldCount(); k++)
				{
					props.setProperty(f.getFields().getField(k).getName(), Feature.toText(f.getValue(k)));
				}
				results.add(new MapServerIdentifyResult(id, props));
			}
		}
		return results;
	}

	public IFIDSet queryFeatureIDs(String mapName, int layerID, IQueryFilter filter) throws IOException
	{
		checkMap(mapName);
		MapLayerInfo info = info(layerID);
		if (!(info.layer() instanceof IFeatureLayer))
		{
			throw new AutomationException("Layer " + layerID + " is not a feature layer");
		}
		FIDSet ids = new FIDSet();
		IFeatureCursor cursor = ((IFeatureLayer) info.layer()).search(filter, false);
		for (IFeature f = cursor.nextFeature(); f != null; f = cursor.nextFeature())
		{
			ids.add(f.getOID());
		}
		return ids;
	}

	private List<IFeature> query(IFeatureLayer layer, String where, IGeometry geometry) throws IOException
	{
		SpatialFilter filter = new SpatialFilter();
		filter.setWhereClause(where);
		filter.setGeometryByRef(geometry);
		List<IFeature> list = new ArrayList<IFeature>();
		IFeatureCursor cursor = layer.search(filter, false);
		for (IFeature f = cursor.nextFeature(); f != null; f = cursor.nextFeature())
		{
			list.add(f);
		}
		return list;
	}

	private MapLayerInfo info(int id) throws AutomationException
	{
		if (id < 0 || id >= m_infos.size())
		{
			throw new AutomationException("No layer with ID " + id);
		}
		return m_infos.get(id);
	}

	/** The description of the layer with that ID, or null. */
	static ILayerDescription layerDescription(IMapDescription desc, int id) throws IOException
	{
		ILayerDescriptions lds = desc.getLayerDescriptions();
		for (int i = 0; i < lds.getCount(); i++)
		{
			if (lds.getElement(i).getID() == id)
			{
				return lds.getElement(i);
			}
		}
		return null;
	}
}
