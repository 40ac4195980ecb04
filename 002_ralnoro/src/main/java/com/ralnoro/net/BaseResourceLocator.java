/*
 * Resolves a resource name to a URL, either as an absolute URL or relative to a base URL when one
 * is held. The name can change after construction, and each change is reported to property change
 * listeners. Subclasses change how getResource resolves the name, and report changes to their own
 * properties through firePropertyChange. Two locators are equal when they are of the same class
 * and have the same name and base.
 */
package com.ralnoro.net;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Locates a resource by a URL: the name itself when it is an absolute URL,
 * else the name relative to the base URL. Tells listeners when its name changes
 * (property "resourceName").
 */
public class BaseResourceLocator implements ResourceLocatorInterface, Cloneable
{
    private String m_name;
    private URL m_base;
    /**
     * Each locator has its own support object, which is the source of its events; clone replaces
     * it so that a copy reports its own changes.
     */
    private transient PropertyChangeSupport m_changes = new PropertyChangeSupport(this);

    public BaseResourceLocator()
    {
    }

    public BaseResourceLocator(String name)
    {
        m_name = name;
    }

    public String getResourceName()
    {
        return m_name;
    }

    public void setResourceName(String name)
    {
        String old = m_name;
        m_name = name;
        // PropertyChangeSupport sends no event when the old and new names are equal and not null,
        // so setting the same name again notifies no one.
        m_changes.firePropertyChange("resourceName", old, name);
    }

    public URL getResource() throws MalformedURLException
    {
        if (m_name == null || m_name.length() == 0)
            return null;
        return m_base != null ? new URL(m_base, m_name) : new URL(m_name);
    }

    /** Tells listeners when a property of the locator changes. */
    protected void firePropertyChange(String property, Object oldValue, Object newValue)
    {
        m_changes.firePropertyChange(property, oldValue, newValue);
    }

    public void addPropertyChangeListener(PropertyChangeListener listener)
    {
        m_changes.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener)
    {
        m_changes.removePropertyChangeListener(listener);
    }

    /** A copy without the listeners of this locator. */
    public Object clone()
    {
        try
        {
            BaseResourceLocator clone = (BaseResourceLocator) super.clone();
            // Object.clone copies fields shallowly, so without this line the copy would share the
            // original's listener list and report events with the original as their source.
            clone.m_changes = new PropertyChangeSupport(clone);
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
        // Comparing the exact classes means a subclass instance never equals a plain base locator.
        // ClassResourceLocator.equals relies on this check before it casts.
        if (o == null || o.getClass() != getClass())
            return false;
        BaseResourceLocator that = (BaseResourceLocator) o;
        // The bases are compared by their external forms, which keeps the test textual; URL.equals
        // may resolve host names.
        return java.util.Objects.equals(m_name, that.m_name)
            && java.util.Objects.equals(m_base == null ? null : m_base.toExternalForm(),
                                        that.m_base == null ? null : that.m_base.toExternalForm());
    }

    public int hashCode()
    {
        // Only the name is hashed, so this stays consistent with equals (equal locators have equal
        // names), and subclasses that add fields to equals can keep it.
        return m_name == null ? 0 : m_name.hashCode();
    }

    public String toString()
    {
        return getClass().getSimpleName() + "[" + m_name + "]";
    }
}
