/*
 * Declares a null test on the base class's operand alone: it adds no fields and only names its XML
 * element "TestForNullExpr".
 */
package com.ralnoro.iquery.metadata.expr.relational;

/**
 * whatToCompare IS [NOT] MISSING (null).
 */
public class SimpleConditionalExpression_TestForNull extends AbstractSimpleConditionalExpression
{
    public SimpleConditionalExpression_TestForNull()
    {
    }

    protected String getDefinitionElementName()
    {
        return "TestForNullExpr";
    }
}
