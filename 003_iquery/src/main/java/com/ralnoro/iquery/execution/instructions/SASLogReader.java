package com.ralnoro.iquery.execution.instructions;

import com.ralnoro.iom.SASIOMDefs.GenericError;
import com.ralnoro.iquery.dataservices.IQDataServicesResourceBundle;
import com.ralnoro.iquery.execution2.ExecutionException;
import com.ralnoro.iquery.util.impl.MessageFormatter;
import com.ralnoro.services.TransportException;
import com.ralnoro.services.storedprocess.Execution2Interface;

import java.rmi.RemoteException;

/**
 * Reads the SAS log of a stored process run and picks out its error lines.
 */
public final class SASLogReader
{
    private static final SASLogReader s_instance = new SASLogReader();

    private SASLogReader()
    {
    }

    public static SASLogReader getInstance()
    {
        return s_instance;
    }

    /**
     * The log of the run, one line after the other; the ERROR lines are also added to errorsFound.
     */
    public String getSASLog(Execution2Interface execution, StringBuffer errorsFound)
        throws TransportException, RemoteException, GenericError
    {
        if (execution == null)
            throw new TransportException(IQDataServicesResourceBundle.getStringResource("SASLogReader.NoRun.txt"));
        String[] lines = execution.getLog();
        StringBuilder log = new StringBuilder();
        for (int i = 0; lines != null && i < lines.length; i++)
        {
            String line = lines[i];
            log.append(line).append('\n');
            if (line.startsWith("ERROR") && errorsFound != null)
            {
                if (errorsFound.length() > 0)
                    errorsFound.append('\n');
                errorsFound.append(line);
            }
        }
        return log.toString();
    }

    /** Attaches the log and the errors to the exception. */
    public static void prepException(ExecutionException e, MessageFormatter message, String log, String errors)
    {
        e.setSASLog(log);
        e.setErrors(errors == null || errors.length() == 0 ? (message == null ? null : message.toString()) : errors);
    }
}
