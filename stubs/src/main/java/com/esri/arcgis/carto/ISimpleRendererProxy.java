// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.carto;

import com.esri.arcgis.display.ISymbol;
import com.esri.arcgis.interop.Dispatch;

import java.io.IOException;

public class ISimpleRendererProxy extends Dispatch implements ISimpleRenderer
{
	public ISimpleRendererProxy(Object obj) throws IOException
	{
		super(obj, ISimpleRenderer.class);
	}

	private ISimpleRenderer t()
	{
		return (ISimpleRenderer) target();
	}

	public ISymbol getSymbol() throws IOException
	{
		return t().getSymbol();
	}

	public void setSymbolByRef(ISymbol symbol) throws IOException
	{
		t().setSymbolByRef(symbol);
	}
}
