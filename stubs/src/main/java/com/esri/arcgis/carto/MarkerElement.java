// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.carto;

import com.esri.arcgis.display.IMarkerSymbol;
import com.esri.arcgis.display.SimpleMarkerSymbol;

import java.io.IOException;

/** Draws its geometry as a marker with its symbol. */
public class MarkerElement extends BaseElement implements IMarkerElement
{
	public MarkerElement()
	{
		super(new SimpleMarkerSymbol());
	}

	public MarkerElement(Object obj) throws IOException
	{
		super(obj, MarkerElement.class);
	}

	public static String getClsid()
	{
		return MarkerElement.class.getName();
	}

	public void setSymbol(IMarkerSymbol symbol) throws IOException
	{
		symbol(symbol, IMarkerSymbol.class);
	}
}
