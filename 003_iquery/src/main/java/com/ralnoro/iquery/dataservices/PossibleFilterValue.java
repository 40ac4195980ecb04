/*
 * Holds a filter value as an expression plus its display text; equality, hashing and toString all
 * work on the string forms of the two.
 */
package com.ralnoro.iquery.dataservices;

import com.ralnoro.iquery.metadata.expr.ExpressionInterface;

/**
 * A value a filter can compare with: its type, the unformatted value (an expression) and its formatted
 * text.
 */
public class PossibleFilterValue
{
    private final ExpressionInterface _unformatted;
    private String _formatted;

    public PossibleFilterValue(int type, ExpressionInterface unformatted, String formatted)
    {
        _unformatted = unformatted;
        _formatted = formatted;
    }

    public ExpressionInterface getUnformatted()
    {
        return _unformatted;
    }

    public String getFormatted()
    {
        return _formatted;
    }

    public void setFormatted(String formatted)
    {
        _formatted = formatted;
    }

    public boolean equals(Object o)
    {
        if (!(o instanceof PossibleFilterValue))
            return false;
        PossibleFilterValue v = (PossibleFilterValue) o;
        // Compares String.valueOf of each part, so two nulls match, and different expression
        // objects with equal text count as equal.
        return String.valueOf(_unformatted).equals(String.valueOf(v._unformatted))
               && String.valueOf(_formatted).equals(String.valueOf(v._formatted));
    }

    public int hashCode()
    {
        // Uses the same string forms as equals, so equal values hash alike; setFormatted changes
        // the hash of a value already stored in a hash set.
        return String.valueOf(_unformatted).hashCode() * 31 + String.valueOf(_formatted).hashCode();
    }

    public String toString()
    {
        return _formatted != null ? _formatted : String.valueOf(_unformatted);
    }
}
