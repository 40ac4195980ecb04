// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
// Saves an IXMLSerialize object to an XML string and loads it back: each element carries the class id
// of its object in a "type" attribute, and only the classes the server context can create are loaded.
package com.esri.arcgis.system;

import com.esri.arcgis.interop.AutomationException;
import com.esri.arcgis.interop.Dispatch;
import com.esri.arcgis.server.ServerContext;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public final class XMLSerializer
{
	/**
	 * Unlike the ArcObjects XMLSerializer, whose SaveToString and LoadFromString are instance
	 * methods writing the ESRI XML schema, these are static and write this stub's own layout, so
	 * XML written by ArcGIS Server is not read here.
	 */
	public static String saveToString(Object obj) throws IOException
	{
		try
		{
			Document doc = newBuilder().newDocument();
			Object target = Dispatch.cast(obj, IXMLSerialize.class);
			Element root = doc.createElement(target.getClass().getSimpleName());
			doc.appendChild(root);
			root.setAttribute("type", target.getClass().getName());
			((IXMLSerialize) target).serialize(root);
			Transformer tf = TransformerFactory.newInstance().newTransformer();
			tf.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			StringWriter out = new StringWriter();
			tf.transform(new DOMSource(doc), new StreamResult(out));
			return out.toString();
		}
		catch (IOException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new AutomationException("Could not save the object: " + e.getMessage());
		}
	}

	public static Object loadFromString(String xml) throws IOException
	{
		if (xml == null)
		{
			throw new AutomationException("No XML to load");
		}
		Document doc;
		try
		{
			doc = newBuilder().parse(new InputSource(new StringReader(xml)));
		}
		catch (Exception e)
		{
			throw new AutomationException("Could not load the object: " + e.getMessage());
		}
		return create(doc.getDocumentElement());
	}

	/** Adds a child element named tag holding obj; nothing when obj is null. */
	public static void write(Element parent, String tag, Object obj) throws IOException
	{
		if (obj == null)
		{
			return;
		}
		Object target = Dispatch.cast(obj, IXMLSerialize.class);
		Element child = append(parent, tag);
		child.setAttribute("type", target.getClass().getName());
		((IXMLSerialize) target).serialize(child);
	}

	/** The object held by the first child element named tag, or null when there is none. */
	public static Object read(Element parent, String tag) throws IOException
	{
		Element child = child(parent, tag);
		return child == null ? null : create(child);
	}

	public static Object create(Element node) throws IOException
	{
		// Only types registered in the ServerContext stub load; any other type throws, where
		// ArcObjects loads any XML-serializable class.
		Object obj = ServerContext.newObject(node.getAttribute("type"));
		Dispatch.cast(obj, IXMLSerialize.class).deserialize(node);
		return obj;
	}

	public static Element append(Element parent, String tag)
	{
		Element child = parent.getOwnerDocument().createElement(tag);
		parent.appendChild(child);
		return child;
	}

	public static Element child(Element parent, String tag)
	{
		List<Element> list = children(parent, tag);
		return list.isEmpty() ? null : list.get(0);
	}

	public static List<Element> children(Element parent, String tag)
	{
		List<Element> list = new ArrayList<Element>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
		{
			if (n instanceof Element && n.getNodeName().equals(tag))
			{
				list.add((Element) n);
			}
		}
		return list;
	}

	public static void set(Element node, String name, Object value)
	{
		if (value != null)
		{
			node.setAttribute(name, String.valueOf(value));
		}
	}

	public static String get(Element node, String name)
	{
		return node.hasAttribute(name) ? node.getAttribute(name) : null;
	}

	public static double getDouble(Element node, String name, double dflt) throws AutomationException
	{
		String s = get(node, name);
		try
		{
			return s == null ? dflt : Double.parseDouble(s);
		}
		catch (NumberFormatException e)
		{
			throw new AutomationException("Bad number in attribute " + name + ": " + s);
		}
	}

	public static int getInt(Element node, String name, int dflt) throws AutomationException
	{
		return (int) getDouble(node, name, dflt);
	}

	public static boolean getBoolean(Element node, String name, boolean dflt)
	{
		String s = get(node, name);
		return s == null ? dflt : Boolean.parseBoolean(s);
	}

	private static DocumentBuilder newBuilder() throws Exception
	{
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
		f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		f.setExpandEntityReferences(false);
		return f.newDocumentBuilder();
	}
}
