// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
// A map (data frame): named, with its layers (the first drawn on top) in one spatial reference.
package com.esri.arcgis.carto;

import com.esri.arcgis.geometry.Envelope;
import com.esri.arcgis.geometry.IEnvelope;
import com.esri.arcgis.geometry.IPoint;
import com.esri.arcgis.geometry.ISpatialReference;
import com.esri.arcgis.geometry.SpatialReference;
import com.esri.arcgis.interop.AutomationException;
import com.esri.arcgis.interop.Dispatch;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Map implements IMap
{
	private String m_name = "Layers";
	private final List<ILayer> m_layers = new ArrayList<ILayer>();
	private ISpatialReference m_sr = new SpatialReference("Unknown");

	public String getName()
	{
		return m_name;
	}

	public void setName(String name)
	{
		m_name = name;
	}

	public int getLayerCount()
	{
		return m_layers.size();
	}

	public ILayer getLayer(int index) throws AutomationException
	{
		if (index < 0 || index >= m_layers.size())
		{
			throw new AutomationException("Layer index out of range: " + index);
		}
		return m_layers.get(index);
	}

	/** Adds a feature layer or group layer below those added before. */
	public void addLayer(ILayer layer) throws IOException
	{
		m_layers.add(checkLayer(layer));
	}

	public ISpatialReference getSpatialReference()
	{
		return m_sr;
	}

	public double computeDistance(IPoint a, IPoint b) throws IOException
	{
		return Math.hypot(a.getX() - b.getX(), a.getY() - b.getY());
	}

	/** The union of the layers' data extents; a unit square when there is no data. */
	public IEnvelope getFullExtent() throws IOException
	{
		Envelope env = new Envelope();
		for (ILayer l : m_layers)
		{
			env.union(l.getAreaOfInterest());
		}
		if (env.isEmpty())
		{
			env.putCoords(0, 0, 1, 1);
		}
		env.setSpatialReferenceByRef(m_sr);
		return env;
	}

	/** A map of copies of the layers (sharing their feature classes), for one server context. */
	Map copy()
	{
		Map m = new Map();
		m.m_name = m_name;
		m.m_sr = m_sr;
		for (ILayer l : m_layers)
		{
			m.m_layers.add(copy(l));
		}
		return m;
	}

	static ILayer copy(ILayer layer)
	{
		return layer instanceof GroupLayer ? ((GroupLayer) layer).copy() : ((FeatureLayer) layer).copy();
	}

	static ILayer checkLayer(ILayer layer) throws AutomationException
	{
		Object l = Dispatch.unwrap(layer);
		if (!(l instanceof FeatureLayer) && !(l instanceof GroupLayer))
		{
			throw new AutomationException("Only feature layers and group layers can be added");
		}
		return (ILayer) l;
	}
}
