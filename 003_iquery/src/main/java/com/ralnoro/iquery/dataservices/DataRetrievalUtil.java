package com.ralnoro.iquery.dataservices;

import com.ralnoro.iquery.metadata.business.DataSelection;
import com.ralnoro.iquery.metadata.business.Role;
import com.ralnoro.iquery.util.Logger;

/**
 * Helpers of the data retrieval.
 */
public final class DataRetrievalUtil
{
    private DataRetrievalUtil()
    {
    }

    /**
     * True for a relational query laid out like an OLAP one (items on the row axis, summarized by SQL):
     * a summary ROLAP query.
     */
    public static boolean isModelROLAP(DataSelection selection)
    {
        if (selection == null)
            return false;
        try
        {
            return !selection.getStructure().isOLAP() && !selection.getResultItems(Role.ROW).isEmpty();
        }
        catch (Exception e)
        {
            Logger.error(e.getLocalizedMessage(), DataRetrievalUtil.class, e);
            return false;
        }
    }
}
