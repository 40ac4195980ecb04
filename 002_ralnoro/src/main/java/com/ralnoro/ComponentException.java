package com.ralnoro;

/**
 * Thrown when a component is used in a way its state or place does not allow.
 */
public class ComponentException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    public ComponentException(String message)
    {
        super(message);
    }
}
