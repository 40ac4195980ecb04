package com.ralnoro.iquery.metadata.physical;

import com.ralnoro.iquery.metadata.MetadataException;

import java.util.List;

/**
 * A dimension of a cube. Its type is one of the TYPE_ constants.
 */
public interface Dimension extends OlapItem
{
    int TYPE_TIME = 0;

    int TYPE_MEASURE = 1;

    int TYPE_STANDARD = 2;

    int TYPE_GEOGRAPHIC = 3;

    int TYPE_OTHER = 4;

    String getDimensionName() throws MetadataException;

    int getDimensionType();

    /** The hierarchies, the default one first. */
    List getHierarchies() throws MetadataException;

    /** The unique name of the default hierarchy. */
    String getDefaultHierarchy() throws MetadataException;

    /** The unique name of the All member of the default hierarchy. */
    String getUniqueNameWithHierarchyAllMember() throws MetadataException;

    Object clone() throws CloneNotSupportedException;
}
