/*
 * Adapts log4j 2 to the program's own logger interface. getLogger asks LogManager for the log4j
 * logger of the given name and wraps it in a fresh Log4JLogger each time. Each wrapper method
 * forwards its message and throwable to the log4j method of the same level, so log4j's
 * configuration decides what is written.
 */
package com.ralnoro.util.log.log4j;

import com.ralnoro.util.log.CommonLoggerInterface;
import com.ralnoro.util.log.LoggerFactoryInterface;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Makes loggers that write through log4j 2.
 */
public class Log4JFactory implements LoggerFactoryInterface
{
    /**
     * No caching here: two calls with the same name give two wrapper objects, though LogManager
     * may hand both the same log4j logger.
     */
    public CommonLoggerInterface getLogger(String name)
    {
        return new Log4JLogger(LogManager.getLogger(name));
    }

    /**
     * Holds no state beyond the wrapped logger, which is fixed at construction, so the level
     * checks always reflect log4j's current configuration.
     */
    static final class Log4JLogger implements CommonLoggerInterface
    {
        private final Logger m_logger;

        Log4JLogger(Logger logger)
        {
            m_logger = logger;
        }

        public void debug(Object message) { m_logger.debug(message); }
        public void debug(Object message, Throwable t) { m_logger.debug(message, t); }
        public void info(Object message) { m_logger.info(message); }
        public void info(Object message, Throwable t) { m_logger.info(message, t); }
        public void warn(Object message) { m_logger.warn(message); }
        public void warn(Object message, Throwable t) { m_logger.warn(message, t); }
        public void error(Object message) { m_logger.error(message); }
        public void error(Object message, Throwable t) { m_logger.error(message, t); }
        public boolean isDebugEnabled() { return m_logger.isDebugEnabled(); }
        public boolean isInfoEnabled() { return m_logger.isInfoEnabled(); }
        public boolean isWarnEnabled() { return m_logger.isWarnEnabled(); }
        public boolean isErrorEnabled() { return m_logger.isErrorEnabled(); }
    }
}
