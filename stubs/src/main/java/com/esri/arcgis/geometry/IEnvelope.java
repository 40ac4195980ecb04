// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.geometry;

import java.io.IOException;

public interface IEnvelope extends IGeometry
{
	double getXMin() throws IOException;

	double getXMax() throws IOException;

	double getYMin() throws IOException;

	double getYMax() throws IOException;

	void setXMin(double x) throws IOException;

	void setXMax(double x) throws IOException;

	void setYMin(double y) throws IOException;

	void setYMax(double y) throws IOException;

	double getWidth() throws IOException;

	double getHeight() throws IOException;

	void setUpperLeft(IPoint p) throws IOException;

	void setLowerRight(IPoint p) throws IOException;

	void centerAt(IPoint p) throws IOException;

	void expand(double dx, double dy, boolean asRatio) throws IOException;

	void offset(double dx, double dy) throws IOException;
}
