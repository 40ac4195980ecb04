package com.ralnoro.iquery.metadata;

/**
 * An object of the metadata that has a user visible label.
 */
public interface NamedObjectInterface
{
    String getLabel();
}
