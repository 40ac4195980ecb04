package com.ralnoro.dataselectors.export;

/**
 * The export options shared by relational and OLAP data: output type, all rows or
 * a range of rows, formatted or raw values. Subclasses say how many rows the data has.
 */
public abstract class BaseExportSelectorAdapter implements ExportSelectorInterface
{
    /** The data to export (a table model or an OLAP data set). */
    protected Object dataModel;

    protected String outputType;
    protected String includeRows;
    protected int fromRowCount;
    protected int toRowCount;
    protected boolean isFormattedData;

    public BaseExportSelectorAdapter()
    {
        outputType = EXCEL_TSV_OUTPUT_TYPE;
        includeRows = ALL_ROWS;
        fromRowCount = MIN_NROWS;
        toRowCount = MAX_NROWS;
        isFormattedData = true;
    }

    public void setDataModel(Object dataModel)
    {
        this.dataModel = dataModel;
    }

    public String getOutputType()
    {
        return outputType;
    }

    public void setOutputType(String outputType)
    {
        this.outputType = outputType;
    }

    /** {@link #ALL_ROWS} or {@link #PARTIAL_ROWS}. */
    public String getIncludeRows()
    {
        return includeRows;
    }

    public void setIncludeRows(String includeRows)
    {
        this.includeRows = includeRows;
    }

    /** The first row of a partial export, counted from 1. */
    public int getFromRowCount()
    {
        return fromRowCount;
    }

    public void setFromRowCount(int fromRowCount)
    {
        this.fromRowCount = fromRowCount;
    }

    /** The last row of a partial export, counted from 1. */
    public int getToRowCount()
    {
        return toRowCount;
    }

    public void setToRowCount(int toRowCount)
    {
        this.toRowCount = toRowCount;
    }

    public boolean isFormattedData()
    {
        return isFormattedData;
    }

    public void setIsFormattedData(boolean isFormattedData)
    {
        this.isFormattedData = isFormattedData;
    }

    protected boolean isPartial()
    {
        return PARTIAL_ROWS.equals(includeRows);
    }

    /** The first row to export, counted from 0. */
    public int getStartRow()
    {
        if (!isPartial()) {
            return 0;
        }
        int max = getMaxNrows();
        int from = Math.max(getMinNrows(), Math.min(fromRowCount, toRowCount));
        return Math.min(from, Math.max(max, getMinNrows())) - 1;
    }

    /** The number of rows to export. */
    public int getNRows()
    {
        int max = getMaxNrows();
        if (!isPartial()) {
            return max;
        }
        int to = Math.min(Math.max(fromRowCount, toRowCount), max);
        return Math.max(0, to - getStartRow());
    }

    public boolean isRawDataAvailable()
    {
        return dataModel != null;
    }

    public int getMinNrows()
    {
        return MIN_NROWS;
    }

    public abstract int getMaxNrows();
}
