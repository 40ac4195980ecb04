package com.ralnoro.iquery.metadata.business;

import com.ralnoro.entities.EntityInterface;
import com.ralnoro.iquery.metadata.MetadataException;

import java.util.List;

/**
 * A data selection: the query of the business model that the generators (SQL, MDX) read.
 */
public interface DataSelection extends BusinessQuery
{
    DataSelection getParentDataSelection();

    void addResultItems(List items, Role role) throws MetadataException;

    void setResultItems(List items) throws MetadataException;

    /** The result items, those of the parent selection included when the query property says so. */
    List getEffectiveResultItems();

    void setFilters(List filters) throws MetadataException;

    List getSortOrderPrecedence();

    void setSortOrderPrecedence(List sortItems) throws MetadataException;

    List getEffectiveSortOrderPrecedence();

    String getEmptyDataFormat();

    void setEmptyDataFormat(String format) throws MetadataException;

    BusinessQueryTotalModeType getTotalMode();

    void setTotalMode(BusinessQueryTotalModeType mode);

    BusinessQueryTotalLocationType getTotalLocation();

    void setTotalLocation(BusinessQueryTotalLocationType location);

    /** "TOTAL_NONE" or the kind of totals on the axis of the role. */
    String getTotalType(Role role);

    void setTotalType(String totalType, Role role) throws MetadataException;

    /** The OLAP steps applied to the whole axis of the role. */
    List getSteps(Role role);

    void setSteps(List steps, Role role) throws MetadataException;

    List getSortCriteria(Role role);

    void setSortCriteria(List criteria, Role role);

    BusinessQueryActionType getSortDirection(Role role);

    void setSortDirection(Role role, BusinessQueryActionType direction);

    boolean isAxisValuesCoalesced();

    void setAxisValuesCoalesced(boolean coalesced);

    boolean isActionSupported(BusinessQueryActionType action);

    CascadeRuleSet getCascadeRuleSet() throws MetadataException;

    EntityInterface getEntity();

    Governing newGoverning();

    RequiredDataSources newRequiredDataSources();

    /** A new data selection with the same definition, based on the same parent. */
    DataSelection copy() throws MetadataException;

    /** The XML text of the data selection, indented by the given number of spaces. */
    String toXML(int indent) throws MetadataException;
}
