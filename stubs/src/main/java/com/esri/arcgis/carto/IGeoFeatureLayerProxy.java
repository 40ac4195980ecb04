// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.carto;

import com.esri.arcgis.geodatabase.IFeatureClass;

import java.io.IOException;

public class IGeoFeatureLayerProxy extends IFeatureLayerProxy implements IGeoFeatureLayer
{
	public IGeoFeatureLayerProxy(Object obj) throws IOException
	{
		super(obj, IGeoFeatureLayer.class);
	}

	private IGeoFeatureLayer t()
	{
		return (IGeoFeatureLayer) target();
	}

	public IFeatureClass getDisplayFeatureClass() throws IOException
	{
		return t().getDisplayFeatureClass();
	}

	public IFeatureRenderer getRenderer() throws IOException
	{
		return t().getRenderer();
	}

	public void setRendererByRef(IFeatureRenderer renderer) throws IOException
	{
		t().setRendererByRef(renderer);
	}
}
