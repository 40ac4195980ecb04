// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.carto;

import java.io.IOException;

public interface IImageDisplay
{
	int getWidth() throws IOException;

	void setWidth(int width) throws IOException;

	int getHeight() throws IOException;

	void setHeight(int height) throws IOException;

	double getDeviceResolution() throws IOException;

	void setDeviceResolution(double dpi) throws IOException;
}
