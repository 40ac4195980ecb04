package com.ralnoro.iquery.strategies.sas.oma.olapv2;

import com.ralnoro.iquery.metadata.business.DataSelection;
import com.ralnoro.iquery.metadata.business.FilterItem;
import com.ralnoro.iquery.metadata.business.Prompt;
import com.ralnoro.iquery.strategies.sas.oma.olap.util.OLAPValues;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The parent filters of an information map applied on an OLAP server session: their text, the labels
 * of the filters that take prompt values, and the OLAP values they were made with.
 */
public class PreFilterDLLGeneration
{
    private final OLAPValues m_values;
    private final StringBuilder m_clause = new StringBuilder();
    private final List m_prompts = new ArrayList();

    public PreFilterDLLGeneration(DataSelection model, OLAPValues values)
    {
        m_values = values;
        try
        {
            for (Iterator it = model.getEffectiveFilters().iterator(); it.hasNext();)
            {
                FilterItem filter = (FilterItem) it.next();
                if (m_clause.length() > 0)
                    m_clause.append(" AND ");
                m_clause.append(filter.getExpression());
                if (!filter.getExpression().getResources(Prompt.class, 65535).isEmpty())
                    m_prompts.add(filter.getLabel());
            }
        }
        catch (Exception e)
        {
            com.ralnoro.iquery.util.Logger.debug(e.getLocalizedMessage(), this);
        }
    }

    public OLAPValues getOLAPValues()
    {
        return m_values;
    }

    public String getPreFilterClause()
    {
        return m_clause.toString();
    }

    /** The labels of the items whose filters take prompt values. */
    public List getPromptList()
    {
        return new ArrayList(m_prompts);
    }
}
