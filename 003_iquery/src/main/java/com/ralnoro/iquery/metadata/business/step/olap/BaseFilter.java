/*
 * Keeps the action type that produced an OLAP filter step, writes it as the integer "actionType"
 * attribute and reads it back. It also gives subclasses a message formatter keyed by that action
 * and a helper that swaps one business-model resource inside an expression.
 */
package com.ralnoro.iquery.metadata.business.step.olap;

import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.BusinessModel;
import com.ralnoro.iquery.metadata.business.BusinessModelResource;
import com.ralnoro.iquery.metadata.business.impl.AbstractModelItem;
import com.ralnoro.iquery.metadata.business.impl.AttributesProvider;
import com.ralnoro.iquery.metadata.business.impl.WritingContext;
import com.ralnoro.iquery.metadata.business.step.StepFilterInterface;
import com.ralnoro.iquery.metadata.expr.ExpressionInterface;
import com.ralnoro.iquery.metadata.impl.Utils;
import com.ralnoro.iquery.util.impl.MessageFormatter;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * The base of the OLAP filter steps: the action that made the step.
 */
public abstract class BaseFilter extends AbstractModelItem implements StepFilterInterface
{
    public static final String EVENT_ACTION_TYPE_CHANGED = "The action type has changed";

    /**
     * Holds one of the StepFilterInterface ACTION_ constants and starts as ACTION_FILTER (0).
     */
    private int _actionType = ACTION_FILTER;

    protected BaseFilter()
    {
    }

    public int getActionType()
    {
        return _actionType;
    }

    public void setActionType(int actionType)
    {
        // No range check is made on the value. The change fires EVENT_ACTION_TYPE_CHANGED rather
        // than EVENT_OBJECT_DEFINITION_CHANGED.
        _actionType = actionType;
        fireChangeEvent(EVENT_ACTION_TYPE_CHANGED);
    }

    /** The name of the step's action, for messages. */
    protected MessageFormatter actionTypeMessageFormatter()
    {
        // The key embeds the number, so ACTION_RANK (3) looks up "StepFilter.ActionType.3.txt".
        return getMessageFormatter("StepFilter.ActionType." + _actionType + ".txt");
    }

    /** Replaces a resource in one expression of the step; returns the (possibly new) expression. */
    protected ExpressionInterface singleReplaceResources(ExpressionInterface expression, BusinessModelResource oldResource,
        BusinessModelResource newResource, BusinessModel model, boolean recursive) throws MetadataException
    {
        // Casts the result of Utils.replaceResource back to ExpressionInterface. The returned
        // object may differ from the one passed in, so callers must keep the return value.
        return (ExpressionInterface) Utils.replaceResource(expression, oldResource, newResource, model, recursive);
    }

    protected void writeDefinition(Element thisElement, WritingContext writingContext) throws MetadataException
    {
        super.writeDefinition(thisElement, writingContext);
        setIntAttr(thisElement, "actionType", _actionType);
    }

    public void consumeAttributes(AttributesProvider attrsProvider) throws SAXException
    {
        super.consumeAttributes(attrsProvider);
        // A definition without the attribute reads as ACTION_FILTER.
        _actionType = attrsProvider.consumeIntAttr("actionType", ACTION_FILTER);
    }
}
