// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.geometry;

import java.io.IOException;

public interface IPoint extends IGeometry
{
	double getX() throws IOException;

	double getY() throws IOException;

	void setX(double x) throws IOException;

	void setY(double y) throws IOException;
}
