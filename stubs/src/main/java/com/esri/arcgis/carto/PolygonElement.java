// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.carto;

import com.esri.arcgis.display.IFillSymbol;
import com.esri.arcgis.display.SimpleFillSymbol;

import java.io.IOException;

/** Draws its geometry as an area with its symbol. */
public class PolygonElement extends BaseElement implements IPolygonElement
{
	public PolygonElement()
	{
		super(new SimpleFillSymbol());
	}

	public PolygonElement(Object obj) throws IOException
	{
		super(obj, PolygonElement.class);
	}

	public static String getClsid()
	{
		return PolygonElement.class.getName();
	}

	public void setSymbol(IFillSymbol symbol) throws IOException
	{
		symbol(symbol, IFillSymbol.class);
	}
}
