package com.ralnoro.util.xmlpersist.impl;

import com.ralnoro.util.log.LoggerFactoryInterface;
import com.ralnoro.util.xmlpersist.PromptsReadingContext;
import com.ralnoro.util.xmlpersist.PromptsWritingContext;

/**
 * Makes the contexts of the XML persistence.
 */
public final class PersistenceFactory
{
    private PersistenceFactory()
    {
    }

    public static PromptsReadingContext newReadingContext(LoggerFactoryInterface loggerFactory)
    {
        return new PromptsReadingContext(loggerFactory);
    }

    /**
     * @param root the object to be written
     * @param loggerFactory the factory of the logger of problems, or null for the default
     */
    public static PromptsWritingContext newWritingContext(AbstractPersistence root, LoggerFactoryInterface loggerFactory)
    {
        return new PromptsWritingContext(root, loggerFactory);
    }
}
