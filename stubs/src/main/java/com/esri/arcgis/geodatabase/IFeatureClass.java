// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.geodatabase;

import java.io.IOException;

public interface IFeatureClass
{
	IFields getFields() throws IOException;

	int findField(String name) throws IOException;

	/** One of the esriGeometryType constants: 1 point, 3 polyline, 4 polygon. */
	int getShapeType() throws IOException;

	IFeature getFeature(int oid) throws IOException;

	/** The features that pass the filter (all when it is null), in object id order. */
	IFeatureCursor search(IQueryFilter filter, boolean recycling) throws IOException;
}
