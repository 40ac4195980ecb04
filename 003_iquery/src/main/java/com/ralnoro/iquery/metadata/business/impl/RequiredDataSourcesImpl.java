/*
 * Holds the list of DataSource objects a query must use. The list is written under a "DataSources"
 * relation element and read back from the relation of the same name, so the two names must stay
 * equal. Its entries are reported as directly referenced items and can be swapped by
 * replaceDirectReferences.
 */
package com.ralnoro.iquery.metadata.business.impl;

import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.BusinessModel;
import com.ralnoro.iquery.metadata.business.DataSource;
import com.ralnoro.iquery.metadata.business.RequiredDataSources;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * The data sources a query must use.
 */
public class RequiredDataSourcesImpl extends AbstractModelItem implements RequiredDataSources
{
    private List _dataSources = new ArrayList();

    public RequiredDataSourcesImpl()
    {
    }

    public RequiredDataSourcesImpl(BusinessModel model)
    {
        setBusinessModel(model);
    }

    public void setDataSources(List dataSources)
    {
        // Copies the argument so that later changes to the caller's list do not reach this object;
        // null becomes an empty list.
        List copy = dataSources == null ? new ArrayList() : new ArrayList(dataSources);
        // The type check runs on the copy before it is stored, so the field is replaced only after
        // the check returns.
        ensureProperArgumentTypes(copy, new Class[] { DataSource.class });
        _dataSources = copy;
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    protected void accumulateDirectlyReferencedItemsInDownwardDefinition(List intoList)
    {
        intoList.addAll(_dataSources);
    }

    protected void replaceDirectReferences(Object oldObject, Object newObject)
    {
        replaceInList(_dataSources, oldObject, newObject);
    }

    protected String getDefinitionElementName()
    {
        return "RequiredDataSources";
    }

    protected void writeDefinition(Element thisElement, WritingContext writingContext) throws MetadataException
    {
        super.writeDefinition(thisElement, writingContext);
        writeRelatedObjects(_dataSources, thisElement, writingContext, "DataSources");
    }

    public void consumeRelatedObjects(RelatedObjectListsHolder riHolder) throws SAXException
    {
        super.consumeRelatedObjects(riHolder);
        // The list from the holder replaces the current one without the type check that
        // setDataSources applies; an absent relation yields an empty list.
        _dataSources = riHolder.consumeObjects("DataSources");
    }
}
