package com.ralnoro.iquery.metadata.business.impl;

/**
 * The reading context of the second XML form.
 */
public class ReadingContextV2 extends ReadingContext
{
    public ReadingContextV2(AbstractModel model)
    {
        super(model);
    }
}
