// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.carto;

import com.esri.arcgis.geometry.IEnvelope;
import com.esri.arcgis.interop.Dispatch;

import java.io.IOException;

public class IMapAreaProxy extends Dispatch implements IMapArea
{
	public IMapAreaProxy(Object obj) throws IOException
	{
		this(obj, IMapArea.class);
	}

	/** A wrapper of an interface that extends IMapArea. */
	protected IMapAreaProxy(Object obj, Class<?> type) throws IOException
	{
		super(obj, type);
	}

	private IMapArea t()
	{
		return (IMapArea) target();
	}

	public IEnvelope getExtent() throws IOException
	{
		return t().getExtent();
	}
}
