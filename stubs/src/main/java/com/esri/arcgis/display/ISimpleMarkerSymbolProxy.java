// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.display;

import java.io.IOException;

public class ISimpleMarkerSymbolProxy extends IMarkerSymbolProxy implements ISimpleMarkerSymbol
{
	public ISimpleMarkerSymbolProxy(Object obj) throws IOException
	{
		super(obj, ISimpleMarkerSymbol.class);
	}

	private ISimpleMarkerSymbol t()
	{
		return (ISimpleMarkerSymbol) target();
	}

	public void setStyle(int style) throws IOException
	{
		t().setStyle(style);
	}

	public void setOutline(boolean outline) throws IOException
	{
		t().setOutline(outline);
	}

	public void setOutlineColor(IColor color) throws IOException
	{
		t().setOutlineColor(color);
	}

	public void setOutlineSize(double size) throws IOException
	{
		t().setOutlineSize(size);
	}
}
