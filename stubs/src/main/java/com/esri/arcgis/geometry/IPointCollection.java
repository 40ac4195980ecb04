// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.geometry;

import java.io.IOException;

public interface IPointCollection
{
	int getPointCount() throws IOException;

	IPoint getPoint(int index) throws IOException;

	/** Adds a copy of the point at the end; before and after are not supported and must be null. */
	void addPoint(IPoint p, Object before, Object after) throws IOException;
}
