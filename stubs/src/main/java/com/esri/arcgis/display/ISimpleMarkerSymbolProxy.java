// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.display;

import com.esri.arcgis.interop.Dispatch;

import java.io.IOException;

public class ISimpleMarkerSymbolProxy extends Dispatch implements ISimpleMarkerSymbol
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

	public double getSize() throws IOException
	{
		return t().getSize();
	}

	public void setSize(double size) throws IOException
	{
		t().setSize(size);
	}

	public void setColor(IColor color) throws IOException
	{
		t().setColor(color);
	}

	public void setAngle(double angle) throws IOException
	{
		t().setAngle(angle);
	}
}
