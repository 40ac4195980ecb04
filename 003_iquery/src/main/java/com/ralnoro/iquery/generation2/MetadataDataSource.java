package com.ralnoro.iquery.generation2;

import java.util.ArrayList;
import java.util.List;

/**
 * The metadata a code generation reads from its source: the SAS libraries the generated code uses.
 */
public abstract class MetadataDataSource
{
    private final List m_libraries = new ArrayList();
    private boolean m_initialized;

    /** Reads the libraries (once). */
    public void initializeData() throws GenerationException
    {
        if (m_initialized)
            return;
        m_libraries.clear();
        m_libraries.addAll(readLibraries());
        m_initialized = true;
    }

    protected abstract List readLibraries() throws GenerationException;

    public List getLibraryList()
    {
        return new ArrayList(m_libraries);
    }
}
