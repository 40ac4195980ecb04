/*
 * Adds a comparison operator and an ALL or ANY quantifier to the subquery comparison, defaulting
 * to equals and ANY. Both are written as attributes: the operator in its persistent form and the
 * quantifier as its keyword. Reading applies fallbacks, so a missing quantifier, or an operator
 * that parses to null, gets those defaults.
 */
package com.ralnoro.iquery.metadata.expr.relational;

import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.impl.AttributesProvider;
import com.ralnoro.iquery.metadata.business.impl.WritingContext;
import com.ralnoro.iquery.metadata.expr.ComparisonOperator;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * whatToCompare operator ALL|ANY (subquery).
 */
public class CompareWithQueryResultsExpression extends AbstractComparisonWithQueryResultsExpression
{
    /** Whether the comparison must hold for all the subquery's values or for any. */
    public static final class ComparisonType
    {
        /**
         * The constructor is private, so these two are the only instances, and values can be
         * compared by identity.
         */
        public static final ComparisonType COMPARE_WITH_ALL_QUERY_RESULT_VALUES = new ComparisonType("ALL");

        public static final ComparisonType COMPARE_WITH_ANY_QUERY_RESULT_VALUE = new ComparisonType("ANY");

        private final String _keyword;

        private ComparisonType(String keyword)
        {
            _keyword = keyword;
        }

        public static ComparisonType fromPersistentForm(String keyword)
        {
            // Only the exact text ALL gives ALL; anything else, including null or a lower-case
            // all, gives ANY. Calling equals on the constant's keyword keeps null input from
            // throwing.
            return COMPARE_WITH_ALL_QUERY_RESULT_VALUES._keyword.equals(keyword) ? COMPARE_WITH_ALL_QUERY_RESULT_VALUES
                : COMPARE_WITH_ANY_QUERY_RESULT_VALUE;
        }

        /** ALL or ANY. */
        public String toString()
        {
            return _keyword;
        }
    }

    private ComparisonOperator _operator = ComparisonOperator.COMPARE_EQ;

    /**
     * ANY by default, the same value fromPersistentForm falls back to.
     */
    private ComparisonType _comparisonType = ComparisonType.COMPARE_WITH_ANY_QUERY_RESULT_VALUE;

    public CompareWithQueryResultsExpression()
    {
    }

    public ComparisonOperator getComparisonOperator()
    {
        return _operator;
    }

    public void setComparisonOperator(ComparisonOperator operator)
    {
        _operator = operator;
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    public ComparisonType getComparisonType()
    {
        return _comparisonType;
    }

    public void setComparisonType(ComparisonType type)
    {
        _comparisonType = type;
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    protected String getDefinitionElementName()
    {
        return "CompareWithQueryResultsExpr";
    }

    protected void writeDefinition(Element thisElement, WritingContext writingContext) throws MetadataException
    {
        super.writeDefinition(thisElement, writingContext);
        // The keyword from toString is exactly what ComparisonType.fromPersistentForm reads back.
        setAttr(thisElement, "operator", _operator.getPersistentForm());
        setAttr(thisElement, "comparisonType", _comparisonType.toString());
    }

    public void consumeAttributes(AttributesProvider attrsProvider) throws SAXException
    {
        super.consumeAttributes(attrsProvider);
        ComparisonOperator op = ComparisonOperator.fromPersistentForm(attrsProvider.consumeAttr("operator"));
        // A null result from fromPersistentForm falls back to COMPARE_EQ, the field's default.
        _operator = op == null ? ComparisonOperator.COMPARE_EQ : op;
        _comparisonType = ComparisonType.fromPersistentForm(attrsProvider.consumeAttr("comparisonType"));
    }
}
