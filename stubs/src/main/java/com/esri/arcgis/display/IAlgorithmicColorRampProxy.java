// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.display;

import com.esri.arcgis.interop.Dispatch;

import java.io.IOException;

public class IAlgorithmicColorRampProxy extends Dispatch implements IAlgorithmicColorRamp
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
