// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.carto;

import com.esri.arcgis.display.ISymbol;
import com.esri.arcgis.geodatabase.IFeature;
import com.esri.arcgis.interop.Dispatch;

import java.io.IOException;

/** Draws every feature with one symbol. */
public class SimpleRenderer implements ISimpleRenderer, IFeatureRenderer
{
	private ISymbol m_symbol;

	public static String getClsid()
	{
		return SimpleRenderer.class.getName();
	}

	public ISymbol getSymbol()
	{
		return m_symbol;
	}

	public void setSymbolByRef(ISymbol symbol) throws IOException
	{
		m_symbol = symbol == null ? null : Dispatch.cast(symbol, ISymbol.class);
	}

	public ISymbol getSymbolByFeature(IFeature feature)
	{
		return m_symbol;
	}
}
