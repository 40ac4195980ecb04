// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.display;

import java.io.IOException;

public class ISimpleLineSymbolProxy extends ILineSymbolProxy implements ISimpleLineSymbol
{
	public ISimpleLineSymbolProxy(Object obj) throws IOException
	{
		super(obj, ISimpleLineSymbol.class);
	}

	private ISimpleLineSymbol t()
	{
		return (ISimpleLineSymbol) target();
	}

	public void setStyle(int style) throws IOException
	{
		t().setStyle(style);
	}
}
