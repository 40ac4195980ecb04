/*
 * Sets up an action that shows a hidden column, built on the hold-column base strategy. It
 * attaches a ShowColumnCommand labelled from the command bundle and names the action with the
 * column format pattern filled with a hidden-column token. initialize binds the column index and
 * the hidden column to accessors given by name, after the superclass registrations.
 */
package com.ralnoro.actionprovider.strategies.relational;

import com.ralnoro.actionprovider.BaseAction;
import com.ralnoro.actionprovider.util.relational.RelationalActionUtil;
import com.ralnoro.commands.relational.ShowColumnCommand;
import com.ralnoro.text.Message;

import java.util.Locale;

import javax.swing.AbstractAction;

public class ShowColumnStrategy extends BaseHoldColumnStrategy {
    static final String RB_KEY = "RelationalStrategy.";
    //dynamic names
    public static final String HIDDEN_COLUMN = "hiddenColumn";
    
    public ShowColumnStrategy() {
        
    }
    
    public ShowColumnStrategy(boolean isSwing, RelationalActionUtil util) {
        super(isSwing, util);
    }
    
    protected void initializeActionAttributes(BaseAction action, String providerKey, Locale locale) {
        super.initializeActionAttributes(action, providerKey, locale);       
        // The text comes from the "ShowColumnCommand." bundle prefix, not from RB_KEY, so it is
        // kept separate from the action's display name.
        String label = com.ralnoro.commands.relational.RB.getStringResource("ShowColumnCommand.", "showColumn.txt", locale);       
        action.setCommand(new ShowColumnCommand(label, "com.ralnoro.actionprovider.SwingAction"));    
        action.setReturnStatus(16);
    }
       
    public void setLocaleDependentDefaultAttributes(BaseAction action, String providerKey, Locale locale){
        super.setLocaleDependentDefaultAttributes(action, providerKey, locale);  
        // The same column format entry as the release-column strategies is used here, but it is
        // filled with "%hiddenColumn" instead of the held-column token.
        action.putValue(AbstractAction.NAME, Message.format(RB.getStringResource(ShowColumnStrategy.RB_KEY, "columnFormatLabel.txt", locale)
            ,  "%" + HIDDEN_COLUMN));
        
    }
    
    protected void initialize() {
        super.initialize();  
        // "column" is bound to getHiddenColumnIndex and HIDDEN_COLUMN to getHiddenColumn, matching
        // the token used in the action name.
        addDynamicValueInfo("column", "getHiddenColumnIndex", null);
        addDynamicValueInfo(HIDDEN_COLUMN, "getHiddenColumn", null);

        
    }
}
