/*
 * Models a query data item that stands for a base item of another model: the base is given to the
 * constructor or restored from the "BaseItem" relation. The constructor copies the base's label,
 * description, format, forced formatting, aggregation type and usage into this item's own
 * settings. Expression, structure, calculated status and expression type come from the base only
 * while this item has no expression of its own. The base also takes part in reference walking,
 * reference replacement, the unusable reasons and XML writing and reading.
 */
package com.ralnoro.iquery.metadata.business.impl;

import com.ralnoro.iquery.metadata.IQMetadataResourceBundle;
import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.BusinessModel;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.DataItemActionType;
import com.ralnoro.iquery.metadata.business.DataItemReference;
import com.ralnoro.iquery.metadata.business.Reason;
import com.ralnoro.iquery.metadata.business.StructureOfDataItem;
import com.ralnoro.iquery.metadata.expr.ExpressionInterface;
import com.ralnoro.iquery.util.Logger;

import java.util.List;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * A data item of a query standing for a data item of a parent model. It has the expression
 * of the base item; its label, format, usage and aggregation start as the base's and may be
 * changed here, as may its sort, steps and result set ID.
 */
public class DataItemReferenceImpl extends DataItemImpl implements DataItemReference
{
    /**
     * The item this one stands for; null only for an instance made with the no-argument
     * constructor before consumeRelatedObjects sets it, and every getter below checks for that
     * case.
     */
    private DataItem _base;

    /**
     * Leaves _base null, so the getters fall back to the inherited behaviour until
     * consumeRelatedObjects restores the base.
     */
    public DataItemReferenceImpl()
    {
    }

    public DataItemReferenceImpl(BusinessModel model, DataItem base)
    {
        super(model);
        if (base == null)
            throw new IllegalArgumentException(IQMetadataResourceBundle.getStringResource("DataItemReference.NullBase.txt"));
        _base = base;
        // Called before the setters below; moveListeningTo goes from null (nothing before) to the
        // base.
        moveListeningTo(null, base);
        // These values are copied once here and are never re-read from the base in this class, so
        // later edits on this item do not touch the base.
        setLabel(base.getLabel());
        setDescription(base.getDescription());
        setFormat(base.getFormat());
        setFormattingForced(base.isFormattingForced());
        setAggregationType(base.getAggregationType());
        try
        {
            // setUsage can reject the base's usage; the error is logged and the constructor still
            // finishes, leaving the usage this item already had.
            setUsage(base.getUsage());
        }
        catch (MetadataException e)
        {
            // keep the default usage
            Logger.error(e.getLocalizedMessage(), this, e);
        }
    }

    public DataItem getBaseDataItem()
    {
        return _base;
    }

    /** The expression of the base item. */
    public ExpressionInterface getExpression()
    {
        ExpressionInterface own = super.getExpression();
        // The item's own expression wins; the base's is used only when there is none and a base
        // exists, so with neither this returns null.
        return own != null || _base == null ? own : _base.getExpression();
    }

    public boolean isCalculatedItem()
    {
        return _base != null ? _base.isCalculatedItem() : super.isCalculatedItem();
    }

    public boolean containsUserTypedAggregation() throws MetadataException
    {
        return _base != null ? _base.containsUserTypedAggregation() : super.containsUserTypedAggregation();
    }

    public StructureOfDataItem getStructure()
    {
        // The structure follows the base only when this item has no expression of its own, the
        // same rule getExpression uses.
        return _base != null && super.getExpression() == null ? _base.getStructure() : super.getStructure();
    }

    public int getExpressionTypeIgnoringFormattingForced()
    {
        if (super.getExpression() != null || _base == null)
            return super.getExpressionTypeIgnoringFormattingForced();
        // With aggregate usage and an aggregation type set here, the base's expression goes to the
        // inherited overload instead of asking the base for its type, so this item's own aggregate
        // settings take part.
        if (getUsage() == DataItemActionType.USAGE_AGGREGATE && getAggregationType() != null)
            return super.getExpressionTypeIgnoringFormattingForced(_base.getExpression());
        return _base.getExpressionTypeIgnoringFormattingForced();
    }

    protected void accumulateDirectlyReferencedItemsInDownwardDefinition(List intoList)
    {
        // The base is listed ahead of whatever the inherited walk adds.
        if (_base != null)
            intoList.add(_base);
        super.accumulateDirectlyReferencedItemsInDownwardDefinition(intoList);
    }

    protected void accumulateReasonsItemItselfIsUnusable(List reasons)
    {
        // At most one reason is added: a missing base, or else no expression here or on the base.
        if (_base == null)
            reasons.add(new Reason(this, Reason.CATEGORY_DEFINITION, 32, "DataItemReference.NoBaseItem.txt", new String[0]));
        else if (super.getExpression() == null && _base.getExpression() == null)
            reasons.add(new Reason(this, Reason.CATEGORY_DEFINITION, 32, "DataItem.NoExpression.fmt.txt", new Object[] { getLabel() }));
    }

    protected void replaceDirectReferences(Object oldObject, Object newObject)
    {
        super.replaceDirectReferences(oldObject, newObject);
        // The base is swapped only when the replacement is itself a DataItem; any other new object
        // leaves the base as it was.
        if (_base == oldObject && newObject instanceof DataItem)
        {
            // Called while _base still holds the old item, so moveListeningTo gets both the old
            // and the new base.
            moveListeningTo(_base, newObject);
            _base = (DataItem) newObject;
        }
    }

    protected String getDefinitionElementName()
    {
        return "DataItemReference";
    }

    protected void writeDefinition(Element thisElement, WritingContext writingContext) throws MetadataException
    {
        super.writeDefinition(thisElement, writingContext);
        // Written under "BaseItem", the same relation name consumeRelatedObjects reads back.
        writeRelatedObject(_base, thisElement, writingContext, "BaseItem");
    }

    public void consumeRelatedObjects(RelatedObjectListsHolder riHolder) throws SAXException
    {
        super.consumeRelatedObjects(riHolder);
        // Throws ClassCastException if the object found under "BaseItem" is not a DataItem.
        _base = (DataItem) riHolder.consumeObject("BaseItem");
    }
}
