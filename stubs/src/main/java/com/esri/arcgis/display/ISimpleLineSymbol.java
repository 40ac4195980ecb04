// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.display;

import java.io.IOException;

public interface ISimpleLineSymbol extends ILineSymbol
{
	/** 0 solid, 1 dash, 2 dot, 3 dash-dot, 4 dash-dot-dot, 5 none, 6 inside frame (solid). */
	void setStyle(int style) throws IOException;
}
