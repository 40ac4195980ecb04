// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
// Maps between an image's pixels and map coordinates: the extent is centred in the image and grown in
// one direction to the image's proportions, as the map server does.
package com.esri.arcgis.carto;

import com.esri.arcgis.geometry.Envelope;
import com.esri.arcgis.geometry.IEnvelope;
import com.esri.arcgis.interop.AutomationException;

import java.awt.geom.AffineTransform;
import java.io.IOException;

final class DisplayTransform
{
	final int width;
	final int height;
	/** Map units per pixel. */
	final double scale;
	private final double m_cx;
	private final double m_cy;

	DisplayTransform(IMapDescription desc, IImageDisplay display) throws IOException
	{
		if (display == null || display.getWidth() <= 0 || display.getHeight() <= 0)
		{
			throw new AutomationException("The image display has no size");
		}
		width = display.getWidth();
		height = display.getHeight();
		IEnvelope extent = desc.getMapArea() == null ? null : desc.getMapArea().getExtent();
		if (extent == null || Envelope.copyOf(extent).isEmpty())
		{
			throw new AutomationException("The map description has no extent");
		}
		Envelope e = Envelope.copyOf(extent);
		double w = e.getWidth(), h = e.getHeight();
		if (w == 0 && h == 0)
		{
			w = h = 1;
		}
		scale = Math.max(w / width, h / height);
		m_cx = (e.getXMin() + e.getXMax()) / 2;
		m_cy = (e.getYMin() + e.getYMax()) / 2;
	}

	double mapX(double px)
	{
		return m_cx + (px - width / 2.0) * scale;
	}

	double mapY(double py)
	{
		return m_cy - (py - height / 2.0) * scale;
	}

	AffineTransform toPixels()
	{
		AffineTransform t = AffineTransform.getTranslateInstance(width / 2.0, height / 2.0);
		t.scale(1 / scale, -1 / scale);
		t.translate(-m_cx, -m_cy);
		return t;
	}
}
