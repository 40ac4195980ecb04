// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.display;

import java.io.IOException;

public interface IEnumColors
{
	/** The next colour, or null after the last. */
	IColor next() throws IOException;

	void reset() throws IOException;
}
