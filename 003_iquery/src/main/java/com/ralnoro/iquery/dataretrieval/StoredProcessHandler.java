/*
 * Runs the stored processes that a data selection's business model calls for on a given
 * connection, and skips any that the connection has already run with equal prompt values. The
 * constructor gathers the RunStoredProcess objects once. executeStoredProcesses then, for each
 * one, looks up an Entry cached on the connection, compares prompt values, builds the executable
 * stored process, checks for a server, and calls execute, which runs it under the session lock,
 * reads the SAS log and checks status, server exceptions and condition code. Any failure becomes
 * an ExecutionException that carries the log, and the last log read is kept in _lastLog.
 */
package com.ralnoro.iquery.dataretrieval;

import com.ralnoro.iom.SASIOMDefs.GenericError;
import com.ralnoro.iquery.dataservices.IQDataServicesResourceBundle;
import com.ralnoro.iquery.execution.UserSessionConnectionDecorator;
import com.ralnoro.iquery.execution.instructions.SASLogReader;
import com.ralnoro.iquery.execution.util.StoredProcessUtils;
import com.ralnoro.iquery.execution2.ExecutionException;
import com.ralnoro.iquery.generation2.GenerationException;
import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.DataSelection;
import com.ralnoro.iquery.metadata.business.RunStoredProcess;
import com.ralnoro.iquery.metadata.business.impl.ExtraLoggingContexts;
import com.ralnoro.iquery.metadata.expr.ExpressionUtil;
import com.ralnoro.iquery.metadata.physical.StoredProcess;
import com.ralnoro.iquery.strategies.sas.oma.relational.composite.SQLExpressionAbstract;
import com.ralnoro.iquery.util.Logger;
import com.ralnoro.iquery.util.impl.MessageFormatter;
import com.ralnoro.prompts.PromptValueNotFoundException;
import com.ralnoro.prompts.PromptValuesInterface;
import com.ralnoro.prompts.definitions.PromptDefinitionInterface;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.TransportException;
import com.ralnoro.services.connection.ConnectionInterface;
import com.ralnoro.services.information.metadata.LogicalServerInterface;
import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.services.storedprocess.Execution2Interface;
import com.ralnoro.services.storedprocess.StoredProcess2Interface;
import com.ralnoro.services.storedprocess.metadata.StoredProcessInterface;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * Holds the stored-process list for one data selection; a handler is built per selection and
 * reused across executeStoredProcesses calls.
 */
public class StoredProcessHandler
{
	/**
	 * Source of the business model, prompt values and session used by every execution.
	 */
	private DataSelection _dataSelection;
	/**
	 * RunStoredProcess objects from the business model, in the order getObjects returned them;
	 * empty when the model has none.
	 */
	private List _storedProcesses;
	/**
	 * Log text of the most recent execute call; reset to null at its start, so it stays null if
	 * execution failed before the log was read.
	 */
	private String _lastLog;

	/**
	 * The list is filled here, so hasStoredProcess is accurate right after construction.
	 */
	public StoredProcessHandler(DataSelection dataSelection) throws GenerationException
	{
		_dataSelection = dataSelection;

		initializeStoredProcessMap();
	}

	/**
	 * Reuses the existing list when called again, so callers holding the handler see the refreshed
	 * contents rather than a new list.
	 */
	private void initializeStoredProcessMap() throws GenerationException
	{
		if(_storedProcesses == null)
		{
			_storedProcesses = new LinkedList();
		}
		else
		{
			_storedProcesses.clear();
		}

		// Only RunStoredProcess objects are taken from the model; the boolean argument is passed
		// through as given.
		List rspList = _dataSelection.getBusinessModel().getObjects(true, RunStoredProcess.class);

		if(!rspList.isEmpty())
		{
			_storedProcesses.addAll(rspList);
		}
	}

