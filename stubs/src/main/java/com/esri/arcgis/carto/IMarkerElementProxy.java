// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.carto;

import com.esri.arcgis.display.IMarkerSymbol;

import java.io.IOException;

public class IMarkerElementProxy extends IElementProxy implements IMarkerElement
{
	public IMarkerElementProxy(Object obj) throws IOException
	{
		super(obj, IMarkerElement.class);
	}

	private IMarkerElement t()
	{
		return (IMarkerElement) target();
	}

	public IMarkerSymbol getSymbol() throws IOException
	{
		return t().getSymbol();
	}

	public void setSymbol(IMarkerSymbol symbol) throws IOException
	{
		t().setSymbol(symbol);
	}
}
