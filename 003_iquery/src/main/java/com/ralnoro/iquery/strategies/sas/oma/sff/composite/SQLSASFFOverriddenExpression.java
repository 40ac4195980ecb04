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
    private final boolean _overridden;
    private final boolean _formattingForced;
    private String _sql = "";

    public SQLSASFFOverriddenExpression(boolean overridden, boolean formattingForced, boolean characterWhenNoFormat)
    {
        _overridden = overridden;
        _formattingForced = formattingForced;
    }

    /**
     * With the override on, an item's value is put through its format exactly when formatting is forced
     * by the override and the item has a format; a character item asked to be formatted without a format
     * keeps its plain value.
     */
    public boolean isPUTFunctionApplicable(DataItem item) throws GenerationException
    {
        if (!_overridden)
            return super.isPUTFunctionApplicable(item);
        return _formattingForced && GenerationUtil.getSqlOutputFormat(item) != null;
    }

    public void prepareSQL() throws GenerationException
    {
        _sql = "";
    }

    public String writeSQL()
    {
        return _sql;
    }
}
