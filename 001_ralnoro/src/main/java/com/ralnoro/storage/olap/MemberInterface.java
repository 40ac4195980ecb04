package com.ralnoro.storage.olap;

/**
 * A member of a level.
 */
public interface MemberInterface extends MetadataEntityInterface {
    int TYPE_UNKNOWN = 0;
    int TYPE_REGULAR = 1;
    int TYPE_ALL = 2;
    int TYPE_MEASURE = 3;
    int TYPE_FORMULA = 4;

    /** One of the <code>TYPE_</code> constants. */
    int getType() throws OLAPException;

    LevelInterface getLevel() throws OLAPException;
}
