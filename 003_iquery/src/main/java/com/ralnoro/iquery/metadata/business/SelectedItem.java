/*
 * Holds one result item of a query: a data item, the role it plays (COLUMN unless told otherwise)
 * and whether its values come back formatted or raw. The setters fire a definition-changed event
 * so listeners see each edit. writeDefinition and the two consume methods carry the role, format
 * type and item through an XML element, with the item stored as a related object named "Item". The
 * model uses replaceDirectReferences and accumulateDirectlyReferencedItemsInDownwardDefinition to
 * swap or collect that data item.
 */
package com.ralnoro.iquery.metadata.business;

import com.ralnoro.iquery.metadata.IQMetadataResourceBundle;
import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.impl.AbstractModelItem;
import com.ralnoro.iquery.metadata.business.impl.AttributesProvider;
import com.ralnoro.iquery.metadata.business.impl.RelatedObjectListsHolder;
import com.ralnoro.iquery.metadata.business.impl.WritingContext;

import java.util.List;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * A result item of a query: the data item, its role, and how its values are returned
 * (FORMAT_DEFAULT, or FORMAT_UNFORMATTED for raw values).
 */
public class SelectedItem extends AbstractModelItem
{
    public static final int FORMAT_DEFAULT = 0;

    public static final int FORMAT_UNFORMATTED = 1;

    private DataItem _item;

    /**
     * Defaults to COLUMN so that an item made by the no-argument constructor has a role; reading
     * falls back to the same value.
     */
    private Role _role = Role.COLUMN;

    private int _formatType = FORMAT_DEFAULT;

    public SelectedItem()
    {
    }

    /**
     * Stores the role as given, without the null check of setRole and without firing a change
     * event.
     */
    public SelectedItem(DataItem item, Role role)
    {
        _item = item;
        _role = role;
    }

    public DataItem getItem()
    {
        return _item;
    }

    public Role getRole()
    {
        return _role;
    }

    public void setRole(Role role)
    {
        // A null role is refused because writeDefinition calls getPersistentForm on the role.
        if (role == null)
            throw new IllegalArgumentException(IQMetadataResourceBundle.getStringResource("SelectedItem.NullRole.txt"));
        _role = role;
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    public int getFormatType()
    {
        return _formatType;
    }

    /**
     * The value is not checked against the two FORMAT_ constants.
     */
    public void setFormatType(int formatType)
    {
        _formatType = formatType;
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    protected void accumulateDirectlyReferencedItemsInDownwardDefinition(List intoList)
    {
        // A null item adds nothing, so an item read without an "Item" related object reports no
        // references.
        if (_item != null)
            intoList.add(_item);
    }

    protected void replaceDirectReferences(Object oldObject, Object newObject)
    {
        // The item is swapped through the inherited replace helper and the result is cast back, so
        // whatever replaces the item must itself be a DataItem.
        _item = (DataItem) replace(_item, oldObject, newObject);
    }

    protected String getDefinitionElementName()
    {
        return "SelectedItem";
    }

    protected void writeDefinition(Element thisElement, WritingContext writingContext) throws MetadataException
    {
        super.writeDefinition(thisElement, writingContext);
        setAttr(thisElement, "role", _role.getPersistentForm());
        // The default is left out of the XML, and consumeAttributes reads a missing formatType as
        // FORMAT_DEFAULT, so both forms read back the same.
        if (_formatType != FORMAT_DEFAULT)
            setIntAttr(thisElement, "formatType", _formatType);
        writeRelatedObject(_item, thisElement, writingContext, "Item");
    }

    public void consumeAttributes(AttributesProvider attrsProvider) throws SAXException
    {
        super.consumeAttributes(attrsProvider);
        Role role = Role.fromPersistentForm(attrsProvider.consumeAttr("role"));
        // A null result from fromPersistentForm falls back to COLUMN, the same default a new item
        // has.
        _role = role == null ? Role.COLUMN : role;
        _formatType = attrsProvider.consumeIntAttr("formatType", FORMAT_DEFAULT);
    }

    public void consumeRelatedObjects(RelatedObjectListsHolder riHolder) throws SAXException
    {
        super.consumeRelatedObjects(riHolder);
        _item = (DataItem) riHolder.consumeObject("Item");
    }

    public String toString()
    {
        // String.valueOf prints a missing item as "null" instead of failing.
        return String.valueOf(_item) + " (" + _role + ")";
    }
}
