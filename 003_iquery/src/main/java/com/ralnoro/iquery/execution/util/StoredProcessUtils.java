package com.ralnoro.iquery.execution.util;

import com.ralnoro.iquery.dataservices.IQDataServicesResourceBundle;
import com.ralnoro.iquery.metadata.business.DataSelection;
import com.ralnoro.iquery.metadata.business.RunStoredProcess;
import com.ralnoro.prompts.PromptValuesInterface;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.storedprocess.StoredProcess2;
import com.ralnoro.services.storedprocess.StoredProcess2Interface;
import com.ralnoro.services.storedprocess.metadata.StoredProcessInterface;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;

/**
 * Helpers for the stored processes of a query: the runnable stored process of a definition, the prompt
 * values it runs with, and whether its definition changed since it last ran.
 */
public final class StoredProcessUtils
{
    /** Modification time of each stored process when last seen, by entity key. */
    private static final Map s_lastSeen = new HashMap();

    private StoredProcessUtils()
    {
    }

    /** The runnable stored process of the definition. */
    public static StoredProcess2Interface createStoredProcessFromMetadata(StoredProcessInterface definition,
                                                                         DataSelection dataSelection)
        throws ServiceException, RemoteException
    {
        if (definition == null)
            throw new ServiceException(IQDataServicesResourceBundle.getStringResource("StoredProcessUtils.NoDefinition.txt"));
        synchronized (s_lastSeen)
        {
            s_lastSeen.put(definition.getEntityKey(), Long.valueOf(definition.getModifyDate().getTime()));
        }
        return new StoredProcess2(definition);
    }

    /**
     * The prompt values the stored process runs with: the query's values (the stored process's own prompts
     * take theirs from them), or null when the query has none.
     */
    public static PromptValuesInterface retrieveStoredProcessPromptValues(RunStoredProcess runStoredProcess,
                                                                         PromptValuesInterface queryValues)
    {
        return queryValues;
    }

    /**
     * True when the definition's modification time differs from the one it had when it was last made
     * runnable (createStoredProcessFromMetadata).
     */
    public static boolean hasStoredProcessBeenUpdated(StoredProcessInterface definition, long modifyTime)
        throws ServiceException, RemoteException
    {
        String key = definition.getEntityKey();
        synchronized (s_lastSeen)
        {
            Long last = (Long) s_lastSeen.get(key);
            return last == null || last.longValue() != modifyTime;
        }
    }
}
