package com.ralnoro.iquery.dataservices;

import com.ralnoro.iquery.metadata.expr.ExpressionInterface;

/**
 * A value a filter can compare with: its type, the unformatted value (an expression) and its formatted
 * text.
 */
public class PossibleFilterValue
{
    private final ExpressionInterface m_unformatted;
    private String m_formatted;

    public PossibleFilterValue(int type, ExpressionInterface unformatted, String formatted)
    {
        m_unformatted = unformatted;
        m_formatted = formatted;
    }

    public ExpressionInterface getUnformatted()
    {
        return m_unformatted;
    }

    public String getFormatted()
    {
        return m_formatted;
    }

    public void setFormatted(String formatted)
    {
        m_formatted = formatted;
    }

    public boolean equals(Object o)
    {
        if (!(o instanceof PossibleFilterValue))
            return false;
        PossibleFilterValue v = (PossibleFilterValue) o;
        return String.valueOf(m_unformatted).equals(String.valueOf(v.m_unformatted))
               && String.valueOf(m_formatted).equals(String.valueOf(v.m_formatted));
    }

    public int hashCode()
    {
        return String.valueOf(m_unformatted).hashCode() * 31 + String.valueOf(m_formatted).hashCode();
    }

    public String toString()
    {
        return m_formatted != null ? m_formatted : String.valueOf(m_unformatted);
    }
}
