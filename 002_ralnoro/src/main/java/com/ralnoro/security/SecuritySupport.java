package com.ralnoro.security;

import com.ralnoro.visuals.image.ImageException;
import com.ralnoro.visuals.image.ImageFormatException;

import java.awt.Image;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.imageio.ImageIO;

/**
 * Adds the loading of images to the base support.
 */
public class SecuritySupport extends BaseSecuritySupport
{
    /** The instance in use. */
    public static SecuritySupport securitySupport = new SecuritySupport();

    static
    {
        BaseSecuritySupport.securitySupport = securitySupport;
    }

    protected SecuritySupport()
    {
    }

    /**
     * Reads the image at the URL, fully loaded.
     * @throws IOException when it cannot be read
     * @throws ImageException when the data is not an image of a known format
     */
    public Image getImage(URL url) throws IOException, ImageException
    {
        if (url == null)
            throw new FileNotFoundException("null image URL");
        Image image = ImageIO.read(url);
        if (image == null)
            throw new ImageFormatException("Not an image of a known format: " + url);
        return image;
    }

    /** Reads the image at the given URL, or the given file path when it is no URL. */
    public Image getImage(String source) throws IOException, ImageException
    {
        if (source == null || source.length() == 0)
            throw new FileNotFoundException("no image source");
        URL url;
        try
        {
            url = new URL(source);
        }
        catch (MalformedURLException e)
        {
            File file = new File(source);
            if (!file.exists())
                throw new FileNotFoundException(source);
            url = file.toURI().toURL();
        }
        return getImage(url);
    }
}
