package com.ralnoro.framework.themes.client;

import java.io.Serializable;

/**
 * The kind of browser of a request (attribute "sas.framework.browsertype"),
 * e.g. "IE" or "FIREFOX".
 */
public class BrowserType implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final String m_name;

    public BrowserType(String name)
    {
        m_name = name;
    }

    public String getName()
    {
        return m_name;
    }

    public String toString()
    {
        return m_name;
    }
}
