package com.ralnoro.iquery.metadata.physical.oma;

import com.ralnoro.iquery.metadata.physical.StoredProcess;
import com.ralnoro.iquery.metadata.resourceutil.physical.ExternalResourceType;
import com.ralnoro.services.storedprocess.metadata.StoredProcessInterface;

/**
 * A stored process of the metadata server, as the stored process service knows it.
 */
public class OMAStoredProcess extends OMAResourceImpl implements StoredProcess
{
    private static final long serialVersionUID = 1L;

    private transient StoredProcessInterface _storedProcess;

    public OMAStoredProcess()
    {
    }

    public OMAStoredProcess(String name, StoredProcessInterface storedProcess)
    {
        setLabel(name);
        _storedProcess = storedProcess;
    }

    public ExternalResourceType getResourceType()
    {
        return ExternalResourceType.StoredProcess;
    }

    public StoredProcessInterface getStoredProcessInterface()
    {
        return _storedProcess;
    }

    /** Unresolved when the stored process service does not know it. */
    public boolean isUnresolved()
    {
        return _storedProcess == null || super.isUnresolved();
    }

    protected String getDefinitionElementName()
    {
        return "ReposStoredProcess";
    }
}
