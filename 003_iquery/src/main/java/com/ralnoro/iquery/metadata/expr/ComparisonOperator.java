/*
 * Defines the six comparison operators as singleton instances, each with a persistent name and an
 * SQL/MDX symbol. fromPersistentForm maps either text back to an instance, and holds applies an
 * operator to a compareTo result by testing identity. readResolve makes deserialization return the
 * same instances, so those identity tests keep working.
 */
package com.ralnoro.iquery.metadata.expr;

import java.io.Serializable;

/**
 * A comparison operator; toString gives its SQL and MDX form.
 */
public final class ComparisonOperator implements Serializable
{
    private static final long serialVersionUID = 1L;

    public static final ComparisonOperator COMPARE_EQ = new ComparisonOperator("COMPARE_EQ", "=");

    public static final ComparisonOperator COMPARE_NEQ = new ComparisonOperator("COMPARE_NEQ", "<>");

    public static final ComparisonOperator COMPARE_LT = new ComparisonOperator("COMPARE_LT", "<");

    public static final ComparisonOperator COMPARE_LE = new ComparisonOperator("COMPARE_LE", "<=");

    public static final ComparisonOperator COMPARE_GT = new ComparisonOperator("COMPARE_GT", ">");

    public static final ComparisonOperator COMPARE_GE = new ComparisonOperator("COMPARE_GE", ">=");

    /**
     * Sets the lookup order for fromPersistentForm; each constant appears once.
     */
    private static final ComparisonOperator[] ALL = { COMPARE_EQ, COMPARE_NEQ, COMPARE_LT, COMPARE_LE, COMPARE_GT, COMPARE_GE };

    private final String _name;

    private final String _symbol;

    private ComparisonOperator(String name, String symbol)
    {
        _name = name;
        _symbol = symbol;
    }

    /** The operator of the persistent form (COMPARE_EQ, ...) or of the symbol (=, ...), or null. */
    public static ComparisonOperator fromPersistentForm(String text)
    {
        for (int i = 0; i < ALL.length; i++)
        {
            // Accepts either text, so both "COMPARE_LE" and "<=" give COMPARE_LE; null or unknown
            // text matches nothing.
            if (ALL[i]._name.equals(text) || ALL[i]._symbol.equals(text))
                return ALL[i];
        }
        // Extra spellings of not-equal; any other unmatched text yields null.
        if ("!=".equals(text) || "^=".equals(text))
            return COMPARE_NEQ;
        return null;
    }

    public String getPersistentForm()
    {
        return _name;
    }

    public String getSymbol()
    {
        return _symbol;
    }

    /** Applies the operator to the result of a compareTo. */
    public boolean holds(int comparison)
    {
        // For a comparison of -1, COMPARE_LT, COMPARE_LE and COMPARE_NEQ hold, while COMPARE_GE
        // does not.
        if (this == COMPARE_EQ)
            return comparison == 0;
        if (this == COMPARE_NEQ)
            return comparison != 0;
        if (this == COMPARE_LT)
            return comparison < 0;
        if (this == COMPARE_LE)
            return comparison <= 0;
        if (this == COMPARE_GT)
            return comparison > 0;
        // Reached by COMPARE_GE, the one constant not tested above.
        return comparison >= 0;
    }

    private Object readResolve()
    {
        // Looks the instance up by its name, so a deserialized copy is replaced by the matching
        // constant and the identity tests in holds stay valid.
        return fromPersistentForm(_name);
    }

    public String toString()
    {
        return _symbol;
    }
}
