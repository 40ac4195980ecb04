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
    private Table m_owningTable;

    private String m_sasName;

    private String m_sasType = "N";

    private int m_sasLength = 8;

    private String m_sasFormat;

    private String m_dbmsName;

    private int m_dbmsType = Types.DOUBLE;

    private int m_dbmsLength = 8;

    InMemoryColumn()
    {
    }

    public InMemoryColumn(String sasName, String sasType, int sasLength, String sasFormat)
    {
        m_sasName = sasName;
        m_sasType = sasType;
        m_sasLength = sasLength;
        m_sasFormat = sasFormat;
        m_dbmsType = "C".equalsIgnoreCase(sasType) ? Types.VARCHAR : Types.DOUBLE;
        m_dbmsLength = sasLength;
        setLabel(sasName);
    }

    /** Character for "C" columns; for numeric ones, date, time or timestamp as the DBMS type or the format says. */
    public int getExpressionType()
    {
        if ("C".equalsIgnoreCase(m_sasType))
            return TYPE_CHARACTER;
        if (m_dbmsType == Types.DATE)
            return TYPE_DATE;
        if (m_dbmsType == Types.TIME)
            return TYPE_TIME;
        if (m_dbmsType == Types.TIMESTAMP)
            return TYPE_TIMESTAMP;
        if (m_sasFormat != null)
        {
            String f = m_sasFormat.toUpperCase(Locale.US);
            if (f.startsWith("DATETIME") || f.startsWith("DATEAMPM") || f.startsWith("NLDATM"))
                return TYPE_TIMESTAMP;
            if (f.startsWith("TIME") || f.startsWith("HHMM") || f.startsWith("TOD"))
                return TYPE_TIME;
            if (f.startsWith("DATE") || f.startsWith("MMDDYY") || f.startsWith("DDMMYY") || f.startsWith("YYMMDD")
                || f.startsWith("MONYY") || f.startsWith("WORDDATE") || f.startsWith("WEEKDATE") || f.startsWith("NLDATE")
                || f.startsWith("YEAR") || f.startsWith("QTR") || f.startsWith("MONTH") || f.startsWith("E8601DA"))
                return TYPE_DATE;
        }
        return TYPE_NUMERIC;
    }

    public Table getOwningTable()
    {
        return m_owningTable;
    }

    public void setOwningTable(Table table)
    {
        m_owningTable = table;
    }

    public String getSasName()
    {
        return m_sasName;
    }

    public void setSasName(String sasName)
    {
        m_sasName = sasName;
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    public void setSasType(String sasType)
    {
        m_sasType = sasType;
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    public int getSasLength()
    {
        return m_sasLength;
    }

    public void setSasLength(int length)
    {
        m_sasLength = length;
    }

    public String getSasFormat()
    {
        return m_sasFormat;
    }

    public void setSasFormat(String format)
    {
        m_sasFormat = format;
    }

    public String getDbmsName()
    {
        return m_dbmsName;
    }

    public void setDbmsName(String name)
    {
        m_dbmsName = name;
    }

    public void setDbmsType(int type)
    {
        m_dbmsType = type;
    }

    public int getDbmsLength()
    {
        return m_dbmsLength;
    }

    public void setDbmsLength(int length)
    {
        m_dbmsLength = length;
    }

    public String getIdentityString()
    {
        String table = m_owningTable == null ? "" : m_owningTable.getLabel() + ".";
        return "Column " + table + m_sasName + " (" + getID() + ")";
    }

    protected String getDefinitionElementName()
    {
        return "InMemoryColumn";
    }

    public String toString()
    {
        return m_sasName != null ? m_sasName : super.toString();
    }
}
