/*
 * A fixed set of three data structures compared by identity, so isOLAP and isRelational use ==
 * rather than equals.
 */
package com.ralnoro.iquery.metadata;

import java.io.Serializable;

/**
 * The structure of the data a business model reads: relational tables or OLAP cubes.
 */
public final class StructureOfData implements Serializable
{
    private static final long serialVersionUID = 1L;

    public static final StructureOfData RELATIONAL = new StructureOfData("RELATIONAL");

    public static final StructureOfData OLAP = new StructureOfData("OLAP");

    /** A model with no data source yet. */
    public static final StructureOfData UNKNOWN = new StructureOfData("UNKNOWN");

    private final String _name;

    private StructureOfData(String name)
    {
        _name = name;
    }

    public boolean isOLAP()
    {
        return this == OLAP;
    }

    public boolean isRelational()
    {
        return this == RELATIONAL;
    }

    /**
     * Only the exact names OLAP and RELATIONAL match; null or any other text, such as "olap",
     * gives UNKNOWN.
     */
    public static StructureOfData fromPersistentForm(String name)
    {
        if (OLAP._name.equals(name))
            return OLAP;
        if (RELATIONAL._name.equals(name))
            return RELATIONAL;
        return UNKNOWN;
    }

    /**
     * Maps a deserialized copy back to the shared constant, so identity checks keep working after
     * serialization.
     */
    private Object readResolve()
    {
        return fromPersistentForm(_name);
    }

    public String toString()
    {
        return _name;
    }
}
