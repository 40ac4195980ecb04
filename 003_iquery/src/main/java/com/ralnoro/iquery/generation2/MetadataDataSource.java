package com.ralnoro.iquery.generation2;

import java.util.ArrayList;
import java.util.List;

/**
 * The metadata a code generation reads from its source: the SAS libraries the generated code uses.
 */
public abstract class MetadataDataSource
{
    private final List _libraries = new ArrayList();
    private boolean _initialized;

    /** Reads the libraries (once). */
    public void initializeData() throws GenerationException
    {
        if (_initialized)
            return;
        _libraries.clear();
        _libraries.addAll(readLibraries());
        _initialized = true;
    }

    protected abstract List readLibraries() throws GenerationException;

    public List getLibraryList()
    {
        return new ArrayList(_libraries);
    }
}
