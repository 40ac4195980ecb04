/*
 * Describes a cube measure built in memory from a cube name, a measure name and a display format.
 * It is always numeric and always in the measures dimension.
 */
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

    private String _cubeName;

    private String _measureName;

    private String _format;

    public OMAMeasure()
    {
    }

    public OMAMeasure(String cubeName, String measureName, String format)
    {
        _cubeName = cubeName;
        _measureName = measureName;
        _format = format;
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
        return _cubeName;
    }

    public String getMeasureName()
    {
        return _measureName;
    }

    public String getDimensionName()
    {
        // Always "Measures", whatever the cube, which matches the prefix that getMeasureUniqueName
        // builds.
        return "Measures";
    }

    public String getMeasureUniqueName()
    {
        // The cube name plays no part here: measure "Sales" of any cube gives
        // "[Measures].[Sales]", and toString returns the same text.
        return "[Measures].[" + _measureName + "]";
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
        // Returns the format passed to the constructor as it was given, or null for a measure made
        // with the no-argument constructor.
        return _format;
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
