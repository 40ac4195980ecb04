/*
 * Sets up an action that releases the held row tied to the current selection. It uses the same
 * ReleaseRowCommand, bundle label and row format name as ReleaseRowStrategy. The dynamic values
 * are bound to selection-based accessors, and each override extends its superclass version before
 * adding to it.
 */
package com.ralnoro.actionprovider.strategies.relational;

import com.ralnoro.actionprovider.BaseAction;
import com.ralnoro.actionprovider.util.relational.RelationalActionUtil;
import com.ralnoro.commands.relational.ReleaseRowCommand;
import com.ralnoro.text.Message;

import java.util.Locale;

import javax.swing.AbstractAction;

public class ReleaseSelectedRowStrategy extends BaseHoldRowStrategy{
    static final String RB_KEY = "RelationalStrategy.";
    public static final String HELD_ROW = "heldRow";
    
    public ReleaseSelectedRowStrategy() {
        
    }
    
    public ReleaseSelectedRowStrategy(boolean isSwing, RelationalActionUtil util) {
        super(isSwing, util);
    }
    
    protected void initializeActionAttributes(BaseAction action, String providerKey, Locale locale) {
        super.initializeActionAttributes(action, providerKey, locale);       
        // The label is shared with ReleaseRowStrategy through the "ReleaseRowCommand." bundle
        // entry "releaseRow.txt".
        String label = com.ralnoro.commands.relational.RB.getStringResource("ReleaseRowCommand.", "releaseRow.txt", locale);       
        action.setCommand(new ReleaseRowCommand(label, "com.ralnoro.actionprovider.SwingAction"));    
        action.setReturnStatus(16);
    }
    
    public void setLocaleDependentDefaultAttributes(BaseAction action, String providerKey, Locale locale){
        super.setLocaleDependentDefaultAttributes(action, providerKey, locale);  
        // The row format pattern is filled with "%heldRow", the same string registered below as a
        // dynamic value name.
        action.putValue(AbstractAction.NAME, Message.format(RB.getStringResource(ReleaseSelectedRowStrategy.RB_KEY, "rowFormatLabel.txt", locale), "%" + HELD_ROW));        
    }
    
    protected void initialize() {
        super.initialize();  
        // The row index and held row are read through getSelectedHeldRowIndex and
        // getSelectedHeldRow, which are given by name; a mismatch with the real accessor names
        // would only show up when those values are looked up.
        addDynamicValueInfo("row", "getSelectedHeldRowIndex", null);
        addDynamicValueInfo(HELD_ROW, "getSelectedHeldRow", null);
        
    }
}
