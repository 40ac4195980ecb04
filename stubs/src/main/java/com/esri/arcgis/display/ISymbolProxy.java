// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.display;

import com.esri.arcgis.interop.Dispatch;

import java.io.IOException;

public class ISymbolProxy extends Dispatch implements ISymbol
{
	public ISymbolProxy(Object obj) throws IOException
	{
		super(obj, ISymbol.class);
	}
}
