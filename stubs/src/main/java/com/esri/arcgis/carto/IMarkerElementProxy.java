// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.carto;

import com.esri.arcgis.display.IMarkerSymbol;
import com.esri.arcgis.geometry.IGeometry;
import com.esri.arcgis.interop.Dispatch;

import java.io.IOException;

public class IMarkerElementProxy extends Dispatch implements IMarkerElement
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

	public IGeometry getGeometry() throws IOException
	{
		return t().getGeometry();
	}

	public void setGeometry(IGeometry geometry) throws IOException
	{
		t().setGeometry(geometry);
	}
}
