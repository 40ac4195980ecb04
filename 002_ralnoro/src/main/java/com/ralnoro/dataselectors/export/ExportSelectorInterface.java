package com.ralnoro.dataselectors.export;

import com.ralnoro.codepolicy.SASScope;

/**
 *
 * To access an instance of this interface, do the following : <pre>
 <br>Component component = View.getComponentById(componentId);
     Object o = null;
     if (component != null) {
       o = component.getCommands().getSelector(ExportSelectorInterface.class);
     }
 	
 *
 */
@SASScope("ALL")
public interface ExportSelectorInterface {
    public static final String	EXCEL_TSV_OUTPUT_TYPE	= "TSV";

    public static final String	EXCEL_CSV_OUTPUT_TYPE	= "CSV";

    public static final String	EXCEL_XML_OUTPUT_TYPE	= "XML";

    public static final String	EXCEL_HTML_OUTPUT_TYPE	= "HTML";

    public static final String	WORD_HTML_OUTPUT_TYPE	= "WHTML";

    public static final String	XLSX_OUTPUT_TYPE	= "XLSX";

    public static final String	ALL_ROWS		= "A";

    public static final String	PARTIAL_ROWS		= "R";

    public static final String	EXPORT_TO		= "E";

    public static final String	SAVE_AS			= "S";
    
    public static final String	FORMATTED_DATA			= "1";
    
    public static final String	RAW_DATA			= "0";

    public static final String REPEAT_ROW_LABELS = "1";

    public static final String NOT_REPEAT_ROW_LABELS = "0";
    
    public static final int MIN_NROWS		= 1;

    public static final int MAX_NROWS		= 500000;

	public String getOutputType();

	public void setOutputType(String excelOutputType);

	public String getIncludeRows();

	public void setIncludeRows(String includeRows);

	public int getFromRowCount();

	public void setFromRowCount(int fromRowCount);

	public int getToRowCount();

	public void setToRowCount(int toRowCount);
	
	/**
	 * Gets whether formatted data should be included.
	 * @return <code>true</code> to export <b>formatted</b> data; <code>false</code> to export <b>unformatted</b>, raw data. 
	 */
	public boolean isFormattedData();
	
	public void setIsFormattedData(boolean isFormattedData);
	/**
	 * Gets the row number of the data model where the export process should begin.
	 */	
	public int getStartRow();
	/**
	 * Gets the number of rows in the data model throughout which the export process should be performed.
	 */
	public int getNRows();
	/**
	 * Whether the data model has a raw data representation.
	 * <p>Implies whether the selector is meaningful with regard to its data model, 
	 * since that may not exist any such raw definition.
	 */
	public boolean isRawDataAvailable();
	/**
	 * Gets the minimum row count from to and from properties.
	 */
	@SASScope
	public int getMinNrows();
	
	/**
	 * Gets the maximum row count from to and from properties.
	 */
	@SASScope
	public int getMaxNrows();

}
