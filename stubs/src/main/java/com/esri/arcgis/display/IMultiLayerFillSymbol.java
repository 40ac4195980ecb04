// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.display;

import java.io.IOException;

public interface IMultiLayerFillSymbol
{
	/** Adds a layer on top of those added before. */
	void addLayer(IFillSymbol layer) throws IOException;
}
