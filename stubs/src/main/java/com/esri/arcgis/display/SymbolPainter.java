// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
// Draws the symbols with java.awt: fill symbols fill (solid or hatched) and outline a shape, line symbols
// stroke it, marker symbols mark a point. Sizes are in points; scale gives the pixels per point.
package com.esri.arcgis.display;

import com.esri.arcgis.interop.AutomationException;
import com.esri.arcgis.interop.Dispatch;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;

public final class SymbolPainter
{
	/** The java.awt colour of a blue-green-red packed colour; null for null. */
	public static Color toColor(IColor c) throws IOException
	{
		if (c == null)
		{
			return null;
		}
		int bgr = c.getRGB();
		return new Color(bgr & 0xFF, bgr >> 8 & 0xFF, bgr >> 16 & 0xFF);
	}

	/**
	 * Draws the symbol: shape is the geometry in pixels (null for a point), at is the point markers go to.
	 */
	public static void draw(Graphics2D g, ISymbol symbol, Shape shape, Point2D at, double scale) throws IOException
	{
		Object s = Dispatch.unwrap(symbol);
		if (s instanceof MultiLayerFillSymbol)
		{
			for (IFillSymbol layer : ((MultiLayerFillSymbol) s).layers())
			{
				draw(g, Dispatch.cast(layer, ISymbol.class), shape, at, scale);
			}
		}
		else if (s instanceof SimpleFillSymbol)
		{
			if (shape != null)
			{
				fill(g, (SimpleFillSymbol) s, shape, scale);
			}
		}
		else if (s instanceof SimpleLineSymbol)
		{
			if (shape != null)
			{
				stroke(g, (SimpleLineSymbol) s, shape, scale);
			}
		}
		else if (s instanceof SimpleMarkerSymbol)
		{
			marker(g, (SimpleMarkerSymbol) s, at, scale);
		}
		else if (s instanceof ArrowMarkerSymbol)
		{
			ArrowMarkerSymbol a = (ArrowMarkerSymbol) s;
			double l = a.getSize() * scale / 2, w = a.width() * scale / 2;
			Path2D.Double p = new Path2D.Double();
			p.moveTo(l, 0);
			p.lineTo(-l, w);
			p.lineTo(-l, -w);
			p.closePath();
			AffineTransform tr = AffineTransform.getTranslateInstance(at.getX(), at.getY());
			tr.rotate(-Math.toRadians(a.angle()));
			paint(g, toColor(a.color()), tr.createTransformedShape(p), true);
		}
		else
		{
			throw new AutomationException("Unsupported symbol: " + (s == null ? "null" : s.getClass().getSimpleName()));
		}
	}

	private static void fill(Graphics2D g, SimpleFillSymbol s, Shape shape, double scale) throws IOException
	{
		Color color = toColor(s.color());
		int style = s.style();
		if (color != null && style == 0)
		{
			paint(g, color, shape, true);
		}
		else if (color != null && style >= 2 && style <= 7)
		{
			Shape clip = g.getClip();
			g.clip(shape);
			g.setColor(color);
			g.setStroke(new BasicStroke((float) Math.max(1, scale * 0.75)));
			Rectangle2D b = shape.getBounds2D();
			double step = Math.max(4, 6 * scale);
			boolean horizontal = style == 2 || style == 6, vertical = style == 3 || style == 6;
			boolean forward = style == 4 || style == 7, backward = style == 5 || style == 7;
			for (double d = 0; d <= b.getWidth() + b.getHeight(); d += step)
			{
				if (horizontal && d <= b.getHeight())
				{
					g.draw(new Line2D.Double(b.getMinX(), b.getMinY() + d, b.getMaxX(), b.getMinY() + d));
				}
				if (vertical && d <= b.getWidth())
				{
					g.draw(new Line2D.Double(b.getMinX() + d, b.getMinY(), b.getMinX() + d, b.getMaxY()));
				}
				if (forward)
				{
					g.draw(new Line2D.Double(b.getMinX() + d, b.getMaxY(), b.getMinX() + d - b.getHeight(), b.getMinY()));
				}
				if (backward)
				{
					g.draw(new Line2D.Double(b.getMinX() + d - b.getHeight(), b.getMaxY(), b.getMinX() + d, b.getMinY()));
				}
			}
			g.setClip(clip);
		}
		if (s.getOutline() != null)
		{
			stroke(g, Dispatch.cast(s.getOutline(), SimpleLineSymbol.class), shape, scale);
		}
	}

	private static void stroke(Graphics2D g, SimpleLineSymbol s, Shape shape, double scale) throws IOException
	{
		Color color = toColor(s.color());
		int style = s.style();
		if (color == null || style == 5)
		{
			return;
		}
		float w = (float) Math.max(0, s.getWidth() * scale), u = Math.max(1, w);
		float[] dash = style == 1 ? new float[] { 4 * u, 2 * u } : style == 2 ? new float[] { u, u }
				: style == 3 ? new float[] { 4 * u, u, u, u } : style == 4 ? new float[] { 4 * u, u, u, u, u, u } : null;
		g.setStroke(new BasicStroke(w, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 10, dash, 0));
		paint(g, color, shape, false);
	}

	private static void marker(Graphics2D g, SimpleMarkerSymbol s, Point2D at, double scale) throws IOException
	{
		double r = s.getSize() * scale / 2;
		Path2D.Double p = new Path2D.Double();
		int style = s.style();
		if (style == 0)
		{
			p.append(new Ellipse2D.Double(-r, -r, 2 * r, 2 * r), false);
		}
		else if (style == 1)
		{
			p.append(new Rectangle2D.Double(-r, -r, 2 * r, 2 * r), false);
		}
		else if (style == 4)
		{
			p.moveTo(0, -r);
			p.lineTo(r, 0);
			p.lineTo(0, r);
			p.lineTo(-r, 0);
			p.closePath();
		}
		else
		{
			double k = style == 3 ? r / Math.sqrt(2) : 0, m = style == 3 ? k : r;
			p.moveTo(-m, style == 3 ? -k : 0);
			p.lineTo(m, style == 3 ? k : 0);
			p.moveTo(style == 3 ? -k : 0, style == 3 ? k : -r);
			p.lineTo(style == 3 ? k : 0, style == 3 ? -k : r);
		}
		AffineTransform tr = AffineTransform.getTranslateInstance(at.getX(), at.getY());
		tr.rotate(-Math.toRadians(s.angle()));
		Shape mark = tr.createTransformedShape(p);
		boolean lines = style == 2 || style == 3;
		if (lines)
		{
			g.setStroke(new BasicStroke((float) Math.max(1, r / 3)));
		}
		paint(g, toColor(s.color()), mark, !lines);
		if (s.outline() && !lines)
		{
			g.setStroke(new BasicStroke((float) Math.max(0, s.outlineSize() * scale)));
			paint(g, toColor(s.outlineColor()), mark, false);
		}
	}

	private static void paint(Graphics2D g, Color color, Shape shape, boolean fill)
	{
		if (color != null)
		{
			g.setColor(color);
			if (fill)
			{
				g.fill(shape);
			}
			else
			{
				g.draw(shape);
			}
		}
	}
}
