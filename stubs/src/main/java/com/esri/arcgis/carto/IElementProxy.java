// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.carto;

import com.esri.arcgis.geometry.IGeometry;
import com.esri.arcgis.interop.Dispatch;

import java.io.IOException;

/** The wrapper of the methods of every graphic element; the wrappers of the element interfaces extend it. */
public abstract class IElementProxy extends Dispatch implements IElement
{
	protected IElementProxy(Object obj, Class<?> type) throws IOException
	{
		super(obj, type);
	}

	private IElement t()
	{
		return (IElement) target();
	}

	public IGeometry getGeometry() throws IOException
	{
		return t().getGeometry();
	}

	public void setGeometry(IGeometry geometry) throws IOException
	{
		t().setGeometry(geometry);
	}
}
