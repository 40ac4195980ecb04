package com.ralnoro.net;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Finds a resource (an image, a file) by name, in a way of its own: relative
 * to a class, to an applet, to a base URL, or on the file system.
 */
public interface ResourceLocatorInterface
{
    /**
     * The URL of the resource, or null when it cannot be found.
     * @throws MalformedURLException when the name makes no valid URL
     */
    URL getResource() throws MalformedURLException;

    String getResourceName();

    void setResourceName(String name);
}
