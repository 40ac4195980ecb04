// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.geometry;

import com.esri.arcgis.interop.AutomationException;
import com.esri.arcgis.system.IXMLSerialize;
import com.esri.arcgis.system.XMLSerializer;

import java.awt.Shape;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;

import org.w3c.dom.Element;

/** A rectangle; an envelope whose bounds are not all set is empty. */
public class Envelope extends BaseGeometry implements IEnvelope, IXMLSerialize
{
	private double m_xmin = Double.NaN;
	private double m_xmax = Double.NaN;
	private double m_ymin = Double.NaN;
	private double m_ymax = Double.NaN;

	public Envelope()
	{
	}

	public static String getClsid()
	{
		return Envelope.class.getName();
	}

	/** A copy of env with its minimums below its maximums. */
	public static Envelope copyOf(IEnvelope env) throws IOException
	{
		Envelope e = new Envelope();
		e.putCoords(env.getXMin(), env.getYMin(), env.getXMax(), env.getYMax());
		e.normalize();
		e.setSpatialReferenceByRef(env.getSpatialReference());
		return e;
	}

	public void putCoords(double xmin, double ymin, double xmax, double ymax)
	{
		m_xmin = xmin;
		m_ymin = ymin;
		m_xmax = xmax;
		m_ymax = ymax;
	}

	public boolean isEmpty()
	{
		return Double.isNaN(m_xmin) || Double.isNaN(m_xmax) || Double.isNaN(m_ymin) || Double.isNaN(m_ymax);
	}

	public double getXMin()
	{
		return m_xmin;
	}

	public double getXMax()
	{
		return m_xmax;
	}

	public double getYMin()
	{
		return m_ymin;
	}

	public double getYMax()
	{
		return m_ymax;
	}

	public void setXMin(double x)
	{
		m_xmin = x;
	}

	public void setXMax(double x)
	{
		m_xmax = x;
	}

	public void setYMin(double y)
	{
		m_ymin = y;
	}

	public void setYMax(double y)
	{
		m_ymax = y;
	}

	public double getWidth()
	{
		return Math.abs(m_xmax - m_xmin);
	}

	public double getHeight()
	{
		return Math.abs(m_ymax - m_ymin);
	}

	public void setUpperLeft(IPoint p) throws IOException
	{
		m_xmin = p.getX();
		m_ymax = p.getY();
	}

	public void setLowerRight(IPoint p) throws IOException
	{
		m_xmax = p.getX();
		m_ymin = p.getY();
	}

	public void centerAt(IPoint p) throws IOException
	{
		checkNotEmpty();
		offset(p.getX() - (m_xmin + m_xmax) / 2, p.getY() - (m_ymin + m_ymax) / 2);
	}

	public void expand(double dx, double dy, boolean asRatio) throws IOException
	{
		checkNotEmpty();
		normalize();
		if (asRatio)
		{
			double cx = (m_xmin + m_xmax) / 2, hw = (m_xmax - m_xmin) / 2 * dx;
			double cy = (m_ymin + m_ymax) / 2, hh = (m_ymax - m_ymin) / 2 * dy;
			putCoords(cx - hw, cy - hh, cx + hw, cy + hh);
		}
		else
		{
			putCoords(m_xmin - dx, m_ymin - dy, m_xmax + dx, m_ymax + dy);
		}
	}

	public void offset(double dx, double dy)
	{
		putCoords(m_xmin + dx, m_ymin + dy, m_xmax + dx, m_ymax + dy);
	}

	/** Grows this envelope to hold other as well. */
	public void union(IEnvelope other) throws IOException
	{
		Envelope e = copyOf(other);
		if (!e.isEmpty())
		{
			extend(e.m_xmin, e.m_ymin);
			extend(e.m_xmax, e.m_ymax);
		}
	}

	void extend(double x, double y)
	{
		if (isEmpty())
		{
			putCoords(x, y, x, y);
		}
		else
		{
			putCoords(Math.min(m_xmin, x), Math.min(m_ymin, y), Math.max(m_xmax, x), Math.max(m_ymax, y));
		}
	}

	private void normalize()
	{
		putCoords(Math.min(m_xmin, m_xmax), Math.min(m_ymin, m_ymax), Math.max(m_xmin, m_xmax), Math.max(m_ymin, m_ymax));
	}

	private void checkNotEmpty() throws AutomationException
	{
		if (isEmpty())
		{
			throw new AutomationException("The envelope is empty");
		}
	}

	public Shape toShape()
	{
		if (isEmpty())
		{
			return new Path2D.Double();
		}
		double x = Math.min(m_xmin, m_xmax), y = Math.min(m_ymin, m_ymax);
		return new Rectangle2D.Double(x, y, getWidth(), getHeight());
	}

	protected int dimension()
	{
		return AREAS;
	}

	/**
	 * Writes to a DOM element, unlike ArcGIS, whose IXMLSerialize serialize and deserialize take
	 * an IXMLSerializeData.
	 */
	public void serialize(Element node)
	{
		XMLSerializer.set(node, "xmin", m_xmin);
		XMLSerializer.set(node, "ymin", m_ymin);
		XMLSerializer.set(node, "xmax", m_xmax);
		XMLSerializer.set(node, "ymax", m_ymax);
		serializeSR(node);
	}

	public void deserialize(Element node) throws IOException
	{
		m_xmin = XMLSerializer.getDouble(node, "xmin", Double.NaN);
		m_ymin = XMLSerializer.getDouble(node, "ymin", Double.NaN);
		m_xmax = XMLSerializer.getDouble(node, "xmax", Double.NaN);
		m_ymax = XMLSerializer.getDouble(node, "ymax", Double.NaN);
		deserializeSR(node);
	}
}
