// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.carto;

import java.io.IOException;

public class ILineElementProxy extends IElementProxy
{
	public ILineElementProxy(Object obj) throws IOException
	{
		super(obj, ILineElement.class);
	}
}
