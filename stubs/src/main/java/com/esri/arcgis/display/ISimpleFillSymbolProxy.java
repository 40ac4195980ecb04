// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.display;

import com.esri.arcgis.interop.Dispatch;

import java.io.IOException;

public class ISimpleFillSymbolProxy extends Dispatch implements ISimpleFillSymbol
{
	public ISimpleFillSymbolProxy(Object obj) throws IOException
	{
		super(obj, ISimpleFillSymbol.class);
	}

	private ISimpleFillSymbol t()
	{
		return (ISimpleFillSymbol) target();
	}

	public void setStyle(int style) throws IOException
	{
		t().setStyle(style);
	}

	public void setColor(IColor color) throws IOException
	{
		t().setColor(color);
	}

	public ILineSymbol getOutline() throws IOException
	{
		return t().getOutline();
	}

	public void setOutline(ILineSymbol outline) throws IOException
	{
		t().setOutline(outline);
	}
}
