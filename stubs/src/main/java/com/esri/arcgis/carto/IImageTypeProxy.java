// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.carto;

import com.esri.arcgis.interop.Dispatch;

import java.io.IOException;

public class IImageTypeProxy extends Dispatch implements IImageType
{
	public IImageTypeProxy(Object obj) throws IOException
	{
		super(obj, IImageType.class);
	}

	private IImageType t()
	{
		return (IImageType) target();
	}

	public int getFormat() throws IOException
	{
		return t().getFormat();
	}

	public void setFormat(int format) throws IOException
	{
		t().setFormat(format);
	}

	public int getReturnType() throws IOException
	{
		return t().getReturnType();
	}

	public void setReturnType(int type) throws IOException
	{
		t().setReturnType(type);
	}
}
