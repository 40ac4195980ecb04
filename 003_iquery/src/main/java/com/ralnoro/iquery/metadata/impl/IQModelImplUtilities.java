/*
 * Collects static helpers for model implementation classes: message lookup through the metadata
 * resource bundle, null-safe comparison and identity-based list replacement, and DOM helpers for
 * building, parsing, printing and editing XML elements. Parsing and document creation wrap parser
 * exceptions in MetadataException, while printing an element logs its failure and returns a
 * placeholder instead of throwing. The attribute helpers treat an absent attribute and a null
 * value as the same thing: setAttr removes the attribute for null and getAttr returns null when
 * the attribute is missing.
 */
package com.ralnoro.iquery.metadata.impl;

import com.ralnoro.iquery.metadata.IQMetadataResourceBundle;
import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.ModelVersion;
import com.ralnoro.iquery.util.Logger;
import com.ralnoro.iquery.util.impl.MessageFormatter;
import com.ralnoro.iquery.util.impl.TextValues;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Helpers shared by the implementation classes of the model: messages, list and
 * comparison helpers, and the DOM helpers of the XML persistence.
 */
public class IQModelImplUtilities
{
    /**
     * Protected so that subclasses can call the helpers unqualified while the class itself is not
     * instantiated from outside.
     */
    protected IQModelImplUtilities()
    {
    }

    // ---- messages

    protected static MessageFormatter getMessageFormatter(String key)
    {
        return IQMetadataResourceBundle.getMessageFormatter(key);
    }

    protected static MessageFormatter getMessageFormatter(String key, Object[] args)
    {
        return IQMetadataResourceBundle.getMessageFormatter(key, args);
    }

    protected static String getMessage(String key)
    {
        return IQMetadataResourceBundle.getStringResource(key);
    }

    // ---- comparisons and lists

    protected static boolean same(Object a, Object b)
    {
        // Null-safe equals: two nulls are the same, and null differs from any non-null value.
        return a == null ? b == null : a.equals(b);
    }

