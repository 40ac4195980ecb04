package com.ralnoro.iquery.metadata.expr;

import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.impl.AttributesProvider;
import com.ralnoro.iquery.metadata.business.impl.WritingContext;
import com.ralnoro.iquery.metadata.impl.AbstractExpression;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * An expression given as text in the language of the query server (SQL or MDX),
 * for example an OLAP member name.
 */
public class StringExpression extends AbstractExpression
{
    public static final String EVENT_TEXT_CHANGED = "The expression text has changed";

    private String m_text = "";

    private int m_expressionType = TYPE_CHARACTER;

    public StringExpression()
    {
    }

    public StringExpression(String text, int expressionType)
    {
        m_text = text == null ? "" : text;
        m_expressionType = expressionType;
    }

    public String getText() throws MetadataException
    {
        return currentText();
    }

    /** The text (getText without the checked exception). */
    protected String currentText()
    {
        return m_text;
    }

    public void setText(String text)
    {
        m_text = text == null ? "" : text;
        fireChangeEvent(EVENT_TEXT_CHANGED);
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

    protected String getDefinitionElementName()
    {
        return "StringExpr";
    }

    protected void writeDefinition(Element thisElement, WritingContext writingContext) throws MetadataException
    {
        super.writeDefinition(thisElement, writingContext);
        setAttr(thisElement, "text", currentText());
        setIntAttr(thisElement, "type", m_expressionType);
    }

    public void consumeAttributes(AttributesProvider attrsProvider) throws SAXException
    {
        super.consumeAttributes(attrsProvider);
        String text = attrsProvider.consumeAttr("text");
        m_text = text == null ? "" : text;
        m_expressionType = attrsProvider.consumeIntAttr("type", TYPE_CHARACTER);
    }

    public String toString()
    {
        return currentText();
    }
}
