package com.ralnoro.commands.relational;

import com.ralnoro.actionprovider.ActionSupportFilter;
import com.ralnoro.actionprovider.CommandStatusInterface;
import com.ralnoro.actionprovider.CommandSupportedInterface;
import com.ralnoro.commands.BaseCommand;
import com.ralnoro.commands.export.Util;
import com.ralnoro.storage.jdbc.export.RelationalDelimitedValuesExporter;
import com.ralnoro.storage.jdbc.export.RelationalTableModelExporter;
import com.ralnoro.swing.visuals.tableview.TableView;
import com.ralnoro.table.TrueRowCountCalculatedInterface;
import com.ralnoro.text.Message;
import com.ralnoro.util.ContentServer2;
import com.ralnoro.util.UncheckedException;
import com.ralnoro.util.errorhandlers.GenericErrorHandlerInterface;
import com.ralnoro.util.errorhandlers.JOptionPaneErrorHandler;
import com.ralnoro.util.errorhandlers.SupportsGenericErrorHandlerInterface;

import java.awt.Frame;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;

/** Export the contents of the table to Excel. 
 * This Command is supported on the
 * <code>com.ralnoro.swing.visuals.tableview.TableView</code>.
 * <p>
 * The below table shows the parameters needed when creating this Command.
 * Note that passing a <code>null</code> value for a parameter will simply cause
 * the default value of that parmeter to be used.
 * </p>
 * <table summary="lists the parameters and default values">
 * <tr><th>Parameter</th><th>Type</th><th>Default Value</th><th>Notes</th>
 * <tr><td>name</td><td><code>String</code></td><td><code>null</code></td><td>A reference name.</td></tr>
 * <tr><td>actionClass</td><td><code>String</code></td><td><code>null</code></td><td>The action class name; the command only runs for com.ralnoro.actionprovider.SwingAction.</td></tr>
 * 
 * @see BaseCommand
 */
public class ExportToExcelCommand extends BaseCommand implements CommandSupportedInterface, CommandStatusInterface {
    /** RB_KEY */
    static public final String RB_KEY = "ExportToExcelCommand.";
    
    /** table view reference */
    protected TableView table;
    /**
     * execute does nothing unless this holds exactly the SwingAction class name. The constructors
     * without an actionClass leave it null, so such a command never runs.
     */
    private String actionClass;
    private int startRow;
    private int rowCount;
    private boolean isRawData;
    private String excelPath;

    public ExportToExcelCommand() {
        super();
    }
    
    public ExportToExcelCommand(String name) {
        super(name);
    }
    
    /**
     * Only this constructor sets the export defaults: start at row 0, a rowCount of -1 meaning all
     * rows, and raw data on. The shorter constructors leave the int and boolean defaults.
     */
    public ExportToExcelCommand(String name, String actionClass) {
        this(name);
        this.actionClass = actionClass;
        this.startRow = 0;
        this.rowCount = -1;
        this.isRawData = true;
    }
    
    /* These are a set of getters/setters for 
     * various parameters of the Export. */
    
    /** get the start row for export. */
    public int getExportStartRow() {return this.startRow;}
    public void setExportStartRow(int startRow) {this.startRow = startRow;}
    
    /** get the row count for export. -1 exports all rows. */
    public int getExportRowCount() {return this.rowCount;}
    public void setExportRowCount(int rowCount) {this.rowCount = rowCount;}
    
    /** get the isRawData flag. */
    public boolean isExportRawData() {return this.isRawData;}
    
    /** sets the isRawData flag that is passed to the exporter. */
    public void setExportRawData(boolean isRawData) {this.isRawData = isRawData;}

    /** get the Path to the Excel Application */
    public String getExcelPath() {return excelPath;}
	/** set the Path to the Excel Application. 
	 * Setting the value overrides the use of the Excel property */
	public void setExcelPath(String excelPath) {this.excelPath = excelPath;}

