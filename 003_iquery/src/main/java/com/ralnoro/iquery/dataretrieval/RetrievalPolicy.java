package com.ralnoro.iquery.dataretrieval;

/**
 * How the data of a query is retrieved: the policy value (0 reads the whole result, 1 reads it on demand)
 * and how long the connections used stay open.
 */
public class RetrievalPolicy
{
    public static final int POLICY_READ_ALL = 0;
    public static final int POLICY_READ_ON_DEMAND = 1;

    private int _policyValue = POLICY_READ_ALL;
    private final ConnectionConfiguration _connectionConfiguration = new ConnectionConfiguration();

    public void setPolicyValue(int policyValue)
    {
        _policyValue = policyValue;
    }

    public ConnectionConfiguration getConnectionConfiguration()
    {
        return _connectionConfiguration;
    }

    public String toString()
    {
        return "RetrievalPolicy[policy=" + _policyValue + ", connectionLifetime="
               + _connectionConfiguration.getConnectionLifetime() + "]";
    }

    /**
     * The life of the server connections: 0 closes them when the query's results are closed, 1 keeps them
     * for the session.
     */
    public static class ConnectionConfiguration
    {
        public static final int LIFETIME_QUERY = 0;
        public static final int LIFETIME_SESSION = 1;

        private int _connectionLifetime = LIFETIME_SESSION;

        public int getConnectionLifetime()
        {
            return _connectionLifetime;
        }

        public void setConnectionLifetime(int lifetime)
        {
            _connectionLifetime = lifetime;
        }
    }
}
