// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.carto;

import com.esri.arcgis.display.ISymbol;
import com.esri.arcgis.geodatabase.Feature;
import com.esri.arcgis.geodatabase.IFeature;
import com.esri.arcgis.interop.AutomationException;
import com.esri.arcgis.interop.Dispatch;

import java.io.IOException;
import java.util.LinkedHashMap;

/**
 * Draws each feature with the symbol added for its field values (joined by ", " when there are several
 * fields; numbers without a needless decimal part); features with other values are not drawn.
 */
public class UniqueValueRenderer implements IUniqueValueRenderer, IFeatureRenderer
{
	private String[] m_fields = new String[0];
	private final LinkedHashMap<String, ISymbol> m_symbols = new LinkedHashMap<String, ISymbol>();

	public static String getClsid()
	{
		return UniqueValueRenderer.class.getName();
	}

	public void setFieldCount(int count)
	{
		String[] fields = new String[count];
		System.arraycopy(m_fields, 0, fields, 0, Math.min(count, m_fields.length));
		m_fields = fields;
	}

	public void setField(int index, String name) throws AutomationException
	{
		if (index < 0 || index >= m_fields.length)
		{
			throw new AutomationException("Field index out of range: " + index);
		}
		m_fields[index] = name;
	}

	public void addValue(String value, String heading, ISymbol symbol) throws IOException
	{
		if (!m_symbols.containsKey(value))
		{
			m_symbols.put(value, Dispatch.cast(symbol, ISymbol.class));
		}
	}

	public ISymbol getSymbolByFeature(IFeature feature) throws IOException
	{
		if (m_fields.length == 0)
		{
			throw new AutomationException("The unique value renderer has no field");
		}
		StringBuilder key = new StringBuilder();
		for (int i = 0; i < m_fields.length; i++)
		{
			int index = feature.getFields().findField(m_fields[i]);
			if (index == -1)
			{
				throw new AutomationException("No field " + m_fields[i] + " to render by");
			}
			key.append(i == 0 ? "" : ", ").append(Feature.toText(feature.getValue(index)));
		}
		return m_symbols.get(key.toString());
	}
}
