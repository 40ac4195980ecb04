// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.carto;

import com.esri.arcgis.display.ILineSymbol;

import java.io.IOException;

public interface ILineElement extends IElement
{
	void setSymbol(ILineSymbol symbol) throws IOException;
}