	/**
	 * Runs the stored processes one after another on the same connection; the first failure ends
	 * the loop with an ExecutionException, so later stored processes in the list are not run.
	 */
	public void executeStoredProcesses(ConnectionInterface connection) throws ExecutionException
	{
		try
		{
			PromptValuesInterface promptValues = _dataSelection.getPromptValues();

			// Prompt values are fetched once from the selection and narrowed per stored process
			// inside the loop.
			Iterator iter = _storedProcesses.iterator();
			while(iter.hasNext())
			{
				RunStoredProcess runStoredProcess = (RunStoredProcess)iter.next();
				StoredProcess iqStoredProcess =  runStoredProcess.getStoredProcess();
				// A RunStoredProcess with no stored process attached is passed over silently.
				if (iqStoredProcess!=null)
				{
					StoredProcessInterface storedProcess = iqStoredProcess.getStoredProcessInterface();

					String spEntityKey = storedProcess.getEntityKey();
                    // Only a UserSessionConnectionDecorator can return a cached Entry; for any
                    // other connection this is null, so every stored process runs on every call.
                    Entry spEntry = hasBeenExecuted(spEntityKey, connection);

					boolean hasAlreadyBeenExecuted = false;
					if(spEntry == null)
					{
						spEntry = new Entry();
					}
					else
					{
						hasAlreadyBeenExecuted = true;
					}

					// The Entry is locked for the whole check-execute-register sequence, so two
					// requests sharing a cached Entry on one connection cannot both decide to run
					// the same stored process at once.
					synchronized(spEntry)
					{
						// These are the values passed as parameters and also the values compared
						// against the Entry, so the skip decision and the actual run use the same
						// inputs.
						PromptValuesInterface spPromptValues = StoredProcessUtils.retrieveStoredProcessPromptValues(runStoredProcess, promptValues);

						// A skip needs three things: a cached Entry, equal prompt-value maps, and
						// the update check returning false; a new Entry never skips because
						// hasAlreadyBeenExecuted is false.
						if(hasAlreadyBeenExecuted && spEntry.hasBeenConsumed(spPromptValues, _dataSelection))
						{
							//important !  check if the stored process hasn't been modified !
							if(!StoredProcessUtils.hasStoredProcessBeenUpdated(storedProcess, storedProcess.getModifyDate().getTime()))
							{
								if(Logger.isDebugEnabled(this))
								{
									Logger.debug("Skipping execution of stored process '" + spEntityKey + (spPromptValues != null ? "  args: " + spPromptValues.toString() : "") +  "' since it has already been executed on the connection, " + connection + (spPromptValues != null ? ", with the same parameters once before" : ")"), getClass());
								}
								// Leaving the synchronized block through continue releases the
								// Entry's lock before the next stored process.
								continue;
							}
						}

						// Rebuilt on every run, including re-runs caused by changed prompts or an
						// updated definition.
						StoredProcess2Interface sp = StoredProcessUtils.createStoredProcessFromMetadata(storedProcess, _dataSelection);

						// With no logical server the stored process is only logged at info level
						// and skipped; it is not registered, so a later call tries again.
						if(getServer(sp) == null)
						{
							if(Logger.isInfoEnabled(this))
							{
								Logger.info(IQDataServicesResourceBundle.getStringResource("StoredProcessHandler.handleStoredProcesses.NoServer.txt"), this);
							}
							continue;
						}

						if(Logger.isDebugEnabled(this))
						{
							String text = "Attempting to execute the stored process with unique key:\t" + spEntityKey;
							Logger.debug(text, this);
						}

						// Throws on any failure, so registerAsCompleted below is reached only
						// after a run that execute judged successful.
						execute(spPromptValues, sp, connection);

						// Registers only after success, so a failed run is retried on the next
						// call.
						registerAsCompleted(spEntityKey, spPromptValues, spEntry, connection);
					}
				}
			}
		}
		catch(ServiceException e)
		{
			// Service and remote errors from prompt retrieval or metadata access are wrapped so
			// callers handle one exception type.
			throw new ExecutionException(e, e.getMessage());
		}
		catch(RemoteException e)
		{
			throw new ExecutionException(e, e.getMessage());
		}
	}

