/*
 * Describes a level that OMAHierarchy.addLevel creates and links to its hierarchy. Its unique
 * name, cube, dimension and measure membership all come through that hierarchy, and they are null,
 * false or unprefixed while it has none.
 */
package com.ralnoro.iquery.metadata.physical.oma;

import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.QualifiedLevel;
import com.ralnoro.iquery.metadata.physical.Hierarchy;
import com.ralnoro.iquery.metadata.resourceutil.physical.ExternalResourceType;
import com.ralnoro.iquery.util.Logger;

/**
 * A level of a hierarchy; its unique name is [hierarchy].[level].
 */
public class OMAQualifiedLevel extends OMAResourceImpl implements QualifiedLevel
{
    private static final long serialVersionUID = 1L;

    private String _levelName;

    private OMAHierarchy _hierarchy;

    public OMAQualifiedLevel()
    {
    }

    public OMAQualifiedLevel(String levelName)
    {
        _levelName = levelName;
        setLabel(levelName);
    }

    /**
     * Package-private, so only OMAHierarchy.addLevel links a level. The hierarchy also becomes the
     * parent resource that the OMAResourceImpl search strings walk up through.
     */
    void setOwningHierarchy(OMAHierarchy hierarchy, int levelNumber)
    {
        _hierarchy = hierarchy;
        setParentResource(hierarchy);
    }

    public ExternalResourceType getResourceType()
    {
        return ExternalResourceType.Level;
    }

    public int getExpressionType()
    {
        return TYPE_CHARACTER;
    }

    public String getLevelName()
    {
        return _levelName;
    }

    public String getLevelUniqueName() throws MetadataException
    {
        // With hierarchy "Geo" and level "City" this gives "[Geo].[City]". Without a hierarchy the
        // prefix is empty, which gives "[City]".
        String hierarchy = _hierarchy == null ? "" : _hierarchy.getHierarchyUniqueName() + ".";
        return hierarchy + "[" + _levelName + "]";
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
        return _hierarchy == null ? null : _hierarchy.getCubeName();
    }

    public String getDimensionName()
    {
        return _hierarchy == null ? null : _hierarchy.getDimensionName();
    }

    public boolean isInMeasureDimension()
    {
        return _hierarchy != null && _hierarchy.isInMeasureDimension();
    }

    protected String getDefinitionElementName()
    {
        return "ReposLevel";
    }

    public String toString()
    {
        // If the unique name throws, this falls back to the bare level name, so toString never
        // throws MetadataException; the failure is only logged when debug is on.
        try
        {
            return getLevelUniqueName();
        }
        catch (MetadataException e)
        {
            if (Logger.isDebugEnabled(this))
                Logger.debug(e.getLocalizedMessage(), this, e);
            return _levelName;
        }
    }
}
