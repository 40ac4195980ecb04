package com.ralnoro.visuals.image;

/**
 * The image data or layout does not suit the format asked for.
 */
public class ImageFormatException extends ImageException
{
    private static final long serialVersionUID = 1L;

    public ImageFormatException(String message)
    {
        super(message);
    }
}
