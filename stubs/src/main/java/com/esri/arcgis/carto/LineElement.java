// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.carto;

import com.esri.arcgis.display.ILineSymbol;
import com.esri.arcgis.display.SimpleLineSymbol;

import java.io.IOException;

/** Draws its geometry as a line with its symbol. */
public class LineElement extends BaseElement implements ILineElement
{
	public LineElement()
	{
		super(new SimpleLineSymbol());
	}

	public LineElement(Object obj) throws IOException
	{
		super(obj, LineElement.class);
	}

	public static String getClsid()
	{
		return LineElement.class.getName();
	}

	public void setSymbol(ILineSymbol symbol) throws IOException
	{
		symbol(symbol, ILineSymbol.class);
	}
}
