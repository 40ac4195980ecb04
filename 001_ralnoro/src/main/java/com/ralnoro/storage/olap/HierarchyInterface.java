package com.ralnoro.storage.olap;

/**
 * A hierarchy of a dimension, made of levels.
 */
public interface HierarchyInterface extends MetadataEntityInterface {
    int STRUCTURE_BALANCED = 0;
    int STRUCTURE_RAGGED = 1;
    int STRUCTURE_UNBALANCED = 2;
    int STRUCTURE_NETWORK = 3;

    /** One of the <code>STRUCTURE_</code> constants. */
    int getStructure() throws OLAPException;

    DimensionInterface getDimension() throws OLAPException;

    /** The levels, top (depth 0) first. */
    LevelInterface[] getLevels() throws OLAPException;
}
