// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.display;

import java.io.IOException;

public interface IAlgorithmicColorRamp extends IColorRamp
{
	/** 0: through HSV, 1: through CIE Lab, 2: through CIE LCh. */
	void setAlgorithm(int algorithm) throws IOException;

	void setFromColor(IColor color) throws IOException;

	void setToColor(IColor color) throws IOException;
}
