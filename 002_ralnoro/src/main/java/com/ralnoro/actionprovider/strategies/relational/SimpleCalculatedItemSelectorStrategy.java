/*
 * Provides an action backed by a calculated-item selector dialog. The command is created
 * reflectively from a class name and gets a default name from the strategy bundle.
 * setActionAttributes gives the action a SelectorDialog kept in a static map, with one dialog per
 * viewer that all instances of this strategy share. Each time attributes are set, the dialog's
 * panel is pointed at the current action's command, so a shared dialog works with the action whose
 * attributes were set last.
 */
package com.ralnoro.actionprovider.strategies.relational;

import com.ralnoro.actionprovider.ActionSupportFilter;
import com.ralnoro.actionprovider.BaseAction;
import com.ralnoro.actionprovider.util.relational.RelationalActionUtil;
import com.ralnoro.commands.dataselectors.BaseSelectorCommand;
import com.ralnoro.swing.visuals.dataselectors.BaseSwingSelectorPanel;
import com.ralnoro.swing.visuals.dataselectors.SelectorDialog;
import com.ralnoro.swing.visuals.dataselectors.calculateditems.SimpleCalculatedItemSelector;

import java.awt.Component;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class SimpleCalculatedItemSelectorStrategy extends BaseSelectorStrategy {
	static final String RB_KEY = "RelationalStrategy.";
	
	//For the selector, we need ONE per viewer
	private static Map viewerToSelectorsMap = new HashMap(7,1);
	
	public SimpleCalculatedItemSelectorStrategy() {
		
	}
	
	public SimpleCalculatedItemSelectorStrategy(boolean isSwing, RelationalActionUtil util) {
		super(isSwing, util);
	}
    
    protected void initializeActionAttributes(BaseAction action, String providerKey, Locale locale) {
        super.initializeActionAttributes(action, providerKey, locale);   
        try {
            String commandName = "com.ralnoro.commands.dataselectors.SimpleCalculatedItemSelectorCommand";
            // The command class is loaded by name at runtime; if any of the three caught
            // exceptions occurs, setCommand and setName are skipped and nothing is reported.
            Class commandClass = Class.forName(commandName);
	        // newInstance needs an accessible no-argument constructor; the cast is not guarded, so
	        // a class that is not a BaseSelectorCommand throws ClassCastException, which is not
	        // caught here.
	        action.setCommand((BaseSelectorCommand) commandClass.newInstance());
	        //Commands don't have a locale set so just default it upon initialization. 
	        action.getCommand().setName(RB.getStringResource(RB_KEY, "calculatedColumns.txt"));
        } catch( ClassNotFoundException cne) {
            //The class does not exist
        } catch (InstantiationException ie) {
            //Instantiation of the class failed
        
        } catch( IllegalAccessException iae) {
            //The client does not have access to the constructor
            
        }
    }
       
    public void setLocaleDependentDefaultAttributes(BaseAction action, String providerKey, Locale locale){
    	super.setLocaleDependentDefaultAttributes(action, providerKey, locale);
		// This locale-aware lookup replaces the default name set during initialization, which used
		// the bundle without a locale.
		String label = RB.getStringResource(RB_KEY, "calculatedColumns.txt", locale);
        setLabelAndMnemonicOnAction(action, label);
    }
    
    public void setActionAttributes(BaseAction action, ActionSupportFilter filter) {
        super.setActionAttributes(action,filter);  
		Object viewer = filter.getViewer(); 
		// Without a viewer no dialog can be parented or cached, so the action gets no "selector"
		// value.
		if (viewer == null) {
		    return;
		}
		// The lookup is by viewer, so a second action on the same viewer reuses the dialog that
		// was already built and packed.
		SelectorDialog selector = (SelectorDialog) viewerToSelectorsMap.get(viewer);
		if (selector == null) {
		    BaseSwingSelectorPanel selectorComponent = new SimpleCalculatedItemSelector(true);
		    // The viewer is cast to Component to find its parent frame; a viewer that is not a
		    // Component throws ClassCastException at this point.
		    selector= new SelectorDialog(com.ralnoro.swing.visuals.util.Util.getParentFrame((Component) viewer), selectorComponent, true);
		    // pack runs only when the dialog is created, so later reuse keeps the size computed
		    // here.
		    selector.pack();
		    viewerToSelectorsMap.put(viewer, selector);
		}
	    ((BaseSwingSelectorPanel)selector.getPanel()).setCommand(action.getCommand());
		// The dialog is exposed to the action under the key "selector".
		action.putValue("selector", (SelectorDialog)selector);

    }
}
