package com.ralnoro.iquery.metadata.physical.oma;

import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.physical.Dimension;
import com.ralnoro.iquery.metadata.physical.Hierarchy;
import com.ralnoro.iquery.metadata.physical.olap.AllLevel;
import com.ralnoro.iquery.metadata.resourceutil.physical.ExternalResourceType;

import java.util.ArrayList;
import java.util.List;

/**
 * A hierarchy of a dimension: its levels from the top and, when it has one, its All member.
 * Its unique name is [dimension].[name], its hierarchy unique name (in its levels' names) [name]; its All member [name].[All name] unless given.
 */
public class OMAHierarchy extends OMAResourceImpl implements Hierarchy
{
    private static final long serialVersionUID = 1L;

    private String _hierarchyName;

    private OMADimension _dimension;

    private final List _levels = new ArrayList();

    public OMAHierarchy()
    {
    }

    public OMAHierarchy(String hierarchyName)
    {
        _hierarchyName = hierarchyName;
        setLabel(hierarchyName);
    }

    public ExternalResourceType getResourceType()
    {
        return ExternalResourceType.Hierarchy;
    }

    public int getExpressionType()
    {
        return TYPE_CHARACTER;
    }

    public String getHierarchyName() throws MetadataException
    {
        return _hierarchyName;
    }

    public String getHierarchyUniqueName()
    {
        return "[" + _hierarchyName + "]";
    }

    /** [Dimension].[Hierarchy], the form the data services read. */
    public String getUniqueName()
    {
        return _dimension == null ? getHierarchyUniqueName() : "[" + getDimensionName() + "]." + getHierarchyUniqueName();
    }

    public Dimension getOwningDimension() throws MetadataException
    {
        return _dimension;
    }

    void setOwningDimension(OMADimension dimension)
    {
        _dimension = dimension;
        setParentResource(dimension);
    }

    public String getCubeName() throws MetadataException
    {
        return _dimension == null ? null : _dimension.getCubeName();
    }

    public String getDimensionName()
    {
        return _dimension == null ? null : _dimension.getDimensionName();
    }

    public boolean isInMeasureDimension()
    {
        return _dimension != null && _dimension.isInMeasureDimension();
    }

    public String getAllMember()
    {
        return getHierarchyUniqueName() + ".[All " + _hierarchyName + "]";
    }

    /** Adds a level under the levels already there. */
    public OMAQualifiedLevel addLevel(String levelName)
    {
        OMAQualifiedLevel level = new OMAQualifiedLevel(levelName);
        level.setOwningHierarchy(this, _levels.size());
        _levels.add(level);
        return level;
    }

    /** The levels from the top, the All level first when the hierarchy has an All member. */
    public List getLevels() throws MetadataException
    {
        return getLevels(true);
    }

    public List getLevels(boolean includeAllLevel)
    {
        List out = new ArrayList();
        if (includeAllLevel)
            out.add(new AllLevel(this));
        out.addAll(_levels);
        return out;
    }

    protected void accumulateDirectlyReferencedItemsInDownwardDefinition(List intoList)
    {
        intoList.addAll(_levels);
    }

    protected String getDefinitionElementName()
    {
        return "ReposHierarchy";
    }

    public String toString()
    {
        return getHierarchyUniqueName();
    }
}
