// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.geodatabase;

import com.esri.arcgis.interop.Dispatch;

import java.io.IOException;

public class IQueryFilterProxy extends Dispatch implements IQueryFilter
{
	public IQueryFilterProxy(Object obj) throws IOException
	{
		this(obj, IQueryFilter.class);
	}

	/** A wrapper of an interface that extends IQueryFilter. */
	protected IQueryFilterProxy(Object obj, Class<?> type) throws IOException
	{
		super(obj, type);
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
