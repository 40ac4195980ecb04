package com.ralnoro.util.log;

/**
 * The repository under the name the Swing components use; it serves the same loggers.
 */
public class LoggerRepository2 extends LoggerRepository
{
    private LoggerRepository2()
    {
    }
}
