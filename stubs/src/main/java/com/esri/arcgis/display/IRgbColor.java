// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.display;

import java.io.IOException;

public interface IRgbColor extends IColor
{
	void setRed(int red) throws IOException;

	void setGreen(int green) throws IOException;

	void setBlue(int blue) throws IOException;
}
