// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.carto;

import com.esri.arcgis.interop.Dispatch;

import java.io.IOException;

public class IImageDisplayProxy extends Dispatch implements IImageDisplay
{
	public IImageDisplayProxy(Object obj) throws IOException
	{
		super(obj, IImageDisplay.class);
	}

	private IImageDisplay t()
	{
		return (IImageDisplay) target();
	}

	public int getWidth() throws IOException
	{
		return t().getWidth();
	}

	public void setWidth(int width) throws IOException
	{
		t().setWidth(width);
	}

	public int getHeight() throws IOException
	{
		return t().getHeight();
	}

	public void setHeight(int height) throws IOException
	{
		t().setHeight(height);
	}

	public double getDeviceResolution() throws IOException
	{
		return t().getDeviceResolution();
	}

	public void setDeviceResolution(double dpi) throws IOException
	{
		t().setDeviceResolution(dpi);
	}
}
