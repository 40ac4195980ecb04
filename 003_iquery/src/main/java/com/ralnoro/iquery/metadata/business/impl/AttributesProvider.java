package com.ralnoro.iquery.metadata.business.impl;

import com.ralnoro.iquery.util.impl.TextValues;

import java.util.HashSet;
import java.util.Set;

import org.w3c.dom.Element;

/**
 * Hands the attributes of a definition element to the object being read. Each attribute
 * is taken ("consumed") once; what is left unconsumed is known to the reader.
 */
public class AttributesProvider
{
    private final Element _element;

    private final Set _consumed = new HashSet();

    public AttributesProvider(Element element)
    {
        _element = element;
    }

    /** Returns the attribute's value, or null when the element does not have it. */
    public String consumeAttr(String name)
    {
        _consumed.add(name);
        return _element.hasAttribute(name) ? _element.getAttribute(name) : null;
    }

    public String consumeAttrAndInternResult(String name)
    {
        String value = consumeAttr(name);
        return value == null ? null : value.intern();
    }

    public boolean consumeBooleanAttr(String name, boolean defaultValue)
    {
        return TextValues.toBoolean(consumeAttr(name), defaultValue);
    }

    public int consumeIntAttr(String name, int defaultValue)
    {
        return TextValues.toInt(consumeAttr(name), defaultValue);
    }

    public double consumeDoubleAttr(String name, double defaultValue)
    {
        return TextValues.toDouble(consumeAttr(name), defaultValue);
    }
}
