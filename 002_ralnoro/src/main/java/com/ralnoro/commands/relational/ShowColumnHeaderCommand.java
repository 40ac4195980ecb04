/*
 * Toggles whether a TableView shows its column header when run as a Swing action, and offers
 * itself to a menu filter whenever that filter carries a table. The table to toggle comes from
 * setTable, not from the filter, so a caller sets it before execute.
 */
package com.ralnoro.commands.relational;

import com.ralnoro.actionprovider.ActionSupportFilter;
import com.ralnoro.actionprovider.CommandSupportedInterface;
import com.ralnoro.commands.BaseCommand;
import com.ralnoro.commands.ContentsChangedInterface;
import com.ralnoro.swing.visuals.tableview.TableView;

import java.util.HashMap;

public class ShowColumnHeaderCommand extends BaseCommand implements ContentsChangedInterface,CommandSupportedInterface {
	public static final String RB_KEY = "ShowColumnHeaderCommand.";
	protected TableView table;
	private String actionClass;
	private boolean contentsChanged;
	private HashMap eventInfo;
	private Object eventSource;
	public ShowColumnHeaderCommand() {
		super();
	}
	public ShowColumnHeaderCommand(String name) {
		super(name);
	}
	public ShowColumnHeaderCommand(String name, String actionClass) {
		this(name);
		this.actionClass = actionClass;
		eventInfo = new HashMap(2);
	}
	public void execute(Object target) {
		if ("com.ralnoro.actionprovider.SwingAction".equals(actionClass)) {
			getTable();
			if (this.table != null) {
				// Reads the current state and writes its opposite, so two runs put the header back
				// where it began.
				if (this.table.isColumnHeaderVisible()) {
					this.table.setColumnHeaderVisible(false);
				} else {
					this.table.setColumnHeaderVisible(true);
				}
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
		TableView table = (TableView)actionFilter.getAttribute("table");
		// Only the table's presence matters; the header's current visibility does not affect
		// support.
		if (table != null) {
			return true;
		} else {
			return false;
		}
	}
	/**
	 * execute reads only this field; with none set, it does nothing.
	 */
	public void setTable(TableView table) {
		this.table = table;
	}
	public TableView getTable() {
		return table;
	}
}
