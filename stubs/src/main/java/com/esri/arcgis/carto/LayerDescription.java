// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.carto;

import com.esri.arcgis.display.IColor;
import com.esri.arcgis.display.RgbColor;
import com.esri.arcgis.geodatabase.FIDSet;
import com.esri.arcgis.geodatabase.IFIDSet;
import com.esri.arcgis.interop.Dispatch;
import com.esri.arcgis.system.IXMLSerialize;
import com.esri.arcgis.system.XMLSerializer;

import java.io.IOException;

import org.w3c.dom.Element;

/** How one layer is drawn: shown or not, which features (definition expression), which are selected. */
public class LayerDescription implements ILayerDescription, IXMLSerialize
{
	private int m_id;
	private boolean m_visible = true;
	private String m_definition;
	private IFIDSet m_selection = new FIDSet();
	private IColor m_selectionColor;
	private boolean m_setSelectionSymbol;

	public LayerDescription()
	{
		RgbColor cyan = new RgbColor();
		cyan.setGreen(255);
		cyan.setBlue(255);
		m_selectionColor = cyan;
	}

	public static String getClsid()
	{
		return LayerDescription.class.getName();
	}

	public int getID()
	{
		return m_id;
	}

	public void setID(int id)
	{
		m_id = id;
	}

	public boolean isVisible()
	{
		return m_visible;
	}

	public void setVisible(boolean visible)
	{
		m_visible = visible;
	}

	public String getDefinitionExpression()
	{
		return m_definition;
	}

	public void setDefinitionExpression(String where)
	{
		m_definition = where;
	}

	public IFIDSet getSelectionFeatures()
	{
		return m_selection;
	}

	public void setSelectionFeatures(IFIDSet ids) throws IOException
	{
		m_selection = ids == null ? null : Dispatch.cast(ids, IFIDSet.class);
	}

	public IColor getSelectionColor()
	{
		return m_selectionColor;
	}

	public void setSelectionColorByRef(IColor color) throws IOException
	{
		m_selectionColor = color == null ? null : Dispatch.cast(color, IColor.class);
	}

	/**
	 * In this stub the flag is only stored and serialized; nothing here draws with a selection
	 * symbol, so selected features are always outlined in the selection colour, unlike ArcGIS,
	 * where true makes the layer description's selection symbol replace that colour.
	 */
	public void setSetSelectionSymbol(boolean set)
	{
		m_setSelectionSymbol = set;
	}

	public void serialize(Element node) throws IOException
	{
		XMLSerializer.set(node, "id", m_id);
		XMLSerializer.set(node, "visible", m_visible);
		XMLSerializer.set(node, "definitionExpression", m_definition);
		XMLSerializer.set(node, "setSelectionSymbol", m_setSelectionSymbol);
		XMLSerializer.write(node, "SelectionFeatures", m_selection);
		XMLSerializer.write(node, "SelectionColor", m_selectionColor);
	}

	public void deserialize(Element node) throws IOException
	{
		m_id = XMLSerializer.getInt(node, "id", 0);
		m_visible = XMLSerializer.getBoolean(node, "visible", true);
		m_definition = XMLSerializer.get(node, "definitionExpression");
		m_setSelectionSymbol = XMLSerializer.getBoolean(node, "setSelectionSymbol", false);
		setSelectionFeatures((IFIDSet) XMLSerializer.read(node, "SelectionFeatures"));
		setSelectionColorByRef((IColor) XMLSerializer.read(node, "SelectionColor"));
	}
}
