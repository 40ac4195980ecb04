package com.ralnoro.iquery.metadata.business;

import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.StructureOfData;
import com.ralnoro.prompts.PromptValuesInterface;

import java.util.List;

import org.w3c.dom.Element;

/**
 * A query: result items with their roles, filters, prompts values and query properties.
 */
public interface BusinessQuery extends BusinessModel
{
    void addResultItem(DataItem item, Role role) throws MetadataException;

    /** The data items the query returns, in order. */
    List getResultItems();

    List getResultItems(Role role);

    Role getResultItemRole(DataItem item) throws MetadataException;

    void setResultItemRole(DataItem item, Role role) throws MetadataException;

    /** The selected items (item, role, format type) in order. */
    List getSelectedItems();

    List getSelectedItems(Role role);

    List getFilters();

    /** The filters that apply, those of parent queries included. */
    List getEffectiveFilters();

    PromptValuesInterface getPromptValues();

    boolean getQueryProperty(BusinessQueryProperty property);

    void setQueryProperty(BusinessQueryProperty property, boolean value) throws MetadataException;

    /** The Reasons why the query cannot run (empty when it can). */
    List getReasonsNotValid();

    /** The query this one is based on, or null. */
    BusinessQuery getParentQuery();

    /** The structure of the data the query reads. */
    StructureOfData getInputStructure();

    /** Writes the query as a new child element of parent and returns it. */
    Element write(Element parent) throws MetadataException;
}
