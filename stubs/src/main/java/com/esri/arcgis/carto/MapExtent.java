// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.carto;

import com.esri.arcgis.geometry.Envelope;
import com.esri.arcgis.geometry.IEnvelope;
import com.esri.arcgis.system.IXMLSerialize;
import com.esri.arcgis.system.XMLSerializer;

import java.io.IOException;

import org.w3c.dom.Element;

/** A map area given by an envelope; it keeps its own copy, with minimums below maximums. */
public class MapExtent implements IMapExtent, IXMLSerialize
{
	private Envelope m_extent;

	public static String getClsid()
	{
		return MapExtent.class.getName();
	}

	/** A copy of the extent, or null when none has been set. */
	public IEnvelope getExtent() throws IOException
	{
		return m_extent == null ? null : Envelope.copyOf(m_extent);
	}

	public void setExtent(IEnvelope extent) throws IOException
	{
		m_extent = extent == null ? null : Envelope.copyOf(extent);
	}

	public void serialize(Element node) throws IOException
	{
		XMLSerializer.write(node, "Extent", m_extent);
	}

	public void deserialize(Element node) throws IOException
	{
		setExtent((IEnvelope) XMLSerializer.read(node, "Extent"));
	}
}
