/*
 * Fixes five shared constants for what a data item stands for, and isOLAP treats every one of them
 * except STRUCTURE_RELATIONAL as OLAP. Since that test and callers compare by identity,
 * readResolve maps each deserialized copy back to the shared constant with the same name.
 */
package com.ralnoro.iquery.metadata.business;

import java.io.Serializable;

/**
 * What a data item stands for in an OLAP model (a dimension, hierarchy, level or measure),
 * or a relational value.
 */
public final class StructureOfDataItem implements Serializable
{
    private static final long serialVersionUID = 1L;

    public static final StructureOfDataItem STRUCTURE_RELATIONAL = new StructureOfDataItem("STRUCTURE_RELATIONAL");

    public static final StructureOfDataItem STRUCTURE_DIMENSION = new StructureOfDataItem("STRUCTURE_DIMENSION");

    public static final StructureOfDataItem STRUCTURE_HIERARCHY = new StructureOfDataItem("STRUCTURE_HIERARCHY");

    public static final StructureOfDataItem STRUCTURE_LEVEL = new StructureOfDataItem("STRUCTURE_LEVEL");

    public static final StructureOfDataItem STRUCTURE_MEASURE = new StructureOfDataItem("STRUCTURE_MEASURE");

    private final String _name;

    private StructureOfDataItem(String name)
    {
        _name = name;
    }

    public boolean isOLAP()
    {
        // This identity test holds after deserialization only because readResolve hands back the
        // shared constant.
        return this != STRUCTURE_RELATIONAL;
    }

    private Object readResolve()
    {
        if (_name.equals(STRUCTURE_DIMENSION._name))
            return STRUCTURE_DIMENSION;
        if (_name.equals(STRUCTURE_HIERARCHY._name))
            return STRUCTURE_HIERARCHY;
        if (_name.equals(STRUCTURE_LEVEL._name))
            return STRUCTURE_LEVEL;
        if (_name.equals(STRUCTURE_MEASURE._name))
            return STRUCTURE_MEASURE;
        // Any name other than the four OLAP ones, the relational name included, resolves to
        // STRUCTURE_RELATIONAL.
        return STRUCTURE_RELATIONAL;
    }

    public String toString()
    {
        return _name;
    }
}
