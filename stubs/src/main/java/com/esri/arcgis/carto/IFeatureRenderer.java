// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.carto;

import com.esri.arcgis.display.ISymbol;
import com.esri.arcgis.geodatabase.IFeature;

import java.io.IOException;

public interface IFeatureRenderer
{
	/** The symbol to draw the feature with, or null when it is not drawn. */
	ISymbol getSymbolByFeature(IFeature feature) throws IOException;
}
