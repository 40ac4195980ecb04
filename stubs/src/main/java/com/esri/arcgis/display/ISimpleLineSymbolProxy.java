// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.display;

import com.esri.arcgis.interop.Dispatch;

import java.io.IOException;

public class ISimpleLineSymbolProxy extends Dispatch implements ISimpleLineSymbol
{
	public ISimpleLineSymbolProxy(Object obj) throws IOException
	{
		super(obj, ISimpleLineSymbol.class);
	}

	private ISimpleLineSymbol t()
	{
		return (ISimpleLineSymbol) target();
	}

	public void setStyle(int style) throws IOException
	{
		t().setStyle(style);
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
