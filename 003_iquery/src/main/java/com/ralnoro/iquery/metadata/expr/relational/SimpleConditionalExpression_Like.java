/*
 * Models a pattern-matching condition: the base operand plus a pattern subexpression and three
 * characters, the match-many and match-one wildcards and an optional escape. As in the other
 * conditional expressions, each override calls the superclass first and then handles the pattern.
 * The characters are persisted as attributes of the element and the pattern as a related object
 * under "Pattern". consumeAttributes falls back to '%', '_' and no escape when an attribute is
 * absent or empty. The character setters fire a definition-changed event but move no listening,
 * because the characters are not subexpressions.
 */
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
    private ExpressionInterface _pattern;

    /**
     * Defaults to '%', which is also what consumeAttributes restores when the attribute is absent
     * or empty.
     */
    private Character _matchMany = Character.valueOf('%');

    private Character _matchOne = Character.valueOf('_');

    /**
     * Null means the pattern has no escape character; it is then written as no attribute at all.
     */
    private Character _escape = null;

    public SimpleConditionalExpression_Like()
    {
    }

    public ExpressionInterface getPatternExpression()
    {
        return _pattern;
    }

    public void setPatternExpression(ExpressionInterface pattern)
    {
        // Listening is moved from the old pattern to the new one before the field changes, since
        // the old value is still needed here.
        moveListeningTo(_pattern, pattern);
        _pattern = pattern;
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    /** The wildcard matching any number of characters ("%"). */
    public Character getMatchManyCharacter()
    {
        return _matchMany;
    }

    public void setMatchManyCharacter(Character c)
    {
        _matchMany = c;
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    /** The wildcard matching one character ("_"). */
    public Character getMatchOneCharacter()
    {
        return _matchOne;
    }

    public void setMatchOneCharacter(Character c)
    {
        _matchOne = c;
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    /** The escape character, or null when there is none. */
    public Character getEscapeCharacter()
    {
        return _escape;
    }

    public void setEscapeCharacter(Character c)
    {
        _escape = c;
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    protected void accumulateDirectlyReferencedItemsInDownwardDefinition(List intoList)
    {
        super.accumulateDirectlyReferencedItemsInDownwardDefinition(intoList);
        if (_pattern != null)
            intoList.add(_pattern);
    }

    protected void accumulateReasonsItemItselfIsUnusable(List reasons)
    {
        super.accumulateReasonsItemItselfIsUnusable(reasons);
        if (_pattern == null)
            addReasonReferencesNullSubexpression(reasons);
    }

    protected void replaceDirectReferences(Object oldObject, Object newObject)
    {
        super.replaceDirectReferences(oldObject, newObject);
        // Identity replacement: only the exact instance oldObject is swapped for newObject.
        _pattern = (ExpressionInterface) replace(_pattern, oldObject, newObject);
    }

    public Object clone() throws CloneNotSupportedException
    {
        SimpleConditionalExpression_Like clone = (SimpleConditionalExpression_Like) super.clone();
        clone._pattern = cloneReferencedExpression(_pattern);
        return clone;
    }

    protected String getDefinitionElementName()
    {
        return "LikeExpr";
    }

    protected void writeDefinition(Element thisElement, WritingContext writingContext) throws MetadataException
    {
        super.writeDefinition(thisElement, writingContext);
        // setAttr removes the attribute for a null value, so a null character leaves no attribute;
        // for '%' the attribute is matchMany="%".
        setAttr(thisElement, "matchMany", _matchMany == null ? null : _matchMany.toString());
        setAttr(thisElement, "matchOne", _matchOne == null ? null : _matchOne.toString());
        setAttr(thisElement, "escape", _escape == null ? null : _escape.toString());
        writeRelatedObject(_pattern, thisElement, writingContext, "Pattern");
    }

    public void consumeAttributes(AttributesProvider attrsProvider) throws SAXException
    {
        super.consumeAttributes(attrsProvider);
        String many = attrsProvider.consumeAttr("matchMany");
        String one = attrsProvider.consumeAttr("matchOne");
        String escape = attrsProvider.consumeAttr("escape");
        // Only the first character of the attribute is kept: "ab" gives 'a', while an absent
        // attribute or "" gives '%'.
        _matchMany = Character.valueOf(many == null || many.length() == 0 ? '%' : many.charAt(0));
        _matchOne = Character.valueOf(one == null || one.length() == 0 ? '_' : one.charAt(0));
        // Unlike the wildcards, the escape has no default: an absent or empty attribute leaves it
        // null.
        _escape = escape == null || escape.length() == 0 ? null : Character.valueOf(escape.charAt(0));
    }

    public void consumeRelatedObjects(RelatedObjectListsHolder riHolder) throws SAXException
    {
        super.consumeRelatedObjects(riHolder);
        _pattern = (ExpressionInterface) riHolder.consumeObject("Pattern");
    }
}
