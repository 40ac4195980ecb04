package com.ralnoro.visuals.image.encoder;

import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/**
 * Writes the image of an {@link ImageAdaptor} to a stream as a GIF, through javax.imageio.
 */
public class GifEncoder
{
    private final ImageAdaptor m_adaptor;
    private final OutputStream m_out;

    public GifEncoder(ImageAdaptor adaptor, OutputStream out)
    {
        m_adaptor = adaptor;
        m_out = out;
    }

    public void encode() throws IOException
    {
        if (!ImageIO.write(m_adaptor.getImage(), "gif", m_out))
            throw new IOException("No GIF writer for this image");
        m_out.flush();
    }
}
