package com.ralnoro.util.log;

/**
 * Makes the loggers of one logging system.
 */
public interface LoggerFactoryInterface
{
    CommonLoggerInterface getLogger(String name);
}
