package com.ralnoro.entities;

/**
 * An attribute of an entity could not be set (unknown, read-only, or a value of the wrong type).
 */
public class AttributeSetException extends Exception
{
    private static final long serialVersionUID = 1L;

    public AttributeSetException(String message)
    {
        super(message);
    }

    public AttributeSetException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
