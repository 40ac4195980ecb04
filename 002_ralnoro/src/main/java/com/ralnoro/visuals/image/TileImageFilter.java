/*
 * Tiles a source image across an output of fixed size. Source pixels are gathered as ARGB ints
 * while they arrive, and the whole tiled output goes downstream in one call when the source
 * completes. That is why the consumer is told the output size, complete single-pass delivery and
 * the default RGB model before any pixel is sent.
 */
package com.ralnoro.visuals.image;

import java.awt.image.ColorModel;
import java.awt.image.ImageFilter;

/**
 * An image filter that repeats its source, side by side and row after row,
 * to fill an image of the given size.
 */
public class TileImageFilter extends ImageFilter
{
    private final int m_width;
    private final int m_height;
    private int m_srcWidth;
    private int m_srcHeight;
    /**
     * Source pixels in default-model ARGB, row-major with row length m_srcWidth; setDimensions
     * allocates the buffer.
     */
    private int[] m_pixels;

    public TileImageFilter(int width, int height)
    {
        m_width = width;
        m_height = height;
    }

    public void setDimensions(int width, int height)
    {
        m_srcWidth = width;
        m_srcHeight = height;
        m_pixels = new int[Math.max(0, width * height)];
        consumer.setDimensions(m_width, m_height);
    }

    public void setHints(int hints)
    {
        // The one final setPixels call covers the whole image in order, so these flags hold
        // whatever order the source used; only SINGLEFRAME is passed through from the source.
        consumer.setHints(TOPDOWNLEFTRIGHT | COMPLETESCANLINES | SINGLEPASS | (hints & SINGLEFRAME));
    }

    public void setColorModel(ColorModel model)
    {
        consumer.setColorModel(ColorModel.getRGBdefault());
    }

    public void setPixels(int x, int y, int w, int h, ColorModel model, byte[] pixels, int off, int scansize)
    {
        for (int row = 0; row < h; row++)
        {
            for (int col = 0; col < w; col++)
            {
                int rgb = model.getRGB(pixels[off + row * scansize + col] & 0xff);
                store(x + col, y + row, rgb);
            }
        }
    }

    public void setPixels(int x, int y, int w, int h, ColorModel model, int[] pixels, int off, int scansize)
    {
        for (int row = 0; row < h; row++)
        {
            for (int col = 0; col < w; col++)
            {
                store(x + col, y + row, model.getRGB(pixels[off + row * scansize + col]));
            }
        }
    }

    private void store(int x, int y, int rgb)
    {
        // Drops pixels outside the source bounds, including any that arrive before setDimensions,
        // while both sizes are still zero.
        if (x >= 0 && y >= 0 && x < m_srcWidth && y < m_srcHeight)
            m_pixels[y * m_srcWidth + x] = rgb;
    }

    public void imageComplete(int status)
    {
        if (status != IMAGEERROR && status != IMAGEABORTED && m_srcWidth > 0 && m_srcHeight > 0)
        {
            int[] out = new int[m_width * m_height];
            for (int y = 0; y < m_height; y++)
            {
                // Wraps with modulo. For a 3x2 source tiled into a 7x5 output, output pixel (5, 4)
                // comes from source pixel (2, 0).
                int srcRow = (y % m_srcHeight) * m_srcWidth;
                for (int x = 0; x < m_width; x++)
                    out[y * m_width + x] = m_pixels[srcRow + x % m_srcWidth];
            }
            consumer.setPixels(0, 0, m_width, m_height, ColorModel.getRGBdefault(), out, 0, m_width);
        }
        // The status always reaches the consumer; on error, abort or an empty source no pixels are
        // sent before it.
        consumer.imageComplete(status);
    }
}
