// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.carto;

import com.esri.arcgis.interop.Dispatch;

import java.io.IOException;

public class IImageDescriptionProxy extends Dispatch implements IImageDescription
{
	public IImageDescriptionProxy(Object obj) throws IOException
	{
		super(obj, IImageDescription.class);
	}

	private IImageDescription t()
	{
		return (IImageDescription) target();
	}

	public IImageDisplay getDisplay() throws IOException
	{
		return t().getDisplay();
	}

	public void setDisplay(IImageDisplay display) throws IOException
	{
		t().setDisplay(display);
	}

	public IImageType getType() throws IOException
	{
		return t().getType();
	}

	public void setType(IImageType type) throws IOException
	{
		t().setType(type);
	}
}
