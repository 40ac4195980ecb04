// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.geodatabase;

import java.util.List;

public class SelectionSet implements ISelectionSet
{
	private final List<IFeature> m_features;

	SelectionSet(List<IFeature> features)
	{
		m_features = features;
	}

	public int getCount()
	{
		return m_features.size();
	}

	List<IFeature> features()
	{
		return m_features;
	}
}
