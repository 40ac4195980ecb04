package com.ralnoro.iquery.metadata.business;

import com.ralnoro.iquery.metadata.IntelligentQueryMetadataServiceInterface;
import com.ralnoro.iquery.metadata.InvalidIDException;
import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.StructureOfData;
import com.ralnoro.iquery.metadata.physical.AccessPathToRelationalData;
import com.ralnoro.iquery.metadata.physical.Table;
import com.ralnoro.iquery.metadata.serverprop.ServerProperties;
import com.ralnoro.services.session.SessionContextInterface;

import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.Locale;

/**
 * A business model: an information map, or a query (data selection) based on another model.
 * It owns business items (data items, filters), data sources and business rules, and may
 * have child models.
 */
public interface BusinessModel extends BusinessModelObject
{
    String getID();

    void setID(String id);

    String getLabel();

    void setLabel(String label);

    String getDescription();

    String getIdentityString();

    /** The key under which persisted queries refer to this model. */
    Object getReferenceInfo();

    /** The model this one is based on, or null. */
    BusinessModel getParentBusinessModel();

    /** The root of the chain of parent models, or null when this model has no parent. */
    BusinessModel getBaseModel();

    /** The models based on this one. */
    List getChildren();

    /**
     * The objects (business items, data sources, business rules, child models) of the given
     * class; with includeParents, also those of the parent models.
     */
    List getObjects(boolean includeParents, Class objectClass);

    /** The objects of the given class of this model and of its child models down to the depth. */
    List getObjects(int depth, Class objectClass);

    /** The resources of the given class that the model's definition uses. */
    List getResources(Class resourceClass);

    List getResources(Class resourceClass, int depth);

    void addBusinessItem(BusinessItem item) throws MetadataException;

    void removeBusinessItem(BusinessItem item) throws MetadataException;

    /** The business item of the ID, in this model or its parents. */
    BusinessItem getBusinessItemByID(String id) throws InvalidIDException;

    DataItem newDataItem();

    FilterItem newFilterItem();

    CompoundFilter newCompoundFilter();

    DataItemReference newDataItemReference(DataItem baseItem);

    DataSourceTable newDataSourceTable(AccessPathToRelationalData accessPath, Table table) throws MetadataException;

    void addDataSource(DataSource dataSource) throws MetadataException;

    void addBusinessRule(BusinessModelObject rule) throws MetadataException;

    StructureOfData getStructure();

    ServerProperties getServerProperties() throws MetadataException;

    SessionContextInterface getSession();

    Locale getDataLocale();

    IntelligentQueryMetadataServiceInterface getMetadataService();

    void addChangeListener(PropertyChangeListener listener);

    void removeChangeListener(PropertyChangeListener listener);

    /** Detaches the model from its parent and releases what it holds. */
    void dispose();
}
