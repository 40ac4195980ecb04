package com.ralnoro.visuals;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

/**
 * The images of the components, read from <code>com/ralnoro/visuals/images/</code>
 * by name ("UpArrow" or "UpArrow.gif"; without an extension .gif then .png
 * are tried). An image that cannot be found is replaced by a blank one, so
 * that a missing icon leaves a gap instead of breaking the component.
 */
public final class Resources
{
    private static final String FOLDER = "images/";
    private static final int DEFAULT_SIZE = 16;
    private static final Map s_icons = new ConcurrentHashMap();

    private Resources()
    {
    }

    /** The URL of the named image, or null. */
    public static URL getImageURL(String name)
    {
        if (name == null || name.length() == 0)
            return null;
        if (name.indexOf('.') >= 0)
            return Resources.class.getResource(FOLDER + name);
        URL url = Resources.class.getResource(FOLDER + name + ".gif");
        return url != null ? url : Resources.class.getResource(FOLDER + name + ".png");
    }

    public static Image getImage(String name)
    {
        URL url = getImageURL(name);
        if (url != null)
        {
            try
            {
                Image image = ImageIO.read(url);
                if (image != null)
                    return image;
            }
            catch (IOException e)
            {
                // falls back to a blank image
            }
        }
        return new BufferedImage(DEFAULT_SIZE, DEFAULT_SIZE, BufferedImage.TYPE_INT_ARGB);
    }

    public static ImageIcon getImageIcon(String name)
    {
        return getImageIcon(name, -1);
    }

    /** The named image as an icon, scaled to size x size when size is positive and it has another size. */
    public static ImageIcon getImageIcon(String name, int size)
    {
        String key = name + "#" + size;
        ImageIcon icon = (ImageIcon) s_icons.get(key);
        if (icon == null)
        {
            Image image = getImage(name);
            if (size > 0 && (image.getWidth(null) != size || image.getHeight(null) != size))
                image = image.getScaledInstance(size, size, Image.SCALE_SMOOTH);
            icon = new ImageIcon(image, name);
            s_icons.put(key, icon);
        }
        return icon;
    }
}
