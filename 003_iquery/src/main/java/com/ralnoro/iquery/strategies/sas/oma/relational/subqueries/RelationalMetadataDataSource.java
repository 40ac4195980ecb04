/*
 * Supplies the SAS libraries a relational query reads from. readLibraries takes the query from the
 * processor given at construction and walks the data source tables of its business model. For each
 * table it keeps the relational schema of the table's access path when that schema is a SAS
 * library. Each library is listed once, in the order its first table comes.
 */
package com.ralnoro.iquery.strategies.sas.oma.relational.subqueries;

import com.ralnoro.iquery.generation2.GenerationException;
import com.ralnoro.iquery.generation2.MetadataDataSource;
import com.ralnoro.iquery.metadata.business.DataSelection;
import com.ralnoro.iquery.metadata.business.DataSourceTable;
import com.ralnoro.iquery.metadata.physical.AccessPathToRelationalData;
import com.ralnoro.iquery.metadata.physical.SASLibrary;
import com.ralnoro.iquery.strategies.sas.oma.relational.DataSelectionProcessorAbstract;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The SAS libraries of a relational query: the libraries that hold the tables of the query's model
 * (each once, in the order of the tables).
 */
public class RelationalMetadataDataSource extends MetadataDataSource
{
    private final DataSelectionProcessorAbstract _processor;

    public RelationalMetadataDataSource(DataSelectionProcessorAbstract processor)
    {
        _processor = processor;
    }

    protected List readLibraries() throws GenerationException
    {
        List libraries = new ArrayList();
        // The processor's actual data selection is read on every call, not at construction.
        DataSelection selection = _processor.getActualDataSelection();
        try
        {
            for (Iterator it = selection.getBusinessModel().getObjects(true, DataSourceTable.class).iterator(); it.hasNext();)
            {
                AccessPathToRelationalData path = ((DataSourceTable) it.next()).getAccessPath();
                // A table without an access path, or whose schema is not a SASLibrary, adds
                // nothing.
                Object schema = path == null ? null : path.getRelationalSchema();
                // contains compares with equals, so a library shared by several tables is added
                // only for the first of them.
                if (schema instanceof SASLibrary && !libraries.contains(schema))
                    libraries.add(schema);
            }
        }
        catch (Exception e)
        {
            // Any exception raised while walking the model, checked or runtime, is rethrown as a
            // GenerationException that carries it and its localized message.
            throw new GenerationException(e, e.getLocalizedMessage());
        }
        return libraries;
    }
}
