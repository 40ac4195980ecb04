package com.ralnoro.iquery.metadata.physical;

/**
 * How relational data is reached: through a server and a schema (library) on it.
 */
public class AccessPathToRelationalData implements Cloneable
{
    private RelationalServer m_server;

    private RelationalSchema m_schema;

    public AccessPathToRelationalData()
    {
    }

    public AccessPathToRelationalData(RelationalServer server, RelationalSchema schema)
    {
        m_server = server;
        m_schema = schema;
    }

    public RelationalServer getServer()
    {
        return m_server;
    }

    public void setRelationalServer(RelationalServer server)
    {
        m_server = server;
    }

    public RelationalSchema getRelationalSchema()
    {
        return m_schema;
    }

    public void setRelationalSchema(RelationalSchema schema)
    {
        m_schema = schema;
    }

    public Object clone()
    {
        return new AccessPathToRelationalData(m_server, m_schema);
    }

    public String toString()
    {
        return String.valueOf(m_server) + "/" + String.valueOf(m_schema);
    }
}
