// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.display;

import com.esri.arcgis.interop.Dispatch;

import java.io.IOException;

public class IRgbColorProxy extends Dispatch implements IRgbColor
{
	public IRgbColorProxy(Object obj) throws IOException
	{
		super(obj, IRgbColor.class);
	}

	private IRgbColor t()
	{
		return (IRgbColor) target();
	}

	public void setRed(int red) throws IOException
	{
		t().setRed(red);
	}

	public void setGreen(int green) throws IOException
	{
		t().setGreen(green);
	}

	public void setBlue(int blue) throws IOException
	{
		t().setBlue(blue);
	}

	public int getRGB() throws IOException
	{
		return t().getRGB();
	}
}
