// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.carto;

import com.esri.arcgis.display.ISymbol;
import com.esri.arcgis.geodatabase.IFeature;
import com.esri.arcgis.interop.Dispatch;

import java.io.IOException;

public class IFeatureRendererProxy extends Dispatch implements IFeatureRenderer
{
	public IFeatureRendererProxy(Object obj) throws IOException
	{
		super(obj, IFeatureRenderer.class);
	}

	private IFeatureRenderer t()
	{
		return (IFeatureRenderer) target();
	}

	public ISymbol getSymbolByFeature(IFeature feature) throws IOException
	{
		return t().getSymbolByFeature(feature);
	}
}
