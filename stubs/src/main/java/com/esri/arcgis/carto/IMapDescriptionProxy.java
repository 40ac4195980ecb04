// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.carto;

import com.esri.arcgis.interop.Dispatch;

import java.io.IOException;

/**
 * Calls go to the Java object that target() returns, not across COM to an ArcGIS server.
 */
public class IMapDescriptionProxy extends Dispatch implements IMapDescription
{
	public IMapDescriptionProxy(Object obj) throws IOException
	{
		super(obj, IMapDescription.class);
	}

	private IMapDescription t()
	{
		return (IMapDescription) target();
	}

	public String getName() throws IOException
	{
		return t().getName();
	}

	public IMapArea getMapArea() throws IOException
	{
		return t().getMapArea();
	}

	public void setMapArea(IMapArea area) throws IOException
	{
		t().setMapArea(area);
	}

	public ILayerDescriptions getLayerDescriptions() throws IOException
	{
		return t().getLayerDescriptions();
	}

	public IGraphicElements getCustomGraphics() throws IOException
	{
		return t().getCustomGraphics();
	}

	public void setCustomGraphics(IGraphicElements elements) throws IOException
	{
		t().setCustomGraphics(elements);
	}
}
