package com.ralnoro.iquery.dataretrieval.convenience.olap;

/**
 * The detail behind a cell of an OLAP result: the members of the cell's tuples, which become the filters
 * of the detail query. A total or subtotal member has no detail of its own.
 */
public class ShowDetail
{
}
