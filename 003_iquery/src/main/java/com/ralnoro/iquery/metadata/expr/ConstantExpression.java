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

    private String m_value;

    private int m_expressionType = TYPE_CHARACTER;

    public ConstantExpression()
    {
    }

    public ConstantExpression(String value, int expressionType)
    {
        m_value = value;
        m_expressionType = expressionType;
    }

    public String getValue()
    {
        return m_value;
    }

    public void setValue(String value)
    {
        m_value = value;
        fireChangeEvent(EVENT_VALUE_CHANGED);
    }

    public int getExpressionType()
    {
        return m_expressionType;
    }

    public void setExpressionType(int expressionType)
    {
        m_expressionType = expressionType;
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    public boolean equals(Object o)
    {
        if (!(o instanceof ConstantExpression))
            return false;
        ConstantExpression other = (ConstantExpression) o;
        return other.m_expressionType == m_expressionType && same(other.m_value, m_value);
    }

    public int hashCode()
    {
        return (m_value == null ? 0 : m_value.hashCode()) * 31 + m_expressionType;
    }

    protected String getDefinitionElementName()
    {
        return "ConstantExpr";
    }

    protected void writeDefinition(Element thisElement, WritingContext writingContext) throws MetadataException
    {
        super.writeDefinition(thisElement, writingContext);
        setAttr(thisElement, "value", m_value);
        setIntAttr(thisElement, "type", m_expressionType);
    }

    public void consumeAttributes(AttributesProvider attrsProvider) throws SAXException
    {
        super.consumeAttributes(attrsProvider);
        m_value = attrsProvider.consumeAttr("value");
        m_expressionType = attrsProvider.consumeIntAttr("type", TYPE_CHARACTER);
    }

    /** The value (characters unquoted). */
    public String toString()
    {
        return m_value == null ? "" : m_value;
    }
}
