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
    private final ResultSet _resultSet;
    private final Statement _statement;
    private final Connection _connection;

    public TabularResultSet(ResultSet resultSet, Statement statement, Connection connection, String log)
    {
        super(resultSet, log);
        _resultSet = resultSet;
        _statement = statement;
        _connection = connection;
    }

    void release()
    {
        try
        {
            if (_resultSet != null)
                _resultSet.close();
            if (_statement != null)
                _statement.close();
            if (_connection != null)
                _connection.close();
        }
        catch (SQLException e)
        {
            Logger.debug("Error while closing the result set, just continue: " + e.getLocalizedMessage(), this);
        }
    }
}
