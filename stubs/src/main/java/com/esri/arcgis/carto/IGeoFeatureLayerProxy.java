// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.carto;

import com.esri.arcgis.geodatabase.IFeatureClass;
import com.esri.arcgis.geodatabase.IFeatureCursor;
import com.esri.arcgis.geodatabase.IQueryFilter;
import com.esri.arcgis.geometry.IEnvelope;
import com.esri.arcgis.interop.Dispatch;

import java.io.IOException;

public class IGeoFeatureLayerProxy extends Dispatch implements IGeoFeatureLayer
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

	public IFeatureClass getFeatureClass() throws IOException
	{
		return t().getFeatureClass();
	}

	public IFeatureCursor search(IQueryFilter filter, boolean recycling) throws IOException
	{
		return t().search(filter, recycling);
	}

	public String getName() throws IOException
	{
		return t().getName();
	}

	public boolean isVisible() throws IOException
	{
		return t().isVisible();
	}

	public IEnvelope getAreaOfInterest() throws IOException
	{
		return t().getAreaOfInterest();
	}
}
