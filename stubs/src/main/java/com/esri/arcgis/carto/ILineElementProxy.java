// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.carto;

import com.esri.arcgis.display.ILineSymbol;

import java.io.IOException;

public class ILineElementProxy extends IElementProxy implements ILineElement
{
	public ILineElementProxy(Object obj) throws IOException
	{
		super(obj, ILineElement.class);
	}

	private ILineElement t()
	{
		return (ILineElement) target();
	}

	public ILineSymbol getSymbol() throws IOException
	{
		return t().getSymbol();
	}

	public void setSymbol(ILineSymbol symbol) throws IOException
	{
		t().setSymbol(symbol);
	}
}
