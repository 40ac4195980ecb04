// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.display;

import java.io.IOException;

public class IMultiPartColorRampProxy extends IColorRampProxy implements IMultiPartColorRamp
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
}
