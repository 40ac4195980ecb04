package com.ralnoro.iquery.metadata.physical.oma;

import com.ralnoro.iquery.metadata.physical.Measure;
import com.ralnoro.iquery.metadata.resourceutil.physical.ExternalResourceType;

/**
 * A measure of a cube; its unique name is [Measures].[name] (the measures dimension's name
 * may be given).
 */
public class OMAMeasure extends OMAResourceImpl implements Measure
{
    private static final long serialVersionUID = 1L;

    private String m_cubeName;

    private String m_measureName;

    private String m_format;

    public OMAMeasure()
    {
    }

    public OMAMeasure(String cubeName, String measureName, String format)
    {
        m_cubeName = cubeName;
        m_measureName = measureName;
        m_format = format;
        setLabel(measureName);
    }

    public ExternalResourceType getResourceType()
    {
        return ExternalResourceType.Measure;
    }

    public int getExpressionType()
    {
        return TYPE_NUMERIC;
    }

    public String getCubeName()
    {
        return m_cubeName;
    }

    public String getMeasureName()
    {
        return m_measureName;
    }

    public String getDimensionName()
    {
        return "Measures";
    }

    public String getMeasureUniqueName()
    {
        return "[Measures].[" + m_measureName + "]";
    }

    public String getUniqueName()
    {
        return getMeasureUniqueName();
    }

    public boolean isInMeasureDimension()
    {
        return true;
    }

    public String getFormat()
    {
        return m_format;
    }

    protected String getDefinitionElementName()
    {
        return "ReposMeasure";
    }

    public String toString()
    {
        return getMeasureUniqueName();
    }
}
