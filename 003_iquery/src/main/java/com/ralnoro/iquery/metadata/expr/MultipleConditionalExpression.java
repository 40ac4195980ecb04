/*
 * Holds an ordered list of conditions under one relation type, plus a list of cascades of prompts,
 * and supplies them to the model's hooks for references, usability, replacement, cloning and XML
 * persistence. Every mutator ends by firing a definition-changed event, and those that change
 * conditions also call moveListeningTo with the old and new values. Cascades are kept as separate
 * lists that are copied on the way in and out, so no caller holds an internal list. Persistence
 * writes the conditions under Expressions and each cascade under Cascade plus its index; reading
 * walks these indexes up from zero.
 */
package com.ralnoro.iquery.metadata.expr;

import com.ralnoro.iquery.metadata.IQMetadataResourceBundle;
import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.Prompt;
import com.ralnoro.iquery.metadata.business.Reason;
import com.ralnoro.iquery.metadata.business.impl.AttributesProvider;
import com.ralnoro.iquery.metadata.business.impl.RelatedObjectListsHolder;
import com.ralnoro.iquery.metadata.business.impl.WritingContext;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Any number of conditions joined by one relation (AND or OR), possibly negated.
 * <p>
 * Its cascades say which prompts of the conditions depend on others: each cascade is a
 * list of prompts, the first one being the prompt the others depend on.
 */
public class MultipleConditionalExpression extends AbstractConditionalExpression
{
    /**
     * addExpression never adds null; reason 34 is reported while the list is empty.
     */
    private List _expressions = new ArrayList();

    /**
     * Defaults to AND; a null relation is allowed and is simply not written.
     */
    private ConditionalRelationType _relationType = ConditionalRelationType.AND;

    /**
     * Each element is a List of Prompt objects.
     */
    private List _cascades = new ArrayList();

    public MultipleConditionalExpression()
    {
    }

