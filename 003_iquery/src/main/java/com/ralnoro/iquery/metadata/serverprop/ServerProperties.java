/*
 * Holds a query server's functions in a table keyed by upper-cased ID and answers lookups by ID or
 * by name ID. The SAS default set is built once, on the first getDefault call, and shared
 * afterwards. containsAggregateFunction scans expression text for calls and checks each called
 * name against this table, so it only recognizes functions registered here.
 */
package com.ralnoro.iquery.metadata.serverprop;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * What a query server knows: its functions and their syntax. getDefault() gives those of
 * SAS (PROC SQL through a workspace server).
 */
public class ServerProperties
{
    /**
     * Built lazily under the class lock by getDefault and never reassigned afterwards, so every
     * caller receives the same instance.
     */
    private static ServerProperties s_default;

    /**
     * Insertion-ordered, so lookups by name ID return the earliest registered match. Re-adding an
     * ID in any letter case replaces the function but keeps its first position.
     */
    private final Map _byID = new LinkedHashMap();

    public ServerProperties(String serverType, ConnectionType connectionType)
    {
    }

    /** The properties of SAS. */
    public static synchronized ServerProperties getDefault()
    {
        if (s_default == null)
            s_default = newSASProperties();
        return s_default;
    }

    public void addFunction(Function function)
    {
        _byID.put(function.getID().toUpperCase(), function);
    }

    /** The function of the ID (case ignored), or null. */
    public Function getFunctionByID(String id)
    {
        return id == null ? null : (Function) _byID.get(id.toUpperCase());
    }

    /** The function of the name ID, or null. */
    public Function getFunctionByNameID(FunctionNameID nameID)
    {
        for (Iterator it = _byID.values().iterator(); it.hasNext();)
        {
            Function f = (Function) it.next();
            // Compared by identity. Several SAS functions have a null name ID, so passing null
            // returns MEAN, the first of them in registration order.
            if (f.getNameID() == nameID)
                return f;
        }
        return null;
    }

    /**
     * True when the expression text calls one of the aggregate functions (a name followed by
     * an opening parenthesis, outside quoted strings).
     */
    public boolean containsAggregateFunction(String text)
    {
        if (text == null)
            return false;
        // Blanks the contents of single- and double-quoted strings, keeping the empty quotes. A
        // literal such as 'SUM(x)' is then not taken for a call, and commas inside literals don't
        // count as arguments.
        String unquoted = text.replaceAll("'[^']*'", "''").replaceAll("\"[^\"]*\"", "\"\"");
        // Matches an identifier followed by optional spaces and an opening parenthesis, so m.end()
        // - 1 is the index of that parenthesis. Nested calls are found too: ROUND(SUM(x)) yields
        // ROUND, then SUM.
        Matcher m = Pattern.compile("([A-Za-z_][A-Za-z_0-9]*)\\s*\\(").matcher(unquoted);
        while (m.find())
        {
            String name = m.group(1);
            // A name right after a period is part of a dotted name, not a plain call, and is
            // skipped.
            if (m.start() > 0 && unquoted.charAt(m.start() - 1) == '.')
                continue;
            Function f = getFunctionByID(name);
            // MIN and MAX with two or more top-level arguments compare values within a row rather
            // than aggregate. MAX(a, b) is not counted, while MIN(ROUND(a, 2)) is, because its
            // comma sits one level deeper.
            if (f != null && f.isAggregate()
                && !(("MIN".equalsIgnoreCase(name) || "MAX".equalsIgnoreCase(name)) && hasSeveralArguments(unquoted, m.end() - 1)))
                return true;
        }
        return false;
    }

    /** True when the call whose opening parenthesis is at open has a comma at its own level. */
    private static boolean hasSeveralArguments(String s, int open)
    {
        // Counting starts at the opening parenthesis, which brings the depth to 1, and only commas
        // at depth 1 belong to this call. For MIN(ROUND(a, 2)), the depth goes 1, then 2, where
        // the comma is ignored, then back to 1 and 0, so the method returns false. Text that ends
        // before the parentheses balance returns false.
        int depth = 0;
        for (int i = open; i < s.length(); i++)
        {
            char c = s.charAt(i);
            if (c == '(')
                depth++;
            else if (c == ')' && --depth == 0)
                return false;
            else if (c == ',' && depth == 1)
                return true;
        }
        return false;
    }

    private static FunctionSignature sig(int returnType, int[] params, String template)
    {
        // Signatures built here never allow parentheses around the generated call.
        return new FunctionSignature(returnType, params, template, false);
    }

    private static List list(FunctionSignature s)
    {
        List l = new ArrayList();
        l.add(s);
        return l;
    }

    private static void aggregate(ServerProperties p, String id, FunctionNameID nameID, String label, String template, int returnType)
    {
        // Every aggregate gets one signature with exactly one parameter, of type 0, the value
        // newSASProperties names ANY.
        p.addFunction(new Function(id, nameID, label, true, list(sig(returnType, new int[] { 0 }, template))));
    }

