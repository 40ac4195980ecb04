package com.ralnoro.iquery.metadata.business.impl;

import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.BusinessModel;
import com.ralnoro.iquery.metadata.business.CompoundFilter;
import com.ralnoro.iquery.metadata.business.FilterItem;
import com.ralnoro.iquery.metadata.business.Reason;
import com.ralnoro.iquery.metadata.expr.CompoundConditionalExpression;
import com.ralnoro.iquery.metadata.expr.ConditionalRelationType;
import com.ralnoro.iquery.metadata.expr.ExpressionInterface;
import com.ralnoro.iquery.metadata.impl.Utils;

import java.util.List;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Two filters joined by AND or OR, possibly negated. Its expression is the compound of the
 * two filters' expressions.
 */
public class CompoundFilterImpl extends FilterItemImpl implements CompoundFilter
{
    private FilterItem m_left;

    private FilterItem m_right;

    private ConditionalRelationType m_relationType = ConditionalRelationType.AND;

    private boolean m_negated;

    public CompoundFilterImpl()
    {
    }

    public CompoundFilterImpl(BusinessModel model)
    {
        super(model);
    }

    public FilterItem getLeftFilter()
    {
        return m_left;
    }

    public void setLeftFilter(FilterItem filter)
    {
        moveListeningTo(m_left, filter);
        m_left = filter;
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    public FilterItem getRightFilter()
    {
        return m_right;
    }

    public void setRightFilter(FilterItem filter)
    {
        moveListeningTo(m_right, filter);
        m_right = filter;
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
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

    public boolean isNegated()
    {
        return m_negated;
    }

    public void setIsNegated(boolean negated)
    {
        m_negated = negated;
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    /** [NOT] (left filter's expression AND|OR right filter's expression); without a right filter, no relation. */
    public ExpressionInterface getExpression()
    {
        CompoundConditionalExpression e = new CompoundConditionalExpression(m_left == null ? null : m_left.getExpression(),
            m_right == null ? null : m_relationType, m_right == null ? null : m_right.getExpression());
        e.setIsNegated(m_negated);
        return e;
    }

    public void setExpression(ExpressionInterface expression) throws MetadataException
    {
        throw new UnsupportedOperationException(getMessage("CompoundFilter.SetExpression.txt"));
    }

    /** The data items of both filters. */
    public List getDataItems(int depth)
    {
        List out = m_left == null ? new java.util.ArrayList() : m_left.getDataItems(depth);
        if (m_right != null)
            Utils.addButNoDuplicates(out, m_right.getDataItems(depth));
        return out;
    }

    public List getPrompts(int depth)
    {
        List out = m_left == null ? new java.util.ArrayList() : m_left.getPrompts(depth);
        if (m_right != null)
            Utils.addButNoDuplicates(out, m_right.getPrompts(depth));
        return out;
    }

    protected void accumulateDirectlyReferencedItemsInDownwardDefinition(List intoList)
    {
        if (m_left != null)
            intoList.add(m_left);
        if (m_right != null)
            intoList.add(m_right);
    }

    protected void accumulateReasonsItemItselfIsUnusable(List reasons)
    {
        if (m_left == null)
            reasons.add(new Reason(this, 2, 32, "CompoundFilter.NoLeftFilter.fmt.txt", new Object[] { getLabel() }));
    }

    protected void replaceDirectReferences(Object oldObject, Object newObject)
    {
        m_left = (FilterItem) replace(m_left, oldObject, newObject);
        m_right = (FilterItem) replace(m_right, oldObject, newObject);
    }

    protected String getDefinitionElementName()
    {
        return "CompoundFilter";
    }

    protected void writeDefinition(Element thisElement, WritingContext writingContext) throws MetadataException
    {
        setAttr(thisElement, "id", getID());
        setAttr(thisElement, "label", getLabel());
        setAttr(thisElement, "desc", getDescription());
        setBooleanAttr(thisElement, "hidden", isHidden(), false);
        if (m_relationType != null)
            setAttr(thisElement, "relation", m_relationType.getPersistentForm());
        setBooleanAttr(thisElement, "negated", m_negated, false);
        writeRelatedObject(m_left, thisElement, writingContext, "LeftFilter");
        writeRelatedObject(m_right, thisElement, writingContext, "RightFilter");
    }

    public void consumeAttributes(AttributesProvider attrsProvider) throws SAXException
    {
        super.consumeAttributes(attrsProvider);
        m_relationType = ConditionalRelationType.fromPersistentForm(attrsProvider.consumeAttr("relation"));
        m_negated = attrsProvider.consumeBooleanAttr("negated", false);
    }

    public void consumeRelatedObjects(RelatedObjectListsHolder riHolder) throws SAXException
    {
        m_left = (FilterItem) riHolder.consumeObject("LeftFilter");
        m_right = (FilterItem) riHolder.consumeObject("RightFilter");
    }
}
