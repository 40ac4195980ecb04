package com.ralnoro.visuals.image.encoder;

import com.ralnoro.visuals.image.ImageFormatException;

import java.awt.image.BufferedImage;
import java.util.HashSet;
import java.util.Set;

/**
 * Holds an image for an encoder and checks, in {@link #setup()}, that it can be
 * written in a palette format (at most 256 colours).
 */
public class ImageAdaptor
{
    /** The most colours a palette image (GIF) can hold. */
    public static final int MAX_COLORS = 256;

    private final BufferedImage m_image;

    public ImageAdaptor(BufferedImage image)
    {
        if (image == null)
            throw new IllegalArgumentException("null image");
        m_image = image;
    }

    public BufferedImage getImage()
    {
        return m_image;
    }

    /**
     * Reads the pixels and checks the number of colours.
     * @return true when the image can be encoded
     * @throws ImageFormatException when it has more than 256 colours
     * @throws InterruptedException when the thread is interrupted while reading
     */
    public boolean setup() throws InterruptedException, ImageFormatException
    {
        if (m_image.getColorModel() instanceof java.awt.image.IndexColorModel)
            return true;
        Set colors = new HashSet();
        int w = m_image.getWidth();
        int h = m_image.getHeight();
        int[] row = new int[w];
        for (int y = 0; y < h; y++)
        {
            if (Thread.interrupted())
                throw new InterruptedException();
            m_image.getRGB(0, y, w, 1, row, 0, w);
            for (int x = 0; x < w; x++)
            {
                colors.add(Integer.valueOf(row[x]));
                if (colors.size() > MAX_COLORS)
                    throw new ImageFormatException("The image has more than " + MAX_COLORS + " colors");
            }
        }
        return true;
    }
}
