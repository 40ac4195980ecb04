// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
// The common part of the geometries: spatial reference, envelope, and the intersection test that
// identify, selection and spatial filters use (point in polygon, crossing edges).
package com.esri.arcgis.geometry;

import com.esri.arcgis.interop.AutomationException;
import com.esri.arcgis.interop.Dispatch;
import com.esri.arcgis.system.XMLSerializer;

import java.awt.Shape;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

public abstract class BaseGeometry extends Dispatch implements IGeometry
{
	/**
	 * A fixed tolerance in map units for point equality and point-on-line tests, where ArcObjects
	 * relational operators use the XY tolerance of the spatial reference.
	 */
	private static final double EPS = 1e-9;

	/** The dimensions of geometries. */
	protected static final int POINTS = 0, LINES = 1, AREAS = 2;

	private ISpatialReference m_sr;

	protected BaseGeometry()
	{
	}

	protected BaseGeometry(Object obj, Class<?> type) throws IOException
	{
		super(obj, type);
	}

	/** The geometry as a shape in map coordinates (a point is a zero-length line). */
	public abstract Shape toShape();

	/** POINTS, LINES or AREAS. */
	protected abstract int dimension();

	private BaseGeometry base()
	{
		return (BaseGeometry) target();
	}

	public IEnvelope getEnvelope()
	{
		Envelope env = new Envelope();
		for (double[] v : vertices(base()))
		{
			env.extend(v[0], v[1]);
		}
		env.setSpatialReferenceByRef(base().m_sr);
		return env;
	}

	public ISpatialReference getSpatialReference()
	{
		return base().m_sr;
	}

	public void setSpatialReferenceByRef(ISpatialReference sr)
	{
		base().m_sr = sr;
	}

	/**
	 * Unlike ArcObjects, whose Project converts the coordinates into the new spatial reference,
	 * this stub moves no coordinates: it throws when the two references differ by name and
	 * otherwise only sets sr, while a null sr leaves the reference as it was.
	 */
	public void project(ISpatialReference sr) throws IOException
	{
		ISpatialReference own = base().m_sr;
		if (own != null && sr != null && !own.getName().equals(sr.getName()))
		{
			throw new AutomationException("Cannot project from " + own.getName() + " to " + sr.getName()
					+ ": the stand-in has no coordinate transformations");
		}
		if (sr != null)
		{
			base().m_sr = sr;
		}
	}

	/** True when the two geometries share at least one point. */
	public boolean intersects(IGeometry other) throws IOException
	{
		return intersects(base(), Dispatch.cast(other, BaseGeometry.class));
	}

	protected void serializeSR(Element node)
	{
		if (base().m_sr instanceof SpatialReference)
		{
			node.setAttribute("sr", ((SpatialReference) base().m_sr).getName());
		}
	}

	protected void deserializeSR(Element node)
	{
		String name = XMLSerializer.get(node, "sr");
		base().m_sr = name == null ? null : new SpatialReference(name);
	}

	private static boolean intersects(BaseGeometry a, BaseGeometry b)
	{
		if (b instanceof GeometryBag)
		{
			BaseGeometry swap = a;
			a = b;
			b = swap;
		}
		if (a instanceof GeometryBag)
		{
			for (BaseGeometry part : ((GeometryBag) a).parts())
			{
				if (intersects(part, b))
				{
					return true;
				}
			}
			return false;
		}
		if (a.dimension() > b.dimension())
		{
			BaseGeometry swap = a;
			a = b;
			b = swap;
		}
		List<double[]> va = vertices(a);
		List<double[]> vb = vertices(b);
		if (va.isEmpty() || vb.isEmpty())
		{
			return false;
		}
		List<Line2D> sb = segments(b);
		if (a.dimension() == POINTS)
		{
			for (double[] p : va)
			{
				if (b.dimension() == POINTS)
				{
					for (double[] q : vb)
					{
						if (Math.abs(p[0] - q[0]) <= EPS && Math.abs(p[1] - q[1]) <= EPS)
						{
							return true;
						}
					}
				}
				else if ((b.dimension() == AREAS && b.toShape().contains(p[0], p[1])) || near(sb, p))
				{
					return true;
				}
			}
			return false;
		}
		for (Line2D s : segments(a))
		{
			for (Line2D t : sb)
			{
				if (s.intersectsLine(t))
				{
					return true;
				}
			}
		}
		if (b.dimension() == AREAS && b.toShape().contains(va.get(0)[0], va.get(0)[1]))
		{
			return true;
		}
		return a.dimension() == AREAS && a.toShape().contains(vb.get(0)[0], vb.get(0)[1]);
	}

	private static boolean near(List<Line2D> segments, double[] p)
	{
		for (Line2D s : segments)
		{
			if (s.ptSegDist(p[0], p[1]) <= EPS)
			{
				return true;
			}
		}
		return false;
	}

	static List<double[]> vertices(BaseGeometry g)
	{
		List<double[]> list = new ArrayList<double[]>();
		double[] c = new double[6];
		for (PathIterator it = g.toShape().getPathIterator(null); !it.isDone(); it.next())
		{
			int type = it.currentSegment(c);
			if (type == PathIterator.SEG_MOVETO || type == PathIterator.SEG_LINETO)
			{
				list.add(new double[] { c[0], c[1] });
			}
		}
		return list;
	}

	private static List<Line2D> segments(BaseGeometry g)
	{
		List<Line2D> list = new ArrayList<Line2D>();
		double[] c = new double[6];
		double sx = 0, sy = 0, px = 0, py = 0;
		for (PathIterator it = g.toShape().getPathIterator(null); !it.isDone(); it.next())
		{
			int type = it.currentSegment(c);
			if (type == PathIterator.SEG_MOVETO)
			{
				sx = px = c[0];
				sy = py = c[1];
			}
			else if (type == PathIterator.SEG_LINETO)
			{
				list.add(new Line2D.Double(px, py, c[0], c[1]));
				px = c[0];
				py = c[1];
			}
			else if (type == PathIterator.SEG_CLOSE && (px != sx || py != sy))
			{
				list.add(new Line2D.Double(px, py, sx, sy));
				px = sx;
				py = sy;
			}
		}
		return list;
	}
}