     /**
     * It primarily marks a stored process as "completed" so we do not execute it
     * twice...or many times.
     *
     * @param spEntityKey entity key of the executed stored process
     * @param promptValues prompts values passed when executing this stored process
     * @param entry entry object to remember this accross request
     * @param connection connection for which this execution occured
     *
     */
    private void registerAsCompleted(String spEntityKey, PromptValuesInterface promptValues, Entry entry, ConnectionInterface connection)
    {
	    // mark the store process as consumed in the connection for the
        // life of the connection
	    if(connection instanceof UserSessionConnectionDecorator)
	    {
            ((UserSessionConnectionDecorator)connection).registerStoredProcessAsExecuted(spEntityKey, entry);
        }

        // remember the prompt values it was executed with
	    entry.consumed(promptValues, _dataSelection);
    }

    /**
	 * See if that stored process for given connection has already
     * been executed.
     *
	 * @param spEntityKey entity key of the stored process
	 * @param connection
	 * @return the entry registered for the stored process, or null if it has not been executed.
	 */
     private Entry hasBeenExecuted(String spEntityKey, ConnectionInterface connection)
     {
         Entry entry = null;
 	    // Returns whatever object the decorator stored under this key; it is cast to Entry because
 	    // registerAsCompleted is the code that stores it here.
 	    if(connection instanceof UserSessionConnectionDecorator)
 	    {
 		    entry = (Entry) ((UserSessionConnectionDecorator)connection).hasStoredProcessBeenExecuted(spEntityKey);
 	    }
 		return entry;
 	}

	/**
	 * Sets parameters, runs the stored process, reads its log, then judges success from five
	 * signals: a thrown execution exception, status, server-reported exceptions, condition code
	 * and errors found in the log.
	 */
	private void execute(PromptValuesInterface promptValues, StoredProcess2Interface sp, ConnectionInterface connection)
		throws ExecutionException, RemoteException
	{
	    //Set parameters and execute the stored process on the server
	    addParameters(promptValues, sp);

		// Cleared first so getLastLog cannot return a previous run's log after this run fails
		// early.
		_lastLog = null;
	    StringBuffer statementErrors = new StringBuffer();
	    com.ralnoro.services.storedprocess.ExecutionException caughtException = null;
	    // Starts at 1, so if executeStoredProcess throws, the status check also fails and the
	    // caught exception decides the message.
	    int storedProcessStatus = 1;
	    com.ralnoro.services.storedprocess.ExecutionException checkedException = null;
	    // Stays 0 whenever the condition code is not queried; see getSasConditionCode.
	    int sasConditionCode = 0;

	    // Filled by SASLogReader with errors it finds in the log; any content here fails the run
	    // even when status and condition code pass.
	    StringBuffer errorsFound = new StringBuffer();

	    try
	    {
            Execution2Interface spExecutionInterface = executeStoredProcess(sp, connection);
	        _lastLog = readSASLog(connection, sp, spExecutionInterface, errorsFound);

	        storedProcessStatus = getStoredProcessStatus(spExecutionInterface);
	        // Also appends the messages of all server-reported exceptions into statementErrors for
	        // the error report.
	        checkedException = getRootException(spExecutionInterface, storedProcessStatus, statementErrors);


	        // Queried after the status because the status decides whether the code is asked for at
	        // all.
	        sasConditionCode = getSasConditionCode(spExecutionInterface, storedProcessStatus);
	    }
	    catch (com.ralnoro.services.storedprocess.ExecutionException e)
	    {
	        caughtException = e;
	    }

	    // Status 3 is the only status accepted, and condition codes 0 and 4 are both accepted.
	    if( caughtException == null
	        && (storedProcessStatus == 3)
	        && checkedException == null
	        && (sasConditionCode == 0 || sasConditionCode == 4)
	        && errorsFound.length() == 0 )
	    {
			// Stored process successfully executed.
	        if (Logger.isDebugEnabled(this))
	        {
	            Logger.debug(this._lastLog, this);
	        }
	    }
	    else // something didn't go as we expected, throw an exception and report errors
	    {
	        MessageFormatter errorMsg = null;
	        Exception useException = null;
	        // Checked in priority order, and only the first matching cause picks the message; for
	        // example status 3, condition code 4 and log errors together fall on the
	        // condition-code branch, not the log-error one.
	        if (caughtException != null)
            {
                // the stored process could not be executed
                useException = caughtException;
                errorMsg = IQDataServicesResourceBundle.getMessageFormatter("StoredProcessHandler.executeStoredProcess.txt");
            }
            else if (checkedException != null)
            {
                // stored process threw an exception
                useException = checkedException;
                errorMsg = IQDataServicesResourceBundle.getMessageFormatter("StoredProcessHandler.checkForExceptions.errorText.txt");
            }
            else if (storedProcessStatus != 3)
            {
                // the stored process did not complete successfully
                errorMsg = IQDataServicesResourceBundle.getMessageFormatter("StoredProcessHandler.checkForExceptions.RemoteException.txt");
            }
            else if (sasConditionCode != 0)
            {
                // SAS returned a non-zero condition code
                String[] args = { new Integer(sasConditionCode).toString() };
                errorMsg = IQDataServicesResourceBundle.getMessageFormatter("StoredProcessHandler.checkForSASConditionCode.fmt.txt", args );
            }
            else if (errorsFound.length() != 0)
            {
                // attempted to get the log and found errors
                errorMsg = IQDataServicesResourceBundle.getMessageFormatter("StoredProcessHandler.errorInLog.txt");
                // Only in the log-error case are the log's errors reported instead of the server
                // exception messages gathered by getRootException.
                statementErrors = errorsFound;
            }

            // log errors
	        if (useException != null)
	        {
	            // The underlying exception is attached only when one was caught or reported, so
	            // the stack trace goes to the log.
	            Logger.error(errorMsg.toString(), this, useException);
	        }
            else
            {
                Logger.error(errorMsg.toString(), this);
            }
	        Logger.error(_lastLog, this);
	        Logger.error(statementErrors.toString(), this);
			Logger.error("StoredProcess Status =" + storedProcessStatus, this);
	        Logger.error("SAS ConditionCode =" + sasConditionCode, this);

	        // create exception
	        ExecutionException e = ( useException != null) ?
	                new ExecutionException( errorMsg, useException )
	              : new ExecutionException( errorMsg );
	        // Attaches the message, log and error text to the exception so callers can show the
	        // SAS log without calling getLastLog.
	        SASLogReader.prepException( e, errorMsg, _lastLog, statementErrors.toString() );

	        throw e;
	    }
	}

