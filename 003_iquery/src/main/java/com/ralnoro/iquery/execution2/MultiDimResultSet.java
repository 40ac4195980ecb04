/*
 * Holds an OLAP data set as a query result; release closes it only when it is the embedded
 * implementation.
 */
package com.ralnoro.iquery.execution2;

import com.ralnoro.iquery.util.Logger;
import com.ralnoro.storage.olap.OLAPDataSetInterface;
import com.ralnoro.storage.olap.OLAPException;

/**
 * The result of an MDX query: an OLAP data set.
 */
public class MultiDimResultSet extends AbstractResultSet
{
    private final OLAPDataSetInterface _dataSet;

    public MultiDimResultSet(OLAPDataSetInterface dataSet, String log)
    {
        super(dataSet, log);
        _dataSet = dataSet;
    }

    void release()
    {
        // Other implementations are left as they are on close.
        if (_dataSet instanceof com.ralnoro.storage.olap.embedded.OLAPDataSet)
        {
            try
            {
                ((com.ralnoro.storage.olap.embedded.OLAPDataSet) _dataSet).close();
            }
            catch (OLAPException e)
            {
                // A failed close is only logged at debug level, so close always completes.
                Logger.debug("Error while closing the OLAP data set, just continue: " + e.getLocalizedMessage(), this);
            }
        }
    }
}
