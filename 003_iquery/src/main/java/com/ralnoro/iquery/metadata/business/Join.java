/*
 * Contract for a join in an information map: two table data sources, the condition linking them,
 * the join type chosen, the types it may take and its cardinality. InformationMap.newJoin creates
 * one.
 */
package com.ralnoro.iquery.metadata.business;

import com.ralnoro.iquery.metadata.expr.ConditionalExpression;

/**
 * A join between two data sources of an information map.
 */
public interface Join extends BusinessModelResource, BusinessModelObject
{
    String getID();

    void setLabel(String label);

    void setDescription(String description);

    DataSourceTable getLeftDataSource();

    void setLeftDataSource(DataSourceTable dataSource);

    DataSourceTable getRightDataSource();

    void setRightDataSource(DataSourceTable dataSource);

    ConditionalExpression getJoinCondition();

    void setJoinCondition(ConditionalExpression condition);

    JoinType getType();

    void setType(JoinType type);

    /**
     * A JoinTypeList rejects entries that are not JoinType values and skips duplicates.
     */
    void setAllowedTypes(JoinTypeList types);

    void setRelationshipType(JoinRelationshipType type);
}
