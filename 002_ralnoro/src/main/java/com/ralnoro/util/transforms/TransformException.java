/*
 * Thrown by transforms and the transform registry when a value cannot be converted, optionally
 * carrying the underlying failure as its cause.
 */
package com.ralnoro.util.transforms;

import com.ralnoro.util.ChainedException;

/**
 * A value could not be transformed.
 */
public class TransformException extends ChainedException
{
    private static final long serialVersionUID = 1L;

    public TransformException(String message)
    {
        super(message);
    }

    public TransformException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
