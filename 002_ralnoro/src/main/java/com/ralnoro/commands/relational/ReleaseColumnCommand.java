/*
 * Releases a held table column through a HoldInterface when run as a Swing action, and tells a
 * menu filter whether that release applies. A caller sets the hold and the column index before
 * execute; isSupported looks only at the filter's attributes, never at those fields.
 */
package com.ralnoro.commands.relational;

import com.ralnoro.actionprovider.ActionSupportFilter;
import com.ralnoro.actionprovider.CommandSupportedInterface;
import com.ralnoro.commands.BaseCommand;
import com.ralnoro.commands.ContentsChangedInterface;
import com.ralnoro.swing.visuals.tableview.HoldInterface;

import java.util.HashMap;

public class ReleaseColumnCommand extends BaseCommand implements ContentsChangedInterface,CommandSupportedInterface {
	public static final String RB_KEY = "ReleaseColumnCommand.";
	protected HoldInterface hold;
	protected int column;
	private String actionClass;
	private boolean contentsChanged;
	private HashMap eventInfo;
	private Object eventSource;
	public ReleaseColumnCommand() {
		super();
	}
	public ReleaseColumnCommand(String name) {
		super(name);
	}
	/**
	 * Only this constructor records the action class and creates the event map; with the other
	 * two, actionClass stays null and execute does nothing.
	 */
	public ReleaseColumnCommand(String name, String actionClass) {
		this(name);
		this.actionClass = actionClass;
		eventInfo = new HashMap(2);
	}
	public void execute(Object target) {
		if ("com.ralnoro.actionprovider.SwingAction".equals(actionClass)) {
			// The returned value is discarded; the release uses the hold field set by
			// setHoldInterface.
			getHoldInterface();
			if (hold != null) {
   			hold.release(column);
			}
		}
	}
	public boolean isContentsChanged() {
		return contentsChanged;
	}
	public HashMap getEventInfo() {
		if (contentsChanged) {
			return eventInfo;
		} else {
			return null;
		}
	}
	public Object getEventSource() {
		return eventSource;
	}
	public void setEventSource(Object eventSource) {
		this.eventSource = eventSource;
	}
	public boolean isSupported(ActionSupportFilter actionFilter) {
		HoldInterface hold = (HoldInterface)actionFilter.getAttribute("heldColumns");
		Integer c = (Integer)actionFilter.getAttribute("modelColumn");
  	// Integer.MAX_VALUE marks no model column, so it counts as unsupported; e.g. modelColumn 3
  	// with holding enabled and one held index yields true, while an empty held set yields false.
  	if ((c != null) &&
  		  (c.intValue() != Integer.MAX_VALUE)) {
    	if ((hold != null) &&
    	    (hold.isHoldingEnabled()) &&
    	    (hold.getHeldIndices().size() > 0)) {
    		return true;
    	} else {
    		return false;
    	}
  	} else {
  		return false;
  	}
	}
	public void setHoldInterface(HoldInterface hold) {
    this.hold = hold;
	}
	public HoldInterface getHoldInterface() {
		return hold;
	}
	public void setColumn(int column) {
		this.column = column;
	}
	public int getColumn() {
		return column;
	}
}
