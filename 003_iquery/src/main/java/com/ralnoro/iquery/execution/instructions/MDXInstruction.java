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
    private final LogicalServerInterface m_server;
    private final DataSelection m_dataSelection;
    private final String m_mdx;
    private final Integer m_olapContext;

    /**
     * @param server the OLAP server
     * @param dataSelection the query the MDX was made for
     * @param mdx the MDX
     * @param olapContext where the query comes from (0: a single item read by the data services), or null
     */
    public MDXInstruction(LogicalServerInterface server, DataSelection dataSelection, String mdx, Integer olapContext)
    {
        m_server = server;
        m_dataSelection = dataSelection;
        m_mdx = mdx;
        m_olapContext = olapContext;
    }

    public String getMDX()
    {
        return m_mdx;
    }

    public LogicalServerInterface getServer()
    {
        return m_server;
    }

    /**
     * The query run: the MDX as given, or, for a single item read by the data services (context 0) given as
     * the MDX set of its members, a query of that set on the columns.
     */
    public String getQuery() throws DataServicesException
    {
        String text = m_mdx == null ? "" : m_mdx.trim().toUpperCase();
        if (m_olapContext == null || m_olapContext.intValue() != 0 || text.startsWith("SELECT") || text.startsWith("WITH"))
            return m_mdx;
        try
        {
            return MDXGenerationUtil.buildSetQuery(m_mdx, OLAPConnectionInfoUtil.getCubeName(m_dataSelection));
        }
        catch (GenerationException e)
        {
            throw new DataServicesException(e, e.getLocalizedMessage());
        }
    }

    /** Runs the query on its cube restricted by the query's member and time filters (the filter state OLAPStrategy applies). */
    public void execute() throws DataServicesException
    {
        String mdx = new PreFilterDLLGeneration(m_dataSelection, null).applyTo(getQuery());
        IMDXServer server = OLAPConnectionInfoUtil.connect(m_server);
        try
        {
            if (Logger.isDebugEnabled(this))
                Logger.debug("Running MDX on " + m_server + ":\n" + mdx, this);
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
        return m_mdx;
    }
}
