package com.ralnoro.swing.visuals.olaptableview;

import com.ralnoro.iquery.metadata.business.BusinessQuery;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.storage.iquery.BusinessQueryToOLAPDataSetAdapter;
import com.ralnoro.storage.olap.AxisInterface;
import com.ralnoro.storage.olap.OLAPDataSetInterface;
import com.ralnoro.storage.olap.OLAPException;
import com.ralnoro.storage.olap.ResultSetMetadataInterface;
import com.ralnoro.storage.olap.TupleElementInterface;
import com.ralnoro.storage.olap.TupleElementType;
import com.ralnoro.storage.olap.TupleInterface;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;


/**
 * Keeps the cell renderers (Swing or HTML table cell renderers) of the areas of an OLAP table ({@link OLAPTableFormatArea})
 * and finds the renderer of a data cell from the cell's column and row tuples: the most
 * specific area holding the cell wins, the area set last among equally specific ones.
 * <p/>
 * While finding a renderer it also finds the cell's measure, which it keeps for the
 * caller ({@link #getMatchingMeasureTupleElement()}), with the place it was found:
 * {@link #COLUMN_AXIS}, {@link #ROW_AXIS} or {@link #SLICER} (also when there is none).
 */
public class OLAPCellRendererManager
{
    public static final int SLICER = -1;
    public static final int COLUMN_AXIS = 0;
    public static final int ROW_AXIS = 1;

    private final List areas = new ArrayList();      // OLAPTableFormatArea, parallel to renderers
    private final List renderers = new ArrayList();  // renderers (Swing or HTML), parallel to areas
    private OLAPDataSetInterface dataSet;
    private TupleElementInterface matchingMeasure;
    private int matchingMeasureLocation = SLICER;

    public void setDataSet(OLAPDataSetInterface dataSet)
    {
        this.dataSet = dataSet;
    }

    //
    // areas
    //

    /** Sets the renderer of an area; a null renderer removes the area. */
    public void setCellRenderer(OLAPTableFormatArea area, Object renderer)
    {
        if (area == null)
            return;
        int i = areas.indexOf(area);
        if (i >= 0)
        {
            areas.remove(i);
            renderers.remove(i);
        }
        if (renderer != null)
        {
            areas.add(area);
            renderers.add(renderer);
        }
    }

    /** @param area {column members, row members}; see {@link OLAPTableFormatArea} */
    public void setCellRenderer(String[][] area, String measure, Object renderer)
    {
        setCellRenderer(new OLAPTableFormatArea(area, measure), renderer);
    }

    /** @return the areas that use the renderer */
    public OLAPTableFormatArea[] getCellRendererAreas(Object renderer)
    {
        List r = new ArrayList();
        for (int i = 0; i < renderers.size(); i++)
            if (renderers.get(i) == renderer || (renderer != null && renderer.equals(renderers.get(i))))
                r.add(areas.get(i));
        return (OLAPTableFormatArea[]) r.toArray(new OLAPTableFormatArea[r.size()]);
    }

    /** Removes the areas in the collection, and the areas of the renderers in it. */
    public void remove(Collection c)
    {
        if (c == null)
            return;
        for (int i = areas.size() - 1; i >= 0; i--)
            if (c.contains(areas.get(i)) || c.contains(renderers.get(i)))
            {
                areas.remove(i);
                renderers.remove(i);
            }
    }

    public void removeAll()
    {
        areas.clear();
        renderers.clear();
    }

    //
    // lookup
    //

    /**
     * @return the renderer of the cell at the crossing of the tuples (their elements), or
     *         null when no area holds it
     */
    public Object getCellRenderer(TupleElementInterface[] columnTuple, TupleElementInterface[] rowTuple)
        throws OLAPException
    {
        findMeasure(columnTuple, rowTuple);
        Set columnNames = names(columnTuple);
        Set rowNames = names(rowTuple);
        Set measureNames = new HashSet();
        if (matchingMeasure != null)
            addNames(matchingMeasure, measureNames);
        Object best = null;
        int bestSpecificity = -1;
        for (int i = 0; i < areas.size(); i++)
        {
            OLAPTableFormatArea a = (OLAPTableFormatArea) areas.get(i);
            if (a.getSpecificity() >= bestSpecificity && a.contains(columnNames, rowNames, measureNames))
            {
                best = renderers.get(i);
                bestSpecificity = a.getSpecificity();
            }
        }
        return best;
    }

