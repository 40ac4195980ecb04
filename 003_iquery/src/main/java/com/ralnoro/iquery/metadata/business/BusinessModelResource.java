package com.ralnoro.iquery.metadata.business;

import java.util.List;

/**
 * Something a business definition can refer to: a data item, a filter, a prompt, a data
 * source or a physical resource (column, table, dimension, measure, ...).
 */
public interface BusinessModelResource
{
    String getLabel();

    /** A text naming the resource in messages: its kind, label and ID. */
    String getIdentityString();

    /** True when the resource could not be found in the metadata it comes from. */
    boolean isUnresolved();

    /** The Reasons why the resource cannot be used (empty when it can). */
    List getReasonsUnusable();
}
