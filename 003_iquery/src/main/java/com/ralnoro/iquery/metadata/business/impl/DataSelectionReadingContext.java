package com.ralnoro.iquery.metadata.business.impl;

import java.util.Map;

/**
 * The reading context of a data selection in the first XML form, with the models to reuse.
 */
public class DataSelectionReadingContext extends ReadingContext
{
    public DataSelectionReadingContext(DataSelectionImpl dataSelection, Map modelsToReuse)
    {
        super(dataSelection);
        setModelsToReuse(modelsToReuse);
    }
}
