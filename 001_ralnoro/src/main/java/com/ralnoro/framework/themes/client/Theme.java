package com.ralnoro.framework.themes.client;

import java.io.Serializable;

/**
 * The visual theme a web application puts in the request (attribute
 * "sas.framework.themeobject"): its name and the location of its style sheets.
 */
public class Theme implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final String m_name;
    private final String m_location;

    public Theme(String name, String location)
    {
        m_name = name;
        m_location = location;
    }

    public String getName()
    {
        return m_name;
    }

    /** The URL path of the theme's style sheets and images. */
    public String getLocation()
    {
        return m_location;
    }
}
