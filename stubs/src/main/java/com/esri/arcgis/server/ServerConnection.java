// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.server;

import com.esri.arcgis.interop.AutomationException;
import com.esri.arcgis.system.ServerInitializer;

import java.io.IOException;

/** A connection to the map server on this machine (see MapServiceRegistry for the hosts it answers for). */
public class ServerConnection implements IServerConnection
{
	private String m_host;

	public void connect(String host) throws IOException
	{
		if (!ServerInitializer.isInitialized())
		{
			throw new AutomationException("ServerInitializer.initializeServer has not been called");
		}
		MapServiceRegistry.checkHost(host);
		m_host = host;
	}

	public IServerObjectManager getServerObjectManager() throws IOException
	{
		if (m_host == null)
		{
			throw new AutomationException("Not connected to a server");
		}
		return new ServerObjectManager();
	}
}
