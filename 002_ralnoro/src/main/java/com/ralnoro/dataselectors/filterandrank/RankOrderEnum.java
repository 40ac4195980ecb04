/*
 * Type-safe enum for ranking direction with TOP and BOTTOM. Each is added to types in its
 * constructor, so getTypes lists them in that order and findType resolves their names.
 */
package com.ralnoro.dataselectors.filterandrank;

import com.ralnoro.codepolicy.SASScope;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SASScope("ALL")
public class RankOrderEnum extends PropertyLabelEnum
{

    /**
     * Returned to callers only through an unmodifiable view, so outside code cannot add or remove
     * instances.
     */
    private final static List  types = new ArrayList(2);


    public static List getTypes()
    {

        return Collections.unmodifiableList(types);
    }

    public static RankOrderEnum findType(String value)
    {

        return (RankOrderEnum)findType(types, value);
    }

    private RankOrderEnum(String name, String propertyKey)
    {

        super(name, propertyKey);
        types.add(this);
    }

    public static final RankOrderEnum TOP = new RankOrderEnum("TOP", "FilterAndRankModel.rankOrderTop.txt");

    public static final RankOrderEnum BOTTOM = new RankOrderEnum("BOTTOM", "FilterAndRankModel.rankOrderBottom.txt");
    

}
