// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.display;

import java.io.IOException;

public interface ILineSymbol
{
	/** The width in points. */
	double getWidth() throws IOException;

	void setWidth(double width) throws IOException;

	void setColor(IColor color) throws IOException;
}
