// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.display;

import java.io.IOException;

public interface IMarkerSymbol
{
	/** The size in points. */
	double getSize() throws IOException;

	void setSize(double size) throws IOException;

	void setColor(IColor color) throws IOException;

	/** Degrees counter-clockwise from east. */
	void setAngle(double angle) throws IOException;
}
