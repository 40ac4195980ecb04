/*
 * Type-safe enum for how a rank is measured: COUNT, PERCENT and SUM. Each is registered in types
 * by its constructor, so getTypes returns all three in declaration order and findType maps names
 * back to instances.
 */
package com.ralnoro.dataselectors.filterandrank;

import com.ralnoro.codepolicy.SASScope;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SASScope("ALL")
public class RankTypeEnum extends PropertyLabelEnum
{

    /**
     * Capacity 2 is just a starting size; adding the third instance grows the list.
     */
    private final static List  types = new ArrayList(2);


    public static List getTypes()
    {

        return Collections.unmodifiableList(types);
    }

    public static RankTypeEnum findType(String value)
    {

        return (RankTypeEnum)findType(types, value);
    }

    private RankTypeEnum(String name, String propertyKey)
    {

        super(name, propertyKey);
        types.add(this);
    }

    public static final RankTypeEnum COUNT = new RankTypeEnum("COUNT", "FilterAndRankModel.rankTypeCount.txt");

    public static final RankTypeEnum PERCENT = new RankTypeEnum("PERCENT", "FilterAndRankModel.rankTypePercent.txt");

    public static final RankTypeEnum SUM = new RankTypeEnum("SUM", "FilterAndRankModel.rankTypeSum.txt");
    

}
