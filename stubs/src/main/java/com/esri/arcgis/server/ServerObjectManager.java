// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.server;

import com.esri.arcgis.interop.AutomationException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ServerObjectManager implements IServerObjectManager
{
	public IServerContext createServerContext(String name, String typeName) throws IOException
	{
		// Only MapServer contexts here; ArcGIS Server also serves its other server object types.
		if (!"MapServer".equalsIgnoreCase(typeName))
		{
			throw new AutomationException("Server object type " + typeName + " is not available");
		}
		return new ServerContext(MapServiceRegistry.createServer(name));
	}

	public IEnumServerObjectConfigurationInfo getConfigurationInfos()
	{
		List<IServerObjectConfigurationInfo> infos = new ArrayList<IServerObjectConfigurationInfo>();
		for (String name : MapServiceRegistry.getServiceNames())
		{
			infos.add(new ServerObjectConfigurationInfo(name, "MapServer"));
		}
		return new EnumServerObjectConfigurationInfo(infos);
	}
}
