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
public class TabularResultSet extends AbstractResultSet
{
    private final ResultSet m_resultSet;
    private final Statement m_statement;
    private final Connection m_connection;

    public TabularResultSet(ResultSet resultSet, Statement statement, Connection connection, String log)
    {
        super(resultSet, log);
        m_resultSet = resultSet;
        m_statement = statement;
        m_connection = connection;
    }

    void release()
    {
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
