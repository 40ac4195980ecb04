// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.display;

import java.io.IOException;

public interface ISimpleMarkerSymbol extends IMarkerSymbol
{
	/** 0 circle, 1 square, 2 cross, 3 x, 4 diamond. */
	void setStyle(int style) throws IOException;

	void setOutline(boolean outline) throws IOException;

	void setOutlineColor(IColor color) throws IOException;

	void setOutlineSize(double size) throws IOException;
}
