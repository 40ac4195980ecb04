package com.ralnoro.swing.visuals.dataselectors;

import com.ralnoro.codepolicy.SASScope;
import com.ralnoro.dataselectors.DataSelectorInterface;
import com.ralnoro.swing.visuals.OptionsDialog;
import com.ralnoro.swing.visuals.PanelInterface;

import java.awt.Frame;

/**
 *  The selector dialog is used to provide a mechanism for getting a model from the changing panels.
 *
 */
@SASScope("ALL")
public class SelectorDialog extends OptionsDialog implements DataSelectorInterface{

    public SelectorDialog(Frame parent, String title, boolean modal) {
        super(parent, title, modal);
    }
    public SelectorDialog(Frame f, String title, boolean modal, int buttons, int buttonLocation) {
        super(f, title,modal,buttons,buttonLocation);
    }
    public SelectorDialog(Frame parent, PanelInterface contents, boolean modal) {
        super(parent, contents, modal);
    }

    public SelectorDialog(Frame f, PanelInterface contents, boolean modal, int buttons, int buttonLocation) {
        super(f, contents, modal, buttons, buttonLocation);
    }

    //set the model on our containing panel.  It better a DataSelectorInterface
    public void setSelectorModel(Object model){
        if (getPanel() != null && getPanel() instanceof  DataSelectorInterface){
            ((DataSelectorInterface)getPanel()).setSelectorModel(model);
        }
    }

    //get the model from our containing panel.  better be a DataSelectorInterface
    public Object getSelectorModel(){
        if (getPanel() != null && getPanel() instanceof  DataSelectorInterface){
            return ((DataSelectorInterface)getPanel()).getSelectorModel();
        }
        return null;
    }
}
