// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.carto;

import com.esri.arcgis.geodatabase.IFIDSet;
import com.esri.arcgis.geodatabase.IQueryFilter;
import com.esri.arcgis.geometry.IGeometry;
import com.esri.arcgis.geometry.IPointCollection;
import com.esri.arcgis.interop.Dispatch;
import com.esri.arcgis.system.ILongArray;

import java.io.IOException;

/**
 * Each method hands its arguments unchanged to the object target() returns, whereas ArcGIS sends
 * such calls across COM to a running map server.
 */
public class IMapServerProxy extends Dispatch implements IMapServer
{
	public IMapServerProxy(Object obj) throws IOException
	{
		super(obj, IMapServer.class);
	}

	private IMapServer t()
	{
		return (IMapServer) target();
	}

	public String getDefaultMapName() throws IOException
	{
		return t().getDefaultMapName();
	}

	public IMapServerInfo getServerInfo(String mapName) throws IOException
	{
		return t().getServerInfo(mapName);
	}

	public IMapImage exportMapImage(IMapDescription desc, IImageDescription imageDesc) throws IOException
	{
		return t().exportMapImage(desc, imageDesc);
	}

	public IMapServerIdentifyResults identify(IMapDescription desc, IImageDisplay display, IGeometry geometry, int tolerance, int option, ILongArray layerIDs) throws IOException
	{
		return t().identify(desc, display, geometry, tolerance, option, layerIDs);
	}

	public IFIDSet queryFeatureIDs(String mapName, int layerID, IQueryFilter filter) throws IOException
	{
		return t().queryFeatureIDs(mapName, layerID, filter);
	}

	public IPointCollection toMapPoints(IMapDescription desc, IImageDisplay display, ILongArray xs, ILongArray ys) throws IOException
	{
		return t().toMapPoints(desc, display, xs, ys);
	}
}
