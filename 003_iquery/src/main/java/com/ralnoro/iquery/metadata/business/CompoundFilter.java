package com.ralnoro.iquery.metadata.business;

import com.ralnoro.iquery.metadata.expr.ConditionalRelationType;

/**
 * A filter combining two filters with AND or OR, possibly negated.
 */
public interface CompoundFilter extends FilterItem
{
    FilterItem getLeftFilter();

    void setLeftFilter(FilterItem filter);

    FilterItem getRightFilter();

    void setRightFilter(FilterItem filter);

    ConditionalRelationType getRelationType();

    void setRelationType(ConditionalRelationType relationType);

    boolean isNegated();

    void setIsNegated(boolean negated);
}
