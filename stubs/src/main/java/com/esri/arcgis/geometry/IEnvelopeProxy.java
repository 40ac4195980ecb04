// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.geometry;

import java.io.IOException;

/**
 * Forwards each call straight to a Java envelope in this process, where the ArcGIS proxy passes
 * each call on to a COM object.
 */
public class IEnvelopeProxy extends IGeometryProxy implements IEnvelope
{
	public IEnvelopeProxy(Object obj) throws IOException
	{
		super(obj, IEnvelope.class);
	}

	private IEnvelope t()
	{
		return (IEnvelope) target();
	}

	public double getXMin() throws IOException
	{
		return t().getXMin();
	}

	public double getXMax() throws IOException
	{
		return t().getXMax();
	}

	public double getYMin() throws IOException
	{
		return t().getYMin();
	}

	public double getYMax() throws IOException
	{
		return t().getYMax();
	}

	public void setXMin(double x) throws IOException
	{
		t().setXMin(x);
	}

	public void setXMax(double x) throws IOException
	{
		t().setXMax(x);
	}

	public void setYMin(double y) throws IOException
	{
		t().setYMin(y);
	}

	public void setYMax(double y) throws IOException
	{
		t().setYMax(y);
	}

	public double getWidth() throws IOException
	{
		return t().getWidth();
	}

	public double getHeight() throws IOException
	{
		return t().getHeight();
	}

	public void setUpperLeft(IPoint p) throws IOException
	{
		t().setUpperLeft(p);
	}

	public void setLowerRight(IPoint p) throws IOException
	{
		t().setLowerRight(p);
	}

	public void centerAt(IPoint p) throws IOException
	{
		t().centerAt(p);
	}

	public void expand(double dx, double dy, boolean asRatio) throws IOException
	{
		t().expand(dx, dy, asRatio);
	}

	public void offset(double dx, double dy) throws IOException
	{
		t().offset(dx, dy);
	}
}
