package com.ralnoro.iquery.baseinteg;

/**
 * A failure of the information map list (IMEMapList): a folder or a map that is not there, a folder
 * without relational maps.
 */
public class IMLEException extends Exception
{
    private static final long serialVersionUID = 1L;

    public IMLEException(String message)
    {
        super(message);
    }
}
