package com.ralnoro.iquery.util.impl;

import com.ralnoro.iquery.dataservices.IQDataServicesResourceBundle;
import com.ralnoro.iquery.generation2.GenerationException;
import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.DataSelection;
import com.ralnoro.iquery.metadata.business.Reason;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Checks of OLAP queries.
 */
public final class OLAPUtilities
{
    /** The code of the reason given for an item whose label another item of the query has too. */
    public static final int REASON_DUPLICATE_LABEL = 7;

    private OLAPUtilities()
    {
    }

    /**
     * Adds a reason to the list for each result item whose label an earlier result item has too, ignoring
     * case: the labels name the items' members in the generated MDX, where names are not case sensitive.
     */
    public static void findDuplicateLabels(DataSelection selection, List reasons) throws MetadataException, GenerationException
    {
        List items = selection.getResultItems();
        Map first = new HashMap();
        for (int i = 0; items != null && i < items.size(); i++)
        {
            DataItem item = (DataItem) items.get(i);
            String label = item.getLabel();
            if (label == null)
                throw new GenerationException(IQDataServicesResourceBundle.getMessageFormatter("OLAPUtilities.NoLabel.fmt.txt", new Object[] { selection.getLabel() }));
            String key = label.toUpperCase(Locale.ROOT);
            DataItem other = (DataItem) first.get(key);
            if (other == null)
                first.put(key, item);
            else
                reasons.add(new Reason(item, Reason.CATEGORY_DEFINITION, REASON_DUPLICATE_LABEL,
                    "The label " + label + " is used by another item of the OLAP query (" + other.getLabel() + ").",
                    new Object[] { label, other.getLabel() }));
        }
    }
}
