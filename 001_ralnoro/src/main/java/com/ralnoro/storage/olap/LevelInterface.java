package com.ralnoro.storage.olap;

/**
 * A level of a hierarchy.
 */
public interface LevelInterface extends MetadataEntityInterface {
    int TYPE_REGULAR = 0;
    /** The level that holds the single "All" member. */
    int TYPE_ALL = 1;

    /** The depth of the level in its hierarchy, 0 for the top level. */
    int getDepth() throws OLAPException;

    /** One of the <code>TYPE_</code> constants. */
    int getType() throws OLAPException;

    HierarchyInterface getHierarchy() throws OLAPException;
}
