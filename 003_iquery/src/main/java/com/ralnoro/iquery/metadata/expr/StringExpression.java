/*
 * Holds an expression's text and a type code, changes both through setters that notify listeners,
 * and writes them as the text and type attributes of a StringExpr element, reading them back from
 * those attributes. The text is never null: the constructor, the setter and the reader each turn
 * null into an empty string.
 */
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

    private String _text = "";

    /**
     * A new object starts as TYPE_UNKNOWN, but an element read without a type attribute gets
     * TYPE_CHARACTER instead.
     */
    private int _expressionType = TYPE_UNKNOWN;

    public StringExpression()
    {
    }

    public StringExpression(String text, int expressionType)
    {
        _text = text == null ? "" : text;
        _expressionType = expressionType;
    }

    public String getText() throws MetadataException
    {
        return currentText();
    }

    /** The text (getText without the checked exception). */
    protected String currentText()
    {
        return _text;
    }

    public void setText(String text)
    {
        _text = text == null ? "" : text;
        // A text change fires its own event, while a type change fires the general definition
        // event.
        fireChangeEvent(EVENT_TEXT_CHANGED);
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

    protected String getDefinitionElementName()
    {
        return "StringExpr";
    }

    protected void writeDefinition(Element thisElement, WritingContext writingContext) throws MetadataException
    {
        // The superclass writes its attributes first, and these two are added to the same element.
        super.writeDefinition(thisElement, writingContext);
        setAttr(thisElement, "text", currentText());
        setIntAttr(thisElement, "type", _expressionType);
    }

    public void consumeAttributes(AttributesProvider attrsProvider) throws SAXException
    {
        super.consumeAttributes(attrsProvider);
        // The fields are set directly rather than through the setters, so reading an element fires
        // no change events.
        String text = attrsProvider.consumeAttr("text");
        _text = text == null ? "" : text;
        _expressionType = attrsProvider.consumeIntAttr("type", TYPE_CHARACTER);
    }

    public String toString()
    {
        return currentText();
    }
}
