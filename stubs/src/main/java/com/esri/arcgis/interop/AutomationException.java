// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here): the error
// that a call on a server object raises.
package com.esri.arcgis.interop;

import java.io.IOException;

public class AutomationException extends IOException
{
	private static final long serialVersionUID = 1L;

	public AutomationException(String message)
	{
		super(message);
	}
}