    private void findMeasure(TupleElementInterface[] columnTuple, TupleElementInterface[] rowTuple) throws OLAPException
    {
        matchingMeasure = measureIn(columnTuple);
        matchingMeasureLocation = COLUMN_AXIS;
        if (matchingMeasure == null)
        {
            matchingMeasure = measureIn(rowTuple);
            matchingMeasureLocation = ROW_AXIS;
        }
        if (matchingMeasure == null)
        {
            matchingMeasure = measureIn(getSlicer());
            matchingMeasureLocation = SLICER;
        }
    }

    private static TupleElementInterface measureIn(TupleElementInterface[] elements) throws OLAPException
    {
        if (elements == null)
            return null;
        for (int i = 0; i < elements.length; i++)
            if (elements[i] != null && elements[i].getType() == TupleElementType.MEASURE)
                return elements[i];
        return null;
    }

    private static Set names(TupleElementInterface[] elements) throws OLAPException
    {
        Set s = new HashSet();
        if (elements != null)
            for (int i = 0; i < elements.length; i++)
                if (elements[i] != null)
                    addNames(elements[i], s);
        return s;
    }

    private static void addNames(TupleElementInterface e, Set s) throws OLAPException
    {
        if (e.getName() != null)
            s.add(e.getName());
        if (e.getLabel() != null)
            s.add(e.getLabel());
    }

    /** @return the measure of the cell last looked up, or null when it has none */
    public TupleElementInterface getMatchingMeasureTupleElement()
    {
        return matchingMeasure;
    }

    /** @return where the measure of the cell last looked up was: COLUMN_AXIS, ROW_AXIS or SLICER */
    public int getMatchingMeasureLocation()
    {
        return matchingMeasureLocation;
    }

    /** @return the elements of the data set's slicer tuple; empty when it has none */
    public TupleElementInterface[] getSlicer() throws OLAPException
    {
        if (dataSet == null)
            return new TupleElementInterface[0];
        ResultSetMetadataInterface md = dataSet.getResultSetMetadata();
        AxisInterface slicer = md == null ? null : md.getAxis(SLICER);
        if (slicer == null || slicer.getTupleCount() == 0)
            return new TupleElementInterface[0];
        TupleInterface t = slicer.getTuples(0, 1)[0];
        return t.getElements(0, t.getTupleDepth());
    }

    /** @return the name of a measure (its unique name), or null for no measure */
    public String getMeasureName(TupleElementInterface measure) throws OLAPException
    {
        return measure == null ? null : measure.getName();
    }

    //
    // data items
    //

    /** @return the result item of the query for the tuple element (measure or member level), or null;
     *  an element that can't be read matches no item */
    public static DataItem findDataItem(BusinessQuery query, TupleElementInterface element)
    {
        try {
            return BusinessQueryToOLAPDataSetAdapter.findDataItem(query, null, element,
                                                                  BusinessQueryToOLAPDataSetAdapter.FIND_BY_ELEMENT);
        } catch (OLAPException e) {
            return null;
        }
    }

    /** @return the result item of the query on the level (or its hierarchy), or null */
    public static DataItem findDataItem(BusinessQuery query, OLAPDataSetInterface dataSet, String uniqueLevelName)
    {
        try {
            return BusinessQueryToOLAPDataSetAdapter.findDataItem(query, dataSet, uniqueLevelName,
                                                                  BusinessQueryToOLAPDataSetAdapter.FIND_BY_LEVEL);
        } catch (OLAPException e) {
            return null;
        }
    }
}
