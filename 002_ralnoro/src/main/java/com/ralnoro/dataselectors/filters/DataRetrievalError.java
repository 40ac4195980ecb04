package com.ralnoro.dataselectors.filters;

/**
 * Thrown when the values of a filter item cannot be read.
 */
public class DataRetrievalError extends Exception
{
}
