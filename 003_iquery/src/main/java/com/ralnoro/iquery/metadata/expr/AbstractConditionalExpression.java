package com.ralnoro.iquery.metadata.expr;

import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.impl.AttributesProvider;
import com.ralnoro.iquery.metadata.business.impl.WritingContext;
import com.ralnoro.iquery.metadata.impl.AbstractExpression;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * The base of the conditions that may be negated: a boolean expression with its negation,
 * kept in the "negated" attribute of its definition.
 */
public abstract class AbstractConditionalExpression extends AbstractExpression implements ConditionalExpression
{
    private boolean _negated;

    protected AbstractConditionalExpression()
    {
    }

    public int getExpressionType()
    {
        return TYPE_BOOLEAN;
    }

    public boolean isNegated()
    {
        return _negated;
    }

    public void setIsNegated(boolean negated)
    {
        _negated = negated;
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    protected void writeDefinition(Element thisElement, WritingContext writingContext) throws MetadataException
    {
        super.writeDefinition(thisElement, writingContext);
        setBooleanAttr(thisElement, "negated", _negated, false);
    }

    public void consumeAttributes(AttributesProvider attrsProvider) throws SAXException
    {
        super.consumeAttributes(attrsProvider);
        _negated = attrsProvider.consumeBooleanAttr("negated", false);
    }

    /** Reads the negation from a definition of the first XML form. */
    protected void readNegatedV1(Element thisElement)
    {
        _negated = getBooleanAttr(thisElement, "negated", false);
    }

    public String toString()
    {
        return StringExpressionUtil.getInstance().readableTextOf(this);
    }
}
