package com.ralnoro.util.log;

import com.ralnoro.util.log.log4j.Log4JFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Hands out loggers by name, made by the given factory (log4j when none is given),
 * and keeps them so that one name gets one logger per factory.
 */
public class LoggerRepository
{
    private static final Map s_loggers = new ConcurrentHashMap();
    private static volatile LoggerFactoryInterface s_defaultFactory;

    protected LoggerRepository()
    {
    }

    public static CommonLoggerInterface getLogger(String name, LoggerFactoryInterface factory)
    {
        if (factory == null)
            factory = getDefaultFactory();
        if (name == null)
            name = "";
        String key = factory.getClass().getName() + "#" + name;
        CommonLoggerInterface logger = (CommonLoggerInterface) s_loggers.get(key);
        if (logger == null)
        {
            logger = factory.getLogger(name);
            s_loggers.put(key, logger);
        }
        return logger;
    }

    public static LoggerFactoryInterface getDefaultFactory()
    {
        if (s_defaultFactory == null)
            s_defaultFactory = new Log4JFactory();
        return s_defaultFactory;
    }
}
