package com.ralnoro.iquery.strategies.sas.oma.relational;

import com.ralnoro.iquery.metadata.expr.ExpressionInterface;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Expressions that do not depend on the rows (relative dates, function calls on constants) are
 * computed once, before the query, into SAS macro variables; the query refers to them as &amp;NAME.
 * This keeps the variables made (name to SQL text) and the expressions that use them.
 */
public class IndependentExpressionGeneration
{
    private static final String PREFIX = "IQIE";

    private final Map _names = new IdentityHashMap();
    private final Map _sqlByName = new LinkedHashMap();
    private final Map _nameBySql = new LinkedHashMap();

    /**
     * Gives the expression's SQL text a macro variable (the same one for the same text) and returns
     * the reference to use in its place.
     */
    public String addMapping(ExpressionInterface expression, String sql)
    {
        String name = (String) _nameBySql.get(sql);
        if (name == null)
        {
            name = PREFIX + (_sqlByName.size() + 1);
            _sqlByName.put(name, sql);
            _nameBySql.put(sql, name);
        }
        _names.put(expression, name);
        return "&" + name;
    }

    /** True when the text is the reference of one of the macro variables made here. */
    public boolean isMappedTo(String reference)
    {
        return reference != null && reference.startsWith("&") && _sqlByName.containsKey(reference.substring(1));
    }

    /** Any expression the caller found independent of the rows can be computed once. */
    public boolean isReplaceable(ExpressionInterface expression)
    {
        return expression != null;
    }
}
