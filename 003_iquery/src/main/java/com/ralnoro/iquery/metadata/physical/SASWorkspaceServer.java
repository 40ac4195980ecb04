package com.ralnoro.iquery.metadata.physical;

import com.ralnoro.iquery.metadata.MetadataException;

import java.util.List;

/**
 * A SAS workspace server and the SAS libraries it can use.
 */
public interface SASWorkspaceServer extends RelationalServer
{
    /** The SASLibrary objects assigned to the server. */
    List getSasLibraries() throws MetadataException;
}
