// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
// Draws a map description into an image: the visible feature layers from the bottom up, each feature with
// its renderer's symbol (within the layer's definition expression), those of them that are selected
// outlined in the selection colour, then the custom graphics.
package com.esri.arcgis.carto;

import com.esri.arcgis.display.ISymbol;
import com.esri.arcgis.display.SymbolPainter;
import com.esri.arcgis.geodatabase.IFIDSet;
import com.esri.arcgis.geodatabase.IFeature;
import com.esri.arcgis.geodatabase.IFeatureCursor;
import com.esri.arcgis.geodatabase.QueryFilter;
import com.esri.arcgis.geometry.BaseGeometry;
import com.esri.arcgis.geometry.IGeometry;
import com.esri.arcgis.geometry.IPoint;
import com.esri.arcgis.interop.Dispatch;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.font.TextAttribute;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

/**
 * Drawing here uses Java2D, so exported images only approximate what the ArcGIS Server renderer
 * draws and should not be compared with its images pixel for pixel.
 */
final class MapPainter
{
	private final Graphics2D m_g;
	private final AffineTransform m_toPixels;
	/** Pixels per point. */
	private final double m_scale;

	private MapPainter(Graphics2D g, AffineTransform toPixels, double scale)
	{
		m_g = g;
		m_toPixels = toPixels;
		m_scale = scale;
	}

	static BufferedImage paint(MapServer server, IMapDescription desc, DisplayTransform tr, double dpi) throws IOException
	{
		BufferedImage image = new BufferedImage(tr.width, tr.height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		try
		{
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, tr.width, tr.height);
			MapPainter p = new MapPainter(g, tr.toPixels(), (dpi > 0 ? dpi : 96) / 72);
			List<MapLayerInfo> infos = server.layerInfos();
			for (int i = infos.size() - 1; i >= 0; i--)
			{
				p.drawLayer(desc, infos, infos.get(i));
			}
			IGraphicElements elements = desc.getCustomGraphics();
			for (int i = 0; elements != null && i < elements.getCount(); i++)
			{
				p.drawElement(Dispatch.cast(elements.getElement(i), BaseElement.class));
			}
		}
		finally
		{
			g.dispose();
		}
		return image;
	}

	private void drawLayer(IMapDescription desc, List<MapLayerInfo> infos, MapLayerInfo info) throws IOException
	{
		if (!(info.layer() instanceof IGeoFeatureLayer))
		{
			return;
		}
		for (MapLayerInfo i = info; i != null; i = i.getParentLayerID() == -1 ? null : infos.get(i.getParentLayerID()))
		{
			ILayerDescription d = MapServer.layerDescription(desc, i.getID());
			if (d == null || !d.isVisible())
			{
				return;
			}
		}
		ILayerDescription ld = MapServer.layerDescription(desc, info.getID());
		IGeoFeatureLayer layer = (IGeoFeatureLayer) info.layer();
		IFeatureRenderer renderer = layer.getRenderer();
		QueryFilter filter = new QueryFilter();
		filter.setWhereClause(ld.getDefinitionExpression());
		IFeatureCursor cursor = layer.search(filter, false);
		HashMap<Integer, IFeature> shown = new HashMap<Integer, IFeature>();
		for (IFeature f = cursor.nextFeature(); f != null; f = cursor.nextFeature())
		{
			shown.put(f.getOID(), f);
			ISymbol symbol = renderer.getSymbolByFeature(f);
			if (symbol != null)
			{
				draw(symbol, f.getShape());
			}
		}
		IFIDSet selection = ld.getSelectionFeatures();
		if (selection == null || selection.count() == 0)
		{
			return;
		}
		Color color = SymbolPainter.toColor(ld.getSelectionColor());
		m_g.setColor(color == null ? Color.CYAN : color);
		m_g.setStroke(new BasicStroke((float) (2 * m_scale)));
		int[] id = new int[1];
		selection.reset();
		for (selection.next(id); id[0] != -1; selection.next(id))
		{
			IFeature f = shown.get(id[0]);
			if (f == null)
			{
				continue;
			}
			Shape s = pixels(f.getShape());
			m_g.draw(s != null ? s : new Ellipse2D.Double(at(f.getShape()).getX() - 6 * m_scale, at(f.getShape()).getY() - 6 * m_scale, 12 * m_scale, 12 * m_scale));
		}
		selection.reset();
	}

	private void drawElement(BaseElement e) throws IOException
	{
		IGeometry geometry = e.getGeometry();
		if (geometry == null)
		{
			return;
		}
		if (e instanceof TextElement)
		{
			drawText((TextElement) e, at(geometry));
		}
		else if (e.symbol() != null)
		{
			draw(Dispatch.cast(e.symbol(), ISymbol.class), geometry);
		}
	}

	private void draw(ISymbol symbol, IGeometry geometry) throws IOException
	{
		SymbolPainter.draw(m_g, symbol, pixels(geometry), at(geometry), m_scale);
	}

	/** The geometry in pixels; null for a point. */
	private Shape pixels(IGeometry geometry) throws IOException
	{
		BaseGeometry g = Dispatch.cast(geometry, BaseGeometry.class);
		return g instanceof IPoint ? null : m_toPixels.createTransformedShape(g.toShape());
	}

	/** The pixel a point is at, or the centre of another geometry. */
	private Point2D at(IGeometry geometry) throws IOException
	{
		BaseGeometry g = Dispatch.cast(geometry, BaseGeometry.class);
		if (g instanceof IPoint)
		{
			return m_toPixels.transform(new Point2D.Double(((IPoint) g).getX(), ((IPoint) g).getY()), null);
		}
		Rectangle2D b = m_toPixels.createTransformedShape(g.toShape()).getBounds2D();
		return new Point2D.Double(b.getCenterX(), b.getCenterY());
	}

	private void drawText(TextElement t, Point2D at) throws IOException
	{
		String text = t.getText();
		Color color = SymbolPainter.toColor(t.color());
		if (text == null || text.length() == 0 || color == null)
		{
			return;
		}
		HashMap<TextAttribute, Object> attrs = new HashMap<TextAttribute, Object>();
		attrs.put(TextAttribute.FAMILY, t.fontName() == null ? Font.SANS_SERIF : t.fontName());
		attrs.put(TextAttribute.SIZE, (float) (t.size() * m_scale));
		attrs.put(TextAttribute.WEIGHT, t.bold() ? TextAttribute.WEIGHT_BOLD : TextAttribute.WEIGHT_REGULAR);
		attrs.put(TextAttribute.POSTURE, t.italic() ? TextAttribute.POSTURE_OBLIQUE : TextAttribute.POSTURE_REGULAR);
		attrs.put(TextAttribute.UNDERLINE, t.underline() ? TextAttribute.UNDERLINE_ON : -1);
		attrs.put(TextAttribute.WIDTH, (float) (t.characterWidth() / 100));
		attrs.put(TextAttribute.TRACKING, (float) (t.characterSpacing() / 100));
		Font font = new Font(attrs);
		m_g.setFont(font);
		m_g.setColor(color);
		double width = font.getStringBounds(text, m_g.getFontRenderContext()).getWidth();
		double ascent = m_g.getFontMetrics().getAscent(), descent = m_g.getFontMetrics().getDescent();
		int h = t.horizontalAlignment(), v = t.verticalAlignment();
		double x = at.getX() - (h == 1 ? width / 2 : h == 2 ? width : 0);
		double y = at.getY() + (v == 0 ? ascent : v == 1 ? (ascent - descent) / 2 : v == 3 ? -descent : 0);
		m_g.drawString(text, (float) x, (float) y);
	}
}
