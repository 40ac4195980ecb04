// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
// The common part of the graphic elements: a geometry and a symbol.
package com.esri.arcgis.carto;

import com.esri.arcgis.geometry.IGeometry;
import com.esri.arcgis.interop.Dispatch;
import com.esri.arcgis.system.IXMLSerialize;
import com.esri.arcgis.system.XMLSerializer;

import java.io.IOException;

import org.w3c.dom.Element;

public abstract class BaseElement extends Dispatch implements IElement, IXMLSerialize
{
	private IGeometry m_geometry;
	private Object m_symbol;

	protected BaseElement(Object symbol)
	{
		m_symbol = symbol;
	}

	protected BaseElement(Object obj, Class<?> type) throws IOException
	{
		super(obj, type);
	}

	private BaseElement base()
	{
		return (BaseElement) target();
	}

	public IGeometry getGeometry()
	{
		return base().m_geometry;
	}

	public void setGeometry(IGeometry geometry) throws IOException
	{
		base().m_geometry = geometry == null ? null : Dispatch.cast(geometry, IGeometry.class);
	}

	Object symbol()
	{
		return base().m_symbol;
	}

	protected void symbol(Object symbol, Class<?> type) throws IOException
	{
		base().m_symbol = symbol == null ? null : Dispatch.cast(symbol, type);
	}

	public void serialize(Element node) throws IOException
	{
		XMLSerializer.write(node, "Geometry", getGeometry());
		XMLSerializer.write(node, "Symbol", symbol());
	}

	public void deserialize(Element node) throws IOException
	{
		setGeometry((IGeometry) XMLSerializer.read(node, "Geometry"));
		base().m_symbol = XMLSerializer.read(node, "Symbol");
	}
}
