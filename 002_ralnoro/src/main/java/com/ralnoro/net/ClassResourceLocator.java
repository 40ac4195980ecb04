/*
 * Resolves a resource name through Class.getResource when a relative class is set, and otherwise
 * through this class's own class loader. Changes to the relative class are reported under the
 * property "relativeClass".
 */
package com.ralnoro.net;

import java.net.URL;

/**
 * Locates a resource by its name relative to a class (as Class.getResource
 * does), or on the class path when no class is set.
 */
public class ClassResourceLocator extends BaseResourceLocator
{
    private Class m_relativeClass;

    public ClassResourceLocator()
    {
    }

    public ClassResourceLocator(String name)
    {
        super(name);
    }

    public ClassResourceLocator(String name, Class relativeClass)
    {
        super(name);
        m_relativeClass = relativeClass;
    }

    public Class getRelativeClass()
    {
        return m_relativeClass;
    }

    public void setRelativeClass(Class relativeClass)
    {
        Class old = m_relativeClass;
        m_relativeClass = relativeClass;
        firePropertyChange("relativeClass", old, relativeClass);
    }

    public URL getResource()
    {
        String name = getResourceName();
        if (name == null || name.length() == 0)
            return null;
        // Class.getResource resolves a name without a leading slash inside the class's package and
        // a name with one from the class path root.
        if (m_relativeClass != null)
            return m_relativeClass.getResource(name);
        ClassLoader loader = ClassResourceLocator.class.getClassLoader();
        // ClassLoader.getResource expects no leading slash, so "/img/a.gif" is looked up as
        // "img/a.gif".
        return loader.getResource(name.startsWith("/") ? name.substring(1) : name);
    }

    public boolean equals(Object o)
    {
        // super.equals has already required the same class, which makes the cast safe. The
        // relative classes are compared by identity.
        return super.equals(o) && m_relativeClass == ((ClassResourceLocator) o).m_relativeClass;
    }
}
