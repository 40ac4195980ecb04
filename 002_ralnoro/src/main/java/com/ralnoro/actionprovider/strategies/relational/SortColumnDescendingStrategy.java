/*
 * Sets up a descending-sort action that reads a localized label from the same resource in both
 * setup paths. When the action is first set up, it gets a SortCommand built from the plain label
 * and argument 1. Its name is then cleared and marked non-dynamic. In Swing mode a fixed icon and
 * return status 8 are added as well. When the locale changes, the name is set again: in Swing mode
 * with a mnemonic, otherwise as plain text.
 */
package com.ralnoro.actionprovider.strategies.relational;

import com.ralnoro.actionprovider.BaseAction;
import com.ralnoro.actionprovider.util.relational.RelationalActionUtil;
import com.ralnoro.commands.relational.SortCommand;
import com.ralnoro.swing.visuals.util.Util;

import java.util.Locale;

import javax.swing.AbstractAction;

public class SortColumnDescendingStrategy extends BaseSortStrategy {
	
	static final String RB_KEY = "RelationalStrategy.";
	
	public SortColumnDescendingStrategy() {
		
	}
	
	public SortColumnDescendingStrategy(boolean isSwing, RelationalActionUtil util) {
		super(isSwing, util);
	}
	
	protected void initializeActionAttributes(BaseAction action, String providerKey, Locale locale) {
        super.initializeActionAttributes(action, providerKey, locale);       
        String label = com.ralnoro.commands.relational.RB.getStringResource("SortCommand.", "sortDescending.txt", locale);       
        action.setCommand(new SortCommand(Util.getLabelWithoutMnemonic(label), 1));    
        // The name is set statically, not dynamically
        action.putValue(AbstractAction.NAME, null);  
        // The name is cleared during setup, so setLocaleDependentDefaultAttributes is where the
        // visible name is supplied.
        action.getAttributeDescriptor(AbstractAction.NAME).setSupplementalProperty("DYNAMIC",Boolean.FALSE);
        // In non-Swing mode no icon is set, and the return status stays as the base class left it.
        if (isSwing()) {
            action.setReturnStatus(8);
            action.putValue(AbstractAction.SMALL_ICON, com.ralnoro.visuals.Resources.getImageIcon("SortAlphaDescending")); 
            action.getAttributeDescriptor(AbstractAction.SMALL_ICON).setSupplementalProperty("DYNAMIC",Boolean.FALSE);           
        }
    }
       
    public void setLocaleDependentDefaultAttributes(BaseAction action, String providerKey, Locale locale){
        super.setLocaleDependentDefaultAttributes(action, providerKey, locale);  
        String label = com.ralnoro.commands.relational.RB.getStringResource("SortCommand.", "sortDescending.txt", locale);       
        if (isSwing()) {
            setLabelAndMnemonicOnAction(action, label);
        } else {
            // Outside Swing no mnemonic is applied, so the marker is stripped and only the text is
            // stored as NAME.
            action.putValue(AbstractAction.NAME, Util.getLabelWithoutMnemonic(label));
        }
    }

}
