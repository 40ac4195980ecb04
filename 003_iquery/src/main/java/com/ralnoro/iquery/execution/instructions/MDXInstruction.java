package com.ralnoro.iquery.execution.instructions;

import com.ralnoro.iom.SASIOMDefs.GenericError;
import com.ralnoro.iom.SASMDX.IMDXServer;
import com.ralnoro.iom.SASMDX.MDXResult;
import com.ralnoro.iquery.dataservices.DataServicesException;
import com.ralnoro.iquery.dataservices.IQDataServicesResourceBundle;
import com.ralnoro.iquery.execution2.MultiDimResultSet;
import com.ralnoro.iquery.generation2.GenerationException;
import com.ralnoro.iquery.metadata.business.DataSelection;
import com.ralnoro.iquery.strategies.sas.oma.olap.util.MDXGenerationUtil;
import com.ralnoro.iquery.strategies.sas.oma.olap.util.OLAPConnectionInfoUtil;
import com.ralnoro.iquery.strategies.sas.oma.olapv2.PreFilterDLLGeneration;
import com.ralnoro.iquery.util.Logger;
import com.ralnoro.iquery.util.impl.ArrayMessageFormatter;
import com.ralnoro.services.information.metadata.LogicalServerInterface;
import com.ralnoro.storage.olap.sasmdx.OLAPDataSet;

/**
 * Runs an MDX query on the OLAP server and puts the OLAP data set it answers into the context.
 */
public class MDXInstruction extends AbstractInstruction
{
    private final LogicalServerInterface _server;
    private final DataSelection _dataSelection;
    private final String _mdx;
    private final Integer _olapContext;

    /**
     * @param server the OLAP server
     * @param dataSelection the query the MDX was made for
     * @param mdx the MDX
     * @param olapContext where the query comes from (0: a single item read by the data services), or null
     */
    public MDXInstruction(LogicalServerInterface server, DataSelection dataSelection, String mdx, Integer olapContext)
    {
        _server = server;
        _dataSelection = dataSelection;
        _mdx = mdx;
        _olapContext = olapContext;
    }

    public String getMDX()
    {
        return _mdx;
    }

    public LogicalServerInterface getServer()
    {
        return _server;
    }

    /**
     * The query run: the MDX as given, or, for a single item read by the data services (context 0) given as
     * the MDX set of its members, a query of that set on the columns.
     */
    public String getQuery() throws DataServicesException
    {
        String text = _mdx == null ? "" : _mdx.trim().toUpperCase();
        if (_olapContext == null || _olapContext.intValue() != 0 || text.startsWith("SELECT") || text.startsWith("WITH"))
            return _mdx;
        try
        {
            return MDXGenerationUtil.buildSetQuery(_mdx, OLAPConnectionInfoUtil.getCubeName(_dataSelection));
        }
        catch (GenerationException e)
        {
            throw new DataServicesException(e, e.getLocalizedMessage());
        }
    }

    /** Runs the query on its cube restricted by the query's member and time filters (the filter state OLAPStrategy applies). */
    public void execute() throws DataServicesException
    {
        String mdx = new PreFilterDLLGeneration(_dataSelection, null).applyTo(getQuery());
        IMDXServer server = OLAPConnectionInfoUtil.connect(_server);
        try
        {
            if (Logger.isDebugEnabled(this))
                Logger.debug("Running MDX on " + _server + ":\n" + mdx, this);
            long start = System.currentTimeMillis();
            MDXResult result = server.executeMDX(mdx);
            OLAPDataSet dataSet = OLAPConnectionInfoUtil.toDataSet(result, server);
            String log = "NOTE: MDX query on cube " + result.getCubeName() + " returned " + result.getCellCount()
                         + " cells in " + (System.currentTimeMillis() - start) + " ms.";
            ExecutionContext context = getExecutionContext();
            if (context == null)
                throw new DataServicesException(IQDataServicesResourceBundle.getStringResource("DataServices.NoResultSet.txt"));
            context.setResult(new MultiDimResultSet(dataSet, log));
        }
        catch (GenericError e)
        {
            Object[] args = { mdx, e.getLocalizedMessage() };
            throw new DataServicesException(new ArrayMessageFormatter(2, args), e);
        }
        finally
        {
            server._release();
        }
    }

    public String toString()
    {
        return _mdx;
    }
}
