/*
 * Models an OLAP cube that a business model uses, holding the cube's name and type and the
 * dimensions and measures added to it. Adding a dimension or measure fires a definition-changed
 * event. The cube counts as unresolved when it has no name or when the base item is unresolved.
 * When the item is checked for use, one reason is reported for a missing name and one for each
 * unresolved dimension.
 */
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
    private String _cubeName;

    /**
     * Cubes start with this type unless setCubeType replaces it.
     */
    private String _cubeType = "SASOLAP";

    private final List _dimensions = new ArrayList();

    private final List _measures = new ArrayList();

    public DataSourceCubeImpl()
    {
    }

    public DataSourceCubeImpl(BusinessModel model, String cubeName)
    {
        setBusinessModel(model);
        // The cube name also becomes the initial label, so a cube built this way is labelled by
        // its name.
        _cubeName = cubeName;
        setLabel(cubeName);
    }

    public String getCubeName()
    {
        return _cubeName;
    }

    public String getCubeType()
    {
        return _cubeType;
    }

    public void setCubeType(String cubeType)
    {
        _cubeType = cubeType;
    }

    public List getDimensions()
    {
        // Returns a copy, so callers that change the list do not change the cube's dimensions.
        return new ArrayList(_dimensions);
    }

    public void addDimension(Dimension dimension)
    {
        // Duplicates are skipped by equals, but the change event below still fires when nothing
        // was added.
        if (!_dimensions.contains(dimension))
            _dimensions.add(dimension);
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    public List getMeasures()
    {
        return new ArrayList(_measures);
    }

    public void addMeasure(Measure measure)
    {
        if (!_measures.contains(measure))
            _measures.add(measure);
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    public SoftwareServer getServer()
    {
        return null;
    }

    public boolean isUnresolved()
    {
        // A missing name is enough to make the cube unresolved, whatever the base class reports.
        return _cubeName == null || super.isUnresolved();
    }

    protected void accumulateDirectlyReferencedItemsInDownwardDefinition(List intoList)
    {
        // Dimensions come before measures in the list that the downward definition walk receives.
        intoList.addAll(_dimensions);
        intoList.addAll(_measures);
    }

    protected void accumulateReasonsItemItselfIsUnusable(List reasons)
    {
        super.accumulateReasonsItemItselfIsUnusable(reasons);
        // Reason 83 has no message arguments, because there is no name to show.
        if (_cubeName == null)
            reasons.add(new Reason(this, Reason.CATEGORY_RESOURCE, 83, "DataSourceCube.NoCube.txt", new String[0]));
        for (Iterator it = _dimensions.iterator(); it.hasNext();)
        {
            Dimension d = (Dimension) it.next();
            // Each unresolved dimension gives its own reason, formatted with the dimension's label
            // and this cube's name.
            if (d.isUnresolved())
                reasons.add(new Reason(this, Reason.CATEGORY_RESOURCE, 84, "DataSourceCube.UnresolvedDimension.fmt.txt", new Object[] { d.getLabel(), _cubeName }));
        }
    }

    protected String getDefinitionElementName()
    {
        return "DataSourceCube";
    }

    public String toString()
    {
        // Returns null when the cube was built without a name.
        return _cubeName;
    }
}
