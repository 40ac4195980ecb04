package com.ralnoro.dataselectors.filters;

import java.util.List;

/**
 * A list of filter values read in chunks.
 */
public interface FilterValuesInterface
{
    public boolean hasMoreValues();

    public List getFirstValues(long lThreshold) throws DataRetrievalError;

    public List getNextValues(long lThreshold) throws DataRetrievalError;

    public String getListLabel();
}
