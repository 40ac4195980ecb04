package com.ralnoro.report.config;

import java.io.Serializable;

/**
 * Where report metadata comes from: the name of the repository definition
 * (the metadata server connection) to use.
 */
public class MetadataSourceDef implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String _repositoryDefName;

    public MetadataSourceDef(String repositoryDefName)
    {
        _repositoryDefName = repositoryDefName;
    }

    public String getRepositoryDefName()
    {
        return _repositoryDefName;
    }
}
