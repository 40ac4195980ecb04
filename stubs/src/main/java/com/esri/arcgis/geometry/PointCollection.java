// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
// The common part of Multipoint, Polyline and Ring: a list of vertices.
package com.esri.arcgis.geometry;

import com.esri.arcgis.interop.AutomationException;
import com.esri.arcgis.system.XMLSerializer;

import java.awt.Shape;
import java.awt.geom.Path2D;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

public abstract class PointCollection extends BaseGeometry implements IPointCollection
{
	private final List<double[]> m_points = new ArrayList<double[]>();

	protected PointCollection()
	{
	}

	protected PointCollection(Object obj, Class<?> type) throws IOException
	{
		super(obj, type);
	}

	private List<double[]> points()
	{
		return ((PointCollection) target()).m_points;
	}

	public int getPointCount()
	{
		return points().size();
	}

	public IPoint getPoint(int index) throws IOException
	{
		if (index < 0 || index >= points().size())
		{
			throw new AutomationException("Index out of range: " + index);
		}
		Point p = new Point();
		p.putCoords(points().get(index)[0], points().get(index)[1]);
		p.setSpatialReferenceByRef(getSpatialReference());
		return p;
	}

	public void addPoint(IPoint p, Object before, Object after) throws IOException
	{
		// ArcObjects' AddPoint inserts the point ahead of the index in before or after the index
		// in after; this stub only appends, and throws when either is given.
		if (before != null || after != null)
		{
			throw new AutomationException("Adding a point before or after another is not supported");
		}
		addPoint(p.getX(), p.getY());
	}

	public void addPoint(double x, double y)
	{
		points().add(new double[] { x, y });
	}

	/** The vertices as a path, closed for rings. */
	protected Path2D.Double path(boolean close)
	{
		Path2D.Double path = new Path2D.Double(Path2D.WIND_EVEN_ODD);
		List<double[]> pts = points();
		for (int i = 0; i < pts.size(); i++)
		{
			if (i == 0 || dimension() == POINTS)
			{
				path.moveTo(pts.get(i)[0], pts.get(i)[1]);
			}
			else
			{
				path.lineTo(pts.get(i)[0], pts.get(i)[1]);
			}
		}
		if (close && pts.size() > 2)
		{
			path.closePath();
		}
		return path;
	}

	public Shape toShape()
	{
		return path(dimension() == AREAS);
	}

	public void serialize(Element node)
	{
		StringBuilder sb = new StringBuilder();
		for (double[] p : points())
		{
			sb.append(sb.length() == 0 ? "" : ",").append(p[0]).append(' ').append(p[1]);
		}
		node.setAttribute("points", sb.toString());
		serializeSR(node);
	}

	public void deserialize(Element node) throws IOException
	{
		points().clear();
		String s = XMLSerializer.get(node, "points");
		if (s != null && s.trim().length() > 0)
		{
			for (String pair : s.split(","))
			{
				String[] xy = pair.trim().split(" ");
				try
				{
					addPoint(Double.parseDouble(xy[0]), Double.parseDouble(xy[1]));
				}
				catch (RuntimeException e)
				{
					throw new AutomationException("Bad point: " + pair);
				}
			}
		}
		deserializeSR(node);
	}
}
