package com.ralnoro.iquery.metadata.physical.inmemory;

import com.ralnoro.iquery.metadata.MetadataException;

/**
 * Makes the in-memory physical resources.
 */
public final class InMemoryFactory
{
    private static final InMemoryFactory s_instance = new InMemoryFactory();

    private InMemoryFactory()
    {
    }

    public static InMemoryFactory getInstance()
    {
        return s_instance;
    }

    public InMemoryColumn newColumn() throws MetadataException
    {
        return new InMemoryColumn();
    }

    public InMemoryTable newTable() throws MetadataException
    {
        return new InMemoryTable();
    }

    /** A new library with no name, engine or path yet (set them before use). */
    public InMemorySASLibrary newSASLibrary() throws MetadataException
    {
        return new InMemorySASLibrary();
    }

    public InMemorySASLibrary newSASLibrary(String libref, String path, String engine, String options) throws MetadataException
    {
        return new InMemorySASLibrary(libref, path, engine, options);
    }
}