    /** Starts Microsoft Excel and Loads Table. */
    public void execute(Object event) {
        // Any other action class, including null, makes this a no-op.
        if (!"com.ralnoro.actionprovider.SwingAction".equals(actionClass))
        	return;
        getTable();
        if (this.table!=null) {
            String app = this.getExcelPath();
            // An explicit excelPath wins. Otherwise the "Excel" system property is used, falling
            // back to "Excel.exe".
            if (app == null || app.length() == 0) {
                try {
                    // getProperty can throw a SecurityException. The empty app name is then passed
                    // on to the content server unchanged.
                    app = System.getProperty("Excel","Excel.exe");
                } catch (Exception e) {
                    app = "";
                }
            }
            ContentServer2 server = new ContentServer2(); 
            server.setFileExtension(".xls");
            server.setMIMEType("text/tab-separated-values");
            // A null stream means no direct stream was available, so the export is buffered in
            // memory instead.
            OutputStream out = server.getExportOutputStream(app," /r ", null);
            if (out==null) {
            	out = new ByteArrayOutputStream(4096);
            	// server is cleared so delivery below takes the buffered branch. The cast there
            	// relies on server being null only when out is this ByteArrayOutputStream.
            	server = null;
            }
            Writer writer = new OutputStreamWriter(out, Charset.forName(Util.CHARSET_FOR_NON_HTML_EXPORT_TO_EXCEL).newEncoder());
            try {
            	// The byte order mark goes first so the receiving application reads the text in
            	// the declared charset. A failure here is only logged and the rows are still
            	// written.
            	writer.write('\uFEFF');
            } catch (Exception ex) {
            	System.err.println("Failed to write 0xFEFF on OutputStreamWriter");
            }
            writeToStream(this.table,writer);
            try {
            	writer.flush();
            	// The writer must be flushed and closed before delivery, or buffered characters
            	// would not reach out.
            	writer.close();
            } catch (Exception e) {throw new UncheckedException(e, null);}
            int ret = 0;
            if (server!=null) {
            	ret = server.exportContentsOfOutputStream(out, app, " /r ", null);
            } else {
            	ret = ContentServer2.export(((ByteArrayOutputStream)out).toByteArray(), "text/tab-separated-values", app, " /r ", ".xls");
            }
            // A nonzero result is an error code and is used directly as the index into errorMsgs.
            if (ret!=0) {
                String msg = ContentServer2.errorMsgs[ret];
                GenericErrorHandlerInterface errorHandler = null;
                // The error is reported only when the table supplies a handler. Without one, a
                // failed export produces no message.
                if ((this.table instanceof SupportsGenericErrorHandlerInterface) && ((SupportsGenericErrorHandlerInterface)this.table).getGenericErrorHandler() != null) {
                	errorHandler = ((SupportsGenericErrorHandlerInterface)this.table).getGenericErrorHandler();
                	if (errorHandler instanceof Frame)
                		((Frame)errorHandler).setTitle(Message.format(com.ralnoro.swing.visuals.tableview.actions.RB.getStringResource("TableViewAction.", "errorHandlerTitle.txt"),this.getName()));
                	else if (errorHandler instanceof JOptionPaneErrorHandler)
                		((JOptionPaneErrorHandler)errorHandler).setTitle(Message.format(com.ralnoro.swing.visuals.tableview.actions.RB.getStringResource("TableViewAction.", "errorHandlerTitle.txt"),this.getName()));
                	errorHandler.handleError(this.table, new com.ralnoro.text.Message(msg),null);
                }
            }
        }
    }
     
    /**
     * Writes the contents of the table to the specified <code>Writer</code>
     * using only the columns that are visible.  Tab characters are
     * separating the columns.
     *
     * @param table    table view reference
     * @param writer   data stream to write to
     */
    protected void writeToStream(TableView table,Writer writer) {
    	// Columns are taken in view order and mapped to model indices. The export therefore
    	// follows the on-screen order and includes only columns in the column model.
    	int[] columns = new int[table.getColumnCount()];
    	for (int i=0;i<columns.length;i++)
    		  columns[i]=table.getColumnModel().getColumn(i).getModelIndex();
    	
    	boolean trueRowCalculated = true;
    	// When exporting all rows (-1) from a model that may not know its true count, that count
    	// is forced first so no rows are cut off.
    	if (table.getModel() instanceof TrueRowCountCalculatedInterface && rowCount == -1) {
    		trueRowCalculated = ((TrueRowCountCalculatedInterface)table.getModel()).isTrueRowCountCalculated();
    		if (!trueRowCalculated) {
    			((TrueRowCountCalculatedInterface)table.getModel()).setTrueRowCountCalculated(true); // make sure the true row count is calculated.
    		}
    	}
    	RelationalTableModelExporter.writeToStream(
    			table.getModel(),
    			writer,
                new RelationalDelimitedValuesExporter("\t"),  
                columns,
                startRow, 
                rowCount,
                isRawData);
    	// The flag is switched back only if it was switched on above.
    	if (!trueRowCalculated) {
			((TrueRowCountCalculatedInterface)table.getModel()).setTrueRowCountCalculated(trueRowCalculated); // set it back.
		}    	
    }

    // implement isSupported for CommandSupportedInterface
    public boolean isSupported(ActionSupportFilter actionFilter){
    	return true;
    }
    /**
     * 0 enables the command and 16 hides it. It is also hidden when ContentServer2 reports export
     * as not allowed.
     */
    public int getCommandStatus(ActionSupportFilter filter) {
        TableView tv = (TableView)filter.getAttribute("table");
        if (tv!=null && ContentServer2.isExportAllowed()) 
            return 0; // enable it.
        else
            return 16; // Hide it.
    }
    
    /** set the table that is to be exported */
    public void setTable(TableView table) {
        this.table = table;
    }
    /** get the table that that is to be exported */
    public TableView getTable() {
        return this.table;
    }
}
