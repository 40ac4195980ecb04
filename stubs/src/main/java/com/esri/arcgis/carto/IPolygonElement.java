// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.carto;

import com.esri.arcgis.display.IFillSymbol;

import java.io.IOException;

public interface IPolygonElement extends IElement
{
	void setSymbol(IFillSymbol symbol) throws IOException;
}
