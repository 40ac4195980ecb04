// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.carto;

import com.esri.arcgis.display.IMarkerSymbol;

import java.io.IOException;

public interface IMarkerElement extends IElement
{
	void setSymbol(IMarkerSymbol symbol) throws IOException;
}
