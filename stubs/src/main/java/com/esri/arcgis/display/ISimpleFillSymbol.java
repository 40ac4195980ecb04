// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.display;

import java.io.IOException;

public interface ISimpleFillSymbol extends IFillSymbol
{
	/** 0 solid, 1 none, 2 horizontal, 3 vertical, 4 forward diagonal, 5 backward diagonal, 6 cross, 7 diagonal cross. */
	void setStyle(int style) throws IOException;
}
