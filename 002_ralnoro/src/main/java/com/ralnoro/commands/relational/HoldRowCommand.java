package com.ralnoro.commands.relational;

import com.ralnoro.actionprovider.ActionSupportFilter;
import com.ralnoro.actionprovider.CommandSupportedInterface;
import com.ralnoro.commands.BaseCommand;
import com.ralnoro.commands.ContentsChangedInterface;
import com.ralnoro.swing.visuals.tableview.HoldInterface;

import java.util.HashMap;

import javax.swing.SwingConstants;

/** Hold a row in the TableView.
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
 * <tr><td>orientation</td><td>int</td><td><code>SwingConstants.TOP</code></td><td>One of the SwingConstants TOP, BOTTOM</td></tr>
 * 
 * @see BaseCommand
 */
public class HoldRowCommand extends BaseCommand implements ContentsChangedInterface, CommandSupportedInterface {
	/** RB KEY */
	static public final String RB_KEY = "HoldRowCommand.";

    /** Hold Interface refernce */
    protected HoldInterface hold;

    /** hold this row. the model row number to hold. */
    protected int row;
    private String actionClass;
    private boolean contentsChanged;
    private HashMap eventInfo;
    private Object eventSource;
    /**
     * A SwingConstants value, TOP or BOTTOM, passed to hold and checked by isHoldingAllowed.
     */
    private int orientation;

    /** create empty HoldRowCommand
     */
    public HoldRowCommand() {
    	// Every constructor chains into the three-argument one. eventInfo is therefore always
    	// allocated, and orientation defaults to SwingConstants.TOP.
    	this(null);
    }
    public HoldRowCommand(String name) {
    	this(name,null);
    }
    public HoldRowCommand(String name, String actionClass) {
    	this(name,actionClass,SwingConstants.TOP);
    }
    public HoldRowCommand(int orientation) {
    	this(null,orientation);
    }
    public HoldRowCommand(String name, int orientation) {
    	this(name,null,orientation);
    }
    public HoldRowCommand(String name, String actionClass, int orientation) {
        super(name);
        this.actionClass = actionClass;
        this.orientation = orientation;
        this.eventInfo = new HashMap(2);
    }

    public void execute(Object event) {
    	// With the default null actionClass the command never runs.
    	if (!"com.ralnoro.actionprovider.SwingAction".equals(actionClass))
          	return;
    	getHoldInterface();
    	if (this.hold!=null) {
    		// row is a model row index. Placement is left to the hold interface.
    		this.hold.hold(this.row, this.orientation);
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

    /** implement isSupported for CommandSupportedInterface
     * Supported when the row is not held yet and holding is enabled and allowed for the orientation.
     */
    public boolean isSupported(ActionSupportFilter actionFilter){
    	HoldInterface hold = (HoldInterface)actionFilter.getAttribute("heldRows");
    	Integer r = (Integer)actionFilter.getAttribute("modelRow");
    	// Integer.MAX_VALUE, like a missing attribute, means no row is targeted.
    	if ( r != null && r.intValue() != Integer.MAX_VALUE ) {
        	// A row already held, or holding disabled or not allowed for this orientation, makes
        	// the command unsupported.
        	if (hold != null && hold.isHoldingEnabled() && hold.isHoldingAllowed(this.orientation) && !hold.isHeld(r.intValue())) {
        		return true;
        	}
        }
        return false;
    }
    
    /** set the hold interface */
    public void setHoldInterface(HoldInterface hold) {
        this.hold = hold;
    }
    /** get the hold interface */
    public HoldInterface getHoldInterface() {
        return this.hold;
    }

    /** set the row to hold. */
    public void setRow(int row) {
        this.row = row;
    }
    /** get the row value */
    public int getRow() {
        return this.row;
    }
}
