package com.ralnoro.iquery.util.impl;

import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.DataSelection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Checks of OLAP queries.
 */
public final class OLAPUtilities
{
    private OLAPUtilities()
    {
    }

    /** The labels used by more than one of the items. */
    public static List findDuplicateLabels(DataSelection selection, List items)
    {
        Map counts = new HashMap();
        List duplicates = new ArrayList();
        for (int i = 0; items != null && i < items.size(); i++)
        {
            String label = ((DataItem) items.get(i)).getLabel();
            Integer n = (Integer) counts.get(label);
            counts.put(label, Integer.valueOf(n == null ? 1 : n.intValue() + 1));
            if (n != null && n.intValue() == 1)
                duplicates.add(label);
        }
        return duplicates;
    }
}
