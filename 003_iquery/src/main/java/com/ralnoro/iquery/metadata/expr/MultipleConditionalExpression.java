package com.ralnoro.iquery.metadata.expr;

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
    private List m_expressions = new ArrayList();

    private ConditionalRelationType m_relationType = ConditionalRelationType.AND;

    private List m_cascades = new ArrayList();

    public MultipleConditionalExpression()
    {
    }

    public void addExpression(ExpressionInterface expression)
    {
        if (expression == null)
            throw new IllegalArgumentException("null");
        m_expressions.add(expression);
        moveListeningTo(null, expression);
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    public ExpressionInterface getExpression(int index)
    {
        return (ExpressionInterface) m_expressions.get(index);
    }

    public void setExpression(int index, ExpressionInterface expression)
    {
        Object old = m_expressions.set(index, expression);
        moveListeningTo(old, expression);
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    public int getExpressionCount()
    {
        return m_expressions.size();
    }

    /** A copy of the list of conditions. */
    public List getExpressionList()
    {
        return new ArrayList(m_expressions);
    }

    public void setExpressionList(List expressions)
    {
        ensureProperArgumentTypes(expressions, VALID_TYPES_ANY_EXPRESSION);
        moveListeningTo(m_expressions, expressions);
        m_expressions = new ArrayList(expressions);
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    public ExpressionInterface[] getExpressions()
    {
        return (ExpressionInterface[]) m_expressions.toArray(new ExpressionInterface[m_expressions.size()]);
    }

    public ConditionalRelationType getRelationType()
    {
        return m_relationType;
    }

    public void setRelationType(ConditionalRelationType relationType)
    {
        m_relationType = relationType;
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    /**
     * The cascades (lists of prompts, the first one driving the others); with recursive, also
     * those of the multiple conditions nested in this one.
     */
    public List getCascades(boolean recursive)
    {
        List out = new ArrayList();
        for (Iterator it = m_cascades.iterator(); it.hasNext();)
            out.add(new ArrayList((List) it.next()));
        if (recursive)
        {
            for (Iterator it = m_expressions.iterator(); it.hasNext();)
            {
                Object e = it.next();
                if (e instanceof MultipleConditionalExpression)
                    out.addAll(((MultipleConditionalExpression) e).getCascades(true));
            }
        }
        return out;
    }

    public void setCascades(List cascades)
    {
        m_cascades = new ArrayList();
        if (cascades != null)
        {
            for (Iterator it = cascades.iterator(); it.hasNext();)
            {
                List cascade = (List) it.next();
                ensureProperArgumentTypes(cascade, new Class[] { Prompt.class });
                m_cascades.add(new ArrayList(cascade));
            }
        }
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    protected void accumulateDirectlyReferencedItemsInDownwardDefinition(List intoList)
    {
        intoList.addAll(m_expressions);
        for (Iterator it = m_cascades.iterator(); it.hasNext();)
            intoList.addAll((List) it.next());
    }

    protected void accumulateReasonsItemItselfIsUnusable(List reasons)
    {
        super.accumulateReasonsItemItselfIsUnusable(reasons);
        if (m_expressions.isEmpty())
            reasons.add(new Reason(this, 2, 34, "MultipleConditionalExpression.Empty.txt", new String[0]));
    }

    protected void replaceDirectReferences(Object oldObject, Object newObject)
    {
        replaceInList(m_expressions, oldObject, newObject);
        for (Iterator it = m_cascades.iterator(); it.hasNext();)
            replaceInList((List) it.next(), oldObject, newObject);
    }

    public Object clone() throws CloneNotSupportedException
    {
        MultipleConditionalExpression clone = (MultipleConditionalExpression) super.clone();
        clone.m_expressions = cloneReferencedExpressionList(m_expressions);
        clone.m_cascades = getCascades(false);
        return clone;
    }

    protected String getDefinitionElementName()
    {
        return "MultipleConditionalExpr";
    }

    protected void writeDefinition(Element thisElement, WritingContext writingContext) throws MetadataException
    {
        super.writeDefinition(thisElement, writingContext);
        if (m_relationType != null)
            setAttr(thisElement, "relation", m_relationType.getPersistentForm());
        writeRelatedObjects(m_expressions, thisElement, writingContext, "Expressions");
        for (int i = 0; i < m_cascades.size(); i++)
            writeRelatedObjects((List) m_cascades.get(i), thisElement, writingContext, "Cascade" + i);
    }

    public void consumeAttributes(AttributesProvider attrsProvider) throws SAXException
    {
        super.consumeAttributes(attrsProvider);
        m_relationType = ConditionalRelationType.fromPersistentForm(attrsProvider.consumeAttr("relation"));
    }

    public void consumeRelatedObjects(RelatedObjectListsHolder riHolder) throws SAXException
    {
        super.consumeRelatedObjects(riHolder);
        m_expressions = riHolder.consumeObjects("Expressions");
        m_cascades = new ArrayList();
        for (int i = 0; riHolder.hasRelation("Cascade" + i); i++)
            m_cascades.add(riHolder.consumeObjects("Cascade" + i));
    }
}
