package com.ralnoro.commands.relational;

import com.ralnoro.actionprovider.ActionSupportFilter;
import com.ralnoro.actionprovider.CommandSupportedInterface;
import com.ralnoro.commands.BaseCommand;
import com.ralnoro.commands.ContentsChangedInterface;
import com.ralnoro.swing.models.TableModelInsertRowSupport;
import com.ralnoro.swing.visuals.tableview.TableView;
import com.ralnoro.table.InsertRowInterface;

import java.util.HashMap;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

/** Insert row in the TableView.
 * <p>
 * This Command is supported on <code>com.ralnoro.swing.visuals.tableview.TableView</code>.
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
public class InsertRowCommand extends BaseCommand implements ContentsChangedInterface, CommandSupportedInterface {
	/** RB_KEY */
    static public final String RB_KEY = "InsertRowCommand.";

    /** table reference */
    protected TableView table;

    /** insert this row into the model. */
    protected int row;
    /**
     * execute runs only when this equals the SwingAction class name.
     */
    private String actionClass;
    private boolean contentsChanged;
    private HashMap eventInfo;
    private Object eventSource;

    public InsertRowCommand() {
        super();
    }
    
    public InsertRowCommand(String name) {
        super(name);
    }
    
    /**
     * Only this constructor allocates eventInfo; the shorter ones leave it null.
     */
    public InsertRowCommand(String name, String actionClass) {
        this(name);
        this.actionClass = actionClass;
        this.eventInfo = new HashMap(2);
    }

    public void execute(Object event) {
    	if (!"com.ralnoro.actionprovider.SwingAction".equals(actionClass))
          	return;
    	getTable();
    	if (this.table!=null) {
	    	TableModel model = this.table.getModel();
	    	int index = this.row;
	    	// InsertRowInterface is tested first, so a model implementing both gets an uncommitted
	    	// row rather than DefaultTableModel.insertRow. For other models nothing is inserted,
	    	// but the selection below still moves.
	    	if (model instanceof InsertRowInterface) {
	    	    ((InsertRowInterface)model).insertUncommittedRow(index);    	    
            } else
            if (model instanceof DefaultTableModel) {
                ((DefaultTableModel)model).insertRow(index,TableModelInsertRowSupport.getDefaultRowValues(model));
            } 
            /* Is a row header/held rows present? */
            if (this.table.getRowHeader()!=null) {
                // The clamp runs after the insert and only changes the row selected and edited,
                // keeping it out of held rows.
                int topHeldSize = this.table.getRowHeader().getHeldIndices(SwingConstants.TOP).size();
                int bottomHeldSize = this.table.getRowHeader().getHeldIndices(SwingConstants.BOTTOM).size();
                int rowCount = this.table.getRowCount();
                if (index < topHeldSize) index=topHeldSize;
                // For example, with 2 top held rows, 1 bottom held row and 10 rows, the index is
                // limited to 2..8: 0 becomes 2 and 9 becomes 8.
                if (index > rowCount-bottomHeldSize-1) index = rowCount-bottomHeldSize-1;
            }    	            
            /* Select the inserted row and start editing its first cell. */
    	    this.table.clearSelection();
    	    // With no columns the row is selected using column -1 and no cell is edited.
    	    if (this.table.getColumnCount()>0) {
    	        this.table.changeSelection(index,0,false,false);
    	        this.table.editCellAt(index,0);
    	    } else {
    	        this.table.changeSelection(index,-1,false,false);
    	    }    	    
    	}
    }
  
    /** implement isContentsChanged for ContentsChangedInterface */
    public boolean isContentsChanged() {return this.contentsChanged;}
    /** implement getEventInfo for ContentsChangedInterface's isContentsChanged */
    public HashMap getEventInfo() {
        if (this.contentsChanged) {
            return this.eventInfo; 
        } else {
            return null;
        }
    }
    /** implement getEventSource for ContentsChangedInterface */
    public Object getEventSource() {return this.eventSource;}
    /** implement setEventSource for ContentsChangedInterface */
    public void setEventSource(Object eventSource) {this.eventSource = eventSource;}

    /** implement isSupported for CommandSupportedInterface
     * The filter needs to provide both the table and the row to insert.
     */
    public boolean isSupported(ActionSupportFilter actionFilter){
    	TableView table = (TableView)actionFilter.getAttribute("table");
    	Integer insertRow = (Integer)actionFilter.getAttribute("row");
    	// Integer.MAX_VALUE or a missing "row" means no target. Negative rows are rejected just
    	// below.
    	if ( insertRow != null && insertRow.intValue() != Integer.MAX_VALUE ) {
    		if ( table != null && insertRow.intValue() >= 0) {
    			if (table.getModel() instanceof InsertRowInterface) {
    			    // Insertion is refused while an uncommitted row already exists, which keeps at
    			    // most one pending. It is also refused for extend-only tables.
    			    return  ((InsertRowInterface)table.getModel()).isRowInsertionAllowed() && 
    			    !((InsertRowInterface)table.getModel()).isTableExtendOnly() &&
    			    !((InsertRowInterface)table.getModel()).isUncommittedRowPresent();
    			} else
    			if (table.getModel() instanceof DefaultTableModel) {
    				// A DefaultTableModel always accepts an insert at any non-negative row.
    				return true;
    			}
    			
    		}  
    	}
        return false;
    }
    
    /** set the table reference. */
    public void setTable(TableView table) {
        this.table = table;
    }
    /** get the table reference */
    public TableView getTable() {
        return this.table;
    }

    /** set the row to insert. */
    public void setRow(int row) {
        this.row = row;
    }
    /** get the row value */
    public int getRow() {
        return this.row;
    }
}
