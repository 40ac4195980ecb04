// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.geodatabase;

import com.esri.arcgis.geometry.IGeometry;
import com.esri.arcgis.interop.AutomationException;

/** A row of a feature class: its object id, its shape and one value per field. */
public class Feature implements IFeature
{
	private final int m_oid;
	private final IGeometry m_shape;
	private final Fields m_fields;
	private final Object[] m_values;

	Feature(int oid, IGeometry shape, Fields fields, Object[] values)
	{
		m_oid = oid;
		m_shape = shape;
		m_fields = fields;
		m_values = values;
	}

	public int getOID()
	{
		return m_oid;
	}

	public IGeometry getShape()
	{
		return m_shape;
	}

	public IFields getFields()
	{
		return m_fields;
	}

	public Object getValue(int index) throws AutomationException
	{
		if (index < 0 || index >= m_values.length)
		{
			throw new AutomationException("Field index out of range: " + index);
		}
		return m_values[index];
	}

	/** A value as text: whole numbers without a decimal part, null as an empty string. */
	public static String toText(Object value)
	{
		if (value instanceof Double || value instanceof Float)
		{
			double d = ((Number) value).doubleValue();
			if (d == Math.rint(d) && Math.abs(d) < 1e15)
			{
				return Long.toString((long) d);
			}
		}
		return value == null ? "" : value.toString();
	}
}
