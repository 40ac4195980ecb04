package com.ralnoro.swing.visuals.dataselectors;

import com.ralnoro.codepolicy.SASScope;
import com.ralnoro.commands.DynamicAttributeCommandInterface;
import com.ralnoro.commands.dataselectors.BaseSelectorCommand;
import com.ralnoro.dataselectors.DataSelectorInterface;
import com.ralnoro.swing.visuals.PanelInterface;

import javax.swing.JComponent;

/**
 * All panels that are to be added to the selector dialog that contain a value that affects the selections
 * must extend BaseSwingSelectorPanel. This provides the basic implementation for the the calls that have parameters
 * that are associated with the PanelInterface.class. This keeps the model separate from the view.
 */
@SASScope("ALL")
public abstract class BaseSwingSelectorPanel  extends JComponent  implements PanelInterface, DataSelectorInterface {

    protected boolean contentsValid = true;
    protected Object selectorModel;
    protected DynamicAttributeCommandInterface command;
    protected boolean wasCancelled = false;

    public void setCommand(DynamicAttributeCommandInterface newCommand){
        if (newCommand != command) {

            DynamicAttributeCommandInterface old = command;
            command = newCommand;
            firePropertyChange("command", old, newCommand);
        }
    }

    public DynamicAttributeCommandInterface getCommand(){
        return command;
    }

    /**
     *  This is called from whatever the parent dialog that this panel is a part of
     *
     */
    public void onApply(){
        if(command instanceof BaseSelectorCommand){
            ((BaseSelectorCommand)command).setMode("PROCESS");
            ((BaseSelectorCommand)command).execute(null);
        }
    }

    /**
     * This is call from whatever the parent dialog that this panel is a part of
     *
     */
    public void onCancel(){
        if(command instanceof BaseSelectorCommand){
            wasCancelled = true;
            ((BaseSelectorCommand)command).setMode("CANCEL");
            ((BaseSelectorCommand)command).execute(null);
        }
    }

    /**
     * This is called when the parent dialog that this panel is in is closed. The command is committed
     * unless the dialog was cancelled.
     *
     */
    public void onClose(){
        if( !wasCancelled && (command instanceof BaseSelectorCommand)){
            ((BaseSelectorCommand)command).setMode("COMMIT");
            ((BaseSelectorCommand)command).execute(null);
        }
        // reset state
        wasCancelled = false;
     }

    /**
     * What shall the dialog title be prefixed as....
     *
     * @return the command name, or an empty string if there is no command
     */
    public String getDialogTitle(){
        if(command!=null)
            return command.getName();

        return "";
    }

    /**
     * The title of the panel as it resides in a tab panel
     * @return the dialog title
     */
    public String getTabTitle(){
        return getDialogTitle();
    }

    /**
     * get the actual panel to populate the tab. This is the "this" panel since it is the extension of JComponent
     *
     * @return this panel
     */
    public JComponent getPanel(){
        return this;
    }

    /**
     * The help ID to be used with the particular panel
     *
     * @return null
     */
    public String getHelpID(){
        return null;
    }

    public boolean isYesNo(){
        return false;
    }

    /**
     * determine if the contents are valid, note changes are fired for possible use on the dialog level when
     * listening for such changes (in the parent dialog for this panel)
     *
     * @return whether the contents are valid
     */
    public boolean isContentsValid() {
	return contentsValid;
    }

    public void setContentsValid(boolean newValue) {
	if (newValue != contentsValid) {
	    contentsValid = newValue;
	    firePropertyChange("contentsValid",
			       contentsValid? Boolean.FALSE: Boolean.TRUE,
			       contentsValid? Boolean.TRUE: Boolean.FALSE);
	}
    }

    /**
     * Fire a property change on our model change...
     *
     * @param model
     */
    public void setSelectorModel(Object model) {
	if (selectorModel != model) {
	    Object old = selectorModel;
	    selectorModel = model;
	    firePropertyChange("selectorModel",
			       old,
			       selectorModel);
	}
    }

    public Object getSelectorModel() {
	return selectorModel;
    }


}
