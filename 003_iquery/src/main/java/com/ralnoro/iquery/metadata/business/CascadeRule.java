package com.ralnoro.iquery.metadata.business;

import java.util.Collection;

/**
 * A cascade: the values of the dependent prompts (and of the filters using them) depend on
 * the value given to the rule's prompt.
 */
public interface CascadeRule
{
    CascadeRuleItem getItem();

    /** The CascadeRuleItem objects that depend on the item. */
    Collection getDependentItems();
}
