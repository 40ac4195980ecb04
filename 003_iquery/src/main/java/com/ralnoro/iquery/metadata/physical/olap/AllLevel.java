/*
 * Stands for the All level of a hierarchy, the level above its real levels; OMAHierarchy.getLevels
 * builds a new one on each call. Its level name and toString are always the fixed "(All)", and its
 * unique name, cube and dimension all come from the hierarchy given to the constructor.
 */
package com.ralnoro.iquery.metadata.physical.olap;

import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.impl.AbstractModelItem;
import com.ralnoro.iquery.metadata.physical.Hierarchy;
import com.ralnoro.iquery.metadata.physical.Level;

/**
 * The level of the All member of a hierarchy (above its top level).
 */
public class AllLevel extends AbstractModelItem implements Level
{
    public static final String ALL_LEVEL_NAME = "(All)";

    private Hierarchy _hierarchy;

    private transient Object _olapServerUtilities;

    public AllLevel()
    {
    }

    public AllLevel(Hierarchy hierarchy)
    {
        _hierarchy = hierarchy;
        setLabel(ALL_LEVEL_NAME);
    }

    /** Gives the level the OLAP server utilities of the query it is used in (an OLAPServerUtilities). */
    public void setOLAPServerUtilities(Object olapServerUtilities)
    {
        _olapServerUtilities = olapServerUtilities;
    }

    public int getExpressionType()
    {
        return TYPE_CHARACTER;
    }

    public String getLevelName()
    {
        return ALL_LEVEL_NAME;
    }

    /**
     * Needs an owning hierarchy. For example, a hierarchy unique name of "[Time]" gives
     * "[Time].[(All)]".
     */
    public String getLevelUniqueName() throws MetadataException
    {
        return _hierarchy.getHierarchyUniqueName() + ".[" + ALL_LEVEL_NAME + "]";
    }

    public String getUniqueName() throws MetadataException
    {
        return getLevelUniqueName();
    }

    public Hierarchy getOwningHierarchy()
    {
        return _hierarchy;
    }

    public String getCubeName() throws MetadataException
    {
        // Checks for null, so a level made with the no-argument constructor reports no cube.
        // getDimensionName does the same.
        return _hierarchy == null ? null : _hierarchy.getCubeName();
    }

    public String getDimensionName() throws MetadataException
    {
        return _hierarchy == null ? null : _hierarchy.getDimensionName();
    }

    public boolean isInMeasureDimension()
    {
        // Always false: the All level is never part of the measures dimension.
        return false;
    }

    protected String getDefinitionElementName()
    {
        return "AllLevel";
    }

    public String toString()
    {
        return ALL_LEVEL_NAME;
    }
}
