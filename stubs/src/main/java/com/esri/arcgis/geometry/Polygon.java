// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.geometry;

import com.esri.arcgis.interop.AutomationException;
import com.esri.arcgis.interop.Dispatch;
import com.esri.arcgis.system.IXMLSerialize;
import com.esri.arcgis.system.XMLSerializer;

import java.awt.Shape;
import java.awt.geom.Path2D;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/** An area bounded by rings; a point is inside when it is inside an odd number of rings (holes). */
public class Polygon extends BaseGeometry implements IPolygon, IXMLSerialize
{
	private final List<Ring> m_rings = new ArrayList<Ring>();

	public Polygon()
	{
	}

	public Polygon(Object obj) throws IOException
	{
		super(obj, Polygon.class);
	}

	/**
	 * Java class name here; ArcObjects gives the COM class id.
	 */
	public static String getClsid()
	{
		return Polygon.class.getName();
	}

	private List<Ring> rings()
	{
		return ((Polygon) target()).m_rings;
	}

	/** Adds a copy of the ring; before and after are not supported and must be null. */
	public void addGeometry(IGeometry ring, Object before, Object after) throws IOException
	{
		// ArcObjects inserts at the given index instead of throwing.
		if (before != null || after != null)
		{
			throw new AutomationException("Adding a ring before or after another is not supported");
		}
		Ring r = Dispatch.cast(ring, Ring.class);
		Ring copy = new Ring();
		for (int i = 0; i < r.getPointCount(); i++)
		{
			copy.addPoint(r.getPoint(i), null, null);
		}
		rings().add(copy);
	}

	/** Adds a ring through the points x0, y0, x1, y1, ... */
	public void addRing(double... xy) throws IOException
	{
		if (xy.length < 6 || xy.length % 2 != 0)
		{
			throw new AutomationException("A ring needs at least three x, y pairs");
		}
		Ring r = new Ring();
		for (int i = 0; i < xy.length; i += 2)
		{
			r.addPoint(xy[i], xy[i + 1]);
		}
		rings().add(r);
	}

	public Shape toShape()
	{
		Path2D.Double path = new Path2D.Double(Path2D.WIND_EVEN_ODD);
		for (Ring r : rings())
		{
			path.append(r.path(true), false);
		}
		return path;
	}

	protected int dimension()
	{
		return AREAS;
	}

	public void serialize(Element node)
	{
		for (Ring r : rings())
		{
			r.serialize(XMLSerializer.append(node, "Ring"));
		}
		serializeSR(node);
	}

	public void deserialize(Element node) throws IOException
	{
		rings().clear();
		for (Element e : XMLSerializer.children(node, "Ring"))
		{
			Ring r = new Ring();
			r.deserialize(e);
			rings().add(r);
		}
		deserializeSR(node);
	}
}
