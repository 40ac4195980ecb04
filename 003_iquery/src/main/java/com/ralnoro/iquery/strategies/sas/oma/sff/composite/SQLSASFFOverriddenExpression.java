package com.ralnoro.iquery.strategies.sas.oma.sff.composite;

import com.ralnoro.iquery.generation2.GenerationException;
import com.ralnoro.iquery.strategies.sas.oma.relational.composite.SQLExpressionAbstract;

/**
 * An expression generator that writes expressions with the formatting of their items forced on or off
 * (overriding the items' own setting).
 */
public class SQLSASFFOverriddenExpression extends SQLExpressionAbstract
{
    private final boolean m_overridden;
    private final boolean m_formattingForced;
    private final boolean m_characterWhenNoFormat;
    private String m_sql = "";

    public SQLSASFFOverriddenExpression(boolean overridden, boolean formattingForced, boolean characterWhenNoFormat)
    {
        m_overridden = overridden;
        m_formattingForced = formattingForced;
        m_characterWhenNoFormat = characterWhenNoFormat;
    }

    public boolean isOverridden()
    {
        return m_overridden;
    }

    public boolean isFormattingForced()
    {
        return m_formattingForced;
    }

    public boolean isCharacterFormattedWhenNoFormat()
    {
        return m_characterWhenNoFormat;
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
