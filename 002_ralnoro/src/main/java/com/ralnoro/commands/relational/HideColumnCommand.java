package com.ralnoro.commands.relational;

import com.ralnoro.actionprovider.ActionSupportFilter;
import com.ralnoro.actionprovider.CommandStatusInterface;
import com.ralnoro.actionprovider.CommandSupportedInterface;
import com.ralnoro.commands.BaseCommand;
import com.ralnoro.commands.ContentsChangedInterface;
import com.ralnoro.swing.visuals.tableview.HoldInterface;
import com.ralnoro.swing.visuals.tableview.TableView;

import java.util.HashMap;

/** Hide column in the TableView.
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
public class HideColumnCommand extends BaseCommand implements ContentsChangedInterface, CommandSupportedInterface, CommandStatusInterface {
    /** RB_KEY */
    static public final String RB_KEY = "HideColumnCommand.";

    /** table reference */
    protected TableView table;

    /** hide this column. the model column number to hide. */
    protected int column;
    /**
     * execute runs only when this equals the SwingAction class name. It is null unless the
     * two-argument constructor is used.
     */
    private String actionClass;
    private boolean contentsChanged;
    private HashMap eventInfo;
    private Object eventSource;

    public HideColumnCommand() {
        super();
    }
    
    public HideColumnCommand(String name) {
        super(name);
    }
    
    /**
     * Only this constructor allocates eventInfo; the shorter ones leave it null.
     */
    public HideColumnCommand(String name, String actionClass) {
        this(name);
        this.actionClass = actionClass;
        this.eventInfo = new HashMap(2);
    }

    public void execute(Object event) {
        if (!"com.ralnoro.actionprovider.SwingAction".equals(actionClass))
        	return;
        getTable();
        if (this.table!=null) {
            // column is a model column index, matching the "modelColumn" attribute checked in
            // isSupported.
            this.table.hideColumn(this.column);
        }
    }
  
    /** implement isContentsChanged for ContentsChangedInterface */
    public boolean isContentsChanged() {return this.contentsChanged;}
    /** implement getEventInfo for ContentsChangedInterface's isContentsChanged */
    public HashMap getEventInfo() {
        // Returns null unless contentsChanged is true, so callers must handle null.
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

    // implement isSupported for CommandSupportedInterface
    public boolean isSupported(ActionSupportFilter actionFilter){
    	HoldInterface hold = (HoldInterface)actionFilter.getAttribute("heldColumns");
    	Integer c = (Integer)actionFilter.getAttribute("modelColumn");
    	// Integer.MAX_VALUE marks "no column", as does a missing attribute.
    	if ( c != null && c.intValue() != Integer.MAX_VALUE ) {
    		// A held column cannot be hidden, and without a "heldColumns" attribute the command is
    		// unsupported. Unlike holding, whether holding is enabled is not checked here.
    		if (hold != null && !hold.isHeld(c.intValue())) {
    			return true;
    		}
    	}
        return false;
    }
    
    public int getCommandStatus(ActionSupportFilter filter) {
        // Visibility is decided by isSupported alone.
        return 0; // always enabled
    }
    
    /** set the table reference. */
    public void setTable(TableView table) {
        this.table = table;
    }
    /** get the table reference */
    public TableView getTable() {
        return this.table;
    }

    /** set the column to hide. */
    public void setColumn(int column) {
        this.column = column;
    }
    /** get the column value */
    public int getColumn() {
        return this.column;
    }
}
