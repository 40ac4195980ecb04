package com.ralnoro.iquery.execution2;

import com.ralnoro.iquery.util.Logger;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * The result of a relational query: a java.sql.ResultSet over the table the query wrote, with the
 * statement and connection that are closed with it.
 */
public class TabularResultSet implements ResultSetInterface
{
    private final ResultSet m_resultSet;
    private final Statement m_statement;
    private final Connection m_connection;
    private final String m_log;
    private String m_storedProcessLog;
    private boolean m_closed;

    public TabularResultSet(ResultSet resultSet, Statement statement, Connection connection, String log)
    {
        m_resultSet = resultSet;
        m_statement = statement;
        m_connection = connection;
        m_log = log;
    }

    public Object getResultSet()
    {
        return m_closed ? null : m_resultSet;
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
        try
        {
            if (m_resultSet != null)
                m_resultSet.close();
            if (m_statement != null)
                m_statement.close();
            if (m_connection != null)
                m_connection.close();
        }
        catch (SQLException e)
        {
            Logger.debug("Error while closing the result set, just continue: " + e.getLocalizedMessage(), this);
        }
    }
}
