/*
 * Declares the logging calls the util classes make (debug, info, warn, error, each with an
 * optional Throwable), whatever logging system serves them.
 */
package com.ralnoro.util.log;

/**
 * A logger, whatever logging system is behind it.
 */
public interface CommonLoggerInterface
{
    void debug(Object message);

    void debug(Object message, Throwable t);

    void info(Object message);

    void info(Object message, Throwable t);

    void warn(Object message);

    void warn(Object message, Throwable t);

    void error(Object message);

    void error(Object message, Throwable t);

    boolean isDebugEnabled();

    boolean isWarnEnabled();

    boolean isErrorEnabled();
}