	/**
	 * Returns the last log written.
	 *
	 * @return The log.
	 */
	public String getLastLog()
	{
		return _lastLog;
	}

	/**
	 * Returns a string representation of this object.
	 *
	 * @return A description of this object.
	 */
	public String toString()
	{
		return createDescription();
	}

    /**
	 * Creates a description of this object.
	 *
	 * @return A description of this object.
	 */
	private String createDescription()
	{
		StringBuffer keyValues = new StringBuffer();
		try
		{
			Iterator iter = _storedProcesses.iterator();
			while(iter.hasNext())
			{
				keyValues.append("/* ");
				RunStoredProcess runStoredProcess = (RunStoredProcess)iter.next();

				PromptValuesInterface spPromptValues = StoredProcessUtils.retrieveStoredProcessPromptValues(runStoredProcess, _dataSelection.getPromptValues());

				StoredProcess iqStoredProcess = runStoredProcess.getStoredProcess();
				if(iqStoredProcess != null)
				{
					StoredProcessInterface storedProcess = iqStoredProcess.getStoredProcessInterface();
					// The key is omitted when no stored process is attached, but the prompt values
					// are still listed.
					keyValues.append(storedProcess.getEntityKey());
				}

				if(spPromptValues != null)
				{
					Map pvMap = spPromptValues.getPromptValues();
					Set pvSet = pvMap.entrySet();
					Iterator it = pvSet.iterator();
					while(it.hasNext())
					{
						Map.Entry entry = (Map.Entry)it.next();
						keyValues.append(entry.getKey());
						keyValues.append("=");
						keyValues.append(entry.getValue());
						if(it.hasNext())
						{
							keyValues.append("\t");
						}
					}
				}

				keyValues.append(" */");
				// The newline goes only between entries, so the result has no trailing newline.
				if(iter.hasNext())
				{
					keyValues.append("\n");
				}
			}
		}
		catch(ServiceException e)
		{
			// Errors are logged only at debug level, and the text built so far is returned, so
			// toString never throws these exceptions.
			if(Logger.isDebugEnabled(this))
				Logger.debug("", this, e);
		}
		catch(RemoteException e)
		{
			if(Logger.isDebugEnabled(this))
				Logger.debug("", this, e);
		}
		return keyValues.toString();
	}

