package com.ralnoro.swing.models;

import java.util.Collection;
import java.util.List;

import javax.swing.ComboBoxModel;

/**
 * A combo box model over a <code>java.util.List</code>, with a selected item.
 * The list is used as it is: after changing it directly, call {@link #refresh()}.
 */
public class CollectionToComboBoxModelAdapter extends CollectionToListModelAdapter implements ComboBoxModel
{
    protected Object selectedItem;

    public CollectionToComboBoxModelAdapter()
    {
        super();
    }

    public CollectionToComboBoxModelAdapter(Collection collection)
    {
        super(collection);
    }

    public Object getSelectedItem()
    {
        return selectedItem;
    }

    public void setSelectedItem(Object item)
    {
        if ((selectedItem != null && !selectedItem.equals(item)) || (selectedItem == null && item != null)) {
            selectedItem = item;
            fireContentsChanged(this, -1, -1);
        }
    }

    public void setModel(List newModel)
    {
        super.setModel(newModel);
        if (selectedItem != null && !getModel().contains(selectedItem)) {
            setSelectedItem(null);
        }
    }

    /** Redraws the views; a selected item no longer in the list is dropped. */
    public void refresh()
    {
        if (selectedItem != null && !getModel().contains(selectedItem)) {
            selectedItem = null;
        }
        super.refresh();
    }
}
