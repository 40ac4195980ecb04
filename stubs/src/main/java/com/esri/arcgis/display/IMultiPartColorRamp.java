// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.display;

import java.io.IOException;

public interface IMultiPartColorRamp extends IColorRamp
{
	void addRamp(IColorRamp ramp) throws IOException;
}
