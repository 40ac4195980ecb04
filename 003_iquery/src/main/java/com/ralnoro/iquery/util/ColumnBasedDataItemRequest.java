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

    private final String _sasName;
    private final String _columnLabel;
    private final String _columnDesc;
    private final int _expressionType;
    private final int _dbmsLength;
    private final String _sasFormat;
    private final boolean _formattingForced;

    public ColumnBasedDataItemRequest(String sasName, String columnLabel, String columnDesc, int expressionType,
                                      int dbmsLength, String sasFormat, boolean formattingForced)
    {
        _sasName = sasName;
        _columnLabel = columnLabel;
        _columnDesc = columnDesc;
        _expressionType = expressionType;
        _dbmsLength = dbmsLength;
        _sasFormat = sasFormat;
        _formattingForced = formattingForced;
    }

    public String getSasName()
    {
        return _sasName;
    }

    public String getColumnLabel()
    {
        return _columnLabel;
    }

    public String getColumnDesc()
    {
        return _columnDesc;
    }

    public int getExpressionType()
    {
        return _expressionType;
    }

    /** The length of a character column, in bytes. */
    public int getDbmsLength()
    {
        return _dbmsLength;
    }

    public String getSasFormat()
    {
        return _sasFormat;
    }

    /** True when the values come formatted already, so the column gets no SAS format. */
    public boolean isFormattingForced()
    {
        return _formattingForced;
    }
}
