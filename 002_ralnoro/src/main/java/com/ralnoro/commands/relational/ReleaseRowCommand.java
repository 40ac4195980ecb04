/*
 * Releases a held table row through a HoldInterface when run as a Swing action, and tells a menu
 * filter whether that release applies. Callers set the hold and row index first; the row stays 0
 * if setRow is never called.
 */
package com.ralnoro.commands.relational;

import com.ralnoro.actionprovider.ActionSupportFilter;
import com.ralnoro.actionprovider.CommandSupportedInterface;
import com.ralnoro.commands.BaseCommand;
import com.ralnoro.commands.ContentsChangedInterface;
import com.ralnoro.swing.visuals.tableview.HoldInterface;

import java.util.HashMap;

public class ReleaseRowCommand extends BaseCommand implements ContentsChangedInterface,CommandSupportedInterface {
	public static final String RB_KEY = "ReleaseRowCommand.";
	protected HoldInterface hold;
	protected int row;
	private String actionClass;
	private boolean contentsChanged;
	private HashMap eventInfo;
	private Object eventSource;
	public ReleaseRowCommand() {
		super();
	}
	public ReleaseRowCommand(String name) {
		super(name);
	}
	/**
	 * actionClass is set only here, and execute acts only when it names the SwingAction class.
	 */
	public ReleaseRowCommand(String name, String actionClass) {
		this(name);
		this.actionClass = actionClass;
		eventInfo = new HashMap(2);
	}
	public void execute(Object target) {
		if ("com.ralnoro.actionprovider.SwingAction".equals(actionClass)) {
			getHoldInterface();
			if (hold != null) {
   			hold.release(row);
			}
		}
	}
	public boolean isContentsChanged() {
		return contentsChanged;
	}
	/**
	 * Returns the map only when contentsChanged is true, otherwise null; the map itself exists
	 * only if the two-argument constructor ran.
	 */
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
		HoldInterface hold = (HoldInterface)actionFilter.getAttribute("heldRows");
		Integer r = (Integer)actionFilter.getAttribute("modelRow");
  	// A missing modelRow or Integer.MAX_VALUE means no row is under the action; otherwise the
  	// filter's heldRows hold must be enabled and hold at least one index, e.g. held {2} gives
  	// true.
  	if ((r != null) &&
  		  (r.intValue() != Integer.MAX_VALUE)) {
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
	public void setRow(int row) {
		this.row = row;
	}
	public int getRow() {
		return row;
	}
}
