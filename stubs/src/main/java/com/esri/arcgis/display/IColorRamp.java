// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.display;

import java.io.IOException;

public interface IColorRamp
{
	void setSize(int size) throws IOException;

	/** Makes the ramp's colours; ok[0] tells whether it could. */
	void createRamp(boolean[] ok) throws IOException;

	IEnumColors getColors() throws IOException;
}
