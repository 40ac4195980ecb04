// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
package com.esri.arcgis.carto;

import com.esri.arcgis.display.IColor;
import com.esri.arcgis.display.RgbColor;
import com.esri.arcgis.interop.Dispatch;
import com.esri.arcgis.system.XMLSerializer;

import java.io.IOException;

import org.w3c.dom.Element;

/**
 * Text drawn at its point. Horizontal alignment: 0 left, 1 centre, 2 right, 3 full (as left); vertical:
 * 0 top, 1 centre, 2 baseline, 3 bottom. Character width is a percentage of the normal width, character
 * spacing a percentage of the font size added between characters.
 */
public class TextElement extends BaseElement implements ITextElement
{
	private String m_text = "";
	private String m_fontName = "SansSerif";
	private double m_size = 10;
	private boolean m_bold;
	private boolean m_italic;
	private boolean m_underline;
	private boolean m_scaleText;
	private double m_flipAngle;
	private double m_characterWidth = 100;
	private double m_characterSpacing;
	private IColor m_color = new RgbColor();
	private int m_horizontalAlignment;
	private int m_verticalAlignment = 2;

	public TextElement()
	{
		super((Object) null);
	}

	public TextElement(Object obj) throws IOException
	{
		super(obj, TextElement.class);
	}

	public static String getClsid()
	{
		// Gives the Java class name here, not the COM CLSID GUID string that the ArcGIS class
		// returns.
		return TextElement.class.getName();
	}

	private TextElement t()
	{
		return (TextElement) target();
	}

	public String getText()
	{
		return t().m_text;
	}

	public void setText(String text)
	{
		t().m_text = text == null ? "" : text;
	}

	String fontName()
	{
		return t().m_fontName;
	}

	public void setFontName(String name)
	{
		t().m_fontName = name;
	}

	double size()
	{
		return t().m_size;
	}

	public void setSize(double size)
	{
		t().m_size = size;
	}

	boolean bold()
	{
		return t().m_bold;
	}

	public void setBold(boolean bold)
	{
		t().m_bold = bold;
	}

	boolean italic()
	{
		return t().m_italic;
	}

	public void setItalic(boolean italic)
	{
		t().m_italic = italic;
	}

	boolean underline()
	{
		return t().m_underline;
	}

	public void setUnderline(boolean underline)
	{
		t().m_underline = underline;
	}

	/** Whether the text keeps its size in map units when the map scale changes (kept, not used in drawing). */
	public void setScaleText(boolean scaleText)
	{
		t().m_scaleText = scaleText;
	}

	/** The angle past which rotated text is flipped (kept; the stand-in draws text unrotated). */
	public void setFlipAngle(double angle)
	{
		t().m_flipAngle = angle;
	}

	double characterWidth()
	{
		return t().m_characterWidth;
	}

	public void setCharacterWidth(double width)
	{
		t().m_characterWidth = width;
	}

	double characterSpacing()
	{
		return t().m_characterSpacing;
	}

	public void setCharacterSpacing(double spacing)
	{
		t().m_characterSpacing = spacing;
	}

	IColor color()
	{
		return t().m_color;
	}

	public void setColor(IColor color)
	{
		t().m_color = (IColor) Dispatch.unwrap(color);
	}

	int horizontalAlignment()
	{
		return t().m_horizontalAlignment;
	}

	public void setHorizontalAlignment(int alignment)
	{
		t().m_horizontalAlignment = alignment;
	}

	int verticalAlignment()
	{
		return t().m_verticalAlignment;
	}

	public void setVerticalAlignment(int alignment)
	{
		t().m_verticalAlignment = alignment;
	}

	public void serialize(Element node) throws IOException
	{
		super.serialize(node);
		TextElement t = t();
		XMLSerializer.set(node, "text", t.m_text);
		XMLSerializer.set(node, "font", t.m_fontName);
		XMLSerializer.set(node, "size", t.m_size);
		XMLSerializer.set(node, "bold", t.m_bold);
		XMLSerializer.set(node, "italic", t.m_italic);
		XMLSerializer.set(node, "underline", t.m_underline);
		XMLSerializer.set(node, "scaleText", t.m_scaleText);
		XMLSerializer.set(node, "flipAngle", t.m_flipAngle);
		XMLSerializer.set(node, "characterWidth", t.m_characterWidth);
		XMLSerializer.set(node, "characterSpacing", t.m_characterSpacing);
		XMLSerializer.set(node, "hAlign", t.m_horizontalAlignment);
		XMLSerializer.set(node, "vAlign", t.m_verticalAlignment);
		XMLSerializer.write(node, "Color", t.m_color);
	}

	public void deserialize(Element node) throws IOException
	{
		super.deserialize(node);
		TextElement t = t();
		t.m_text = XMLSerializer.get(node, "text");
		t.m_fontName = XMLSerializer.get(node, "font");
		t.m_size = XMLSerializer.getDouble(node, "size", 10);
		t.m_bold = XMLSerializer.getBoolean(node, "bold", false);
		t.m_italic = XMLSerializer.getBoolean(node, "italic", false);
		t.m_underline = XMLSerializer.getBoolean(node, "underline", false);
		t.m_scaleText = XMLSerializer.getBoolean(node, "scaleText", false);
		t.m_flipAngle = XMLSerializer.getDouble(node, "flipAngle", 0);
		t.m_characterWidth = XMLSerializer.getDouble(node, "characterWidth", 100);
		t.m_characterSpacing = XMLSerializer.getDouble(node, "characterSpacing", 0);
		t.m_horizontalAlignment = XMLSerializer.getInt(node, "hAlign", 0);
		t.m_verticalAlignment = XMLSerializer.getInt(node, "vAlign", 2);
		setColor((IColor) XMLSerializer.read(node, "Color"));
	}
}
