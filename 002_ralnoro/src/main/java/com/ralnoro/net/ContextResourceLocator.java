package com.ralnoro.net;

import java.net.URL;

/**
 * Locates a resource by its name through the context class loader of the
 * current thread (the web application's, in a servlet container).
 */
public class ContextResourceLocator extends BaseResourceLocator
{
    public ContextResourceLocator()
    {
    }

    public ContextResourceLocator(String name)
    {
        super(name);
    }

    public URL getResource()
    {
        String name = getResourceName();
        if (name == null || name.length() == 0)
            return null;
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null)
            loader = ContextResourceLocator.class.getClassLoader();
        return loader.getResource(name.startsWith("/") ? name.substring(1) : name);
    }
}
