package com.ralnoro.iquery.strategies.sas.oma;

import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.QualifiedColumn;
import com.ralnoro.iquery.metadata.expr.ExpressionInterface;
import com.ralnoro.iquery.metadata.expr.StringExpressionUtil;
import com.ralnoro.iquery.metadata.serverprop.ServerProperties;
import com.ralnoro.iquery.util.Logger;

import java.util.List;

/**
 * SAS code fragments the generators share: quoted literals, formats, PUT calls.
 */
public final class GenerationUtil
{
    private GenerationUtil()
    {
    }

    /** A SAS string literal: the text in double quotes, inner quotes doubled. */
    public static String generateQuotedLiteral(Object value)
    {
        String s = value == null ? "" : value.toString();
        return "\"" + s.replace("\"", "\"\"") + "\"";
    }

    private static String format(DataItem item)
    {
        try
        {
            String f = item.getFormat();
            return f == null || f.trim().length() == 0 ? null : f.trim();
        }
        catch (Exception e)
        {
            Logger.error(e.getLocalizedMessage(), GenerationUtil.class, e);
            return null;
        }
    }

    /**
     * The item's format with its closing period; when it has none, the default of its type: $w. (w the
     * length of its column, else 32) for text, DATE9., TIME8. or DATETIME20. for dates and times, BEST12.
     * for numbers.
     */
    public static String generateFormat(DataItem item)
    {
        String f = generateFormatOrNull(item);
        if (f != null)
            return f;
        switch (item.getExpressionType())
        {
            case ExpressionInterface.TYPE_CHARACTER:
                int length = 0;
                try
                {
                    List columns = item.getResources(QualifiedColumn.class, 65535);
                    length = columns.isEmpty() ? 0 : ((QualifiedColumn) columns.get(0)).getSasLength();
                }
                catch (Exception e)
                {
                    // the default width
                    Logger.error(e.getLocalizedMessage(), GenerationUtil.class, e);
                }
                return "$" + (length > 0 ? length : 32) + ".";
            default:
                return StringExpressionUtil.getDefaultSASFormatText(item.getExpressionType());
        }
    }

    public static String generateFormatOrNull(DataItem item)
    {
        String f = format(item);
        if (f == null)
            return null;
        return f.indexOf('.') >= 0 ? f : f + ".";
    }

    /** The format used to sort the item's formatted values. */
    public static String getSortFormat(DataItem item)
    {
        return generateFormatOrNull(item);
    }

    /** The format of the item's column in the SQL output. */
    public static String getSqlOutputFormat(DataItem item)
    {
        return generateFormatOrNull(item);
    }

    /** True when the item's format changes its values into other text (not a plain numeric width format). */
    public static boolean isFormatTransforming(DataItem item)
    {
        String f = format(item);
        return f != null && !f.matches("(?i)(BEST|COMMA|DOLLAR|F)?\\d*\\.?\\d*");
    }

    /** True when the item's aggregated and detail values have the same type (its format keeps the type). */
    public static boolean isMeasureAndDetailTypeSame(DataItem item)
    {
        String f = format(item);
        return f == null || !f.startsWith("$");
    }

    /** PUT(expression, format) when there is a format, else the expression. */
    public static String generatePut(ServerProperties properties, String expression, String format)
    {
        if (format == null || format.length() == 0)
            return expression;
        return "PUT(" + expression + ", " + format + ")";
    }
}
