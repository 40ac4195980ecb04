// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
// An in-memory feature class: fields, and features (a shape and a row of values) that the caller adds.
package com.esri.arcgis.geodatabase;

import com.esri.arcgis.geometry.BaseGeometry;
import com.esri.arcgis.geometry.Envelope;
import com.esri.arcgis.geometry.IEnvelope;
import com.esri.arcgis.geometry.IGeometry;
import com.esri.arcgis.geometry.Point;
import com.esri.arcgis.geometry.Polygon;
import com.esri.arcgis.geometry.Polyline;
import com.esri.arcgis.geometry.esriGeometryType;
import com.esri.arcgis.interop.AutomationException;
import com.esri.arcgis.interop.Dispatch;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

public class FeatureClass implements IFeatureClass
{
	private final String m_name;
	private final int m_shapeType;
	private final Fields m_fields = new Fields();
	private final LinkedHashMap<Integer, Feature> m_features = new LinkedHashMap<Integer, Feature>();
	private int m_nextOID = 1;

	/**
	 * @param shapeType esriGeometryType.esriGeometryPolygon, esriGeometryPolyline or esriGeometryPoint
	 */
	public FeatureClass(String name, int shapeType) throws AutomationException
	{
		if (shapeType != esriGeometryType.esriGeometryPolygon && shapeType != esriGeometryType.esriGeometryPolyline
				&& shapeType != esriGeometryType.esriGeometryPoint)
		{
			throw new AutomationException("Unsupported shape type: " + shapeType);
		}
		m_name = name;
		m_shapeType = shapeType;
	}

	/** Adds an attribute field (an esriFieldType); all fields come before the first feature. */
	public void addField(String name, int type) throws AutomationException
	{
		// ArcGIS lets fields be added to a feature class that already holds rows, but this stub
		// refuses once any feature exists, because each stored row has exactly one value per
		// field.
		if (!m_features.isEmpty())
		{
			throw new AutomationException("Fields must be added before the features");
		}
		if (type < esriFieldType.esriFieldTypeSmallInteger || type > esriFieldType.esriFieldTypeOID)
		{
			throw new AutomationException("Unsupported field type: " + type);
		}
		if (m_fields.findField(name) != -1)
		{
			throw new AutomationException("Duplicate field name: " + name);
		}
		m_fields.addField(new Field(name, type));
	}

	/** Adds a feature with the shape and one value per field, converted to the field's type; returns its object id. */
	public int addFeature(IGeometry shape, Object... values) throws IOException
	{
		Class<?> shapeClass = m_shapeType == esriGeometryType.esriGeometryPoint ? Point.class
				: m_shapeType == esriGeometryType.esriGeometryPolyline ? Polyline.class : Polygon.class;
		IGeometry s = (IGeometry) Dispatch.cast(shape, shapeClass);
		if (values.length != m_fields.getFieldCount())
		{
			throw new AutomationException(m_name + " has " + m_fields.getFieldCount() + " fields, not " + values.length);
		}
		Object[] row = new Object[values.length];
		for (int i = 0; i < row.length; i++)
		{
			row[i] = convert(values[i], m_fields.getField(i));
		}
		int oid = m_nextOID++;
		m_features.put(oid, new Feature(oid, s, m_fields, row));
		return oid;
	}

	private static Object convert(Object v, IField field) throws IOException
	{
		if (v == null)
		{
			return null;
		}
		try
		{
			switch (field.getType())
			{
				case esriFieldType.esriFieldTypeString :
					return v.toString();
				case esriFieldType.esriFieldTypeDate :
					return (Date) v;
				case esriFieldType.esriFieldTypeSingle :
				case esriFieldType.esriFieldTypeDouble :
					return v instanceof Number ? ((Number) v).doubleValue() : Double.parseDouble(v.toString().trim());
				default :
					return v instanceof Number ? ((Number) v).intValue() : Integer.parseInt(v.toString().trim());
			}
		}
		catch (RuntimeException e)
		{
			throw new AutomationException("Value " + v + " does not fit field " + field.getName());
		}
	}

	public IFields getFields()
	{
		// Holds only the fields added through addField, so unlike an ArcGIS feature class the
		// collection has no object id field and no shape field.
		return m_fields;
	}

	public int findField(String name)
	{
		return m_fields.findField(name);
	}

	public int getShapeType()
	{
		return m_shapeType;
	}

	public String getShapeFieldName()
	{
		// Fixed in this stub and matching no field in getFields, whereas ArcGIS gives the name of
		// the class's own geometry field.
		return "Shape";
	}

	public IFeature getFeature(int oid) throws AutomationException
	{
		Feature f = m_features.get(oid);
		if (f == null)
		{
			throw new AutomationException("A requested row object could not be located: " + oid + " in " + m_name);
		}
		return f;
	}

	/** The union of the feature shapes' envelopes (empty when there are no features). */
	public IEnvelope getExtent() throws IOException
	{
		Envelope env = new Envelope();
		for (Feature f : m_features.values())
		{
			env.union(f.getShape().getEnvelope());
		}
		return env;
	}

	public IFeatureCursor search(IQueryFilter filter, boolean recycling) throws IOException
	{
		// Recycling is ignored here, and the cursor is built from the stored Feature objects,
		// whereas ArcGIS with recycling true reuses one row object from fetch to fetch.
		return new FeatureCursor(query(filter));
	}

	/** The features that pass the filter; type, option and workspace are not used. */
	public ISelectionSet select(IQueryFilter filter, int type, int option, Object workspace) throws IOException
	{
		return new SelectionSet(query(filter));
	}

	private List<IFeature> query(IQueryFilter filter) throws IOException
	{
		WhereClause where = WhereClause.parse(filter == null ? null : filter.getWhereClause());
		Object f = Dispatch.unwrap(filter);
		IGeometry geometry = null;
		int rel = SpatialFilter.esriSpatialRelIntersects;
		if (f instanceof ISpatialFilter)
		{
			ISpatialFilter sf = (ISpatialFilter) f;
			geometry = sf.getGeometry();
			rel = sf.getSpatialRel();
			if (sf.getGeometryField() != null && !sf.getGeometryField().equalsIgnoreCase(getShapeFieldName()))
			{
				throw new AutomationException("No shape field named " + sf.getGeometryField() + " in " + m_name);
			}
			// Only intersects and envelope intersects are supported here, while ArcGIS also
			// evaluates other relations such as contains, within and touches.
			if (rel != SpatialFilter.esriSpatialRelIntersects && rel != SpatialFilter.esriSpatialRelEnvelopeIntersects)
			{
				throw new AutomationException("Spatial relation " + rel + " is not supported");
			}
		}
		List<IFeature> list = new ArrayList<IFeature>();
		for (Feature feature : m_features.values())
		{
			if (where.matches(feature) && (geometry == null || related(feature.getShape(), geometry, rel)))
			{
				list.add(feature);
			}
		}
		return list;
	}

	private static boolean related(IGeometry shape, IGeometry geometry, int rel) throws IOException
	{
		if (rel == SpatialFilter.esriSpatialRelEnvelopeIntersects)
		{
			return ((BaseGeometry) shape.getEnvelope()).intersects(geometry.getEnvelope());
		}
		return ((BaseGeometry) shape).intersects(geometry);
	}
}
