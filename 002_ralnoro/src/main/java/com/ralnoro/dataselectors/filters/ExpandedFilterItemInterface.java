/*
 * Filter item that also offers a list of value providers and turns a raw user value into a filter
 * value.
 */
package com.ralnoro.dataselectors.filters;

import com.ralnoro.codepolicy.SASScope;

@SASScope
public interface ExpandedFilterItemInterface extends FilterItemInterface
{
    public FilterElementProviderList getFilterValueProviderList();

    public FilterValueInterface createUserValue(Object userValue);
}
