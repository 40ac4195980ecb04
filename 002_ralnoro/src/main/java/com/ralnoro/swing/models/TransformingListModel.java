package com.ralnoro.swing.models;

import com.ralnoro.util.transforms.TransformException;
import com.ralnoro.util.transforms.TransformInterface;

import java.beans.PropertyChangeSupport;

import javax.swing.AbstractListModel;
import javax.swing.DefaultListModel;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * A list model that shows another list model's elements passed through a
 * transform (for example objects turned into display strings). Changes of the
 * underlying model are passed on.
 */
public class TransformingListModel extends AbstractListModel implements ListDataListener, ViewDefaultModel
{
    protected ListModel model;
    protected TransformInterface transform;
    protected boolean defaultModelAttached;
    private PropertyChangeSupport changeSupport;

    public TransformingListModel()
    {
        this(null);
    }

    public TransformingListModel(ListModel model)
    {
        super();
        setModel(model);
    }

    /** The model used when none is given. */
    protected ListModel newDefaultModel()
    {
        return new DefaultListModel();
    }

    public void setModel(ListModel newModel)
    {
        boolean useDefault = (newModel == null);
        if (useDefault) {
            newModel = newDefaultModel();
        }
        if (newModel != model) {
            ListModel old = model;
            if (old != null) {
                old.removeListDataListener(this);
            }
            model = newModel;
            model.addListDataListener(this);
            defaultModelAttached = useDefault;
            fireContentsChanged(this, 0, Math.max(0, getSize() - 1));
            firePropertyChange("model", old, model); //$NON-NLS-1$
        }
    }

    public boolean isDefaultModelAttached()
    {
        return defaultModelAttached;
    }

    /** Sets the transform applied to each element; <code>null</code> shows the elements as they are. */
    public void setTransform(TransformInterface newTransform)
    {
        if (newTransform != transform) {
            Object old = transform;
            transform = newTransform;
            fireContentsChanged(this, 0, Math.max(0, getSize() - 1));
            firePropertyChange("transform", old, transform); //$NON-NLS-1$
        }
    }

    public int getSize()
    {
        return (model == null) ? 0 : model.getSize();
    }

    /** The transformed element; an element the transform refuses is shown as it is. */
    public Object getElementAt(int index)
    {
        Object element = model.getElementAt(index);
        if (transform == null) {
            return element;
        }
        try {
            return transform.transform(element);
        }
        catch (TransformException e) {
            return element;
        }
    }

    // ListDataListener: pass the underlying model's changes on
    public void intervalAdded(ListDataEvent e)
    {
        fireIntervalAdded(this, e.getIndex0(), e.getIndex1());
    }

    public void intervalRemoved(ListDataEvent e)
    {
        fireIntervalRemoved(this, e.getIndex0(), e.getIndex1());
    }

    public void contentsChanged(ListDataEvent e)
    {
        fireContentsChanged(this, e.getIndex0(), e.getIndex1());
    }

    protected void firePropertyChange(String name, Object oldValue, Object newValue)
    {
        if (changeSupport != null) {
            changeSupport.firePropertyChange(name, oldValue, newValue);
        }
    }
}
