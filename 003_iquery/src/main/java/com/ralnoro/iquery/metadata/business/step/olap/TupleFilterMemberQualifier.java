/*
 * Pairs a DataItem with the name of one member chosen on it. The data item is the only directly
 * referenced item and can be swapped by replaceDirectReferences. On write, the name becomes the
 * "memberName" attribute and the item goes under a "MemberItem" relation; reading takes both back
 * from the same attribute and relation.
 */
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
    private DataItem _memberItem;

    private String _memberName;

    public TupleFilterMemberQualifier()
    {
    }

    /**
     * Assigns the fields directly, without the listener move or the change event that the setters
     * perform.
     */
    public TupleFilterMemberQualifier(DataItem memberItem, String memberName)
    {
        _memberItem = memberItem;
        _memberName = memberName;
    }

    public DataItem getMemberItem()
    {
        return _memberItem;
    }

    public void setMemberItem(DataItem item)
    {
        // The old item is read from the field here, so this call has to come before the
        // assignment; swapping the two lines would pass the new item twice.
        moveListeningTo(_memberItem, item);
        _memberItem = item;
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    public void setMemberName(String name)
    {
        _memberName = name;
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    protected void accumulateDirectlyReferencedItemsInDownwardDefinition(List intoList)
    {
        // A qualifier with no item contributes nothing.
        if (_memberItem != null)
            intoList.add(_memberItem);
    }

    protected void replaceDirectReferences(Object oldObject, Object newObject)
    {
        _memberItem = (DataItem) replace(_memberItem, oldObject, newObject);
    }

    protected String getDefinitionElementName()
    {
        return "TupleFilterMemberQualifier";
    }

    protected void writeDefinition(Element thisElement, WritingContext writingContext) throws MetadataException
    {
        super.writeDefinition(thisElement, writingContext);
        setAttr(thisElement, "memberName", _memberName);
        writeRelatedObject(_memberItem, thisElement, writingContext, "MemberItem");
    }

    public void consumeAttributes(AttributesProvider attrsProvider) throws SAXException
    {
        super.consumeAttributes(attrsProvider);
        _memberName = attrsProvider.consumeAttr("memberName");
    }

    public void consumeRelatedObjects(RelatedObjectListsHolder riHolder) throws SAXException
    {
        super.consumeRelatedObjects(riHolder);
        // Takes the first object of the relation, or null when the relation is absent or empty;
        // the cast throws ClassCastException if that object is not a DataItem.
        _memberItem = (DataItem) riHolder.consumeObject("MemberItem");
    }

    /** The member's name with the label of its data item: "Geography: [Geography].[USA]". */
    public String toString()
    {
        // Shows "?" in place of the label when no data item is set.
        return (_memberItem == null ? "?" : _memberItem.getLabel()) + ": " + _memberName;
    }
}
