package com.ralnoro.util;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Base of the RB classes: serves the strings of the bundle
 * <code>&lt;package of the subclass&gt;.&lt;baseName&gt;</code>.
 * A key that the bundle lacks is returned as it is, so that a missing
 * text shows up without breaking the caller.
 */
public abstract class RBBase
{
    private final String m_bundleName;

    protected RBBase(String baseName)
    {
        String pkg = getClass().getPackage() != null ? getClass().getPackage().getName() : "";
        m_bundleName = pkg.length() == 0 ? baseName : pkg + "." + baseName;
    }

    protected ResourceBundle _getResources()
    {
        return _getResources(Locale.getDefault());
    }

    protected ResourceBundle _getResources(Locale locale)
    {
        if (locale == null)
            locale = Locale.getDefault();
        try
        {
            return ResourceBundle.getBundle(m_bundleName, locale, getClass().getClassLoader());
        }
        catch (MissingResourceException e)
        {
            return null;
        }
    }

    protected String _getStringResource(String key)
    {
        return _getStringResource(key, Locale.getDefault());
    }

    protected String _getStringResource(String key, Locale locale)
    {
        Object value = lookup(key, String.class, locale);
        return value != null ? value.toString() : key;
    }

    /**
     * Returns the resource of the given key, if it is of the given type; a text
     * missing from the bundle is returned as its key, any other missing resource as null.
     */
    public Object getResourceAsObject(String key, Class type, Locale locale)
    {
        Object value = lookup(key, type, locale);
        if (value == null && type == String.class)
            return key;
        return value;
    }

    private Object lookup(String key, Class type, Locale locale)
    {
        if (key == null)
            return null;
        ResourceBundle bundle = _getResources(locale);
        if (bundle == null || !bundle.containsKey(key))
            return null;
        Object value = bundle.getObject(key);
        if (type != null && !type.isInstance(value))
            return null;
        return value;
    }
}
