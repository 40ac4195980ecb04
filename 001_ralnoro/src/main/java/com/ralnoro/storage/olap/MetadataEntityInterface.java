package com.ralnoro.storage.olap;

/**
 * Common view of a cube's metadata entity (dimension, hierarchy, level or member).
 */
public interface MetadataEntityInterface {

    /** The short name of the entity, e.g. <code>Country</code>. */
    String getName() throws OLAPException;

    /** The fully qualified name, e.g. <code>[Geography].[Geography].[Country]</code>. */
    String getUniqueName() throws OLAPException;

    /** The caption shown to users. */
    String getLabel() throws OLAPException;
}
