// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.carto;

import com.esri.arcgis.interop.Dispatch;

import java.io.IOException;

public class IGraphicElementsProxy extends Dispatch implements IGraphicElements
{
	public IGraphicElementsProxy(Object obj) throws IOException
	{
		super(obj, IGraphicElements.class);
	}

	private IGraphicElements t()
	{
		return (IGraphicElements) target();
	}

	public void add(IElement element) throws IOException
	{
		t().add(element);
	}

	public int getCount() throws IOException
	{
		return t().getCount();
	}

	public IElement getElement(int index) throws IOException
	{
		return t().getElement(index);
	}
}
