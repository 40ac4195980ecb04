package com.ralnoro.util;

/**
 * Carries a checked exception through code that may only throw unchecked ones.
 */
public class UncheckedException extends RuntimeException implements ChainedExceptionInterface
{
    private static final long serialVersionUID = 1L;

    /**
     * @param target the exception carried
     * @param message the message; the target's message when null
     */
    public UncheckedException(Throwable target, String message)
    {
        super(message != null ? message : (target == null ? null : target.getMessage()), target);
    }

    public Throwable getTargetException()
    {
        return getCause();
    }
}
