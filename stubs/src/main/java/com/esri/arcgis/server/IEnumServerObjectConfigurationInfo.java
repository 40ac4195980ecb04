// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.server;

import java.io.IOException;

public interface IEnumServerObjectConfigurationInfo
{
	int getCount() throws IOException;

	/** The next configuration, or null after the last. */
	IServerObjectConfigurationInfo next() throws IOException;

	void reset() throws IOException;
}
