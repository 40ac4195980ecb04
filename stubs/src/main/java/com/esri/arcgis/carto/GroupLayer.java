// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.carto;

import com.esri.arcgis.geometry.Envelope;
import com.esri.arcgis.geometry.IEnvelope;
import com.esri.arcgis.interop.AutomationException;
import com.esri.arcgis.interop.Dispatch;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** A layer that holds other layers. */
public class GroupLayer extends Dispatch implements ILayer
{
	private String m_name = "";
	private boolean m_visible = true;
	private final List<ILayer> m_layers = new ArrayList<ILayer>();

	public GroupLayer()
	{
	}

	public GroupLayer(Object obj) throws IOException
	{
		super(obj, GroupLayer.class);
	}

	private GroupLayer t()
	{
		return (GroupLayer) target();
	}

	public String getName()
	{
		return t().m_name;
	}

	public boolean isVisible()
	{
		return t().m_visible;
	}

	public int getCount()
	{
		return t().m_layers.size();
	}

	public ILayer getLayer(int index) throws IOException
	{
		if (index < 0 || index >= getCount())
		{
			throw new AutomationException("Layer index out of range: " + index);
		}
		return t().m_layers.get(index);
	}

	/** Adds a feature layer or group layer below those added before. */
	public void add(ILayer layer) throws IOException
	{
		t().m_layers.add(Map.checkLayer(layer));
	}

	public IEnvelope getAreaOfInterest() throws IOException
	{
		Envelope env = new Envelope();
		for (ILayer l : t().m_layers)
		{
			env.union(l.getAreaOfInterest());
		}
		return env;
	}

	GroupLayer copy()
	{
		GroupLayer g = new GroupLayer();
		g.m_name = t().m_name;
		g.m_visible = t().m_visible;
		for (ILayer l : t().m_layers)
		{
			g.m_layers.add(Map.copy(l));
		}
		return g;
	}
}
