/*
 * Provides an action that opens a sort selector dialog for a viewer. initializeActionAttributes
 * creates a SortSelectorCommand labelled from the strategy bundle, and
 * setLocaleDependentDefaultAttributes sets the localized name and mnemonic. setActionAttributes
 * takes a SelectorDialog from a static map shared by all instances, building and packing it the
 * first time a viewer is seen. On every call it points the dialog's panel at the current action's
 * command before storing the dialog on the action.
 */
package com.ralnoro.actionprovider.strategies.relational;

import com.ralnoro.actionprovider.ActionSupportFilter;
import com.ralnoro.actionprovider.BaseAction;
import com.ralnoro.actionprovider.util.relational.RelationalActionUtil;
import com.ralnoro.commands.dataselectors.SortSelectorCommand;
import com.ralnoro.swing.visuals.dataselectors.BaseSwingSelectorPanel;
import com.ralnoro.swing.visuals.dataselectors.SelectorDialog;
import com.ralnoro.swing.visuals.dataselectors.sort.SortSelector;
import com.ralnoro.swing.visuals.util.Util;

import java.awt.Component;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class SortSelectorStrategy extends BaseSelectorStrategy {
    
    static final String RB_KEY = "RelationalStrategy.";
    
    //For the selector, we need ONE per viewer
    private static Map viewerToSelectorsMap = new HashMap(7,1);
    
    public SortSelectorStrategy() {
        
    }
    
    public SortSelectorStrategy(boolean isSwing, RelationalActionUtil util) {
        super(isSwing, util);
    }
    
    protected void initializeActionAttributes(BaseAction action, String providerKey, Locale locale) {
        super.initializeActionAttributes(action, providerKey, locale);   
        // The lookup here takes no locale, so the command name is a default; the locale-specific
        // label is applied later in setLocaleDependentDefaultAttributes.
        String label = RB.getStringResource(RB_KEY, "sortSelectorLabel.txt");
        // The mnemonic is removed from the command name, while the action label below keeps it.
        action.setCommand(new SortSelectorCommand(Util.getLabelWithoutMnemonic(label), "com.ralnoro.actionprovider.SwingAction"));
    }
    
    public void setLocaleDependentDefaultAttributes(BaseAction action, String providerKey, Locale locale){
        super.setLocaleDependentDefaultAttributes(action, providerKey, locale);  
        String label = RB.getStringResource(RB_KEY, "sortSelectorLabel.txt", locale);
        setLabelAndMnemonicOnAction(action, label);
    }
    
    public void setActionAttributes(BaseAction action, ActionSupportFilter filter) {
        super.setActionAttributes(action,filter);  
        Object viewer = filter.getViewer(); 
        // Without a viewer there is nothing to parent or cache the dialog on, so no "selector"
        // value is set.
        if (viewer == null) {
            return;
        }
        // Reusing the dialog per viewer avoids building and packing a new SortSelector for each
        // action on that viewer.
        SelectorDialog selector = (SelectorDialog) viewerToSelectorsMap.get(viewer);
        if (selector == null) {
            BaseSwingSelectorPanel selectorComponent = new SortSelector();
            // The viewer must be a Component for the parent frame lookup; any other type fails
            // this cast.
            selector= new SelectorDialog(Util.getParentFrame((Component) viewer), selectorComponent, true);
            selector.pack();
            viewerToSelectorsMap.put(viewer, selector);
        }
        ((BaseSwingSelectorPanel)selector.getPanel()).setCommand(action.getCommand());
        // Later uses of the action find the dialog under the key "selector", with its panel
        // already pointed at this action's command.
        action.putValue("selector", (SelectorDialog)selector);

    }
}
