// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.carto;

import com.esri.arcgis.display.ISymbol;
import com.esri.arcgis.geodatabase.IFeature;
import com.esri.arcgis.interop.AutomationException;
import com.esri.arcgis.interop.Dispatch;

import java.io.IOException;

/**
 * Draws a feature with the symbol of the first break at or above its field's value; values below the
 * minimum break or above the last break, or not numbers, are not drawn.
 */
public class ClassBreaksRenderer extends Dispatch implements IClassBreaksRenderer, IFeatureRenderer
{
	private String m_field;
	private double m_minimum = Double.NEGATIVE_INFINITY;
	private double[] m_breaks = new double[0];
	private ISymbol[] m_symbols = new ISymbol[0];

	public ClassBreaksRenderer()
	{
	}

	public ClassBreaksRenderer(Object obj) throws IOException
	{
		super(obj, ClassBreaksRenderer.class);
	}

	private ClassBreaksRenderer t()
	{
		return (ClassBreaksRenderer) target();
	}

	public void setField(String field)
	{
		t().m_field = field;
	}

	public void setMinimumBreak(double minimum)
	{
		t().m_minimum = minimum;
	}

	public int getBreakCount()
	{
		return t().m_breaks.length;
	}

	public void setBreakCount(int count)
	{
		double[] breaks = new double[count];
		ISymbol[] symbols = new ISymbol[count];
		System.arraycopy(t().m_breaks, 0, breaks, 0, Math.min(count, t().m_breaks.length));
		System.arraycopy(t().m_symbols, 0, symbols, 0, Math.min(count, t().m_symbols.length));
		t().m_breaks = breaks;
		t().m_symbols = symbols;
	}

	public void setBreak(int index, double value) throws AutomationException
	{
		check(index);
		t().m_breaks[index] = value;
	}

	public ISymbol getSymbol(int index) throws AutomationException
	{
		check(index);
		return t().m_symbols[index];
	}

	public void setSymbol(int index, ISymbol symbol) throws IOException
	{
		check(index);
		t().m_symbols[index] = Dispatch.cast(symbol, ISymbol.class);
	}

	private void check(int index) throws AutomationException
	{
		if (index < 0 || index >= t().m_breaks.length)
		{
			throw new AutomationException("Break index out of range: " + index);
		}
	}

	public ISymbol getSymbolByFeature(IFeature feature) throws IOException
	{
		int index = t().m_field == null ? -1 : feature.getFields().findField(t().m_field);
		if (index == -1)
		{
			throw new AutomationException("No field " + t().m_field + " to render by");
		}
		Object v = feature.getValue(index);
		if (!(v instanceof Number) || ((Number) v).doubleValue() < t().m_minimum)
		{
			return null;
		}
		for (int i = 0; i < t().m_breaks.length; i++)
		{
			if (((Number) v).doubleValue() <= t().m_breaks[i])
			{
				return t().m_symbols[i];
			}
		}
		return null;
	}
}
