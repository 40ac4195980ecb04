// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.carto;

import com.esri.arcgis.display.ISymbol;

import java.io.IOException;

public interface IClassBreaksRenderer
{
	int getBreakCount() throws IOException;

	ISymbol getSymbol(int index) throws IOException;
}