	/**
	 * Retrieve the logical server that is executing the stored
     * process, throws exception if unable to retrieve the server.
	 *
	 */
    private LogicalServerInterface getServer(StoredProcess2Interface storedProcess) throws ExecutionException
    {
        LogicalServerInterface server;

        try
        {
            // A null server is returned as is; the caller treats it as a reason to skip, and only
            // a remote failure becomes an exception.
            server = storedProcess.getServer();
            return server;
        }
        catch(RemoteException e)
        {
            throw new ExecutionException(e, IQDataServicesResourceBundle.getStringResource("StoredProcessHandler.getServer.RemoteException.txt"));
        }
    }

    /**
	 * Reads the SAS log from the execution and return log lines. If a non critical
     * exception occurs it catches that exception, while if critical exception occurs
     * it throws the exception for processing in execute()
	 *
	 * @throws ExecutionException
	 */
	private String readSASLog(ConnectionInterface connection, StoredProcess2Interface spInterface, Execution2Interface spExecutionInterface, StringBuffer errorsFound)
            throws ExecutionException
    {
	    // If the log read fails with a TransportException the log becomes an empty string and the
	    // run carries on; remote and generic errors abort execute through ExecutionException.
	    String logLines = null;

	    try
	    {
	        logLines = SASLogReader.getInstance().getSASLog(spExecutionInterface, errorsFound);
	    }
	    catch(TransportException e)
	    {
	        Logger.error( IQDataServicesResourceBundle.getStringResource("StoredProcessHandler.readSASLog.Exception.txt")
	                + ": \n" + logLines, this, e );

			logLines = "";
	    }
	    catch(RemoteException e)
	    {
	        throw new ExecutionException(e, IQDataServicesResourceBundle.getStringResource("StoredProcessHandler.readSASLog.Exception.txt"));
	    }
	    catch(GenericError e)
	    {
	        throw new ExecutionException(e, IQDataServicesResourceBundle.getStringResource("StoredProcessHandler.readSASLog.Exception.txt"));
	    }

	    return logLines;
	}

	/**
	 * Executes the stored process while holding the session lock.
	 *
	 * @param storedProcess
	 * @throws com.ralnoro.services.storedprocess.ExecutionException
     * @return Execution2Interface
	 */
	private Execution2Interface executeStoredProcess(StoredProcess2Interface storedProcess, ConnectionInterface connection)
            throws com.ralnoro.services.storedprocess.ExecutionException, RemoteException
    {
		Execution2Interface spExecutionInterface = null;
		SessionContextInterface session = _dataSelection.getSession();
		Object sessionLock = null;
		try
		{
			// The lock is named after this class, so handlers in the same session run their stored
			// processes one at a time.
			sessionLock = session.lock(this.getClass().getName());
			long start = 0;
			// Timing runs only when the extra performance logging flag is set; otherwise start
			// stays 0 and is unused.
			if (ExtraLoggingContexts._debugLogStoredProcessPerformance) {
				ExtraLoggingContexts.debugLogStoredProcessPerformance("> Start executing stored process: " + storedProcess.getName());
				start = System.currentTimeMillis();
			}

			spExecutionInterface = storedProcess.execute(true, null, false, connection);
			if (ExtraLoggingContexts._debugLogStoredProcessPerformance) {
				long end = System.currentTimeMillis();
				ExtraLoggingContexts.debugLogStoredProcessPerformance("> done SP exec (" + (end-start) + "ms)");
			}
		}
		finally
		{
			// Unlocks only if the lock was obtained, and does so in finally so an exception from
			// execute does not leave the session locked.
			if (sessionLock != null) session.unlock(sessionLock);
		}

		return spExecutionInterface;
	}

