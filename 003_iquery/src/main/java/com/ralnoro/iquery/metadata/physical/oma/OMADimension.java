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

    private String m_cubeName;

    private String m_dimensionName;

    private int m_dimensionType = TYPE_STANDARD;

    private List m_hierarchies = new ArrayList();

    public OMADimension()
    {
    }

    public OMADimension(String cubeName, String dimensionName, int dimensionType)
    {
        m_cubeName = cubeName;
        m_dimensionName = dimensionName;
        m_dimensionType = dimensionType;
        setLabel(dimensionName);
    }

    public ExternalResourceType getResourceType()
    {
        return ExternalResourceType.Dimension;
    }

    /** Members are character values; the measures dimension holds numbers. */
    public int getExpressionType()
    {
        return m_dimensionType == TYPE_MEASURE ? TYPE_NUMERIC : TYPE_CHARACTER;
    }

    public String getCubeName()
    {
        return m_cubeName;
    }

    public String getDimensionName()
    {
        return m_dimensionName;
    }

    public int getDimensionType()
    {
        return m_dimensionType;
    }

    public String getUniqueName()
    {
        return "[" + m_dimensionName + "]";
    }

    public boolean isInMeasureDimension()
    {
        return m_dimensionType == TYPE_MEASURE;
    }

    public List getHierarchies() throws MetadataException
    {
        return new ArrayList(m_hierarchies);
    }

    /** Adds a hierarchy (the first one added is the default one unless set otherwise). */
    public void addHierarchy(OMAHierarchy hierarchy)
    {
        if (!m_hierarchies.contains(hierarchy))
            m_hierarchies.add(hierarchy);
        hierarchy.setOwningDimension(this);
    }

    public String getDefaultHierarchy() throws MetadataException
    {
        return m_hierarchies.isEmpty() ? null : ((Hierarchy) m_hierarchies.get(0)).getHierarchyUniqueName();
    }

    public String getUniqueNameWithHierarchyAllMember() throws MetadataException
    {
        String defaultName = getDefaultHierarchy();
        for (Iterator it = m_hierarchies.iterator(); it.hasNext();)
        {
            Hierarchy h = (Hierarchy) it.next();
            if (defaultName == null || defaultName.equalsIgnoreCase(h.getHierarchyUniqueName()))
                return h.getAllMember();
        }
        return getUniqueName();
    }

    protected void accumulateDirectlyReferencedItemsInDownwardDefinition(List intoList)
    {
        intoList.addAll(m_hierarchies);
    }

    protected void accumulateReasonsItemItselfIsUnusable(List reasons)
    {
        super.accumulateReasonsItemItselfIsUnusable(reasons);
        if (m_dimensionName == null)
            reasons.add(new Reason(this, 6, 85, "OMADimension.NoName.txt", new String[0]));
    }

    protected String getDefinitionElementName()
    {
        return "ReposDimension";
    }

    public String toString()
    {
        return getUniqueName();
    }
}
