package com.ralnoro.util.xmlpersist.impl;

import com.ralnoro.util.xmlpersist.PromptsReadingContext;
import com.ralnoro.util.xmlpersist.PromptsWritingContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Writes and reads the values of persistent properties. A value is an element
 * with a "type" attribute: text, numbers, booleans, characters, enums, dates
 * and locales as text; persistent objects as their element; lists, sets and
 * maps as their items.
 */
public final class PersistHelper
{
    private static final String TYPE = "type";
    private static final String ITEM = "Item";
    private static final String ENTRY = "Entry";

    private PersistHelper()
    {
    }

    /**
     * Returns the element (of tag <code>tag</code>) for the value, or null for null
     * and for values of a kind that cannot be written (those are logged).
     */
    public static Element writeValue(Document doc, String tag, Object value, PromptsWritingContext context)
    {
        if (value == null)
            return null;
        Element e = doc.createElement(tag);
        if (value instanceof String || value instanceof Number || value instanceof Boolean || value instanceof Character)
        {
            e.setAttribute(TYPE, value.getClass().getName());
            e.setTextContent(value.toString());
        }
        else if (value instanceof Enum)
        {
            e.setAttribute(TYPE, "enum:" + ((Enum) value).getDeclaringClass().getName());
            e.setTextContent(((Enum) value).name());
        }
        else if (value instanceof java.util.Date)
        {
            e.setAttribute(TYPE, value.getClass().getName());
            e.setTextContent(Long.toString(((java.util.Date) value).getTime()));
        }
        else if (value instanceof Locale)
        {
            e.setAttribute(TYPE, Locale.class.getName());
            e.setTextContent(((Locale) value).toLanguageTag());
        }
        else if (value instanceof AbstractPersistence)
        {
            e.setAttribute(TYPE, "object");
            e.appendChild(((AbstractPersistence) value).write(doc, context));
        }
        else if (value instanceof Collection)
        {
            e.setAttribute(TYPE, value instanceof Set ? "set" : "list");
            for (Iterator it = ((Collection) value).iterator(); it.hasNext();)
            {
                Element item = writeValue(doc, ITEM, it.next(), context);
                e.appendChild(item != null ? item : doc.createElement(ITEM));
            }
        }
        else if (value instanceof Map)
        {
            e.setAttribute(TYPE, "map");
            for (Iterator it = ((Map) value).entrySet().iterator(); it.hasNext();)
            {
                Map.Entry entry = (Map.Entry) it.next();
                Element en = doc.createElement(ENTRY);
                Element k = writeValue(doc, ITEM, entry.getKey(), context);
                Element v = writeValue(doc, ITEM, entry.getValue(), context);
                en.appendChild(k != null ? k : doc.createElement(ITEM));
                en.appendChild(v != null ? v : doc.createElement(ITEM));
                e.appendChild(en);
            }
        }
        else
        {
            context.getLogger().warn("Cannot write a value of class " + value.getClass().getName());
            return null;
        }
        return e;
    }

    /** Reads the value of an element written by {@link #writeValue}; null for an element without type. */
    public static Object readValue(Element e, PromptsReadingContext context) throws SAXException
    {
        String type = e.getAttribute(TYPE);
        String text = e.getTextContent();
        try
        {
            switch (type)
            {
                case "":
                    return null;
                case "object":
                    return context.readObject(firstElement(e));
                case "list":
                case "set":
                {
                    Collection c = type.equals("set") ? (Collection) new LinkedHashSet() : new ArrayList();
                    List items = childElements(e);
                    for (int i = 0; i < items.size(); i++)
                        c.add(readValue((Element) items.get(i), context));
                    return c;
                }
                case "map":
                {
                    Map m = new LinkedHashMap();
                    List entries = childElements(e);
                    for (int i = 0; i < entries.size(); i++)
                    {
                        List kv = childElements((Element) entries.get(i));
                        m.put(readValue((Element) kv.get(0), context), readValue((Element) kv.get(1), context));
                    }
                    return m;
                }
                case "java.lang.String": return text;
                case "java.lang.Integer": return Integer.valueOf(text);
                case "java.lang.Long": return Long.valueOf(text);
                case "java.lang.Short": return Short.valueOf(text);
                case "java.lang.Byte": return Byte.valueOf(text);
                case "java.lang.Double": return Double.valueOf(text);
                case "java.lang.Float": return Float.valueOf(text);
                case "java.lang.Boolean": return Boolean.valueOf(text);
                case "java.lang.Character": return Character.valueOf(text.charAt(0));
                case "java.math.BigDecimal": return new java.math.BigDecimal(text);
                case "java.math.BigInteger": return new java.math.BigInteger(text);
                case "java.util.Locale": return Locale.forLanguageTag(text);
                case "java.util.Date": return new java.util.Date(Long.parseLong(text));
                case "java.sql.Date": return new java.sql.Date(Long.parseLong(text));
                case "java.sql.Time": return new java.sql.Time(Long.parseLong(text));
                case "java.sql.Timestamp": return new java.sql.Timestamp(Long.parseLong(text));
                default:
                    if (type.startsWith("enum:"))
                        return Enum.valueOf((Class) Class.forName(type.substring(5)), text);
                    throw new SAXException("Unknown value type: " + type);
            }
        }
        catch (ClassNotFoundException | IllegalArgumentException | IndexOutOfBoundsException e2)
        {
            throw new SAXException("Bad value of type " + type + ": " + e2, null);
        }
    }

    private static Element firstElement(Element e) throws SAXException
    {
        List children = childElements(e);
        if (children.isEmpty())
            throw new SAXException("No object in <" + e.getTagName() + ">");
        return (Element) children.get(0);
    }

    private static List childElements(Element e)
    {
        List list = new ArrayList();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
        {
            if (n instanceof Element)
                list.add(n);
        }
        return list;
    }

    /**
     * Removes, in the element and its content, the persistence IDs that no
     * reference uses, leaving only those needed to read the XML back.
     */
    public static void removeUnreferencedPersistenceIDs(Element root, PromptsWritingContext context)
    {
        Set referenced = new HashSet();
        List withIds = new ArrayList();
        collect(root, referenced, withIds);
        for (int i = 0; i < withIds.size(); i++)
        {
            Element e = (Element) withIds.get(i);
            if (!referenced.contains(e.getAttribute(PromptsWritingContext.ID_ATTRIBUTE)))
                e.removeAttribute(PromptsWritingContext.ID_ATTRIBUTE);
        }
    }

    private static void collect(Element e, Set referenced, List withIds)
    {
        if (e.hasAttribute(PromptsWritingContext.REF_ATTRIBUTE))
            referenced.add(e.getAttribute(PromptsWritingContext.REF_ATTRIBUTE));
        if (e.hasAttribute(PromptsWritingContext.ID_ATTRIBUTE))
            withIds.add(e);
        NodeList children = e.getChildNodes();
        for (int i = 0; i < children.getLength(); i++)
        {
            if (children.item(i) instanceof Element)
                collect((Element) children.item(i), referenced, withIds);
        }
    }
}