    public void addExpression(ExpressionInterface expression)
    {
        // Null is rejected before any change, so the list, the listening and the event are all
        // left untouched.
        if (expression == null)
            throw new IllegalArgumentException(IQMetadataResourceBundle.getStringResource("MultipleConditionalExpression.NullExpression.txt"));
        _expressions.add(expression);
        // Null is passed as the old value because nothing is replaced.
        moveListeningTo(null, expression);
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    public ExpressionInterface getExpression(int index)
    {
        return (ExpressionInterface) _expressions.get(index);
    }

    public void setExpression(int index, ExpressionInterface expression)
    {
        // List.set returns the replaced element, which moveListeningTo then gets as the old value;
        // an index out of range throws before anything changes.
        Object old = _expressions.set(index, expression);
        moveListeningTo(old, expression);
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    public int getExpressionCount()
    {
        return _expressions.size();
    }

    /** A copy of the list of conditions. */
    public List getExpressionList()
    {
        return new ArrayList(_expressions);
    }

    public void setExpressionList(List expressions)
    {
        // The type check runs before moveListeningTo and the assignment, so a list it rejects by
        // throwing leaves the old conditions in place.
        ensureProperArgumentTypes(expressions, VALID_TYPES_ANY_EXPRESSION);
        moveListeningTo(_expressions, expressions);
        // Stored as a copy, so later changes to the caller's list do not reach this expression.
        _expressions = new ArrayList(expressions);
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    public ExpressionInterface[] getExpressions()
    {
        return (ExpressionInterface[]) _expressions.toArray(new ExpressionInterface[_expressions.size()]);
    }

    public ConditionalRelationType getRelationType()
    {
        return _relationType;
    }

    public void setRelationType(ConditionalRelationType relationType)
    {
        _relationType = relationType;
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    /**
     * The cascades (lists of prompts, the first one driving the others); with recursive, also
     * those of the multiple conditions nested in this one.
     */
    public List getCascades(boolean recursive)
    {
        List out = new ArrayList();
        // Each cascade is copied, so callers may alter the result freely; the prompts themselves
        // are shared.
        for (Iterator it = _cascades.iterator(); it.hasNext();)
            out.add(new ArrayList((List) it.next()));
        if (recursive)
        {
            for (Iterator it = _expressions.iterator(); it.hasNext();)
            {
                Object e = it.next();
                // Only direct children that are themselves MultipleConditionalExpression are
                // descended into, and the recursion continues through their children. Example:
                // with cascade [p1, p2] here and a child holding [p3, p4], the result is [[p1,
                // p2], [p3, p4]] when recursive and [[p1, p2]] otherwise.
                if (e instanceof MultipleConditionalExpression)
                    out.addAll(((MultipleConditionalExpression) e).getCascades(true));
            }
        }
        return out;
    }

    public void setCascades(List cascades)
    {
        // Replaced with a new list first, so a null argument clears all cascades.
        _cascades = new ArrayList();
        if (cascades != null)
        {
            for (Iterator it = cascades.iterator(); it.hasNext();)
            {
                List cascade = (List) it.next();
                // Every element of each cascade must be a Prompt.
                ensureProperArgumentTypes(cascade, new Class[] { Prompt.class });
                _cascades.add(new ArrayList(cascade));
            }
        }
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    protected void accumulateDirectlyReferencedItemsInDownwardDefinition(List intoList)
    {
        intoList.addAll(_expressions);
        // Prompts in the cascades also count as referenced items, alongside the conditions.
        for (Iterator it = _cascades.iterator(); it.hasNext();)
            intoList.addAll((List) it.next());
    }

    protected void accumulateReasonsItemItselfIsUnusable(List reasons)
    {
        super.accumulateReasonsItemItselfIsUnusable(reasons);
        if (_expressions.isEmpty())
            reasons.add(new Reason(this, Reason.CATEGORY_DEFINITION, 34, "MultipleConditionalExpression.Empty.txt", new String[0]));
    }

    protected void replaceDirectReferences(Object oldObject, Object newObject)
    {
        replaceInList(_expressions, oldObject, newObject);
        // Prompts inside cascades are replaced as well as the conditions.
        for (Iterator it = _cascades.iterator(); it.hasNext();)
            replaceInList((List) it.next(), oldObject, newObject);
    }

    public Object clone() throws CloneNotSupportedException
    {
        MultipleConditionalExpression clone = (MultipleConditionalExpression) super.clone();
        // Conditions are cloned, but cascades are fresh lists from getCascades(false), so their
        // prompts are shared with the original rather than cloned.
        clone._expressions = cloneReferencedExpressionList(_expressions);
        clone._cascades = getCascades(false);
        return clone;
    }

    protected String getDefinitionElementName()
    {
        return "MultipleConditionalExpr";
    }

    protected void writeDefinition(Element thisElement, WritingContext writingContext) throws MetadataException
    {
        super.writeDefinition(thisElement, writingContext);
        if (_relationType != null)
            setAttr(thisElement, "relation", _relationType.getPersistentForm());
        writeRelatedObjects(_expressions, thisElement, writingContext, "Expressions");
        // Indexes run from 0 without gaps, which consumeRelatedObjects relies on because it stops
        // at the first missing CascadeN. Example: two cascades are written as Cascade0 and
        // Cascade1, and reading stops when Cascade2 is absent.
        for (int i = 0; i < _cascades.size(); i++)
            writeRelatedObjects((List) _cascades.get(i), thisElement, writingContext, "Cascade" + i);
    }

    public void consumeAttributes(AttributesProvider attrsProvider) throws SAXException
    {
        super.consumeAttributes(attrsProvider);
        _relationType = ConditionalRelationType.fromPersistentForm(attrsProvider.consumeAttr("relation"));
    }

    public void consumeRelatedObjects(RelatedObjectListsHolder riHolder) throws SAXException
    {
        super.consumeRelatedObjects(riHolder);
        // The holder's list is used as is, with no type check or copy.
        _expressions = riHolder.consumeObjects("Expressions");
        _cascades = new ArrayList();
        for (int i = 0; riHolder.hasRelation("Cascade" + i); i++)
            _cascades.add(riHolder.consumeObjects("Cascade" + i));
    }
}
