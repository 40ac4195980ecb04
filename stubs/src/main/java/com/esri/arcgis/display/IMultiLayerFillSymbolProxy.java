// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.display;

import com.esri.arcgis.interop.Dispatch;

import java.io.IOException;

public class IMultiLayerFillSymbolProxy extends Dispatch implements IMultiLayerFillSymbol
{
	public IMultiLayerFillSymbolProxy(Object obj) throws IOException
	{
		super(obj, IMultiLayerFillSymbol.class);
	}

	private IMultiLayerFillSymbol t()
	{
		return (IMultiLayerFillSymbol) target();
	}

	public void addLayer(IFillSymbol layer) throws IOException
	{
		t().addLayer(layer);
	}
}
