// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.carto;

import com.esri.arcgis.display.ISymbol;
import com.esri.arcgis.interop.Dispatch;

import java.io.IOException;

public class IUniqueValueRendererProxy extends Dispatch implements IUniqueValueRenderer
{
	public IUniqueValueRendererProxy(Object obj) throws IOException
	{
		super(obj, IUniqueValueRenderer.class);
	}

	private IUniqueValueRenderer t()
	{
		return (IUniqueValueRenderer) target();
	}

	public void setFieldCount(int count) throws IOException
	{
		t().setFieldCount(count);
	}

	public void setField(int index, String name) throws IOException
	{
		t().setField(index, name);
	}

	public void addValue(String value, String heading, ISymbol symbol) throws IOException
	{
		t().addValue(value, heading, symbol);
	}
}
