/*
 * Type-safe enum for choosing between filtering and ranking, FILTER and RANK. Each is registered
 * in types by its constructor, so getTypes and findType cover both.
 */
package com.ralnoro.dataselectors.filterandrank;

import com.ralnoro.codepolicy.SASScope;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SASScope("ALL")
public class FilterTypeEnum extends PropertyLabelEnum
{

    private final static List  types = new ArrayList(2);


    public static List getTypes()
    {

        return Collections.unmodifiableList(types);
    }

    /**
     * Returns null for null or for any string other than "FILTER" or "RANK"; matching is
     * case-sensitive.
     */
    public static FilterTypeEnum findType(String value)
    {

        return (FilterTypeEnum)findType(types, value);
    }

    private FilterTypeEnum(String name, String propertyKey)
    {

        super(name, propertyKey);
        types.add(this);
    }

    public static final FilterTypeEnum FILTER = new FilterTypeEnum("FILTER", "FilterAndRankModel.filterTypeFilter.txt");

    public static final FilterTypeEnum RANK = new FilterTypeEnum("RANK", "FilterAndRankModel.filterTypeRank.txt");
    

}
