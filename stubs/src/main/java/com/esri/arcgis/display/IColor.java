// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.display;

import java.io.IOException;

public interface IColor
{
	/** The colour packed as red + green * 256 + blue * 65536 (blue-green-red, as Windows does). */
	int getRGB() throws IOException;
}