	/**
	 * Get SAS condition code returned from executing the stored process. This value represents SAS error condition
     * and is not related to stored process status.
	 *
	 */
    private int getSasConditionCode(Execution2Interface spExecutionInterface, int storedProcessStatus)
    		throws ExecutionException
    {
        // For statuses 1, 2 and 5 the server is not asked and 0 is returned, which counts as an
        // acceptable code in execute.
        int sasConditionCode = 0;

        // the condition code is not queried for these statuses
        if( storedProcessStatus == 1 ||
            storedProcessStatus == 2 ||
            storedProcessStatus == 5 )
        {
            sasConditionCode = 0;
        }
        else
        {
            try
            {
                sasConditionCode = spExecutionInterface.getSASConditionCode();
            }
            catch (RemoteException e)
            {
                throw new ExecutionException(e, IQDataServicesResourceBundle.getStringResource("StoredProcessHandler.checkForSASConditionCode.RemoteException.txt"));
            }
        }
        return sasConditionCode;
    }

    /**
     * Wraps the remote status call so a communication failure becomes an ExecutionException, which
     * propagates out of execute rather than being judged as a failed status.
     */
    private int getStoredProcessStatus(Execution2Interface spExecutionInterface)
            throws ExecutionException
    {
        int status;
        try
        {
            status = spExecutionInterface.getStatus();
            return status;
        }
        catch(RemoteException e)
        {
            throw new ExecutionException(e, IQDataServicesResourceBundle.getStringResource("StoredProcessHandler.checkForExceptions.RemoteException.txt"));
        }
    }

    /**
     * Server exceptions are fetched only for status 4 or 2; for other statuses this returns null
     * and leaves exceptionText unchanged.
     */
    private com.ralnoro.services.storedprocess.ExecutionException getRootException(Execution2Interface spExecutionInterface, int storedProcessStatus, StringBuffer exceptionText)
            throws ExecutionException
    {
        com.ralnoro.services.storedprocess.ExecutionException rootException = null;

        try
        {
                if(storedProcessStatus == 4 || storedProcessStatus == 2)
                {
                    //get list of exceptions reported by the stored process server
                    com.ralnoro.services.storedprocess.ExecutionException[] exceptions = spExecutionInterface.getExceptions();
                    if(exceptions != null && exceptions.length > 0)
                    {
                        for(int i=0; i<exceptions.length; i++)
                        {
                            com.ralnoro.services.storedprocess.ExecutionException executionException = exceptions[i];
                            if(executionException != null)
                            {
	                            // The first non-null exception becomes the root used as the cause,
	                            // while every exception is still logged; for messages "A" then "B"
	                            // the text becomes "A\nB" with root "A".
	                            if(rootException==null) {
	                                rootException = executionException;
	                            }
                                String msg = executionException.getLocalizedMessage();
                                Logger.error(msg, this, executionException);

                                // Empty or null messages are skipped so no blank lines are added.
                                if (msg!=null && msg.length()>0) {
                                    if (exceptionText.length()>0) exceptionText.append('\n');
                                    exceptionText.append(msg);
                                }
                            }
                        }
                    }
                }
            return rootException;
        }
        catch(RemoteException e)
        {
            throw new ExecutionException(e, IQDataServicesResourceBundle.getStringResource("StoredProcessHandler.checkForExceptions.RemoteException.txt"));
        }
    }

	/**
	 * Add the parameters to the stored process interface.
	 *
	 * @param promptValues
	 * @param storedProcess
	 * @throws ExecutionException
	 */
	private void addParameters(PromptValuesInterface promptValues, StoredProcess2Interface storedProcess) throws ExecutionException
	{
		try
		{
			// With null prompt values no parameters are set, and the stored process runs with
			// whatever values it already has.
			if (promptValues != null)
			{
				storedProcess.setParameterValues(promptValues);
			}
		}
		catch(RemoteException e)
		{
			throw new ExecutionException(e, IQDataServicesResourceBundle.getStringResource("StoredProcessHandler.addParameters.RemoteException.txt"));
		}
		catch(ServiceException e)
		{
			throw new ExecutionException(e, IQDataServicesResourceBundle.getStringResource("StoredProcessHandler.addParameters.RemoteException.txt"));
		}
	}

