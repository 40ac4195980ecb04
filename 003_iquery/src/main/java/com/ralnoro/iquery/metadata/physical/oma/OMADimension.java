/*
 * Represents a cube dimension with its cube name, dimension name, type code and an ordered list of
 * hierarchies. Adding a hierarchy also sets this dimension as its owner, and the first hierarchy
 * in the list serves as the default. Unique names bracket the dimension name, and the All-member
 * lookup falls back to that name when there are no hierarchies.
 */
package com.ralnoro.iquery.metadata.physical.oma;

import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.Reason;
import com.ralnoro.iquery.metadata.physical.Dimension;
import com.ralnoro.iquery.metadata.physical.Hierarchy;
import com.ralnoro.iquery.metadata.resourceutil.physical.ExternalResourceType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A dimension of a cube: its name, type (see Dimension) and hierarchies.
 */
public class OMADimension extends OMAResourceImpl implements Dimension
{
    private static final long serialVersionUID = 1L;

    private String _cubeName;

    private String _dimensionName;

    /**
     * TYPE_STANDARD unless the three-argument constructor sets a type.
     */
    private int _dimensionType = TYPE_STANDARD;

    private List _hierarchies = new ArrayList();

    public OMADimension()
    {
    }

    public OMADimension(String cubeName, String dimensionName, int dimensionType)
    {
        _cubeName = cubeName;
        _dimensionName = dimensionName;
        _dimensionType = dimensionType;
        // The label starts out equal to the dimension name.
        setLabel(dimensionName);
    }

    public ExternalResourceType getResourceType()
    {
        return ExternalResourceType.Dimension;
    }

    /** Members are character values; the measures dimension holds numbers. */
    public int getExpressionType()
    {
        // For example, TYPE_MEASURE (1) gives TYPE_NUMERIC, while time, standard, geographic and
        // other dimensions give TYPE_CHARACTER.
        return _dimensionType == TYPE_MEASURE ? TYPE_NUMERIC : TYPE_CHARACTER;
    }

    public String getCubeName()
    {
        return _cubeName;
    }

    public String getDimensionName()
    {
        return _dimensionName;
    }

    public int getDimensionType()
    {
        return _dimensionType;
    }

    public String getUniqueName()
    {
        // For example, "Geography" gives "[Geography]"; a null name gives "[null]" by string
        // concatenation.
        return "[" + _dimensionName + "]";
    }

    public boolean isInMeasureDimension()
    {
        return _dimensionType == TYPE_MEASURE;
    }

    public List getHierarchies() throws MetadataException
    {
        return new ArrayList(_hierarchies);
    }

    /** Adds a hierarchy (the first one added is the default one unless set otherwise). */
    public void addHierarchy(OMAHierarchy hierarchy)
    {
        // A duplicate is not added again, but its owner is still set to this dimension.
        if (!_hierarchies.contains(hierarchy))
            _hierarchies.add(hierarchy);
        hierarchy.setOwningDimension(this);
    }

    public String getDefaultHierarchy() throws MetadataException
    {
        // The unique name of the first hierarchy in the list, or null when the list is empty.
        return _hierarchies.isEmpty() ? null : ((Hierarchy) _hierarchies.get(0)).getHierarchyUniqueName();
    }

    public String getUniqueNameWithHierarchyAllMember() throws MetadataException
    {
        String defaultName = getDefaultHierarchy();
        for (Iterator it = _hierarchies.iterator(); it.hasNext();)
        {
            Hierarchy h = (Hierarchy) it.next();
            // The default name is null only when the list is empty, and then the loop does not
            // run; otherwise the first hierarchy whose unique name equals the default, case
            // ignored, supplies the answer, e.g. an OMAHierarchy named Time gives "[Time].[All
            // Time]".
            if (defaultName == null || defaultName.equalsIgnoreCase(h.getHierarchyUniqueName()))
                return h.getAllMember();
        }
        // Reached when there are no hierarchies, or when none matches the default name.
        return getUniqueName();
    }

    protected void accumulateDirectlyReferencedItemsInDownwardDefinition(List intoList)
    {
        intoList.addAll(_hierarchies);
    }

    protected void accumulateReasonsItemItselfIsUnusable(List reasons)
    {
        super.accumulateReasonsItemItselfIsUnusable(reasons);
        // Only a null name is flagged; an empty name passes this check.
        if (_dimensionName == null)
            reasons.add(new Reason(this, Reason.CATEGORY_RESOURCE, 85, "OMADimension.NoName.txt", new String[0]));
    }

    protected String getDefinitionElementName()
    {
        return "ReposDimension";
    }

    public String toString()
    {
        // Same text as getUniqueName, e.g. "[Geography]".
        return getUniqueName();
    }
}
