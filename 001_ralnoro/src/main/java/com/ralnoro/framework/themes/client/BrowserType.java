package com.ralnoro.framework.themes.client;

import java.io.Serializable;

/**
 * The kind of browser of a request (attribute "sas.framework.browsertype").
 */
public class BrowserType implements Serializable
{
    private static final long serialVersionUID = 1L;
}
