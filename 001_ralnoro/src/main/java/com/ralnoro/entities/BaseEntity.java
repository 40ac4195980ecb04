package com.ralnoro.entities;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.concurrent.ConcurrentHashMap;

/**
 * An entity whose attributes are its bean properties (those of its subclasses)
 * plus any other named values, kept in a map (the delegate).
 */
public class BaseEntity implements EntityInterface, Cloneable, Serializable
{
    private static final long serialVersionUID = 1L;
    private static final Map s_descriptors = new ConcurrentHashMap();

    private HashMap m_delegate = new HashMap();

    public BaseEntity()
    {
    }

    /** The map of the attributes that are not bean properties. */
    public Object getDelegate()
    {
        return m_delegate;
    }

    /** The bean properties of the entity's class, by name (PropertyDescriptor values). */
    public Map getPropertyDescriptors()
    {
        Class c = getClass();
        Map map = (Map) s_descriptors.get(c);
        if (map == null)
        {
            map = new HashMap();
            try
            {
                PropertyDescriptor[] pds = Introspector.getBeanInfo(c, BaseEntity.class).getPropertyDescriptors();
                for (int i = 0; i < pds.length; i++)
                    map.put(pds[i].getName(), pds[i]);
            }
            catch (IntrospectionException e)
            {
                // an entity without readable properties keeps only its delegate
            }
            map = Collections.synchronizedMap(Collections.unmodifiableMap(map));
            s_descriptors.put(c, map);
        }
        return map;
    }

    public boolean containsAttributeNamed(String name)
    {
        PropertyDescriptor pd = (PropertyDescriptor) getPropertyDescriptors().get(name);
        return (pd != null && pd.getReadMethod() != null) || m_delegate.containsKey(name);
    }

    public Object getAttribute(String name) throws NoSuchElementException
    {
        PropertyDescriptor pd = (PropertyDescriptor) getPropertyDescriptors().get(name);
        if (pd != null && pd.getReadMethod() != null)
        {
            try
            {
                return pd.getReadMethod().invoke(this);
            }
            catch (InvocationTargetException e)
            {
                throw new IllegalStateException("Cannot read attribute " + name, e.getCause());
            }
            catch (IllegalAccessException e)
            {
                throw new IllegalStateException("Cannot read attribute " + name, e);
            }
        }
        if (m_delegate.containsKey(name))
            return m_delegate.get(name);
        throw new NoSuchElementException(name);
    }

    public void setAttribute(String name, Object value) throws AttributeSetException
    {
        setAttribute(name, getPropertyDescriptors(), new Object[] {value});
    }

    /**
     * Sets the attribute: through the write method of the bean property of that
     * name among <code>propertyDescriptors</code>, else in the delegate map.
     * @param arguments the value, first
     * @return true when the attribute was set
     * @throws AttributeSetException when the property is read-only or refuses the value
     */
    protected boolean setAttribute(String attributeName, Map propertyDescriptors, Object[] arguments)
        throws AttributeSetException
    {
        if (attributeName == null)
            throw new AttributeSetException("null attribute name");
        Object value = arguments == null || arguments.length == 0 ? null : arguments[0];
        PropertyDescriptor pd = propertyDescriptors == null ? null : (PropertyDescriptor) propertyDescriptors.get(attributeName);
        if (pd == null)
        {
            m_delegate.put(attributeName, value);
            return true;
        }
        Method setter = pd.getWriteMethod();
        if (setter == null)
            throw new AttributeSetException("Attribute " + attributeName + " is read-only");
        try
        {
            setter.invoke(this, value);
            return true;
        }
        catch (InvocationTargetException e)
        {
            throw new AttributeSetException("Cannot set attribute " + attributeName + ": " + e.getCause(), e.getCause());
        }
        catch (IllegalAccessException | IllegalArgumentException e)
        {
            throw new AttributeSetException("Cannot set attribute " + attributeName + " to " + value, e);
        }
    }

    /** Removes an attribute kept in the delegate (bean properties stay). */
    public void removeAttribute(String name)
    {
        m_delegate.remove(name);
    }

    /** Forgets the attributes kept in the delegate. */
    public void reset()
    {
        m_delegate.clear();
    }

    public Object clone() throws CloneNotSupportedException
    {
        BaseEntity clone = (BaseEntity) super.clone();
        clone.m_delegate = (HashMap) m_delegate.clone();
        return clone;
    }
}
