/*
 * Two-value type-safe enum, ROWS and COLS, with localized labels. Each constructor adds its
 * instance to types, so getTypes returns them in declaration order and findType("COLS") returns
 * COLUMNS.
 */
package com.ralnoro.dataselectors.filterandrank;

import com.ralnoro.codepolicy.SASScope;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SASScope("ALL")
public class FilterAxisEnum extends PropertyLabelEnum
{

    /**
     * Must precede the constants, which add to it while static fields are still being initialized
     * in text order.
     */
    private final static List  types = new ArrayList(2);


    public static List getTypes()
    {

        return Collections.unmodifiableList(types);
    }

    public static FilterAxisEnum findType(String value)
    {

        return (FilterAxisEnum)findType(types, value);
    }

    private FilterAxisEnum(String name, String propertyKey)
    {

        super(name, propertyKey);
        types.add(this);
    }

    public static final FilterAxisEnum ROWS = new FilterAxisEnum("ROWS", "FilterAndRankModel.filterAxisRows.txt");

    public static final FilterAxisEnum COLUMNS = new FilterAxisEnum("COLS", "FilterAndRankModel.filterAxisColumns.txt");
    

}
