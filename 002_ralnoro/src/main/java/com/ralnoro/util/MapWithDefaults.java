package com.ralnoro.util;

import java.lang.reflect.Array;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * A map that answers from its own entries first and from a map of defaults for
 * the keys it does not hold. Changes go to its own entries only; removing a key
 * brings its default back.
 */
public class MapWithDefaults extends AbstractMap implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    private Map m_internal;
    private Map m_defaults;

    public MapWithDefaults(Map defaults)
    {
        m_defaults = defaults;
        m_internal = new HashMap();
    }

    public void setDefaultMap(Map defaults)
    {
        m_defaults = defaults;
    }

    /** The map of the entries set on this map (not the defaults). */
    public Map getInternalMap()
    {
        return m_internal;
    }

    public void setInternalMap(Map internal)
    {
        // Null is replaced with an empty map, so get and containsKey need no null check on
        // m_internal.
        m_internal = internal != null ? internal : new HashMap();
    }

    /**
     * The own entry of the key; else a copy of its default (through the default's
     * public clone method), kept as an own entry so that changes to it leave the
     * defaults alone. A default without a public clone method is handed out itself.
     */
    public Object get(Object key)
    {
        if (m_internal.containsKey(key))
            return m_internal.get(key);
        Object value = m_defaults == null ? null : m_defaults.get(key);
        // Arrays are copied one level deep, so their elements stay shared with the default.
        if (value != null && value.getClass().isArray())
        {
            int length = Array.getLength(value);
            Object copy = Array.newInstance(value.getClass().getComponentType(), length);
            System.arraycopy(value, 0, copy, 0, length);
            value = copy;
            // Storing the copy makes later calls return the same copy, so edits to it persist.
            m_internal.put(key, value);
        }
        else if (value instanceof Cloneable)
        {
            try
            {
                // Only a public clone is found. A Cloneable class that keeps Object's protected
                // clone throws here, and its default is returned uncopied and not stored.
                value = value.getClass().getMethod("clone").invoke(value);
                m_internal.put(key, value);
            }
            catch (ReflectiveOperationException e)
            {
                // not copied
            }
        }
        return value;
    }

    public boolean containsKey(Object key)
    {
        return m_internal.containsKey(key) || (m_defaults != null && m_defaults.containsKey(key));
    }

    public Object put(Object key, Object value)
    {
        // get may store a copy of the default here, which the next line then overwrites.
        Object old = get(key);
        m_internal.put(key, value);
        return old;
    }

    public Object remove(Object key)
    {
        // A key held only in the defaults stays visible after remove.
        Object old = get(key);
        m_internal.remove(key);
        return old;
    }

    public void clear()
    {
        m_internal.clear();
    }

    /** The merged entries, a snapshot: the own entries over the defaults. */
    public Set entrySet()
    {
        Map merged = new LinkedHashMap();
        if (m_defaults != null)
            merged.putAll(m_defaults);
        merged.putAll(m_internal);
        return merged.entrySet();
    }
}
