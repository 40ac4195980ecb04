/*
 * Six comparison operators as a type-safe enum, each with a localized label key and the SQL
 * operator text it stands for. Construction registers each one in types, so getTypes and findType
 * see all six in declaration order.
 */
package com.ralnoro.dataselectors.filterandrank;

import com.ralnoro.codepolicy.SASScope;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SASScope("ALL")
public class FilterOperatorEnum extends PropertyLabelEnum
{

    /**
     * Initial capacity 2 is only a hint, and the list grows to hold the six operators. It must
     * precede them so that it exists when their constructors run.
     */
    private final static List  types = new ArrayList(2);


    public static List getTypes()
    {

        return Collections.unmodifiableList(types);
    }

    /**
     * Matches on the short name, not the SQL text: findType("GE") returns GE, while findType(">=")
     * or a null argument returns null.
     */
    public static FilterOperatorEnum findType(String value)
    {

        return (FilterOperatorEnum)findType(types, value);
    }

    private FilterOperatorEnum(String name, String propertyKey, String sqlText)
    {

        super(name, propertyKey);
        this.sqlText = sqlText;
        types.add(this);
    }

    public String getSqlText()
    {

        return sqlText;
    }

    final private String sqlText;

    public static final FilterOperatorEnum EQ = new FilterOperatorEnum("EQ", "FilterAndRankModel.filterOperator_EQ.txt", "=");

    public static final FilterOperatorEnum NE = new FilterOperatorEnum("NE", "FilterAndRankModel.filterOperator_NE.txt", "!=");

    public static final FilterOperatorEnum LE = new FilterOperatorEnum("LE", "FilterAndRankModel.filterOperator_LE.txt", "<=");

    public static final FilterOperatorEnum LT = new FilterOperatorEnum("LT", "FilterAndRankModel.filterOperator_LT.txt", "<");

    public static final FilterOperatorEnum GT = new FilterOperatorEnum("GT", "FilterAndRankModel.filterOperator_GT.txt", ">");

    public static final FilterOperatorEnum GE = new FilterOperatorEnum("GE", "FilterAndRankModel.filterOperator_GE.txt", ">=");
    
    

}
