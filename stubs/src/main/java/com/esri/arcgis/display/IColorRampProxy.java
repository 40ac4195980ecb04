// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.display;

import com.esri.arcgis.interop.Dispatch;

import java.io.IOException;

/** The wrapper of the methods of every colour ramp; the wrappers of the ramp interfaces extend it. */
public abstract class IColorRampProxy extends Dispatch implements IColorRamp
{
	protected IColorRampProxy(Object obj, Class<?> type) throws IOException
	{
		super(obj, type);
	}

	private IColorRamp t()
	{
		return (IColorRamp) target();
	}

	public void setSize(int size) throws IOException
	{
		t().setSize(size);
	}

	public void createRamp(boolean[] ok) throws IOException
	{
		t().createRamp(ok);
	}

	public IEnumColors getColors() throws IOException
	{
		return t().getColors();
	}
}
