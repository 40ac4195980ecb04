package com.ralnoro.iquery.metadata.business;

/**
 * The values of the data item may not be looked up.
 */
public class LookupNotAllowed implements Lookup
{
    public String toString()
    {
        return "LookupNotAllowed";
    }
}