    protected static boolean sameIgnoreCase(String a, String b)
    {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    protected static void addButNoDuplicates(List into, List from)
    {
        Utils.addButNoDuplicates(into, from);
    }

    /** Returns newObject when current is oldObject (the same instance), else current. */
    protected static Object replace(Object current, Object oldObject, Object newObject)
    {
        // Identity check, not equals(): an equal but distinct object is left in place.
        return current == oldObject ? newObject : current;
    }

    /** Replaces every occurrence (same instance) of oldObject in the list by newObject. */
    protected static void replaceInList(List list, Object oldObject, Object newObject)
    {
        // A null list is accepted and left alone.
        if (list == null)
            return;
        for (int i = 0; i < list.size(); i++)
        {
            // Every slot holding the instance is replaced, not just the first: in [a, b, a] with
            // oldObject a and newObject c the result is [c, b, c].
            if (list.get(i) == oldObject)
                list.set(i, newObject);
        }
    }

    protected static List getDefensiveCopy(List list)
    {
        // A shallow copy: the caller can change the list without affecting the original, but the
        // elements are shared.
        return list == null ? null : new ArrayList(list);
    }

    // ---- DOM

    protected static Document newDocument() throws MetadataException
    {
        try
        {
            return newBuilder().newDocument();
        }
        catch (ParserConfigurationException e)
        {
            // The configuration exception is wrapped so callers deal only with MetadataException.
            throw new MetadataException(e, e.getMessage());
        }
    }

    /** Returns the root element, of the given name, of a new document. */
    protected static Element newDocumentWithElementName(String elementName) throws MetadataException
    {
        Document doc = newDocument();
        Element root = doc.createElement(elementName);
        // The element must be appended as the document's root before it is returned, or it would
        // belong to the document but sit outside its tree.
        doc.appendChild(root);
        return root;
    }

    /** Parses XML text into a document. */
    protected static Document newDocument(String documentText) throws MetadataException
    {
        try
        {
            return newBuilder().parse(new InputSource(new StringReader(documentText)));
        }
        catch (ParserConfigurationException e)
        {
            throw new MetadataException(e, e.getMessage());
        }
        catch (SAXException e)
        {
            // Malformed XML is reported through the "BadXML" message format with the parser's
            // text, unlike the other failures, which pass the message through unchanged.
            throw new MetadataException(e, IQMetadataResourceBundle.getMessageString("IQModelImplUtilities.BadXML.fmt.txt", new Object[] { e.getMessage() }));
        }
        catch (java.io.IOException e)
        {
            throw new MetadataException(e, e.getMessage());
        }
    }

    private static DocumentBuilder newBuilder() throws ParserConfigurationException
    {
        // A new factory and builder are made on each call, so no parser instance is shared between
        // threads.
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Namespace awareness is off, so elements are matched by their plain tag names, as
        // getSubelement does with getTagName.
        factory.setNamespaceAware(false);
        return factory.newDocumentBuilder();
    }

    /** The XML text of an element, without indentation. */
    protected static String toString(Element element)
    {
        return toString(element, 0);
    }

    /** The XML text of an element, indented by the given number of spaces (0: none). */
    protected static String toString(Element element, int indent)
    {
        try
        {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            // The XML declaration is left out, so the output is just the element's markup.
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            if (indent > 0)
            {
                transformer.setOutputProperty(OutputKeys.INDENT, "yes");
                // The indent amount uses the xml.apache.org output property; with indent 2 nested
                // elements are indented two spaces per level.
                transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", Integer.toString(indent));
            }
            StringWriter out = new StringWriter();
            transformer.transform(new DOMSource(element), new StreamResult(out));
            return out.toString();
        }
        catch (TransformerException e)
        {
            Logger.error(e.getLocalizedMessage(), IQModelImplUtilities.class, e);
            // On a transform failure the error is logged and an empty element such as
            // "<LikeExpr/>" is returned, so callers always get text.
            return "<" + element.getTagName() + "/>";
        }
    }

    protected static void setAttr(Element element, String name, String value)
    {
        // A null value removes the attribute instead of writing an empty one, which keeps getAttr
        // returning null on read-back.
        if (value == null)
            element.removeAttribute(name);
        else
            element.setAttribute(name, value);
    }

    protected static String getAttr(Element element, String name)
    {
        // DOM getAttribute gives "" for a missing attribute, so hasAttribute is checked first to
        // tell absent (null) from empty ("").
        return element.hasAttribute(name) ? element.getAttribute(name) : null;
    }

    protected static String getAttrAndInternResult(Element element, String name)
    {
        String value = getAttr(element, name);
        // Interned, so equal attribute values share one String instance.
        return value == null ? null : value.intern();
    }

    protected static void setBooleanAttr(Element element, String name, boolean value)
    {
        element.setAttribute(name, value ? "true" : "false");
    }

    /** Writes the attribute only when the value differs from the default. */
    protected static void setBooleanAttr(Element element, String name, boolean value, boolean defaultValue)
    {
        // A value equal to the default is stored as no attribute: with value true and default true
        // the attribute is removed, and with value false it is written as "false".
        if (value == defaultValue)
            element.removeAttribute(name);
        else
            setBooleanAttr(element, name, value);
    }

    protected static boolean getBooleanAttr(Element element, String name, boolean defaultValue)
    {
        // A missing attribute reaches TextValues.toBoolean as null, together with the default.
        return TextValues.toBoolean(getAttr(element, name), defaultValue);
    }

    protected static void setIntAttr(Element element, String name, int value)
    {
        element.setAttribute(name, Integer.toString(value));
    }

    protected static void removeAttr(Element element, String name)
    {
        element.removeAttribute(name);
    }

    /** Returns the first child element of the given name, or null. */
    protected static Element getSubelement(Element element, String name)
    {
        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++)
        {
            Node child = children.item(i);
            // Only direct children are searched, and the first match in document order wins.
            if (child instanceof Element && ((Element) child).getTagName().equals(name))
                return (Element) child;
        }
        return null;
    }

    /** Returns the child elements of an element. */
    protected static List getChildElements(Element element)
    {
        List out = new ArrayList();
        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++)
        {
            if (children.item(i) instanceof Element)
                out.add(children.item(i));
        }
        return out;
    }

    /** Removes every child element of the given name. */
    protected static void removeSubelement(Element element, String name)
    {
        // The children are copied into a list first, because the NodeList from getChildNodes is
        // live and removing nodes while walking it would skip elements.
        List children = getChildElements(element);
        for (Iterator it = children.iterator(); it.hasNext();)
        {
            Element child = (Element) it.next();
            if (child.getTagName().equals(name))
                element.removeChild(child);
        }
    }

    protected static ModelVersion getModelVersionAttr(Element element, String name)
    {
        // A missing attribute is passed on as null to ModelVersion.fromPersistentForm.
        return ModelVersion.fromPersistentForm(getAttr(element, name));
    }

    protected static void setModelVersionAttr(Element element, String name, ModelVersion version)
    {
        // A null version removes the attribute, through setAttr.
        setAttr(element, name, version == null ? null : version.getPersistentForm());
    }
}
