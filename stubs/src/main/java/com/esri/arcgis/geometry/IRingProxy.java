// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.geometry;

import com.esri.arcgis.interop.Dispatch;

import java.io.IOException;

public class IRingProxy extends Dispatch implements IRing
{
	public IRingProxy(Object obj) throws IOException
	{
		super(obj, IRing.class);
	}

	private IRing t()
	{
		return (IRing) target();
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
