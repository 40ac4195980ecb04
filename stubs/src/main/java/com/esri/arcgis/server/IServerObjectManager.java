// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.server;

import java.io.IOException;

public interface IServerObjectManager
{
	/** A context holding the server object of that name and type (only "MapServer" services here). */
	IServerContext createServerContext(String name, String typeName) throws IOException;

	IEnumServerObjectConfigurationInfo getConfigurationInfos() throws IOException;
}
