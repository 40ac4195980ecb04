// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.carto;

import com.esri.arcgis.display.IFillSymbol;

import java.io.IOException;

public class IPolygonElementProxy extends IElementProxy implements IPolygonElement
{
	public IPolygonElementProxy(Object obj) throws IOException
	{
		super(obj, IPolygonElement.class);
	}

	private IPolygonElement t()
	{
		return (IPolygonElement) target();
	}

	public IFillSymbol getSymbol() throws IOException
	{
		return t().getSymbol();
	}

	public void setSymbol(IFillSymbol symbol) throws IOException
	{
		t().setSymbol(symbol);
	}
}
