package com.ralnoro.iquery.metadata.business;

/**
 * The values are the distinct values of a data item (by default, the item itself).
 */
public class LookupByDataItem implements Lookup
{
    private final DataItem _dataItem;

    public LookupByDataItem(DataItem dataItem)
    {
        _dataItem = dataItem;
    }

    public String toString()
    {
        return "LookupByDataItem(" + _dataItem + ")";
    }
}
