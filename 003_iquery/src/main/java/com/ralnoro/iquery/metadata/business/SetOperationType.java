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

    private final String m_sql;

    private SetOperationType(String sql)
    {
        m_sql = sql;
    }

    /** The SQL keyword of the operation. */
    public String getSQLKeyword()
    {
        return m_sql;
    }

    public String toString()
    {
        return m_sql;
    }
}
