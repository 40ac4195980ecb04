// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
// Records the identity the client runs the server connections under; ServerConnection.connect refuses
// to connect before it has been given.
package com.esri.arcgis.system;

public class ServerInitializer
{
	private static String s_domain;
	private static String s_user;
	private static boolean s_initialized;

	/**
	 * Ignores the password and checks nothing, unlike ArcGIS, which authenticates with it.
	 */
	public void initializeServer(String domain, String user, String password)
	{
		synchronized (ServerInitializer.class)
		{
			s_domain = domain;
			s_user = user;
			s_initialized = true;
		}
	}

	public static synchronized boolean isInitialized()
	{
		return s_initialized;
	}

	public static synchronized String getIdentity()
	{
		return (s_domain == null || s_domain.length() == 0 ? "" : s_domain + "\\") + s_user;
	}
}
