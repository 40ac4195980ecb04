// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.display;

import java.io.IOException;

public class IArrowMarkerSymbolProxy extends IMarkerSymbolProxy implements IArrowMarkerSymbol
{
	public IArrowMarkerSymbolProxy(Object obj) throws IOException
	{
		super(obj, IArrowMarkerSymbol.class);
	}

	private IArrowMarkerSymbol t()
	{
		return (IArrowMarkerSymbol) target();
	}

	public void setLength(double length) throws IOException
	{
		t().setLength(length);
	}

	public void setWidth(double width) throws IOException
	{
		t().setWidth(width);
	}
}
