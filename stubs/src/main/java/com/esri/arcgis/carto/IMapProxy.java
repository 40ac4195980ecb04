// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.carto;

import com.esri.arcgis.geometry.IPoint;
import com.esri.arcgis.geometry.ISpatialReference;
import com.esri.arcgis.interop.Dispatch;

import java.io.IOException;

/**
 * Each call goes to the Java object from target(), not across COM to a server.
 */
public class IMapProxy extends Dispatch implements IMap
{
	public IMapProxy(Object obj) throws IOException
	{
		super(obj, IMap.class);
	}

	private IMap t()
	{
		return (IMap) target();
	}

	public String getName() throws IOException
	{
		return t().getName();
	}

	public int getLayerCount() throws IOException
	{
		return t().getLayerCount();
	}

	public ILayer getLayer(int index) throws IOException
	{
		return t().getLayer(index);
	}

	public ISpatialReference getSpatialReference() throws IOException
	{
		return t().getSpatialReference();
	}

	public double computeDistance(IPoint a, IPoint b) throws IOException
	{
		return t().computeDistance(a, b);
	}
}
