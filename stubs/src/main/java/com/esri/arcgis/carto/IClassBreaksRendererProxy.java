// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.carto;

import com.esri.arcgis.display.ISymbol;
import com.esri.arcgis.interop.Dispatch;

import java.io.IOException;

public class IClassBreaksRendererProxy extends Dispatch implements IClassBreaksRenderer
{
	public IClassBreaksRendererProxy(Object obj) throws IOException
	{
		super(obj, IClassBreaksRenderer.class);
	}

	private IClassBreaksRenderer t()
	{
		return (IClassBreaksRenderer) target();
	}

	public int getBreakCount() throws IOException
	{
		return t().getBreakCount();
	}

	public ISymbol getSymbol(int index) throws IOException
	{
		return t().getSymbol(index);
	}
}
