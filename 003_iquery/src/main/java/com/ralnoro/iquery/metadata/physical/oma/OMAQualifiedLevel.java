package com.ralnoro.iquery.metadata.physical.oma;

import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.QualifiedLevel;
import com.ralnoro.iquery.metadata.physical.Hierarchy;
import com.ralnoro.iquery.metadata.resourceutil.physical.ExternalResourceType;

/**
 * A level of a hierarchy; its unique name is [hierarchy].[level].
 */
public class OMAQualifiedLevel extends OMAResourceImpl implements QualifiedLevel
{
    private static final long serialVersionUID = 1L;

    private String m_levelName;

    private OMAHierarchy m_hierarchy;

    public OMAQualifiedLevel()
    {
    }

    public OMAQualifiedLevel(String levelName)
    {
        m_levelName = levelName;
        setLabel(levelName);
    }

    void setOwningHierarchy(OMAHierarchy hierarchy, int levelNumber)
    {
        m_hierarchy = hierarchy;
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
        return m_levelName;
    }

    public String getLevelUniqueName() throws MetadataException
    {
        String hierarchy = m_hierarchy == null ? "" : m_hierarchy.getHierarchyUniqueName() + ".";
        return hierarchy + "[" + m_levelName + "]";
    }

    public String getUniqueName() throws MetadataException
    {
        return getLevelUniqueName();
    }

    public Hierarchy getOwningHierarchy()
    {
        return m_hierarchy;
    }

    public String getCubeName() throws MetadataException
    {
        return m_hierarchy == null ? null : m_hierarchy.getCubeName();
    }

    public String getDimensionName()
    {
        return m_hierarchy == null ? null : m_hierarchy.getDimensionName();
    }

    public boolean isInMeasureDimension()
    {
        return m_hierarchy != null && m_hierarchy.isInMeasureDimension();
    }

    protected String getDefinitionElementName()
    {
        return "ReposLevel";
    }

    public String toString()
    {
        try
        {
            return getLevelUniqueName();
        }
        catch (MetadataException e)
        {
            return m_levelName;
        }
    }
}
