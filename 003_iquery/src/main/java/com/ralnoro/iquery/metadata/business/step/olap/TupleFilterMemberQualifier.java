package com.ralnoro.iquery.metadata.business.step.olap;

import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.impl.AbstractModelItem;
import com.ralnoro.iquery.metadata.business.impl.AttributesProvider;
import com.ralnoro.iquery.metadata.business.impl.RelatedObjectListsHolder;
import com.ralnoro.iquery.metadata.business.impl.WritingContext;

import java.util.List;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * A member of a tuple filter: the data item (of a hierarchy) and the unique name of the
 * member chosen on it.
 */
public class TupleFilterMemberQualifier extends AbstractModelItem
{
    private DataItem m_memberItem;

    private String m_memberName;

    public TupleFilterMemberQualifier()
    {
    }

    public TupleFilterMemberQualifier(DataItem memberItem, String memberName)
    {
        m_memberItem = memberItem;
        m_memberName = memberName;
    }

    public DataItem getMemberItem()
    {
        return m_memberItem;
    }

    public void setMemberItem(DataItem item)
    {
        moveListeningTo(m_memberItem, item);
        m_memberItem = item;
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    public void setMemberName(String name)
    {
        m_memberName = name;
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    protected void accumulateDirectlyReferencedItemsInDownwardDefinition(List intoList)
    {
        if (m_memberItem != null)
            intoList.add(m_memberItem);
    }

    protected void replaceDirectReferences(Object oldObject, Object newObject)
    {
        m_memberItem = (DataItem) replace(m_memberItem, oldObject, newObject);
    }

    protected String getDefinitionElementName()
    {
        return "TupleFilterMemberQualifier";
    }

    protected void writeDefinition(Element thisElement, WritingContext writingContext) throws MetadataException
    {
        super.writeDefinition(thisElement, writingContext);
        setAttr(thisElement, "memberName", m_memberName);
        writeRelatedObject(m_memberItem, thisElement, writingContext, "MemberItem");
    }

    public void consumeAttributes(AttributesProvider attrsProvider) throws SAXException
    {
        super.consumeAttributes(attrsProvider);
        m_memberName = attrsProvider.consumeAttr("memberName");
    }

    public void consumeRelatedObjects(RelatedObjectListsHolder riHolder) throws SAXException
    {
        super.consumeRelatedObjects(riHolder);
        m_memberItem = (DataItem) riHolder.consumeObject("MemberItem");
    }

    /** The member's name with the label of its data item: "Geography: [Geography].[USA]". */
    public String toString()
    {
        return (m_memberItem == null ? "?" : m_memberItem.getLabel()) + ": " + m_memberName;
    }
}
