/*
 * Static helpers that translate in both directions between java.sql.Types codes and the TYPE_
 * constants of ExpressionInterface, and that test the selection kind of a prompt. The class holds
 * no state and cannot be instantiated.
 */
package com.ralnoro.iquery.metadata.expr;

import com.ralnoro.iquery.metadata.business.Prompt;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * Conversions between expression types and JDBC types, and prompt kinds.
 */
public final class ExpressionUtil
{
    private ExpressionUtil()
    {
    }

    /** The expression type of a java.sql.Types type. */
    public static int getExprType(int sqlType)
    {
        // Several JDBC codes fold into one expression type, so this direction loses detail:
        // INTEGER and DECIMAL both give TYPE_NUMERIC. Any code not listed, such as Types.OTHER or
        // Types.ARRAY, gives TYPE_UNKNOWN.
        switch (sqlType)
        {
            case Types.CHAR:
            case Types.VARCHAR:
            case Types.LONGVARCHAR:
            case Types.NCHAR:
            case Types.NVARCHAR:
            case Types.LONGNVARCHAR:
            case Types.CLOB:
            case Types.NCLOB:
                return ExpressionInterface.TYPE_CHARACTER;
            case Types.DATE:
                return ExpressionInterface.TYPE_DATE;
            case Types.TIME:
            case Types.TIME_WITH_TIMEZONE:
                return ExpressionInterface.TYPE_TIME;
            case Types.TIMESTAMP:
            case Types.TIMESTAMP_WITH_TIMEZONE:
                return ExpressionInterface.TYPE_TIMESTAMP;
            case Types.BIT:
            case Types.BOOLEAN:
                return ExpressionInterface.TYPE_BOOLEAN;
            case Types.BINARY:
            case Types.VARBINARY:
            case Types.LONGVARBINARY:
            case Types.BLOB:
                return ExpressionInterface.TYPE_BINARY;
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
            case Types.BIGINT:
            case Types.FLOAT:
            case Types.REAL:
            case Types.DOUBLE:
            case Types.NUMERIC:
            case Types.DECIMAL:
                return ExpressionInterface.TYPE_NUMERIC;
            default:
                return ExpressionInterface.TYPE_UNKNOWN;
        }
    }

    /** The java.sql.Types types (Integer) of an expression type, the usual one first. */
    public static List getJdbcTypes(int expressionType)
    {
        // A new list is built on each call, so a caller may change it without affecting later
        // calls.
        List out = new ArrayList();
        switch (expressionType)
        {
            case ExpressionInterface.TYPE_CHARACTER:
                out.add(Integer.valueOf(Types.VARCHAR));
                out.add(Integer.valueOf(Types.CHAR));
                break;
            case ExpressionInterface.TYPE_NUMERIC:
                // The first entry maps back to the same type through getExprType: TYPE_NUMERIC
                // yields DOUBLE first, and getExprType(DOUBLE) is TYPE_NUMERIC again.
                out.add(Integer.valueOf(Types.DOUBLE));
                out.add(Integer.valueOf(Types.FLOAT));
                out.add(Integer.valueOf(Types.INTEGER));
                out.add(Integer.valueOf(Types.DECIMAL));
                break;
            case ExpressionInterface.TYPE_DATE:
                out.add(Integer.valueOf(Types.DATE));
                break;
            case ExpressionInterface.TYPE_TIME:
                out.add(Integer.valueOf(Types.TIME));
                break;
            case ExpressionInterface.TYPE_TIMESTAMP:
                out.add(Integer.valueOf(Types.TIMESTAMP));
                break;
            // Only BOOLEAN is listed here, although getExprType also accepts BIT for this type.
            case ExpressionInterface.TYPE_BOOLEAN:
                out.add(Integer.valueOf(Types.BOOLEAN));
                break;
            case ExpressionInterface.TYPE_BINARY:
                out.add(Integer.valueOf(Types.BINARY));
                break;
            default:
                // Any other type, TYPE_UNKNOWN included, yields a single Types.OTHER, which
                // getExprType turns back into TYPE_UNKNOWN.
                out.add(Integer.valueOf(Types.OTHER));
        }
        return out;
    }

    /** True when the prompt asks for a range of values. */
    public static boolean isRangePrompt(Prompt prompt)
    {
        // A null prompt is neither a range nor a single selection, so both tests return false
        // instead of failing.
        return prompt != null && prompt.getSelectionType() == Prompt.SELECTION_RANGE;
    }

    /** True when the prompt asks for one value. */
    public static boolean isSingleSelectionPrompt(Prompt prompt)
    {
        return prompt != null && prompt.getSelectionType() == Prompt.SELECTION_SINGLE;
    }
}
