// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.display;

import java.io.IOException;

public interface IArrowMarkerSymbol extends IMarkerSymbol
{
	void setLength(double length) throws IOException;

	void setWidth(double width) throws IOException;
}
