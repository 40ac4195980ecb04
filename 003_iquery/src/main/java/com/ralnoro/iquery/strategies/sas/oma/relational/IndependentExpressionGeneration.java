package com.ralnoro.iquery.strategies.sas.oma.relational;

import com.ralnoro.iquery.metadata.expr.ExpressionInterface;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Expressions that do not depend on the rows (relative dates, prompt values) are computed once and
 * referred to by a name; this keeps the names given to them.
 */
public class IndependentExpressionGeneration
{
    private final Map m_names = new IdentityHashMap();

    public void addMapping(ExpressionInterface expression, String name)
    {
        m_names.put(expression, name);
    }

    public boolean isMappedTo(String name)
    {
        return m_names.containsValue(name);
    }

    public boolean isReplaceable(ExpressionInterface expression)
    {
        return m_names.containsKey(expression);
    }

    public String getName(ExpressionInterface expression)
    {
        return (String) m_names.get(expression);
    }
}
