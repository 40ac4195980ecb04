package com.ralnoro.commands.relational;

import com.ralnoro.actionprovider.ActionSupportFilter;
import com.ralnoro.actionprovider.CommandStatusInterface;
import com.ralnoro.actionprovider.CommandSupportedInterface;
import com.ralnoro.commands.BaseCommand;
import com.ralnoro.commands.ContentsChangedInterface;
import com.ralnoro.swing.adapters.TableViewClipboardAdapter;
import com.ralnoro.swing.visuals.tableview.TableView;

import java.util.HashMap;

/** Paste into from the clipboard within the TableView.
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
public class PasteCommand extends BaseCommand implements ContentsChangedInterface, CommandSupportedInterface, CommandStatusInterface {
    /** RB_KEY */
    static public final String RB_KEY = "PasteCommand.";

    /** table reference */
    protected TableView table;

    /**
     * execute runs only when this equals the SwingAction class name.
     */
    private String actionClass;
    private boolean contentsChanged;
    private HashMap eventInfo;
    private Object eventSource;

    public PasteCommand() {
        super();
    }
    
    public PasteCommand(String name) {
        super(name);
    }
    
    /**
     * Only this constructor allocates eventInfo; the shorter ones leave it null.
     */
    public PasteCommand(String name, String actionClass) {
        this(name);
        this.actionClass = actionClass;
        this.eventInfo = new HashMap(2);
    }

    public void execute(Object event) {
        if (!"com.ralnoro.actionprovider.SwingAction".equals(actionClass))
        	return;
        getTable();
        if (this.table!=null) {
            // No position or data is passed; what is pasted and where is left to the table.
            this.table.paste();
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
    	// Always supported, so whether the command shows depends only on getCommandStatus.
    	return true;
    }
    public int getCommandStatus(ActionSupportFilter filter) {
        // The command is hidden (16) when the filter has no "table" attribute or when the
        // clipboard adapter reports nothing pasteable for that table.
        TableView tv = (TableView)filter.getAttribute("table");
        if (tv!=null && TableViewClipboardAdapter.canPaste(tv)) 
            return 0; // enable it.
        else
            return 16; // Hide it.
    }
    
    /** set the table reference. */
    public void setTable(TableView table) {
        this.table = table;
    }
    /** get the table reference */
    public TableView getTable() {
        return this.table;
    }
}
