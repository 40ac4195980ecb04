// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.display;

import com.esri.arcgis.interop.Dispatch;

import java.io.IOException;

public class IMarkerSymbolProxy extends Dispatch implements IMarkerSymbol
{
	public IMarkerSymbolProxy(Object obj) throws IOException
	{
		this(obj, IMarkerSymbol.class);
	}

	/** A wrapper of an interface that extends IMarkerSymbol. */
	protected IMarkerSymbolProxy(Object obj, Class<?> type) throws IOException
	{
		super(obj, type);
	}

	private IMarkerSymbol t()
	{
		return (IMarkerSymbol) target();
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
