// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.display;

import com.esri.arcgis.interop.Dispatch;

import java.awt.Color;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Ramps joined end to end: its colours run evenly through all the parts in turn. */
public class MultiPartColorRamp extends BaseColorRamp implements IMultiPartColorRamp
{
	private final List<IColorRamp> m_ramps = new ArrayList<IColorRamp>();

	public MultiPartColorRamp()
	{
	}

	public static String getClsid()
	{
		return MultiPartColorRamp.class.getName();
	}

	public void addRamp(IColorRamp ramp) throws IOException
	{
		m_ramps.add(Dispatch.cast(ramp, BaseColorRamp.class));
	}

	boolean isComplete() throws IOException
	{
		for (IColorRamp r : m_ramps)
		{
			if (!isComplete(r))
			{
				return false;
			}
		}
		return !m_ramps.isEmpty();
	}

	Color colorAt(double t) throws IOException
	{
		double pos = t * m_ramps.size();
		int part = Math.min((int) Math.floor(pos), m_ramps.size() - 1);
		return colorAt(m_ramps.get(part), pos - part);
	}
}
