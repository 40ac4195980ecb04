package com.ralnoro.iquery.metadata.business.step;

import java.util.List;

/**
 * A step of an OLAP query: a filter, ranking or navigation applied, in order, to the
 * members of a data item or of an axis.
 */
public interface StepInterface
{
    /** The resources of the given class the step uses (depth 0: directly). */
    List getResources(Class resourceClass, int depth);

    /** The Reasons why the step cannot be used (empty when it can). */
    List getReasonsUnusable();
}
