/*
 * Sets up the action that shows all columns, with the command working on the super set. When the
 * action is first set up, it gets a ShowAllColumnsCommand built from a localized label, and return
 * status 16 is set. When the locale changes, only the label and mnemonic are set again. On
 * initialize, a dynamic value named column is registered against modelColumn.
 */
package com.ralnoro.actionprovider.strategies.relational;

import com.ralnoro.actionprovider.BaseAction;
import com.ralnoro.actionprovider.util.relational.RelationalActionUtil;
import com.ralnoro.commands.relational.ShowAllColumnsCommand;
import com.ralnoro.swing.visuals.util.Util;

import java.util.Locale;

/**
 * 
 * The actions produced by this strategy work on the super set.
 */
public class ShowAllColumnsStrategy extends BaseTableColumnStrategy {
	
	static final String RB_KEY = "RelationalStrategy.";
	
	public ShowAllColumnsStrategy() {
		
	}
	
	public ShowAllColumnsStrategy(boolean isSwing, RelationalActionUtil util) {
		super(isSwing, util);
	}
	
	protected void initializeActionAttributes(BaseAction action, String providerKey, Locale locale) {
        // The base class runs first, so the command and status set below replace any defaults it
        // assigns.
        super.initializeActionAttributes(action, providerKey, locale);       
        String label = com.ralnoro.commands.relational.RB.getStringResource("ShowAllColumnsCommand.", "showAllColumns.txt", locale);       
        // The command gets the label with its mnemonic marker stripped. The raw label goes to
        // setLabelAndMnemonicOnAction below instead.
        action.setCommand(new ShowAllColumnsCommand(Util.getLabelWithoutMnemonic(label), "com.ralnoro.actionprovider.SwingAction"));    
        action.setReturnStatus(16);
        
    }
   
    public void setLocaleDependentDefaultAttributes(BaseAction action, String providerKey, Locale locale){
    	super.setLocaleDependentDefaultAttributes(action, providerKey, locale);
		String label = com.ralnoro.commands.relational.RB.getStringResource("ShowAllColumnsCommand.", "showAllColumns.txt", locale);       
        setLabelAndMnemonicOnAction(action, label);
    }

    protected void initialize() {
        super.initialize();  
        // This registers after the base class has registered its own dynamic values.
        addDynamicValueInfo("column", null, "modelColumn");
        
    }
}
