package com.ralnoro.iquery.metadata.business.impl;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Extra logging that is switched on by system properties, e.g. the time stored processes
 * take (iquery.log.storedProcessPerformance=true).
 */
public final class ExtraLoggingContexts
{
    /** True when the performance of stored processes is logged. */
    public static boolean _debugLogStoredProcessPerformance = Boolean.getBoolean("iquery.log.storedProcessPerformance");

    private static final Logger s_performance = LogManager.getLogger("com.ralnoro.iquery.performance.storedprocess");

    private ExtraLoggingContexts()
    {
    }

    /** Logs a message about stored process performance (when that logging is on). */
    public static void debugLogStoredProcessPerformance(Object message)
    {
        if (_debugLogStoredProcessPerformance)
            s_performance.info(String.valueOf(message));
    }
}
