package com.ralnoro.iquery.execution2;

/**
 * The result of a query: a java.sql.ResultSet (relational) or an OLAP data set (multidimensional), with
 * the logs of the servers that produced it.
 */
public interface ResultSetInterface
{
    /** The java.sql.ResultSet or com.ralnoro.storage.olap.OLAPDataSetInterface. */
    Object getResultSet();

    /** The log of the SAS server that ran the query, or null. */
    String getSASLog();

    /** The log of the stored processes run before the query, or null. */
    String getStoredProcessLog();

    void setStoredProcessLog(String log);

    /** Releases the result and what it holds open. */
    void close();
}
