/*
 * Holds the description of a table column in memory: SAS name, type, length and format, DBMS name,
 * type and length, and the owning table. The constructor derives DBMS type and length from the SAS
 * values, while later setters change each field on its own, so setSasType does not update
 * _dbmsType. getExpressionType classifies the column from the SAS type, then the DBMS type, then
 * prefixes of the SAS format. Only setSasName and setSasType fire a definition-changed event.
 */
package com.ralnoro.iquery.metadata.physical.inmemory;

import com.ralnoro.iquery.metadata.physical.Column;
import com.ralnoro.iquery.metadata.physical.Table;

import java.sql.Types;
import java.util.Locale;

/**
 * A column known in memory: its SAS name, type ("C" or "N"), length and format, and its
 * DBMS name, type (java.sql.Types) and length.
 */
public class InMemoryColumn extends InMemoryResourceImpl implements Column
{
    private Table _owningTable;

    private String _sasName;

    /**
     * "C" is character and anything else is treated as numeric; the default is numeric.
     */
    private String _sasType = "N";

    private int _sasLength = 8;

    private String _sasFormat;

    private String _dbmsName;

    /**
     * Types.DATE, TIME or TIMESTAMP here decide the expression type before the format is
     * consulted.
     */
    private int _dbmsType = Types.DOUBLE;

    private int _dbmsLength = 8;

    /**
     * Package-private; leaves the numeric defaults, with no names, format or label set.
     */
    InMemoryColumn()
    {
    }

    public InMemoryColumn(String sasName, String sasType, int sasLength, String sasFormat)
    {
        _sasName = sasName;
        _sasType = sasType;
        _sasLength = sasLength;
        _sasFormat = sasFormat;
        // Character columns map to VARCHAR and all others to DOUBLE, case-insensitively: "c" also
        // gives VARCHAR.
        _dbmsType = "C".equalsIgnoreCase(sasType) ? Types.VARCHAR : Types.DOUBLE;
        _dbmsLength = sasLength;
        // The label starts out as the SAS name.
        setLabel(sasName);
    }

    /** Character for "C" columns; for numeric ones, date, time or timestamp as the DBMS type or the format says. */
    public int getExpressionType()
    {
        // A character column is always TYPE_CHARACTER, whatever its DBMS type or format.
        if ("C".equalsIgnoreCase(_sasType))
            return TYPE_CHARACTER;
        if (_dbmsType == Types.DATE)
            return TYPE_DATE;
        if (_dbmsType == Types.TIME)
            return TYPE_TIME;
        if (_dbmsType == Types.TIMESTAMP)
            return TYPE_TIMESTAMP;
        if (_sasFormat != null)
        {
            // Upper-cased with Locale.US so the prefix tests do not depend on the default locale's
            // case rules.
            String f = _sasFormat.toUpperCase(Locale.US);
            // Timestamp prefixes are tested before the date ones because "DATETIME" and "DATEAMPM"
            // also start with "DATE": format "datetime20." becomes "DATETIME20." and gives
            // TYPE_TIMESTAMP.
            if (f.startsWith("DATETIME") || f.startsWith("DATEAMPM") || f.startsWith("NLDATM"))
                return TYPE_TIMESTAMP;
            if (f.startsWith("TIME") || f.startsWith("HHMM") || f.startsWith("TOD"))
                return TYPE_TIME;
            // For example "MMDDYY10." gives TYPE_DATE, while a numeric column with format
            // "COMMA12." falls through to TYPE_NUMERIC.
            if (f.startsWith("DATE") || f.startsWith("MMDDYY") || f.startsWith("DDMMYY") || f.startsWith("YYMMDD")
                || f.startsWith("MONYY") || f.startsWith("WORDDATE") || f.startsWith("WEEKDATE") || f.startsWith("NLDATE")
                || f.startsWith("YEAR") || f.startsWith("QTR") || f.startsWith("MONTH") || f.startsWith("E8601DA"))
                return TYPE_DATE;
        }
        return TYPE_NUMERIC;
    }

    public Table getOwningTable()
    {
        return _owningTable;
    }

    public void setOwningTable(Table table)
    {
        _owningTable = table;
    }

    public String getSasName()
    {
        return _sasName;
    }

    public void setSasName(String sasName)
    {
        _sasName = sasName;
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    public void setSasType(String sasType)
    {
        // Only the SAS type changes; _dbmsType keeps its current value.
        _sasType = sasType;
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    public int getSasLength()
    {
        return _sasLength;
    }

    public void setSasLength(int length)
    {
        _sasLength = length;
    }

    public String getSasFormat()
    {
        return _sasFormat;
    }

    public void setSasFormat(String format)
    {
        _sasFormat = format;
    }

    public String getDbmsName()
    {
        return _dbmsName;
    }

    public void setDbmsName(String name)
    {
        _dbmsName = name;
    }

    public void setDbmsType(int type)
    {
        _dbmsType = type;
    }

    public int getDbmsLength()
    {
        return _dbmsLength;
    }

    public void setDbmsLength(int length)
    {
        _dbmsLength = length;
    }

    public String getIdentityString()
    {
        // With an owning table labelled "ORDERS" and SAS name "AMOUNT" this gives "Column
        // ORDERS.AMOUNT (" followed by getID() and ")"; with no table the prefix is omitted.
        String table = _owningTable == null ? "" : _owningTable.getLabel() + ".";
        return "Column " + table + _sasName + " (" + getID() + ")";
    }

    protected String getDefinitionElementName()
    {
        return "InMemoryColumn";
    }

    public String toString()
    {
        // Falls back to the superclass text when no SAS name is set.
        return _sasName != null ? _sasName : super.toString();
    }
}
