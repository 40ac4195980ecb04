// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
// The map services the stand-in serves, and the hosts it answers for.
//
// Register a service with layers of features, e.g. US states as rectangles:
//
//   FeatureClass states = new FeatureClass("States", esriGeometryType.esriGeometryPolygon);
//   states.addField("NAME", esriFieldType.esriFieldTypeString);
//   states.addField("POP", esriFieldType.esriFieldTypeDouble);
//   Polygon co = new Polygon();
//   co.addRing(-109, 37, -109, 41, -102, 41, -102, 37);
//   states.addFeature(co, "Colorado", 5.8e6);
//   FeatureLayer layer = new FeatureLayer();
//   layer.setName("States");
//   layer.setFeatureClassByRef(states);
//   MapServiceRegistry.register("USStates", "Layers", layer);
//
// A client then connects with ServerConnection.connect(host) to "localhost", this machine's name or
// address, or a name listed in the system property arcgis.server.hosts (comma separated), and opens
// the service with getServerObjectManager().createServerContext("USStates", "MapServer").
package com.esri.arcgis.server;

import com.esri.arcgis.carto.ILayer;
import com.esri.arcgis.carto.Map;
import com.esri.arcgis.carto.MapServer;
import com.esri.arcgis.interop.AutomationException;
import com.esri.arcgis.system.ServerInitializer;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public final class MapServiceRegistry
{
	/** The system property listing more host names (comma separated) the stand-in answers for. */
	public static final String HOSTS_PROPERTY = "arcgis.server.hosts";

	private static final LinkedHashMap<String, String> s_names = new LinkedHashMap<String, String>();
	private static final LinkedHashMap<String, Map> s_maps = new LinkedHashMap<String, Map>();

	/**
	 * Registers (or replaces) a map service of one map with the given layers, the first drawn on top.
	 * Each client context gets its own copy of the layers, sharing their feature classes.
	 */
	public static void register(String serviceName, String mapName, ILayer... layers) throws IOException
	{
		Map map = new Map();
		map.setName(mapName);
		for (ILayer layer : layers)
		{
			map.addLayer(layer);
		}
		synchronized (MapServiceRegistry.class)
		{
			s_names.put(serviceName.toLowerCase(), serviceName);
			s_maps.put(serviceName.toLowerCase(), map);
		}
	}

	public static synchronized String[] getServiceNames()
	{
		return s_names.values().toArray(new String[0]);
	}

	static MapServer createServer(String serviceName) throws IOException
	{
		Map map;
		synchronized (MapServiceRegistry.class)
		{
			map = serviceName == null ? null : s_maps.get(serviceName.toLowerCase());
		}
		if (map == null)
		{
			throw new AutomationException("No map service named " + serviceName);
		}
		return new MapServer(map);
	}

	/** Fails unless host names this machine or a host listed in the system property arcgis.server.hosts. */
	static void checkHost(String host) throws IOException
	{
		String name = host == null ? "" : host.trim();
		if (name.indexOf(':') == name.lastIndexOf(':') && name.indexOf(':') != -1)
		{
			name = name.substring(0, name.indexOf(':'));
		}
		if (name.length() == 0)
		{
			throw new UnknownHostException("No host name given");
		}
		List<String> hosts = new ArrayList<String>();
		hosts.add("localhost");
		for (String h : System.getProperty(HOSTS_PROPERTY, "").split(","))
		{
			hosts.add(h.trim());
		}
		for (String h : hosts)
		{
			if (h.length() > 0 && h.equalsIgnoreCase(name))
			{
				return;
			}
		}
		for (InetAddress a : InetAddress.getAllByName(name))
		{
			if (a.isLoopbackAddress() || a.isAnyLocalAddress() || NetworkInterface.getByInetAddress(a) != null)
			{
				return;
			}
		}
		throw new ConnectException("Connection refused: the ArcGIS Server stand-in serves this machine and the hosts in "
				+ HOSTS_PROPERTY + ", not " + host + " (identity " + ServerInitializer.getIdentity() + ")");
	}
}
