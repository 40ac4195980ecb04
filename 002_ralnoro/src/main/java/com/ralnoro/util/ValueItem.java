package com.ralnoro.util;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A value with the label that shows it, plus named attributes
 * (for instance the parent of an OLAP member, or the relative type of a date).
 */
public class ValueItem implements Cloneable, Serializable
{
    private static final long serialVersionUID = 1L;

    /** Attribute name of the parent (e.g. the unique name of the parent OLAP member). */
    public static final String PARENT = "PARENT";

    private Object m_label;
    private Object m_labelObject;
    private Object m_value;
    private Map m_attributes;

    public ValueItem()
    {
    }

    public ValueItem(Object label, Object value)
    {
        m_label = label;
        m_value = value;
    }

    public Object getValue()
    {
        return m_value;
    }

    public void setValue(Object value)
    {
        m_value = value;
    }

    /** The label as text; the value's text when no label was given. */
    public String getLabel()
    {
        if (m_label != null)
            return m_label.toString();
        return getValueAsString();
    }

    public String getLabel(Locale locale)
    {
        if (m_label != null)
            return m_label.toString();
        return getValueAsString(locale);
    }

    public void setLabel(Object label)
    {
        m_label = label;
    }

    /** An object kept beside the label (e.g. the parsed form of an OLAP name); the label when none was set. */
    public Object getLabelObject()
    {
        return m_labelObject != null ? m_labelObject : m_label;
    }

    public void setLabelObject(Object labelObject)
    {
        m_labelObject = labelObject;
    }

    public String getValueAsString()
    {
        return m_value == null ? "" : m_value.toString();
    }

    public String getValueAsString(Locale locale)
    {
        return getValueAsString();
    }

    public Object getAttribute(String name)
    {
        return m_attributes == null ? null : m_attributes.get(name);
    }

    public void setAttribute(String name, Object value)
    {
        if (m_attributes == null)
            m_attributes = new HashMap();
        if (value == null)
            m_attributes.remove(name);
        else
            m_attributes.put(name, value);
    }

    public Object clone()
    {
        try
        {
            ValueItem clone = (ValueItem) super.clone();
            if (m_attributes != null)
                clone.m_attributes = new HashMap(m_attributes);
            return clone;
        }
        catch (CloneNotSupportedException e)
        {
            throw new InternalError(e.toString());
        }
    }

    public boolean equals(Object o)
    {
        if (o == this)
            return true;
        if (!(o instanceof ValueItem))
            return false;
        ValueItem that = (ValueItem) o;
        return Util.equal(m_value, that.m_value) && Util.equal(getLabel(), that.getLabel());
    }

    public int hashCode()
    {
        return m_value == null ? 0 : m_value.hashCode();
    }

    public String toString()
    {
        return getLabel();
    }
}
