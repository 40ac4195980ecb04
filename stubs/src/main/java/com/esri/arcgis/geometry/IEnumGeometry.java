// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.geometry;

import java.io.IOException;

public interface IEnumGeometry
{
	/** The next geometry, or null after the last. */
	IGeometry next() throws IOException;

	void reset() throws IOException;
}
