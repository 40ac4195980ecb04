// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.geodatabase;

import com.esri.arcgis.geometry.IEnumGeometry;
import com.esri.arcgis.geometry.IGeometry;
import com.esri.arcgis.interop.AutomationException;
import com.esri.arcgis.interop.Dispatch;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Enumerates the shapes of a selection set or of a whole feature class. */
public class EnumFeatureGeometry extends Dispatch implements IEnumGeometry
{
	private final List<IGeometry> m_shapes = new ArrayList<IGeometry>();
	private int m_next;

	public EnumFeatureGeometry()
	{
	}

	public EnumFeatureGeometry(Object obj) throws IOException
	{
		super(obj, EnumFeatureGeometry.class);
	}

	public static String getClsid()
	{
		return EnumFeatureGeometry.class.getName();
	}

	private EnumFeatureGeometry t()
	{
		return (EnumFeatureGeometry) target();
	}

	/** source: an ISelectionSet or an IFeatureClass; the container is not used and may be null. */
	public void bindGeometrySource(Object container, Object source) throws IOException
	{
		Object src = Dispatch.unwrap(source);
		List<IFeature> features = new ArrayList<IFeature>();
		if (src instanceof SelectionSet)
		{
			features.addAll(((SelectionSet) src).features());
		}
		else if (src instanceof IFeatureClass)
		{
			IFeatureCursor cursor = ((IFeatureClass) src).search(null, false);
			for (IFeature f = cursor.nextFeature(); f != null; f = cursor.nextFeature())
			{
				features.add(f);
			}
		}
		else
		{
			throw new AutomationException("The geometry source must be a selection set or a feature class");
		}
		t().m_shapes.clear();
		for (IFeature f : features)
		{
			t().m_shapes.add(f.getShape());
		}
		t().m_next = 0;
	}

	public IGeometry next()
	{
		return t().m_next < t().m_shapes.size() ? t().m_shapes.get(t().m_next++) : null;
	}

	public void reset()
	{
		t().m_next = 0;
	}
}
