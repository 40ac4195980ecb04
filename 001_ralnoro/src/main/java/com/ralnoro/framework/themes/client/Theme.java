package com.ralnoro.framework.themes.client;

import java.io.Serializable;

/**
 * The visual theme a web application puts in the request (attribute
 * "sas.framework.themeobject").
 */
public class Theme implements Serializable
{
    private static final long serialVersionUID = 1L;
}
