// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.geodatabase;

/** Selects the features whose attributes satisfy a where clause (see WhereClause); all when none. */
public class QueryFilter implements IQueryFilter
{
	private String m_where;

	/**
	 * Gives the Java class name in this stub; ArcObjects gives the COM class id.
	 */
	public static String getClsid()
	{
		return QueryFilter.class.getName();
	}

	public String getWhereClause()
	{
		return m_where;
	}

	public void setWhereClause(String where)
	{
		m_where = where;
	}
}
