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
    private DataItem m_dataItem;

    private boolean m_formatted = true;

    private boolean m_characterFormattedWhenNoFormat;

    public DataItemFormattingExpression()
    {
    }

    public DataItemFormattingExpression(DataItem dataItem, boolean formatted)
    {
        m_dataItem = dataItem;
        m_formatted = formatted;
    }

    /** Character when formatted, else the type of the data item. */
    public int getExpressionType()
    {
        if (m_formatted && (m_dataItem == null || m_dataItem.getFormat() != null || m_characterFormattedWhenNoFormat))
            return TYPE_CHARACTER;
        return m_dataItem == null ? TYPE_UNKNOWN : m_dataItem.getExpressionTypeIgnoringFormattingForced();
    }

    public DataItem getDataItem()
    {
        return m_dataItem;
    }

    public void setDataItem(DataItem dataItem)
    {
        moveListeningTo(m_dataItem, dataItem);
        m_dataItem = dataItem;
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    public boolean isFormatted()
    {
        return m_formatted;
    }

    public void setIsFormatted(boolean formatted)
    {
        m_formatted = formatted;
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    /** When formatted and the item has no format: true makes the value character anyway. */
    public boolean isCharacterFormattedWhenNoFormat()
    {
        return m_characterFormattedWhenNoFormat;
    }

    protected void accumulateDirectlyReferencedItemsInDownwardDefinition(List intoList)
    {
        if (m_dataItem != null)
            intoList.add(m_dataItem);
    }

    protected void accumulateReasonsItemItselfIsUnusable(List reasons)
    {
        super.accumulateReasonsItemItselfIsUnusable(reasons);
        if (m_dataItem == null)
            addReasonReferencesNullSubexpression(reasons);
    }

    protected void replaceDirectReferences(Object oldObject, Object newObject)
    {
        m_dataItem = (DataItem) replace(m_dataItem, oldObject, newObject);
    }

    protected String getDefinitionElementName()
    {
        return "DataItemFormattingExpr";
    }

    protected void writeDefinition(Element thisElement, WritingContext writingContext) throws MetadataException
    {
        super.writeDefinition(thisElement, writingContext);
        setBooleanAttr(thisElement, "formatted", m_formatted, true);
        setBooleanAttr(thisElement, "charWhenNoFormat", m_characterFormattedWhenNoFormat, false);
        writeRelatedObject(m_dataItem, thisElement, writingContext, "DataItem");
    }

    public void consumeAttributes(AttributesProvider attrsProvider) throws SAXException
    {
        super.consumeAttributes(attrsProvider);
        m_formatted = attrsProvider.consumeBooleanAttr("formatted", true);
        m_characterFormattedWhenNoFormat = attrsProvider.consumeBooleanAttr("charWhenNoFormat", false);
    }

    public void consumeRelatedObjects(RelatedObjectListsHolder riHolder) throws SAXException
    {
        super.consumeRelatedObjects(riHolder);
        m_dataItem = (DataItem) riHolder.consumeObject("DataItem");
    }

    public String toString()
    {
        return StringExpressionUtil.getInstance().readableTextOf(this);
    }
}
