/*
 * Holds a constant as text together with an expression type, and fires a change event on each
 * setter. It writes itself into a ConstantExpr element with value and type attributes and reads
 * those attributes back. Two constants are equal when their type and value text both match, and
 * hashCode is built from the same two fields.
 */
package com.ralnoro.iquery.metadata.expr;

import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.impl.AttributesProvider;
import com.ralnoro.iquery.metadata.business.impl.WritingContext;
import com.ralnoro.iquery.metadata.impl.AbstractExpression;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * A constant value, kept as the text of the value with its expression type.
 */
public class ConstantExpression extends AbstractExpression
{
    public static final String EVENT_VALUE_CHANGED = "The constant value has changed";

    private String _value;

    /**
     * Defaults to character, which is also the value used when a read definition has no type
     * attribute.
     */
    private int _expressionType = TYPE_CHARACTER;

    public ConstantExpression()
    {
    }

    public ConstantExpression(String value, int expressionType)
    {
        _value = value;
        _expressionType = expressionType;
    }

    public String getValue()
    {
        return _value;
    }

    public void setValue(String value)
    {
        _value = value;
        fireChangeEvent(EVENT_VALUE_CHANGED);
    }

    public int getExpressionType()
    {
        return _expressionType;
    }

    public void setExpressionType(int expressionType)
    {
        _expressionType = expressionType;
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    public boolean equals(Object o)
    {
        if (!(o instanceof ConstantExpression))
            return false;
        ConstantExpression other = (ConstantExpression) o;
        return other._expressionType == _expressionType && same(other._value, _value);
    }

    public int hashCode()
    {
        // Example: value "5" of TYPE_NUMERIC (2) hashes to 53 * 31 + 2 = 1645, because
        // "5".hashCode() is 53; a null value counts as 0.
        return (_value == null ? 0 : _value.hashCode()) * 31 + _expressionType;
    }

    protected String getDefinitionElementName()
    {
        return "ConstantExpr";
    }

    protected void writeDefinition(Element thisElement, WritingContext writingContext) throws MetadataException
    {
        // The superclass writes its part first, and consumeAttributes likewise lets the superclass
        // consume before value and type are read.
        super.writeDefinition(thisElement, writingContext);
        setAttr(thisElement, "value", _value);
        setIntAttr(thisElement, "type", _expressionType);
    }

    public void consumeAttributes(AttributesProvider attrsProvider) throws SAXException
    {
        super.consumeAttributes(attrsProvider);
        _value = attrsProvider.consumeAttr("value");
        _expressionType = attrsProvider.consumeIntAttr("type", TYPE_CHARACTER);
    }

    /** The value (characters unquoted). */
    public String toString()
    {
        return _value == null ? "" : _value;
    }
}
