// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.geodatabase;

import com.esri.arcgis.geometry.IGeometry;

import java.io.IOException;

public interface ISpatialFilter extends IQueryFilter
{
	IGeometry getGeometry() throws IOException;

	void setGeometryByRef(IGeometry geometry) throws IOException;

	String getGeometryField() throws IOException;

	void setGeometryField(String name) throws IOException;

	/** 1: intersects, 2: envelopes intersect. */
	int getSpatialRel() throws IOException;

	void setSpatialRel(int rel) throws IOException;
}
