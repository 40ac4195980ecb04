// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.carto;

import com.esri.arcgis.interop.Dispatch;

import java.io.IOException;

public class IMapServerObjectsProxy extends Dispatch implements IMapServerObjects
{
	public IMapServerObjectsProxy(Object obj) throws IOException
	{
		super(obj, IMapServerObjects.class);
	}

	private IMapServerObjects t()
	{
		return (IMapServerObjects) target();
	}

	public IMap getMap(String mapName) throws IOException
	{
		return t().getMap(mapName);
	}
}
