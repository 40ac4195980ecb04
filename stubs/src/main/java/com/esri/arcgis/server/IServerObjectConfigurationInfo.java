// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.server;

import java.io.IOException;

public interface IServerObjectConfigurationInfo
{
	String getName() throws IOException;

	String getTypeName() throws IOException;
}
