package com.ralnoro.net;

import com.ralnoro.GlobalInfoTable;

import java.applet.Applet;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Locates a resource by its name relative to the code base of the applet that
 * hosts the components ({@link GlobalInfoTable#getObject()}); outside an applet,
 * relative to the working directory.
 */
public class AppletResourceLocator extends BaseResourceLocator
{
    public AppletResourceLocator()
    {
    }

    public AppletResourceLocator(String name)
    {
        super(name);
    }

    /** The hosting applet, or null. */
    public Applet getApplet()
    {
        Object host = GlobalInfoTable.getObject();
        return host instanceof Applet ? (Applet) host : null;
    }

    /** The resource's URL; outside an applet, null when the file does not exist. */
    public URL getResource() throws MalformedURLException
    {
        String name = getResourceName();
        if (name == null || name.length() == 0)
            return null;
        Applet applet = getApplet();
        if (applet != null && applet.getCodeBase() != null)
            return new URL(applet.getCodeBase(), name);
        File file = new File(name).getAbsoluteFile();
        return file.exists() ? file.toURI().toURL() : null;
    }

    /** The full location of the resource: its URL in an applet, else its absolute file path. */
    public String getAbsolutePath()
    {
        String name = getResourceName();
        if (name == null)
            return null;
        Applet applet = getApplet();
        if (applet != null && applet.getCodeBase() != null)
        {
            try
            {
                return new URL(applet.getCodeBase(), name).toExternalForm();
            }
            catch (MalformedURLException e)
            {
                return name;
            }
        }
        return new File(name).getAbsolutePath();
    }
}
