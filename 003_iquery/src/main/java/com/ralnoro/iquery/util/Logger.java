/*
 * Static front end to log4j. Each call picks the logger for its source: the Class given, the
 * runtime class of an object, or Logger itself for null. It builds the text from the message and a
 * context, and a Throwable context is passed as the logged cause. A per-thread silent flag, set
 * with setSilent, demotes warn and error calls on that thread to debug level; info and debug calls
 * are unaffected.
 */
package com.ralnoro.iquery.util;

import org.apache.logging.log4j.LogManager;

/**
 * The logging of the query services: each message goes to the log4j logger of the class of its source
 * (the object or the class that logs). While a thread is silent, its warnings and errors are logged at
 * debug level only.
 */
public final class Logger
{
    /**
     * Holds a Boolean per thread. The value stays until setSilent is called again on the same
     * thread, so a thread reused for other work keeps it.
     */
    private static final ThreadLocal s_silent = new ThreadLocal();

    private Logger()
    {
    }

    private static org.apache.logging.log4j.Logger logger(Object source)
    {
        // A Class source names the logger directly; otherwise the object's runtime class is used,
        // so subclasses log under their own names.
        if (source instanceof Class)
            return LogManager.getLogger((Class) source);
        if (source == null)
            return LogManager.getLogger(Logger.class);
        return LogManager.getLogger(source.getClass());
    }

    private static String text(Object message, Object context)
    {
        // The context is appended in brackets unless it is a Throwable, which is passed as the
        // cause instead. For example, message "read" with context "t1" logs "read [t1]". A null
        // message becomes "null".
        String text = String.valueOf(message);
        if (context != null && !(context instanceof Throwable))
            text = text + " [" + context + "]";
        return text;
    }

    private static Throwable cause(Object context)
    {
        return context instanceof Throwable ? (Throwable) context : null;
    }

    public static boolean isSilent()
    {
        // Boolean.TRUE.equals treats an unset (null) value as not silent.
        return Boolean.TRUE.equals(s_silent.get());
    }

    public static void setSilent(boolean silent)
    {
        s_silent.set(Boolean.valueOf(silent));
    }

    public static boolean isDebugEnabled(Object source)
    {
        return logger(source).isDebugEnabled();
    }

    public static boolean isInfoEnabled(Object source)
    {
        return logger(source).isInfoEnabled();
    }

    public static void debug(Object message, Object source)
    {
        debug(message, source, null);
    }

    public static void debug(Object message, Object source, Object context)
    {
        logger(source).debug(text(message, context), cause(context));
    }

    public static void info(Object message, Object source)
    {
        info(message, source, null);
    }

    public static void info(Object message, Object source, Object context)
    {
        logger(source).info(text(message, context), cause(context));
    }

    public static void warn(Object message, Object source)
    {
        warn(message, source, null);
    }

    public static void warn(Object message, Object source, Object context)
    {
        // While silent, the warning is still written but at debug level, so it shows only when
        // debug is enabled for that logger.
        if (isSilent())
            logger(source).debug(text(message, context), cause(context));
        else
            logger(source).warn(text(message, context), cause(context));
    }

    public static void error(Object message, Object source)
    {
        error(message, source, null);
    }

    public static void error(Object message, Object source, Object context)
    {
        // As in warn, a silent thread logs the error at debug level, with the same text and cause.
        if (isSilent())
            logger(source).debug(text(message, context), cause(context));
        else
            logger(source).error(text(message, context), cause(context));
    }
}
