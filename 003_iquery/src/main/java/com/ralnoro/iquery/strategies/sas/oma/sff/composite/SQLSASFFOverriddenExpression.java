package com.ralnoro.iquery.strategies.sas.oma.sff.composite;

import com.ralnoro.iquery.generation2.GenerationException;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.strategies.sas.oma.GenerationUtil;
import com.ralnoro.iquery.strategies.sas.oma.relational.composite.SQLExpressionAbstract;

/**
 * An expression generator that writes expressions with the formatting of their items forced on or off
 * (overriding the items' own setting).
 */
public class SQLSASFFOverriddenExpression extends SQLExpressionAbstract
{
    private final boolean m_overridden;
    private final boolean m_formattingForced;
    private String m_sql = "";

    public SQLSASFFOverriddenExpression(boolean overridden, boolean formattingForced, boolean characterWhenNoFormat)
    {
        m_overridden = overridden;
        m_formattingForced = formattingForced;
    }

    /**
     * With the override on, an item's value is put through its format exactly when formatting is forced
     * by the override and the item has a format; a character item asked to be formatted without a format
     * keeps its plain value.
     */
    public boolean isPUTFunctionApplicable(DataItem item) throws GenerationException
    {
        if (!m_overridden)
            return super.isPUTFunctionApplicable(item);
        return m_formattingForced && GenerationUtil.getSqlOutputFormat(item) != null;
    }

    public void prepareSQL() throws GenerationException
    {
        m_sql = "";
    }

    public String writeSQL()
    {
        return m_sql;
    }
}
