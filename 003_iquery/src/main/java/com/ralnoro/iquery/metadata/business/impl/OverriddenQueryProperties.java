/*
 * Records per-property boolean overrides keyed by BusinessQueryProperty, in a LinkedHashMap so
 * that writes follow insertion order. Callers set, query or remove single overrides.
 * writeDefinition turns each entry into one boolean attribute named by the property's persistent
 * form, and consumeAttributes rebuilds the map from those attributes. A property absent from the
 * map means it is not overridden.
 */
package com.ralnoro.iquery.metadata.business.impl;

import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.BusinessQueryProperty;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * The query properties a look-through data selection sets itself rather than taking its
 * parent's.
 */
public class OverriddenQueryProperties extends AbstractModelItem
{
    private final Map _values = new LinkedHashMap();

    public OverriddenQueryProperties()
    {
    }

    /** Sets the value; returns true when it changed. */
    public boolean set(BusinessQueryProperty property, boolean value)
    {
        // put returns the prior value. The result is therefore true when the property was not
        // overridden before (even if it is now set to false) or when it held the other value, and
        // false when the same value is set again.
        Boolean old = (Boolean) _values.put(property, Boolean.valueOf(value));
        return old == null || old.booleanValue() != value;
    }

    /** The value set, or null when the property is not overridden. */
    public Boolean get(BusinessQueryProperty property)
    {
        return (Boolean) _values.get(property);
    }

    public boolean contains(BusinessQueryProperty property)
    {
        return _values.containsKey(property);
    }

    public void remove(BusinessQueryProperty property)
    {
        _values.remove(property);
    }

    public boolean containsPersistableValues()
    {
        return !_values.isEmpty();
    }

    /**
     * Builds a fresh instance instead of calling super.clone and copies only the map entries, so
     * later changes to either map do not reach the other.
     */
    public Object clone() throws CloneNotSupportedException
    {
        OverriddenQueryProperties clone = new OverriddenQueryProperties();
        clone._values.putAll(_values);
        return clone;
    }

    protected String getDefinitionElementName()
    {
        return "OverriddenQueryProperties";
    }

    protected void writeDefinition(Element thisElement, WritingContext writingContext) throws MetadataException
    {
        super.writeDefinition(thisElement, writingContext);
        for (Iterator it = _values.entrySet().iterator(); it.hasNext();)
        {
            Map.Entry e = (Map.Entry) it.next();
            setBooleanAttr(thisElement, ((BusinessQueryProperty) e.getKey()).getPersistentForm(), ((Boolean) e.getValue()).booleanValue());
        }
    }

    public void consumeAttributes(AttributesProvider attrsProvider) throws SAXException
    {
        super.consumeAttributes(attrsProvider);
        // Clearing first means an attribute missing from this element drops any earlier override
        // rather than keeping it.
        _values.clear();
        for (Iterator it = BusinessQueryProperty.values().iterator(); it.hasNext();)
        {
            BusinessQueryProperty p = (BusinessQueryProperty) it.next();
            String value = attrsProvider.consumeAttr(p.getPersistentForm());
            // Any text other than "true" in any letter case, such as "yes", reads as false.
            if (value != null)
                _values.put(p, Boolean.valueOf("true".equalsIgnoreCase(value)));
        }
    }

    public String toString()
    {
        return _values.toString();
    }
}
