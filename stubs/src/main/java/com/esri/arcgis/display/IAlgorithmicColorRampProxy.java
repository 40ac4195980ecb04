// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.display;

import java.io.IOException;

public class IAlgorithmicColorRampProxy extends IColorRampProxy implements IAlgorithmicColorRamp
{
	public IAlgorithmicColorRampProxy(Object obj) throws IOException
	{
		super(obj, IAlgorithmicColorRamp.class);
	}

	private IAlgorithmicColorRamp t()
	{
		return (IAlgorithmicColorRamp) target();
	}

	public void setAlgorithm(int algorithm) throws IOException
	{
		t().setAlgorithm(algorithm);
	}

	public void setFromColor(IColor color) throws IOException
	{
		t().setFromColor(color);
	}

	public void setToColor(IColor color) throws IOException
	{
		t().setToColor(color);
	}
}
