// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.geodatabase;

import com.esri.arcgis.interop.Dispatch;

import java.io.IOException;

public class IQueryFilterProxy extends Dispatch implements IQueryFilter
{
	public IQueryFilterProxy(Object obj) throws IOException
	{
		super(obj, IQueryFilter.class);
	}

	private IQueryFilter t()
	{
		return (IQueryFilter) target();
	}

	public String getWhereClause() throws IOException
	{
		return t().getWhereClause();
	}

	public void setWhereClause(String where) throws IOException
	{
		t().setWhereClause(where);
	}
}
