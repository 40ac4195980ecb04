package com.ralnoro.iquery.metadata.business;

import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.step.StepInterface;
import com.ralnoro.iquery.metadata.expr.ExpressionInterface;
import com.ralnoro.iquery.metadata.serverprop.Function;

import java.util.List;

/**
 * A data item: a named expression (a column, a measure, a hierarchy, a calculation) with how
 * it is used in a query (usage, aggregation, format, sort, OLAP steps).
 */
public interface DataItem extends BusinessItem, ExpressionInterface
{
    ExpressionInterface getExpression();

    void setExpression(ExpressionInterface expression) throws MetadataException;

    /** The expression type when formatting is not forced. */
    int getExpressionTypeIgnoringFormattingForced();

    /** The aggregation function applied when the usage is aggregate (null: none). */
    Function getAggregationType();

    void setAggregationType(Function function);

    DataItemActionType getUsage();

    void setUsage(DataItemActionType usage) throws MetadataException;

    boolean isActionSupported(DataItemActionType action);

    String getFormat();

    void setFormat(String format);

    boolean isFormattingForced();

    void setFormattingForced(boolean forced);

    String getResultSetID();

    void setResultSetID(String resultSetID);

    DataItemActionType getSortDirection();

    void setSortDirection(DataItemActionType direction) throws MetadataException;

    /** The data items this item's OLAP sort is based on. */
    List getSortCriteria();

    void setSortCriteria(List criteria);

    String getStartingLevelName() throws MetadataException;

    void setStartingLevelName(String levelName) throws MetadataException;

    /** The OLAP steps (filters, navigation) applied to this item, in order. */
    List getSteps();

    List getSteps(boolean includeAll);

    /** The step at the index; a negative index counts from the end (-999: the last). */
    StepInterface getStep(int index);

    void addStep(StepInterface step);

    void removeStep(int index);

    void setSteps(List steps);

    boolean hasSteps();

    StructureOfDataItem getStructure();

    /** The OLAP member properties shown with this item. */
    List getMemberProperties();

    void setMemberProperties(List properties);

    /** True when the expression is a calculation rather than a single column or OLAP resource. */
    boolean isCalculatedItem();

    boolean containsUserTypedAggregation() throws MetadataException;

    Lookup getLookupType();

    void setLookupType(Lookup lookup);

    int getExtendedType();
}
