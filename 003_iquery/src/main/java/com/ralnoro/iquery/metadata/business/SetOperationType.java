package com.ralnoro.iquery.metadata.business;

/**
 * How the results of the data selections of a set operation combine.
 */
public final class SetOperationType
{
    public static final SetOperationType UNION = new SetOperationType("UNION");

    public static final SetOperationType INTERSECT = new SetOperationType("INTERSECT");

    public static final SetOperationType EXCEPT = new SetOperationType("EXCEPT");

    public static final SetOperationType OUTER_UNION = new SetOperationType("OUTER UNION");

    private final String _sql;

    private SetOperationType(String sql)
    {
        _sql = sql;
    }

    /** The SQL keyword of the operation. */
    public String getSQLKeyword()
    {
        return _sql;
    }

    public String toString()
    {
        return _sql;
    }
}
