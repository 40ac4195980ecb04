// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.carto;

import com.esri.arcgis.geometry.IEnvelope;

import java.io.IOException;

public class IMapExtentProxy extends IMapAreaProxy implements IMapExtent
{
	public IMapExtentProxy(Object obj) throws IOException
	{
		super(obj, IMapExtent.class);
	}

	private IMapExtent t()
	{
		return (IMapExtent) target();
	}

	public void setExtent(IEnvelope extent) throws IOException
	{
		t().setExtent(extent);
	}
}
