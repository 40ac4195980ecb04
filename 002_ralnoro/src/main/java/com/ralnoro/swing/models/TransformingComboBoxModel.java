package com.ralnoro.swing.models;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ListModel;

public class TransformingComboBoxModel extends TransformingListModel implements ComboBoxModel {

    protected Object selectedItem;

    /** Creates a new instance of TransformingComboBoxModel */
    public TransformingComboBoxModel() {
        super();
    }

    public TransformingComboBoxModel(ComboBoxModel model) {
        super(model);
    }

    protected ListModel newDefaultModel() {
        return new DefaultComboBoxModel();
    }

    /**
     * Returns the contents of the selected item.
     * @return the selected item
     */
    public Object getSelectedItem() {
        return selectedItem;
    }

    /**
     * Sets the contents of the selected item.
     * @param newSelectedItem the new selected item
     */
    public void setSelectedItem(Object newSelectedItem) {
        if (selectedItem != newSelectedItem) {
            Object oldSelectedItem = selectedItem;
            selectedItem = newSelectedItem;
            fireContentsChanged(this, -1, -1);
            firePropertyChange("selectedItem", oldSelectedItem, selectedItem);
        }
    }
}
