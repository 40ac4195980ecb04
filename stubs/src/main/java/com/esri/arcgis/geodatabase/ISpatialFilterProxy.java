// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.geodatabase;

import com.esri.arcgis.geometry.IGeometry;

import java.io.IOException;

public class ISpatialFilterProxy extends IQueryFilterProxy implements ISpatialFilter
{
	public ISpatialFilterProxy(Object obj) throws IOException
	{
		super(obj, ISpatialFilter.class);
	}

	private ISpatialFilter t()
	{
		return (ISpatialFilter) target();
	}

	public IGeometry getGeometry() throws IOException
	{
		return t().getGeometry();
	}

	public void setGeometryByRef(IGeometry geometry) throws IOException
	{
		t().setGeometryByRef(geometry);
	}

	public String getGeometryField() throws IOException
	{
		return t().getGeometryField();
	}

	public void setGeometryField(String name) throws IOException
	{
		t().setGeometryField(name);
	}

	public int getSpatialRel() throws IOException
	{
		return t().getSpatialRel();
	}

	public void setSpatialRel(int rel) throws IOException
	{
		t().setSpatialRel(rel);
	}
}