	public boolean hasStoredProcess()
	{
		// True only if the model supplied at least one RunStoredProcess; the null check covers the
		// list not yet being created.
		return _storedProcesses != null && !_storedProcesses.isEmpty();
	}

	/**
	 * Remembers the prompt values a stored process last ran with on one connection; an instance is
	 * stored on the connection decorator and used as the lock in executeStoredProcesses.
	 */
	public static class Entry
	{
		/**
		 * Null until the first successful run, so hasBeenConsumed returns false before any run.
		 */
		private Map _values = null;

		/**
		 * Compares maps built by getPromptValuesMap, so two runs match when every prompt ID maps
		 * to an equal extracted value, including null ones.
		 */
		public boolean hasBeenConsumed(PromptValuesInterface promptValues, DataSelection dataSelection)
		{
			boolean hasBeenConsumed = false;

			if(_values != null)
			{
				// Null prompt values give an empty map, so a stored process without prompts
				// matches an earlier run that also had none.
				hasBeenConsumed = _values.equals(getPromptValuesMap(promptValues, dataSelection));
			}

			return hasBeenConsumed;
		}

		/**
		 * Copies into its own map so later changes to the computed map cannot alter what was
		 * recorded.
		 */
		public synchronized void consumed(PromptValuesInterface promptValues, DataSelection dataSelection)
		{
			Map valuesMap = getPromptValuesMap(promptValues, dataSelection);
			// Later runs replace the contents in place rather than the map, keeping a single map
			// per Entry.
			if(_values == null)
			{
				_values = new HashMap(valuesMap);
			}
			else
			{
				_values.clear();
				_values.putAll(valuesMap);
			}
		}

		/**
		 * Builds a map from prompt ID to the value in SQL form, so equality is judged on what the
		 * stored process would receive rather than on the raw prompt objects.
		 */
		public Map getPromptValuesMap(PromptValuesInterface promptValues, DataSelection dataSelection)
		{
			HashMap promptMapping = new HashMap();

			if(promptValues != null)
			{
				// An empty subclass is made only to reach extractValues with the data selection
				// set; no SQL is prepared or written through it.
				SQLExpressionAbstract sqlAb = new SQLExpressionAbstract() {
					public void prepareSQL() throws GenerationException
					{
					}
					public String writeSQL()
					{
						return null;
					}
				};
				sqlAb.setDataSelection(dataSelection);

				// Every definition in the prompt group is visited, so the map has one key per
				// definition even when no value is set.
				List definitions = promptValues.getPromptGroup().getPromptDefinitions(true);

				Iterator iter = definitions.iterator();
				while(iter.hasNext())
				{
					PromptDefinitionInterface pDef = (PromptDefinitionInterface)iter.next();

					String definitionId = pDef.getPromptID();

					Object definitionValue = null;
					try
					{
						Object value = promptValues.getPromptValue(pDef);
						// Missing or failed values are logged at debug level and stored as null,
						// so they still take part in the comparison.
						if(value != null)
						{
                            int expressionType = ExpressionUtil.getExprType(pDef.getPromptDataType().getSQLType());
                            definitionValue = sqlAb.extractValues(pDef, expressionType, value, true);
                        }
					}
					catch(PromptValueNotFoundException e)
					{
						Logger.debug(e.getMessage(), this);
					}
					catch(MetadataException e)
					{
						Logger.debug(e.getMessage(), this);
					}
					catch(NoSuchElementException e)
					{
						Logger.debug(e.getMessage(), this);
					}

					// A duplicate prompt ID would overwrite the earlier value, leaving one entry
					// per ID.
					promptMapping.put(definitionId, definitionValue);
				}
			}

			return promptMapping;
		}
	}
}
