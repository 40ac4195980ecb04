// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.carto;

import com.esri.arcgis.geodatabase.IFeatureClass;

import java.io.IOException;

public interface IGeoFeatureLayer extends IFeatureLayer
{
	IFeatureClass getDisplayFeatureClass() throws IOException;

	IFeatureRenderer getRenderer() throws IOException;

	void setRendererByRef(IFeatureRenderer renderer) throws IOException;
}
