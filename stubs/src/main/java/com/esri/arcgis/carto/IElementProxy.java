// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.carto;

import com.esri.arcgis.interop.Dispatch;

import java.io.IOException;

/** The base of the element wrappers: each checks its object, which an element class then takes (new MarkerElement(proxy)). */
public abstract class IElementProxy extends Dispatch
{
	protected IElementProxy(Object obj, Class<?> type) throws IOException
	{
		super(obj, type);
	}
}
