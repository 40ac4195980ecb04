// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.geometry;

import com.esri.arcgis.system.IXMLSerialize;
import com.esri.arcgis.system.XMLSerializer;

import java.awt.Shape;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.io.IOException;

import org.w3c.dom.Element;

public class Point extends BaseGeometry implements IPoint, IXMLSerialize
{
	private double m_x = Double.NaN;
	private double m_y = Double.NaN;

	/**
	 * Gives the Java class name, not the COM class GUID that the ArcGIS class returns.
	 */
	public static String getClsid()
	{
		return Point.class.getName();
	}

	public double getX()
	{
		return m_x;
	}

	public double getY()
	{
		return m_y;
	}

	public void setX(double x)
	{
		m_x = x;
	}

	public void setY(double y)
	{
		m_y = y;
	}

	public void putCoords(double x, double y)
	{
		m_x = x;
		m_y = y;
	}

	public Shape toShape()
	{
		if (Double.isNaN(m_x) || Double.isNaN(m_y))
		{
			return new Path2D.Double();
		}
		return new Line2D.Double(m_x, m_y, m_x, m_y);
	}

	protected int dimension()
	{
		return POINTS;
	}

	public void serialize(Element node)
	{
		XMLSerializer.set(node, "x", m_x);
		XMLSerializer.set(node, "y", m_y);
		serializeSR(node);
	}

	public void deserialize(Element node) throws IOException
	{
		m_x = XMLSerializer.getDouble(node, "x", Double.NaN);
		m_y = XMLSerializer.getDouble(node, "y", Double.NaN);
		deserializeSR(node);
	}
}
