// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.geometry;

import com.esri.arcgis.interop.Dispatch;

import java.io.IOException;

/** The wrapper of the methods of every geometry; the wrappers of the geometry interfaces extend it. */
public abstract class IGeometryProxy extends Dispatch implements IGeometry
{
	protected IGeometryProxy(Object obj, Class<?> type) throws IOException
	{
		super(obj, type);
	}

	private IGeometry t()
	{
		return (IGeometry) target();
	}

	public IEnvelope getEnvelope() throws IOException
	{
		return t().getEnvelope();
	}

	public ISpatialReference getSpatialReference() throws IOException
	{
		return t().getSpatialReference();
	}

	public void setSpatialReferenceByRef(ISpatialReference sr) throws IOException
	{
		t().setSpatialReferenceByRef(sr);
	}

	public void project(ISpatialReference sr) throws IOException
	{
		t().project(sr);
	}
}
