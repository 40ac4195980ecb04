/*
 * Sets up an action that releases the held column tied to the current selection. The command, its
 * label and the name format are the same as in ReleaseColumnStrategy. Only the dynamic value
 * accessors differ: they point at the selected held column instead. initializeActionAttributes,
 * setLocaleDependentDefaultAttributes and initialize each extend their superclass versions.
 */
package com.ralnoro.actionprovider.strategies.relational;

import com.ralnoro.actionprovider.BaseAction;
import com.ralnoro.actionprovider.util.relational.RelationalActionUtil;
import com.ralnoro.commands.relational.ReleaseColumnCommand;
import com.ralnoro.text.Message;

import java.util.Locale;

import javax.swing.AbstractAction;

public class ReleaseSelectedColumnStrategy extends BaseHoldColumnStrategy{
	static final String RB_KEY = "RelationalStrategy.";
	//dynamic names
	public static final String HELD_COLUMN = "heldColumn";
	
	public ReleaseSelectedColumnStrategy() {
		
	}
	
	public ReleaseSelectedColumnStrategy(boolean isSwing, RelationalActionUtil util) {
		super(isSwing, util);
	}
	
	protected void initializeActionAttributes(BaseAction action, String providerKey, Locale locale) {
        super.initializeActionAttributes(action, providerKey, locale);       
        // The command is built from the same bundle entry as ReleaseColumnStrategy, so both
        // actions show the same command text.
        String label = com.ralnoro.commands.relational.RB.getStringResource("ReleaseColumnCommand.", "releaseColumn.txt", locale);       
        action.setCommand(new ReleaseColumnCommand(label, "com.ralnoro.actionprovider.SwingAction"));    
        action.setReturnStatus(16);
    }
	   
    public void setLocaleDependentDefaultAttributes(BaseAction action, String providerKey, Locale locale){
    	super.setLocaleDependentDefaultAttributes(action, providerKey, locale);  
    	// The "%heldColumn" token is passed into the column format pattern and shares its name
    	// with the dynamic value registered in initialize.
    	action.putValue(AbstractAction.NAME, Message.format(RB.getStringResource(ReleaseSelectedColumnStrategy.RB_KEY, "columnFormatLabel.txt", locale)
    		,  "%" + HELD_COLUMN));
    	
    }
    
    protected void initialize() {
        super.initialize();  
        // The names "column" and HELD_COLUMN are bound to the selected-column accessors; only
        // these accessor strings set this strategy apart from ReleaseColumnStrategy.
        addDynamicValueInfo("column", "getSelectedHeldColumnIndex", null);
        addDynamicValueInfo(HELD_COLUMN, "getSelectedHeldColumn", null);

        
    }

}
