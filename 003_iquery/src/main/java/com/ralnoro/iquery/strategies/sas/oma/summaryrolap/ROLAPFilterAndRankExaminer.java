package com.ralnoro.iquery.strategies.sas.oma.summaryrolap;

import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.DataSelection;
import com.ralnoro.iquery.metadata.business.FilterItem;
import com.ralnoro.iquery.metadata.business.Role;
import com.ralnoro.iquery.metadata.business.StructureOfDataItem;
import com.ralnoro.iquery.util.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Sorts the filters of a summary ROLAP query by when they apply: before the aggregation (filters on
 * detail items), after it on the subtotals (filters on measures not shown on an axis), or after it on the
 * row and column cells (filters on measures shown on an axis).
 */
public class ROLAPFilterAndRankExaminer
{
    private final List _pre = new ArrayList();
    private final List _postSubtotal = new ArrayList();
    private final List _postRowColumn = new ArrayList();

    /**
     * A filter goes to exactly one list. Filters with no measure item apply before aggregation. A
     * filter on any measure shown on a row or column applies to the cells. Filters on other
     * measures apply to subtotals.
     */
    public ROLAPFilterAndRankExaminer(DataSelection selection)
    {
        try
        {
            for (Iterator it = selection.getEffectiveFilters().iterator(); it.hasNext();)
            {
                FilterItem filter = (FilterItem) it.next();
                List items = filter.getDataItems(0);
                boolean measure = false, onAxis = false;
                for (int i = 0; i < items.size(); i++)
                {
                    DataItem item = (DataItem) items.get(i);
                    if (StructureOfDataItem.STRUCTURE_MEASURE.equals(item.getStructure()))
                    {
                        measure = true;
                        Role role = selection.getResultItemRole(item);
                        // One measure on a row or column is enough to make the whole filter a cell
                        // filter. The |= keeps that once set.
                        onAxis |= role == Role.ROW || role == Role.COLUMN;
                    }
                }
                // A filter with no data items at all also counts as pre-aggregation.
                if (!measure)
                    _pre.add(filter);
                else if (onAxis)
                    _postRowColumn.add(filter);
                else
                    _postSubtotal.add(filter);
            }
        }
        catch (Exception e)
        {
            Logger.error(e.getLocalizedMessage(), this, e);
            // Any failure is logged and rethrown unchecked, so no examiner is built with partly
            // sorted lists.
            throw new RuntimeException(e);
        }
    }

    public List getPreAggregationFilters()
    {
        // A copy, so callers cannot change the examiner's lists.
        return new ArrayList(_pre);
    }

    public List getPostAggregationSubtotalFilters()
    {
        return new ArrayList(_postSubtotal);
    }

    public List getPostAggregationRowColumnFilters()
    {
        return new ArrayList(_postRowColumn);
    }
}
