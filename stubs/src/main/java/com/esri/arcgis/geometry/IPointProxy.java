// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.geometry;

import java.io.IOException;

public class IPointProxy extends IGeometryProxy implements IPoint
{
	public IPointProxy(Object obj) throws IOException
	{
		super(obj, IPoint.class);
	}

	private IPoint t()
	{
		return (IPoint) target();
	}

	public double getX() throws IOException
	{
		return t().getX();
	}

	public double getY() throws IOException
	{
		return t().getY();
	}

	public void setX(double x) throws IOException
	{
		t().setX(x);
	}

	public void setY(double y) throws IOException
	{
		t().setY(y);
	}
}
