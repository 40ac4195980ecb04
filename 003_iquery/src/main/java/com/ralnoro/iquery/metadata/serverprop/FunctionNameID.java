/*
 * Fixed set of server-independent function names: each constant is built once when the class loads
 * and holds only its name. The constructor is private and the class final, so no other instances
 * exist and constants can be compared by identity (==).
 */
package com.ralnoro.iquery.metadata.serverprop;

import java.util.ArrayList;
import java.util.List;

/**
 * The server-independent name of a function, by which generators look up the server's
 * syntax for it.
 */
public final class FunctionNameID
{
    /**
     * This list must be declared above the constants. Static initialisers run in text order, so a
     * constant created earlier would call add on a still-null list and class loading would fail.
     */
    private static final List s_values = new ArrayList();

    /**
     * Each constant's name string equals its field name, and toString returns it.
     */
    public static final FunctionNameID SUM = new FunctionNameID("SUM");

    public static final FunctionNameID AVG = new FunctionNameID("AVG");

    public static final FunctionNameID COUNT = new FunctionNameID("COUNT");

    public static final FunctionNameID COUNT_DISTINCT = new FunctionNameID("COUNT_DISTINCT");

    public static final FunctionNameID MIN = new FunctionNameID("MIN");

    public static final FunctionNameID MAX = new FunctionNameID("MAX");

    public static final FunctionNameID NMISS = new FunctionNameID("NMISS");

    public static final FunctionNameID STD = new FunctionNameID("STD");

    public static final FunctionNameID VAR = new FunctionNameID("VAR");

    public static final FunctionNameID CONTAINS = new FunctionNameID("CONTAINS");

    public static final FunctionNameID UPPER = new FunctionNameID("UPPER");

    public static final FunctionNameID LOWER = new FunctionNameID("LOWER");

    public static final FunctionNameID TRIM = new FunctionNameID("TRIM");

    public static final FunctionNameID SUBSTRING = new FunctionNameID("SUBSTRING");

    public static final FunctionNameID CONCAT = new FunctionNameID("CONCAT");

    public static final FunctionNameID TODAY = new FunctionNameID("TODAY");

    public static final FunctionNameID NOW = new FunctionNameID("NOW");

    public static final FunctionNameID YEAR = new FunctionNameID("YEAR");

    public static final FunctionNameID QUARTER = new FunctionNameID("QUARTER");

    public static final FunctionNameID MONTH = new FunctionNameID("MONTH");

    public static final FunctionNameID DAY = new FunctionNameID("DAY");

    public static final FunctionNameID INTNX = new FunctionNameID("INTNX");

    public static final FunctionNameID PUT = new FunctionNameID("PUT");

    public static final FunctionNameID ABS = new FunctionNameID("ABS");

    public static final FunctionNameID ROUND = new FunctionNameID("ROUND");

    public static final FunctionNameID COALESCE = new FunctionNameID("COALESCE");

    public static final FunctionNameID ROW_MIN = new FunctionNameID("ROW_MIN");

    public static final FunctionNameID ROW_MAX = new FunctionNameID("ROW_MAX");

    private final String _name;

    private FunctionNameID(String name)
    {
        _name = name;
        // Each constant adds itself to s_values as it is built, so the list holds the constants in
        // declaration order.
        s_values.add(this);
    }

    public String toString()
    {
        // Returns the name given at construction; for example, COUNT_DISTINCT.toString() gives
        // "COUNT_DISTINCT".
        return _name;
    }
}
