// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.display;

import com.esri.arcgis.interop.Dispatch;

import java.io.IOException;

public class ILineSymbolProxy extends Dispatch implements ILineSymbol
{
	public ILineSymbolProxy(Object obj) throws IOException
	{
		super(obj, ILineSymbol.class);
	}

	private ILineSymbol t()
	{
		return (ILineSymbol) target();
	}

	public double getWidth() throws IOException
	{
		return t().getWidth();
	}

	public void setWidth(double width) throws IOException
	{
		t().setWidth(width);
	}

	public void setColor(IColor color) throws IOException
	{
		t().setColor(color);
	}
}
