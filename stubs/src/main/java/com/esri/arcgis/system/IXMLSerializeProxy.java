// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.system;

import com.esri.arcgis.interop.Dispatch;

import java.io.IOException;

import org.w3c.dom.Element;

public class IXMLSerializeProxy extends Dispatch implements IXMLSerialize
{
	public IXMLSerializeProxy(Object obj) throws IOException
	{
		super(obj, IXMLSerialize.class);
	}

	private IXMLSerialize t()
	{
		return (IXMLSerialize) target();
	}

	public void serialize(Element node) throws IOException
	{
		t().serialize(node);
	}

	public void deserialize(Element node) throws IOException
	{
		t().deserialize(node);
	}
}
