/*
 * Models a named condition: a filter whose expression must be boolean or of unknown type, with a
 * hidden flag. Setting the expression checks its type, moves change listening from the old
 * expression to the new one, and fires a change event. Cloning copies the expression through
 * cloneReferencedExpression. When the filter is written out, hidden becomes an attribute and the
 * expression a related object; reading restores both straight into the fields.
 */
package com.ralnoro.iquery.metadata.business.impl;

import com.ralnoro.iquery.metadata.IQMetadataResourceBundle;
import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.BusinessModel;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.FilterItem;
import com.ralnoro.iquery.metadata.business.Prompt;
import com.ralnoro.iquery.metadata.business.Reason;
import com.ralnoro.iquery.metadata.expr.ExpressionInterface;

import java.util.List;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * A named condition.
 */
public class FilterItemImpl extends AbstractModelItem implements FilterItem
{
    /**
     * The event name fired whenever setExpression succeeds.
     */
    public static final String EVENT_EXPRESSION_CHANGED = "The expression of the filter has changed";

    private ExpressionInterface _expression;

    private boolean _hidden;

    public FilterItemImpl()
    {
    }

    public FilterItemImpl(BusinessModel model)
    {
        setBusinessModel(model);
    }

    public ExpressionInterface getExpression()
    {
        return _expression;
    }

    public void setExpression(ExpressionInterface expression) throws MetadataException
    {
        // Rejects any typed expression that is not a condition, before any state changes. A null
        // expression is allowed and clears the filter.
        if (expression != null && expression.getExpressionType() != ExpressionInterface.TYPE_BOOLEAN
            && expression.getExpressionType() != ExpressionInterface.TYPE_UNKNOWN)
            throw new MetadataException(IQMetadataResourceBundle.getMessageFormatter("FilterItem.NotACondition.fmt.txt",
                new Object[] { expression }));
        // Listening moves from the old expression to the new one before the field changes, so
        // events from the replaced expression no longer reach this filter.
        moveListeningTo(_expression, expression);
        _expression = expression;
        // An expression that is a model item, is not a data item and has no model yet joins this
        // filter's model. Data items keep the model they already have.
        if (expression instanceof AbstractModelItem && !(expression instanceof DataItem)
            && ((AbstractModelItem) expression).getBusinessModel() == null)
            ((AbstractModelItem) expression).setBusinessModel(getBusinessModel());
        fireChangeEvent(EVENT_EXPRESSION_CHANGED);
    }

    public boolean isHidden()
    {
        return _hidden;
    }

    public void setIsHidden(boolean hidden)
    {
        _hidden = hidden;
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    public List getDataItems(int depth)
    {
        // Collects the data items that the definition refers to, down to the given depth, through
        // the base class.
        return getResources(DataItem.class, depth);
    }

    public List getPrompts(int depth)
    {
        return getResources(Prompt.class, depth);
    }

    protected void accumulateDirectlyReferencedItemsInDownwardDefinition(List intoList)
    {
        if (_expression != null)
            intoList.add(_expression);
    }

    protected void accumulateReasonsItemItselfIsUnusable(List reasons)
    {
        super.accumulateReasonsItemItselfIsUnusable(reasons);
        if (_expression == null)
            reasons.add(new Reason(this, Reason.CATEGORY_DEFINITION, 32, "FilterItem.NoExpression.fmt.txt", new Object[] { getLabel() }));
    }

    protected void replaceDirectReferences(Object oldObject, Object newObject)
    {
        // Unlike setExpression, a replacement here does no type check and fires no event.
        // Listening moves only when the reference actually changed.
        Object old = _expression;
        _expression = (ExpressionInterface) replace(_expression, oldObject, newObject);
        if (old != _expression)
            moveListeningTo(old, _expression);
    }

    public Object clone() throws CloneNotSupportedException
    {
        // The base clone copies the fields, so the expression is then replaced with its own copy
        // from cloneReferencedExpression.
        FilterItemImpl clone = (FilterItemImpl) super.clone();
        clone._expression = cloneReferencedExpression(_expression);
        return clone;
    }

    protected String getDefinitionElementName()
    {
        return "FilterItem";
    }

    protected void writeDefinition(Element thisElement, WritingContext writingContext) throws MetadataException
    {
        super.writeDefinition(thisElement, writingContext);
        // The hidden attribute uses false as its default value.
        setBooleanAttr(thisElement, "hidden", _hidden, false);
        writeRelatedObject(_expression, thisElement, writingContext, "Expression");
    }

    public void consumeAttributes(AttributesProvider attrsProvider) throws SAXException
    {
        super.consumeAttributes(attrsProvider);
        // A filter read without the attribute is not hidden.
        _hidden = attrsProvider.consumeBooleanAttr("hidden", false);
    }

    public void consumeRelatedObjects(RelatedObjectListsHolder riHolder) throws SAXException
    {
        super.consumeRelatedObjects(riHolder);
        // Assigns the field directly, so reading does no type check, moves no listening and fires
        // no change event.
        _expression = (ExpressionInterface) riHolder.consumeObject("Expression");
    }
}
