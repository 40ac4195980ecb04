// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.geodatabase;

import java.io.IOException;

public interface IQueryFilter
{
	String getWhereClause() throws IOException;

	void setWhereClause(String where) throws IOException;
}
