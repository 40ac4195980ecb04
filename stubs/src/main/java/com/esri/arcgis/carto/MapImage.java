// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.carto;

/** An exported map image: its bytes, or the URL of the file it was written to. */
public class MapImage implements IMapImage
{
	private final byte[] m_mimeData;
	private final String m_url;

	MapImage(byte[] mimeData, String url)
	{
		m_mimeData = mimeData;
		m_url = url;
	}

	public byte[] getMimeData()
	{
		return m_mimeData;
	}

	public String getURL()
	{
		return m_url;
	}
}
