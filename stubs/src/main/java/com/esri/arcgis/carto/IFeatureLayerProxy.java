// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.carto;

import com.esri.arcgis.geodatabase.IFeatureClass;
import com.esri.arcgis.geodatabase.IFeatureCursor;
import com.esri.arcgis.geodatabase.IQueryFilter;
import com.esri.arcgis.geometry.IEnvelope;
import com.esri.arcgis.interop.Dispatch;

import java.io.IOException;

public class IFeatureLayerProxy extends Dispatch implements IFeatureLayer
{
	public IFeatureLayerProxy(Object obj) throws IOException
	{
		this(obj, IFeatureLayer.class);
	}

	/** A wrapper of an interface that extends IFeatureLayer. */
	protected IFeatureLayerProxy(Object obj, Class<?> type) throws IOException
	{
		super(obj, type);
	}

	private IFeatureLayer t()
	{
		return (IFeatureLayer) target();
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
