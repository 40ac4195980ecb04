package com.ralnoro.iquery.metadata.business.impl;

import com.ralnoro.iquery.metadata.business.BusinessModel;
import com.ralnoro.iquery.metadata.business.DataSourceCube;
import com.ralnoro.iquery.metadata.business.Reason;
import com.ralnoro.iquery.metadata.physical.Dimension;
import com.ralnoro.iquery.metadata.physical.Measure;
import com.ralnoro.iquery.metadata.physical.SoftwareServer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * An OLAP cube used by a business model: its name and type, dimensions and measures, and
 * the OLAP server that serves it.
 */
public class DataSourceCubeImpl extends AbstractModelItem implements DataSourceCube
{
    private String m_cubeName;

    private final List m_dimensions = new ArrayList();

    private final List m_measures = new ArrayList();

    public DataSourceCubeImpl()
    {
    }

    public DataSourceCubeImpl(BusinessModel model, String cubeName)
    {
        setBusinessModel(model);
        m_cubeName = cubeName;
        setLabel(cubeName);
    }

    public String getCubeName()
    {
        return m_cubeName;
    }

    public String getCubeType()
    {
        return "SASOLAP";
    }

    public List getDimensions()
    {
        return new ArrayList(m_dimensions);
    }

    public void addDimension(Dimension dimension)
    {
        if (!m_dimensions.contains(dimension))
            m_dimensions.add(dimension);
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    public List getMeasures()
    {
        return new ArrayList(m_measures);
    }

    public void addMeasure(Measure measure)
    {
        if (!m_measures.contains(measure))
            m_measures.add(measure);
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    public SoftwareServer getServer()
    {
        return null;
    }

    public boolean isUnresolved()
    {
        return m_cubeName == null || super.isUnresolved();
    }

    protected void accumulateDirectlyReferencedItemsInDownwardDefinition(List intoList)
    {
        intoList.addAll(m_dimensions);
        intoList.addAll(m_measures);
    }

    protected void accumulateReasonsItemItselfIsUnusable(List reasons)
    {
        super.accumulateReasonsItemItselfIsUnusable(reasons);
        if (m_cubeName == null)
            reasons.add(new Reason(this, 6, 83, "DataSourceCube.NoCube.txt", new String[0]));
        for (Iterator it = m_dimensions.iterator(); it.hasNext();)
        {
            Dimension d = (Dimension) it.next();
            if (d.isUnresolved())
                reasons.add(new Reason(this, 6, 84, "DataSourceCube.UnresolvedDimension.fmt.txt", new Object[] { d.getLabel(), m_cubeName }));
        }
    }

    protected String getDefinitionElementName()
    {
        return "DataSourceCube";
    }

    public String toString()
    {
        return m_cubeName;
    }
}
