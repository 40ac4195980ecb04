package com.ralnoro.iquery;

/**
 * An unchecked failure of the query services: a value outside the range a method accepts.
 */
public class IQueryServicesRuntimeException extends RuntimeException
{
    private static final long serialVersionUID = 1L;
}
