// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.display;

import com.esri.arcgis.interop.Dispatch;

import java.io.IOException;

public class IMultiPartColorRampProxy extends Dispatch implements IMultiPartColorRamp
{
	public IMultiPartColorRampProxy(Object obj) throws IOException
	{
		super(obj, IMultiPartColorRamp.class);
	}

	private IMultiPartColorRamp t()
	{
		return (IMultiPartColorRamp) target();
	}

	public void addRamp(IColorRamp ramp) throws IOException
	{
		t().addRamp(ramp);
	}

	public int getSize() throws IOException
	{
		return t().getSize();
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
