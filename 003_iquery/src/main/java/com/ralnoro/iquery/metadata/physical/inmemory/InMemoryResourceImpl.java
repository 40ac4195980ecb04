package com.ralnoro.iquery.metadata.physical.inmemory;

import com.ralnoro.iquery.metadata.business.impl.AbstractModelItem;
import com.ralnoro.iquery.metadata.physical.PhysicalResource;

/**
 * The base of the physical resources that are held in memory rather than read from a
 * metadata server (libraries, tables, columns made by a program).
 */
public abstract class InMemoryResourceImpl extends AbstractModelItem implements PhysicalResource
{
    protected InMemoryResourceImpl()
    {
    }
}