    private static ServerProperties newSASProperties()
    {
        final int ANY = 0, NUM = 2, CHAR = 3, DATE = 4, TS = 6;
        ServerProperties p = new ServerProperties("SAS", ConnectionType.IOM);
        aggregate(p, "SUM", FunctionNameID.SUM, "Sum", "SUM({0})", NUM);
        aggregate(p, "AVG", FunctionNameID.AVG, "Average", "AVG({0})", NUM);
        aggregate(p, "MEAN", null, "Mean", "MEAN({0})", NUM);
        aggregate(p, "COUNT", FunctionNameID.COUNT, "Count", "COUNT({0})", NUM);
        aggregate(p, "N", null, "Count of nonmissing", "N({0})", NUM);
        // The ID is COUNTDISTINCT, but the emitted text is COUNT(DISTINCT x);
        // containsAggregateFunction still finds it as aggregate through the COUNT entry.
        aggregate(p, "COUNTDISTINCT", FunctionNameID.COUNT_DISTINCT, "Count distinct", "COUNT(DISTINCT {0})", NUM);
        aggregate(p, "FREQ", null, "Frequency", "FREQ({0})", NUM);
        aggregate(p, "NMISS", FunctionNameID.NMISS, "Number missing", "NMISS({0})", NUM);
        aggregate(p, "MIN", FunctionNameID.MIN, "Minimum", "MIN({0})", ANY);
        aggregate(p, "MAX", FunctionNameID.MAX, "Maximum", "MAX({0})", ANY);
        aggregate(p, "RANGE", null, "Range", "RANGE({0})", NUM);
        aggregate(p, "STD", FunctionNameID.STD, "Standard deviation", "STD({0})", NUM);
        aggregate(p, "VAR", FunctionNameID.VAR, "Variance", "VAR({0})", NUM);
        aggregate(p, "MEDIAN", null, "Median", "MEDIAN({0})", NUM);
        // The only infix form here, and the only signature that may be wrapped in parentheses.
        p.addFunction(new Function("CONTAINS", FunctionNameID.CONTAINS, "Contains", false,
            list(new FunctionSignature(9, new int[] { CHAR, CHAR }, "{0} CONTAINS {1}", true))));
        p.addFunction(new Function("UPCASE", FunctionNameID.UPPER, "Upper case", false, list(sig(CHAR, new int[] { CHAR }, "UPCASE({0})"))));
        p.addFunction(new Function("LOWCASE", FunctionNameID.LOWER, "Lower case", false, list(sig(CHAR, new int[] { CHAR }, "LOWCASE({0})"))));
        p.addFunction(new Function("TRIM", FunctionNameID.TRIM, "Trim", false, list(sig(CHAR, new int[] { CHAR }, "TRIM({0})"))));
        List substr = new ArrayList();
        // With two entries, getCompatibleSignature picks by argument count: SUBSTR with two
        // arguments gets the first, and with three the second. INTNX and ROUND below work the same
        // way.
        substr.add(sig(CHAR, new int[] { CHAR, NUM }, "SUBSTR({0}, {1})"));
        substr.add(sig(CHAR, new int[] { CHAR, NUM, NUM }, "SUBSTR({0}, {1}, {2})"));
        p.addFunction(new Function("SUBSTR", FunctionNameID.SUBSTRING, "Substring", false, substr));
        // Variable arguments: with three arguments the template becomes CATS({0}, {1}, {2}).
        p.addFunction(new Function("CATS", FunctionNameID.CONCAT, "Concatenate", false,
            list(new FunctionSignature(CHAR, new int[] { ANY }, "CATS({*})", false, true))));
        p.addFunction(new Function("TODAY", FunctionNameID.TODAY, "Today", false, list(sig(DATE, new int[0], "TODAY()"))));
        p.addFunction(new Function("DATETIME", FunctionNameID.NOW, "Now", false, list(sig(TS, new int[0], "DATETIME()"))));
        p.addFunction(new Function("YEAR", FunctionNameID.YEAR, "Year", false, list(sig(NUM, new int[] { DATE }, "YEAR({0})"))));
        p.addFunction(new Function("QTR", FunctionNameID.QUARTER, "Quarter", false, list(sig(NUM, new int[] { DATE }, "QTR({0})"))));
        p.addFunction(new Function("MONTH", FunctionNameID.MONTH, "Month", false, list(sig(NUM, new int[] { DATE }, "MONTH({0})"))));
        p.addFunction(new Function("DAY", FunctionNameID.DAY, "Day", false, list(sig(NUM, new int[] { DATE }, "DAY({0})"))));
        List intnx = new ArrayList();
        intnx.add(sig(DATE, new int[] { CHAR, DATE, NUM }, "INTNX({0}, {1}, {2})"));
        intnx.add(sig(DATE, new int[] { CHAR, DATE, NUM, CHAR }, "INTNX({0}, {1}, {2}, {3})"));
        p.addFunction(new Function("INTNX", FunctionNameID.INTNX, "Shift date", false, intnx));
        p.addFunction(new Function("PUT", FunctionNameID.PUT, "Format", false, list(sig(CHAR, new int[] { ANY, CHAR }, "PUT({0}, {1})"))));
        p.addFunction(new Function("ABS", FunctionNameID.ABS, "Absolute value", false, list(sig(NUM, new int[] { NUM }, "ABS({0})"))));
        List round = new ArrayList();
        round.add(sig(NUM, new int[] { NUM }, "ROUND({0})"));
        round.add(sig(NUM, new int[] { NUM, NUM }, "ROUND({0}, {1})"));
        p.addFunction(new Function("ROUND", FunctionNameID.ROUND, "Round", false, round));
        p.addFunction(new Function("COALESCE", FunctionNameID.COALESCE, "First nonmissing", false,
            list(new FunctionSignature(ANY, new int[] { ANY }, "COALESCE({*})", false, true))));
        // Row-wise minimum and maximum emit the same MIN and MAX names as the aggregates, with the
        // argument list expanded. containsAggregateFunction tells them apart only by the count of
        // top-level arguments.
        p.addFunction(new Function("DescripStatMin", FunctionNameID.ROW_MIN, "Smallest of", false,
            list(new FunctionSignature(ANY, new int[] { ANY }, "MIN({*})", false, true))));
        p.addFunction(new Function("DescripStatMax", FunctionNameID.ROW_MAX, "Largest of", false,
            list(new FunctionSignature(ANY, new int[] { ANY }, "MAX({*})", false, true))));
        return p;
    }
}
