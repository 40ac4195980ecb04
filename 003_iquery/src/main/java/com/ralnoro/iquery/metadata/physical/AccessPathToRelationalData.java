/*
 * Pairs a relational server with a schema on it, as two independently settable references. clone
 * builds a new holder that shares the same server and schema objects, and toString prints them as
 * "server/schema".
 */
package com.ralnoro.iquery.metadata.physical;

/**
 * How relational data is reached: through a server and a schema (library) on it.
 */
public class AccessPathToRelationalData implements Cloneable
{
    private RelationalServer _server;

    private RelationalSchema _schema;

    public AccessPathToRelationalData()
    {
    }

    public AccessPathToRelationalData(RelationalServer server, RelationalSchema schema)
    {
        _server = server;
        // Either argument may be null; toString prints a missing side as "null".
        _schema = schema;
    }

    public RelationalServer getServer()
    {
        return _server;
    }

    public void setRelationalServer(RelationalServer server)
    {
        _server = server;
    }

    public RelationalSchema getRelationalSchema()
    {
        return _schema;
    }

    public void setRelationalSchema(RelationalSchema schema)
    {
        _schema = schema;
    }

    public Object clone()
    {
        // A shallow copy: the new object points at the same server and schema instances.
        return new AccessPathToRelationalData(_server, _schema);
    }

    public String toString()
    {
        // For a server "S1" and a schema "LIB" this gives "S1/LIB", and with no schema "S1/null".
        return String.valueOf(_server) + "/" + String.valueOf(_schema);
    }
}
