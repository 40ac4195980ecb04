package com.ralnoro.swing.models;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.AbstractListModel;

/**
 * A list model over a <code>java.util.List</code>. The list is used as it is, not
 * copied: after changing it directly, call {@link #refresh()} so views redraw.
 */
public class CollectionToListModelAdapter extends AbstractListModel
{
    protected List model;

    public CollectionToListModelAdapter()
    {
        this(null);
    }

    public CollectionToListModelAdapter(Collection collection)
    {
        super();
        if (collection instanceof List) {
            model = (List) collection;
        }
        else {
            model = (collection == null) ? new ArrayList() : new ArrayList(collection);
        }
    }

    /** The list shown (live). */
    public List getModel()
    {
        return model;
    }

    public void setModel(List newModel)
    {
        int oldSize = getSize();
        model = (newModel == null) ? new ArrayList() : newModel;
        if (oldSize > 0) {
            fireIntervalRemoved(this, 0, oldSize - 1);
        }
        if (getSize() > 0) {
            fireIntervalAdded(this, 0, getSize() - 1);
        }
    }

    /** Tells the views that the list changed. */
    public void refresh()
    {
        fireContentsChanged(this, 0, Integer.MAX_VALUE);
    }

    public int getSize()
    {
        return model.size();
    }

    public Object getElementAt(int index)
    {
        return (index >= 0 && index < model.size()) ? model.get(index) : null;
    }
}
