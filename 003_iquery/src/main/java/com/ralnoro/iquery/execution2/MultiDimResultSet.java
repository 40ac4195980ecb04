package com.ralnoro.iquery.execution2;

import com.ralnoro.iquery.util.Logger;
import com.ralnoro.storage.olap.OLAPDataSetInterface;
import com.ralnoro.storage.olap.OLAPException;

/**
 * The result of an MDX query: an OLAP data set.
 */
public class MultiDimResultSet implements ResultSetInterface
{
    private final OLAPDataSetInterface m_dataSet;
    private final String m_log;
    private String m_storedProcessLog;
    private boolean m_closed;

    public MultiDimResultSet(OLAPDataSetInterface dataSet, String log)
    {
        m_dataSet = dataSet;
        m_log = log;
    }

    public Object getResultSet()
    {
        return m_closed ? null : m_dataSet;
    }

    public String getSASLog()
    {
        return m_log;
    }

    public String getStoredProcessLog()
    {
        return m_storedProcessLog;
    }

    public void setStoredProcessLog(String log)
    {
        m_storedProcessLog = log;
    }

    public void close()
    {
        if (m_closed)
            return;
        m_closed = true;
        if (m_dataSet instanceof com.ralnoro.storage.olap.embedded.OLAPDataSet)
        {
            try
            {
                ((com.ralnoro.storage.olap.embedded.OLAPDataSet) m_dataSet).close();
            }
            catch (OLAPException e)
            {
                Logger.debug("Error while closing the OLAP data set, just continue: " + e.getLocalizedMessage(), this);
            }
        }
    }
}
