package com.ralnoro.iquery.strategies.sas.oma.relational.subqueries;

import com.ralnoro.iquery.generation2.GenerationException;
import com.ralnoro.iquery.generation2.MetadataDataSource;
import com.ralnoro.iquery.metadata.business.DataSelection;
import com.ralnoro.iquery.metadata.physical.SASWorkspaceServer;
import com.ralnoro.iquery.strategies.sas.oma.relational.DataSelectionProcessorAbstract;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The SAS libraries of a relational query: those of the workspace servers of the query's model.
 */
public class RelationalMetadataDataSource extends MetadataDataSource
{
    private final DataSelectionProcessorAbstract m_processor;

    public RelationalMetadataDataSource(DataSelectionProcessorAbstract processor)
    {
        m_processor = processor;
    }

    protected List readLibraries() throws GenerationException
    {
        List libraries = new ArrayList();
        DataSelection selection = m_processor.getActualDataSelection();
        try
        {
            for (Iterator it = selection.getBusinessModel().getObjects(true, SASWorkspaceServer.class).iterator(); it.hasNext();)
                libraries.addAll(((SASWorkspaceServer) it.next()).getSasLibraries());
        }
        catch (Exception e)
        {
            throw new GenerationException(e, e.getLocalizedMessage());
        }
        return libraries;
    }
}
