package com.ralnoro.storage.olap;

/**
 * A dimension of a cube.
 */
public interface DimensionInterface extends MetadataEntityInterface {
    int TYPE_UNKNOWN = 0;
    int TYPE_TIME = 1;
    /** The measures dimension. */
    int TYPE_MEASURE = 2;
    int TYPE_OTHER = 3;

    /** One of the <code>TYPE_</code> constants. */
    int getType() throws OLAPException;
}
