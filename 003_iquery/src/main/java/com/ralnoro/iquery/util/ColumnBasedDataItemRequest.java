package com.ralnoro.iquery.util;

/**
 * Asks DataSelectionUtilities.getDataItemsForPhysicalTable for one more column of the temp
 * table (beside the key columns): its SAS name, label, description, type, length and format.
 * Expression types: 1 binary, 2 numeric, 3 character, 4 date, 5 time, 6 timestamp, 9 boolean.
 */
public class ColumnBasedDataItemRequest
{
    public static final int TYPE_BINARY = 1;
    public static final int TYPE_NUMERIC = 2;
    public static final int TYPE_CHARACTER = 3;
    public static final int TYPE_DATE = 4;
    public static final int TYPE_TIME = 5;
    public static final int TYPE_TIMESTAMP = 6;
    public static final int TYPE_BOOLEAN = 9;

    private final String m_sasName;
    private final String m_columnLabel;
    private final String m_columnDesc;
    private final int m_expressionType;
    private final int m_dbmsLength;
    private final String m_sasFormat;
    private final boolean m_formattingForced;

    public ColumnBasedDataItemRequest(String sasName, String columnLabel, String columnDesc, int expressionType,
                                      int dbmsLength, String sasFormat, boolean formattingForced)
    {
        m_sasName = sasName;
        m_columnLabel = columnLabel;
        m_columnDesc = columnDesc;
        m_expressionType = expressionType;
        m_dbmsLength = dbmsLength;
        m_sasFormat = sasFormat;
        m_formattingForced = formattingForced;
    }

    public String getSasName()
    {
        return m_sasName;
    }

    public String getColumnLabel()
    {
        return m_columnLabel;
    }

    public String getColumnDesc()
    {
        return m_columnDesc;
    }

    public int getExpressionType()
    {
        return m_expressionType;
    }

    /** The length of a character column, in bytes. */
    public int getDbmsLength()
    {
        return m_dbmsLength;
    }

    public String getSasFormat()
    {
        return m_sasFormat;
    }

    /** True when the values come formatted already, so the column gets no SAS format. */
    public boolean isFormattingForced()
    {
        return m_formattingForced;
    }
}
