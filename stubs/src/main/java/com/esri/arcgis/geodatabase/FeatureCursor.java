// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.geodatabase;

import java.util.Iterator;
import java.util.List;

public class FeatureCursor implements IFeatureCursor
{
	private final Iterator<IFeature> m_features;

	FeatureCursor(List<IFeature> features)
	{
		m_features = features.iterator();
	}

	public IFeature nextFeature()
	{
		return m_features.hasNext() ? m_features.next() : null;
	}
}
