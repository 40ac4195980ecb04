package com.ralnoro.iquery.metadata.expr.relational;

import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.impl.AttributesProvider;
import com.ralnoro.iquery.metadata.business.impl.RelatedObjectListsHolder;
import com.ralnoro.iquery.metadata.business.impl.WritingContext;
import com.ralnoro.iquery.metadata.expr.ExpressionInterface;

import java.util.List;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * whatToCompare [NOT] LIKE pattern, with its wildcard and escape characters.
 */
public class SimpleConditionalExpression_Like extends AbstractSimpleConditionalExpression
{
    private ExpressionInterface m_pattern;

    private Character m_matchMany = Character.valueOf('%');

    private Character m_matchOne = Character.valueOf('_');

    private Character m_escape = null;

    public SimpleConditionalExpression_Like()
    {
    }

    public ExpressionInterface getPatternExpression()
    {
        return m_pattern;
    }

    public void setPatternExpression(ExpressionInterface pattern)
    {
        moveListeningTo(m_pattern, pattern);
        m_pattern = pattern;
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    /** The wildcard matching any number of characters ("%"). */
    public Character getMatchManyCharacter()
    {
        return m_matchMany;
    }

    public void setMatchManyCharacter(Character c)
    {
        m_matchMany = c;
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    /** The wildcard matching one character ("_"). */
    public Character getMatchOneCharacter()
    {
        return m_matchOne;
    }

    /** The escape character, or null when there is none. */
    public Character getEscapeCharacter()
    {
        return m_escape;
    }

    protected void accumulateDirectlyReferencedItemsInDownwardDefinition(List intoList)
    {
        super.accumulateDirectlyReferencedItemsInDownwardDefinition(intoList);
        if (m_pattern != null)
            intoList.add(m_pattern);
    }

    protected void accumulateReasonsItemItselfIsUnusable(List reasons)
    {
        super.accumulateReasonsItemItselfIsUnusable(reasons);
        if (m_pattern == null)
            addReasonReferencesNullSubexpression(reasons);
    }

    protected void replaceDirectReferences(Object oldObject, Object newObject)
    {
        super.replaceDirectReferences(oldObject, newObject);
        m_pattern = (ExpressionInterface) replace(m_pattern, oldObject, newObject);
    }

    public Object clone() throws CloneNotSupportedException
    {
        SimpleConditionalExpression_Like clone = (SimpleConditionalExpression_Like) super.clone();
        clone.m_pattern = cloneReferencedExpression(m_pattern);
        return clone;
    }

    protected String getDefinitionElementName()
    {
        return "LikeExpr";
    }

    protected void writeDefinition(Element thisElement, WritingContext writingContext) throws MetadataException
    {
        super.writeDefinition(thisElement, writingContext);
        setAttr(thisElement, "matchMany", m_matchMany == null ? null : m_matchMany.toString());
        setAttr(thisElement, "matchOne", m_matchOne == null ? null : m_matchOne.toString());
        setAttr(thisElement, "escape", m_escape == null ? null : m_escape.toString());
        writeRelatedObject(m_pattern, thisElement, writingContext, "Pattern");
    }

    public void consumeAttributes(AttributesProvider attrsProvider) throws SAXException
    {
        super.consumeAttributes(attrsProvider);
        String many = attrsProvider.consumeAttr("matchMany");
        String one = attrsProvider.consumeAttr("matchOne");
        String escape = attrsProvider.consumeAttr("escape");
        m_matchMany = Character.valueOf(many == null || many.length() == 0 ? '%' : many.charAt(0));
        m_matchOne = Character.valueOf(one == null || one.length() == 0 ? '_' : one.charAt(0));
        m_escape = escape == null || escape.length() == 0 ? null : Character.valueOf(escape.charAt(0));
    }

    public void consumeRelatedObjects(RelatedObjectListsHolder riHolder) throws SAXException
    {
        super.consumeRelatedObjects(riHolder);
        m_pattern = (ExpressionInterface) riHolder.consumeObject("Pattern");
    }
}
