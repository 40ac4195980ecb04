package com.ralnoro.visuals.image;

/**
 * An image could not be read, made or written.
 */
public class ImageException extends Exception
{
    private static final long serialVersionUID = 1L;

    public ImageException(String message)
    {
        super(message);
    }
}
