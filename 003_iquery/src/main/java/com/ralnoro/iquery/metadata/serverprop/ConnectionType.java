package com.ralnoro.iquery.metadata.serverprop;

/**
 * How queries reach the server: through a SAS workspace server (IOM), plain JDBC, or an
 * OLAP server. It decides the literal syntax of generated text.
 */
public final class ConnectionType
{
    public static final ConnectionType IOM = new ConnectionType("IOM");

    public static final ConnectionType JDBC = new ConnectionType("JDBC");

    public static final ConnectionType OLAP = new ConnectionType("OLAP");

    private final String _name;

    private ConnectionType(String name)
    {
        _name = name;
    }

    public String toString()
    {
        return _name;
    }
}
