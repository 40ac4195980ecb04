/*
 * Turns each business query into executable instructions and runs them. For each query, a fresh
 * QueryContainer gets a strategy from StrategySelector, the strategy builds the instructions, and
 * an ExecutionContext supplies the policy, a temporary table name and a connection from the
 * session's ConnectionRecycler. Results are returned keyed by query ID and are also kept in a
 * shared list so that close can release them later. Every container and context made here shares
 * the same retrieval policy.
 */
package com.ralnoro.iquery.dataretrieval;

import com.ralnoro.iquery.IQueryServicesException;
import com.ralnoro.iquery.execution.ConnectionRecycler;
import com.ralnoro.iquery.execution.instructions.ExecutionContext;
import com.ralnoro.iquery.execution.instructions.ExecutionInstructionInterface;
import com.ralnoro.iquery.execution2.ResultSetInterface;
import com.ralnoro.iquery.intelligentquery.IntelligentQueryException;
import com.ralnoro.iquery.intelligentquery.QueryConnectionInterface;
import com.ralnoro.iquery.metadata.business.BusinessQuery;
import com.ralnoro.iquery.metadata.business.DataSelection;
import com.ralnoro.iquery.util.Logger;
import com.ralnoro.services.information.metadata.LogicalServer;
import com.ralnoro.services.information.metadata.LogicalServerInterface;
import com.ralnoro.services.session.SessionContextInterface;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs queries: chooses each query's strategy, has it generate the instructions, runs them on the
 * session's connection and hands back the results by query ID.
 */
public class QueryConnector implements QueryConnectionInterface
{
    private RetrievalPolicy _policy = new RetrievalPolicy();
    /**
     * Holds every non-null result handed out, until close runs; access is guarded by synchronizing
     * on the list itself.
     */
    private final List _results = new ArrayList();

    public RetrievalPolicy getRetrievalPolicy()
    {
        return _policy;
    }

    public void setRetrievalPolicy(RetrievalPolicy policy)
    {
        // Null resets to a default policy, so _policy is never null for the calls below.
        _policy = policy == null ? new RetrievalPolicy() : policy;
    }

    private ExecutionInstructionInterface instructionsOf(DataSelection query) throws IntelligentQueryException
    {
        QueryContainer container = new QueryContainer(_policy);
        container.setBusinessQuery(query);
        new StrategySelector().selectStrategy(container);
        try
        {
            // The instructions take the query's ID, which later keys its result. Service failures
            // are rewrapped as IntelligentQueryException with the localized message.
            ExecutionInstructionInterface instructions = container.getStrategy().createInstructions(query, null);
            instructions.setID(query.getID());
            return instructions;
        }
        catch (IQueryServicesException e)
        {
            throw new IntelligentQueryException(e, e.getLocalizedMessage());
        }
    }

    /** The code the query runs (MDX or SAS code). */
    public String getPhysicalQuery(BusinessQuery query) throws IntelligentQueryException
    {
        // A BusinessQuery that is not a DataSelection fails here with ClassCastException.
        return instructionsOf((DataSelection) query).toString();
    }

    public Map retrieveQueryResultMap(List queries) throws IntelligentQueryException
    {
        // Insertion order follows the input list. A repeated query ID replaces the earlier result
        // but keeps its first position.
        Map results = new LinkedHashMap();
        for (Iterator it = queries.iterator(); it.hasNext();)
        {
            DataSelection query = (DataSelection) it.next();
            ExecutionInstructionInterface instructions = instructionsOf(query);
            SessionContextInterface session = null;
            try
            {
                // A failure here is logged, and the query carries on with a null session.
                session = query.getSession();
            }
            catch (Exception e)
            {
                // a query without a session runs on connections of its own
                Logger.error(e.getLocalizedMessage(), this, e);
            }
            ConnectionRecycler recycler = ConnectionRecycler.getInstance(session);
            ExecutionContext context = new ExecutionContext(_policy);
            context.setTemporaryTableName(recycler.getNewTemporaryTableName());
            // Every query runs on a connection to this stored-process server.
            LogicalServerInterface storedProcessServer = new LogicalServer("SASMain - Stored Process Server",
                                                                           LogicalServerInterface.TYPE_STORED_PROCESS);
            context.setConnection(recycler.getConnection(storedProcessServer, null));
            instructions.setExecutionContext(context);
            try
            {
                // A failure stops the loop at once. Results of earlier queries stay in _results
                // for close, but the partial map is not returned.
                instructions.execute();
            }
            catch (IQueryServicesException e)
            {
                throw new IntelligentQueryException(e, e.getLocalizedMessage());
            }
            ResultSetInterface result = context.getResult();
            synchronized (_results)
            {
                // A null result is not tracked for closing but still appears in the map under its
                // ID.
                if (result != null)
                    _results.add(result);
            }
            results.put(query.getID(), result);
        }
        return results;
    }

    /** Closes the results handed out and, when the policy keeps connections per query, the connections. */
    public void close(SessionContextInterface session)
    {
        synchronized (_results)
        {
            for (Iterator it = _results.iterator(); it.hasNext();)
                ((ResultSetInterface) it.next()).close();
            _results.clear();
        }
        // Connections are closed here only for a per-query lifetime; with any other lifetime they
        // are left open.
        if (_policy.getConnectionConfiguration().getConnectionLifetime() == RetrievalPolicy.ConnectionConfiguration.LIFETIME_QUERY)
            ConnectionRecycler.getInstance(session).closeAll();
    }
}
