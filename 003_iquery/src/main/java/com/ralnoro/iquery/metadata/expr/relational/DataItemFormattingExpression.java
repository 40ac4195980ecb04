/*
 * Refers to one data item and reports its value either formatted, which makes the expression type
 * character, or raw, which keeps the item's own type. The formatted flag defaults to true in the
 * field, the no-argument constructor and XML reading alike. A second flag makes a formatted value
 * character even when the item has no format. The item is the only referenced child, saved as the
 * related object DataItem, and its absence makes the expression unusable.
 */
package com.ralnoro.iquery.metadata.expr.relational;

import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.impl.AttributesProvider;
import com.ralnoro.iquery.metadata.business.impl.RelatedObjectListsHolder;
import com.ralnoro.iquery.metadata.business.impl.WritingContext;
import com.ralnoro.iquery.metadata.expr.StringExpressionUtil;
import com.ralnoro.iquery.metadata.impl.AbstractExpression;

import java.util.List;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * The value of a data item, formatted with the item's format (a character value) or raw.
 */
public class DataItemFormattingExpression extends AbstractExpression
{
    private DataItem _dataItem;

    /**
     * True by default, and written and read with true as the default value.
     */
    private boolean _formatted = true;

    private boolean _characterFormattedWhenNoFormat;

    public DataItemFormattingExpression()
    {
    }

    public DataItemFormattingExpression(DataItem dataItem, boolean formatted)
    {
        _dataItem = dataItem;
        _formatted = formatted;
    }

    /** Character when formatted, else the type of the data item. */
    public int getExpressionType()
    {
        // Character needs formatting on plus one of: no data item, an item with a format, or the
        // no-format flag. For example, formatted with an item that has no format and the flag
        // false falls through to the item's own type.
        if (_formatted && (_dataItem == null || _dataItem.getFormat() != null || _characterFormattedWhenNoFormat))
            return TYPE_CHARACTER;
        // TYPE_UNKNOWN is reached only when not formatted and there is no item, because a
        // formatted expression with no item already returned character above.
        return _dataItem == null ? TYPE_UNKNOWN : _dataItem.getExpressionTypeIgnoringFormattingForced();
    }

    public DataItem getDataItem()
    {
        return _dataItem;
    }

    public void setDataItem(DataItem dataItem)
    {
        // Listening moves from the old item to the new one before the field is overwritten.
        moveListeningTo(_dataItem, dataItem);
        _dataItem = dataItem;
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    public boolean isFormatted()
    {
        return _formatted;
    }

    public void setIsFormatted(boolean formatted)
    {
        _formatted = formatted;
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    /** When formatted and the item has no format: true makes the value character anyway. */
    public boolean isCharacterFormattedWhenNoFormat()
    {
        return _characterFormattedWhenNoFormat;
    }

    public void setCharacterFormattedWhenNoFormat(boolean value)
    {
        _characterFormattedWhenNoFormat = value;
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    protected void accumulateDirectlyReferencedItemsInDownwardDefinition(List intoList)
    {
        if (_dataItem != null)
            intoList.add(_dataItem);
    }

    protected void accumulateReasonsItemItselfIsUnusable(List reasons)
    {
        super.accumulateReasonsItemItselfIsUnusable(reasons);
        if (_dataItem == null)
            addReasonReferencesNullSubexpression(reasons);
    }

    protected void replaceDirectReferences(Object oldObject, Object newObject)
    {
        _dataItem = (DataItem) replace(_dataItem, oldObject, newObject);
    }

    protected String getDefinitionElementName()
    {
        return "DataItemFormattingExpr";
    }

    protected void writeDefinition(Element thisElement, WritingContext writingContext) throws MetadataException
    {
        super.writeDefinition(thisElement, writingContext);
        // The defaults passed here, true and false, match those used by consumeAttributes.
        setBooleanAttr(thisElement, "formatted", _formatted, true);
        setBooleanAttr(thisElement, "charWhenNoFormat", _characterFormattedWhenNoFormat, false);
        writeRelatedObject(_dataItem, thisElement, writingContext, "DataItem");
    }

    public void consumeAttributes(AttributesProvider attrsProvider) throws SAXException
    {
        super.consumeAttributes(attrsProvider);
        _formatted = attrsProvider.consumeBooleanAttr("formatted", true);
        _characterFormattedWhenNoFormat = attrsProvider.consumeBooleanAttr("charWhenNoFormat", false);
    }

    public void consumeRelatedObjects(RelatedObjectListsHolder riHolder) throws SAXException
    {
        super.consumeRelatedObjects(riHolder);
        // Read under DataItem, the key that writeDefinition uses.
        _dataItem = (DataItem) riHolder.consumeObject("DataItem");
    }

    public String toString()
    {
        return StringExpressionUtil.getInstance().readableTextOf(this);
    }
}
