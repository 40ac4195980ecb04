// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.carto;

import com.esri.arcgis.geodatabase.IFeatureClass;
import com.esri.arcgis.geodatabase.IFeatureCursor;
import com.esri.arcgis.geodatabase.IQueryFilter;

import java.io.IOException;

public interface IFeatureLayer extends ILayer
{
	IFeatureClass getFeatureClass() throws IOException;

	IFeatureCursor search(IQueryFilter filter, boolean recycling) throws IOException;
}
