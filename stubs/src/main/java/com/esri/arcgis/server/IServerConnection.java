// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.server;

import java.io.IOException;

public interface IServerConnection
{
	/** Connects to the server on that host; java.net.UnknownHostException when it has no address. */
	void connect(String host) throws IOException;

	IServerObjectManager getServerObjectManager() throws IOException;
}
