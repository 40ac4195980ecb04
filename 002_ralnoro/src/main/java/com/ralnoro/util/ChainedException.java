package com.ralnoro.util;

import java.sql.SQLException;

/**
 * A checked exception that wraps the exception that caused it.
 */
public class ChainedException extends Exception implements ChainedExceptionInterface
{
    private static final long serialVersionUID = 1L;

    public ChainedException(String message)
    {
        super(message);
    }

    public ChainedException(String message, Throwable target)
    {
        super(message, target);
    }

    public Throwable getTargetException()
    {
        return getCause();
    }

    /** The innermost exception of the chain, or null when nothing is wrapped. */
    public Throwable getRootException()
    {
        return getRootException(this);
    }

    /**
     * The innermost exception that <code>t</code> wraps, following causes, targets
     * of chained exceptions and the next exceptions of SQL exceptions; null when
     * <code>t</code> wraps nothing.
     */
    public static Throwable getRootException(Throwable t)
    {
        Throwable root = null;
        Throwable current = t;
        for (int depth = 0; current != null && depth < 100; depth++)
        {
            Throwable next = current.getCause();
            if (next == null && current instanceof ChainedExceptionInterface)
                next = ((ChainedExceptionInterface) current).getTargetException();
            if (next == null && current instanceof SQLException)
                next = ((SQLException) current).getNextException();
            if (next == null || next == current)
                break;
            root = next;
            current = next;
        }
        return root;
    }
}
