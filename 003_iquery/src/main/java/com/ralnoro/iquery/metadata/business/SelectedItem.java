package com.ralnoro.iquery.metadata.business;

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

    private DataItem m_item;

    private Role m_role = Role.COLUMN;

    private int m_formatType = FORMAT_DEFAULT;

    public SelectedItem()
    {
    }

    public SelectedItem(DataItem item, Role role)
    {
        m_item = item;
        m_role = role;
    }

    public DataItem getItem()
    {
        return m_item;
    }

    public Role getRole()
    {
        return m_role;
    }

    public void setRole(Role role)
    {
        if (role == null)
            throw new IllegalArgumentException("role");
        m_role = role;
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    public int getFormatType()
    {
        return m_formatType;
    }

    public void setFormatType(int formatType)
    {
        m_formatType = formatType;
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    protected void accumulateDirectlyReferencedItemsInDownwardDefinition(List intoList)
    {
        if (m_item != null)
            intoList.add(m_item);
    }

    protected void replaceDirectReferences(Object oldObject, Object newObject)
    {
        m_item = (DataItem) replace(m_item, oldObject, newObject);
    }

    protected String getDefinitionElementName()
    {
        return "SelectedItem";
    }

    protected void writeDefinition(Element thisElement, WritingContext writingContext) throws MetadataException
    {
        super.writeDefinition(thisElement, writingContext);
        setAttr(thisElement, "role", m_role.getPersistentForm());
        if (m_formatType != FORMAT_DEFAULT)
            setIntAttr(thisElement, "formatType", m_formatType);
        writeRelatedObject(m_item, thisElement, writingContext, "Item");
    }

    public void consumeAttributes(AttributesProvider attrsProvider) throws SAXException
    {
        super.consumeAttributes(attrsProvider);
        Role role = Role.fromPersistentForm(attrsProvider.consumeAttr("role"));
        m_role = role == null ? Role.COLUMN : role;
        m_formatType = attrsProvider.consumeIntAttr("formatType", FORMAT_DEFAULT);
    }

    public void consumeRelatedObjects(RelatedObjectListsHolder riHolder) throws SAXException
    {
        super.consumeRelatedObjects(riHolder);
        m_item = (DataItem) riHolder.consumeObject("Item");
    }

    public String toString()
    {
        return String.valueOf(m_item) + " (" + m_role + ")";
    }
}
