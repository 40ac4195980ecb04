// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
// A layer that draws a feature class with a renderer (by default one symbol for all its features).
package com.esri.arcgis.carto;

import com.esri.arcgis.display.ISymbol;
import com.esri.arcgis.display.SimpleFillSymbol;
import com.esri.arcgis.display.SimpleLineSymbol;
import com.esri.arcgis.display.SimpleMarkerSymbol;
import com.esri.arcgis.geodatabase.FeatureClass;
import com.esri.arcgis.geodatabase.IFeatureClass;
import com.esri.arcgis.geodatabase.IFeatureCursor;
import com.esri.arcgis.geodatabase.IQueryFilter;
import com.esri.arcgis.geodatabase.ISelectionSet;
import com.esri.arcgis.geometry.IEnvelope;
import com.esri.arcgis.geometry.esriGeometryType;
import com.esri.arcgis.interop.AutomationException;
import com.esri.arcgis.interop.Dispatch;

import java.io.IOException;

public class FeatureLayer extends Dispatch implements IGeoFeatureLayer
{
	private String m_name = "";
	private boolean m_visible = true;
	private IFeatureClass m_featureClass;
	private IFeatureRenderer m_renderer;

	public FeatureLayer()
	{
	}

	public FeatureLayer(Object obj) throws IOException
	{
		super(obj, FeatureLayer.class);
	}

	private FeatureLayer t()
	{
		return (FeatureLayer) target();
	}

	public String getName()
	{
		return t().m_name;
	}

	public void setName(String name)
	{
		t().m_name = name;
	}

	public boolean isVisible()
	{
		return t().m_visible;
	}

	public void setVisible(boolean visible)
	{
		t().m_visible = visible;
	}

	public IFeatureClass getFeatureClass() throws IOException
	{
		if (t().m_featureClass == null)
		{
			throw new AutomationException("The layer " + getName() + " has no feature class");
		}
		return t().m_featureClass;
	}

	public IFeatureClass getDisplayFeatureClass() throws IOException
	{
		return getFeatureClass();
	}

	public void setFeatureClassByRef(IFeatureClass featureClass) throws IOException
	{
		t().m_featureClass = Dispatch.cast(featureClass, IFeatureClass.class);
	}

	public IFeatureRenderer getRenderer() throws IOException
	{
		if (t().m_renderer == null)
		{
			int type = getFeatureClass().getShapeType();
			ISymbol symbol = type == esriGeometryType.esriGeometryPoint ? new SimpleMarkerSymbol()
					: type == esriGeometryType.esriGeometryPolyline ? new SimpleLineSymbol() : new SimpleFillSymbol();
			SimpleRenderer renderer = new SimpleRenderer();
			renderer.setSymbolByRef(symbol);
			t().m_renderer = renderer;
		}
		return t().m_renderer;
	}

	public void setRendererByRef(IFeatureRenderer renderer) throws IOException
	{
		t().m_renderer = Dispatch.cast(renderer, IFeatureRenderer.class);
	}

	public IFeatureCursor search(IQueryFilter filter, boolean recycling) throws IOException
	{
		return getFeatureClass().search(filter, recycling);
	}

	/** The features that pass the filter; type, option and workspace are not used. */
	public ISelectionSet select(IQueryFilter filter, int type, int option, Object workspace) throws IOException
	{
		return Dispatch.cast(getFeatureClass(), FeatureClass.class).select(filter, type, option, workspace);
	}

	public IEnvelope getAreaOfInterest() throws IOException
	{
		return Dispatch.cast(getFeatureClass(), FeatureClass.class).getExtent();
	}

	/** A layer of the same data and renderer, for one server context. */
	FeatureLayer copy()
	{
		FeatureLayer l = new FeatureLayer();
		l.m_name = t().m_name;
		l.m_visible = t().m_visible;
		l.m_featureClass = t().m_featureClass;
		l.m_renderer = t().m_renderer;
		return l;
	}
}
