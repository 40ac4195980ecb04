// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
// The common part of the colour ramps: a size, and the colours made by createRamp.
package com.esri.arcgis.display;

import com.esri.arcgis.interop.AutomationException;
import com.esri.arcgis.interop.Dispatch;

import java.awt.Color;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseColorRamp extends Dispatch implements IColorRamp
{
	private int m_size;
	private List<IColor> m_colors;

	protected BaseColorRamp()
	{
	}

	protected BaseColorRamp(Object obj, Class<?> type) throws IOException
	{
		super(obj, type);
	}

	private BaseColorRamp base()
	{
		return (BaseColorRamp) target();
	}

	/** The colour at t, from 0 (start) to 1 (end). */
	abstract Color colorAt(double t) throws IOException;

	/** Whether the ramp has what it needs to make colours. */
	abstract boolean isComplete() throws IOException;

	public void setSize(int size)
	{
		base().m_size = size;
	}

	public void createRamp(boolean[] ok) throws IOException
	{
		int size = base().m_size;
		ok[0] = size >= 1 && base().isComplete();
		if (!ok[0])
		{
			return;
		}
		List<IColor> colors = new ArrayList<IColor>();
		for (int i = 0; i < size; i++)
		{
			Color c = base().colorAt(size == 1 ? 0 : (double) i / (size - 1));
			RgbColor rgb = new RgbColor();
			rgb.setRed(c.getRed());
			rgb.setGreen(c.getGreen());
			rgb.setBlue(c.getBlue());
			colors.add(rgb);
		}
		base().m_colors = colors;
	}

	public IEnumColors getColors() throws IOException
	{
		if (base().m_colors == null)
		{
			throw new AutomationException("The ramp has no colours: createRamp has not succeeded");
		}
		return new EnumColors(base().m_colors);
	}

	static Color colorAt(IColorRamp ramp, double t) throws IOException
	{
		return Dispatch.cast(ramp, BaseColorRamp.class).colorAt(t);
	}

	static boolean isComplete(IColorRamp ramp) throws IOException
	{
		return Dispatch.cast(ramp, BaseColorRamp.class).isComplete();
	}
}
