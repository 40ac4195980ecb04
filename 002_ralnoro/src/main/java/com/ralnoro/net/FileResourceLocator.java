package com.ralnoro.net;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Locates a resource by a file path (relative paths from the working directory).
 */
public class FileResourceLocator extends BaseResourceLocator
{
    public FileResourceLocator()
    {
    }

    public FileResourceLocator(String path)
    {
        super(path);
    }

    /** The file's URL, or null when the file does not exist. */
    public URL getResource() throws MalformedURLException
    {
        String name = getResourceName();
        if (name == null || name.length() == 0)
            return null;
        File file = new File(name);
        return file.exists() ? file.getAbsoluteFile().toURI().toURL() : null;
    }
}
