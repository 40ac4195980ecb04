package com.ralnoro.swing.models;

import com.ralnoro.beans.ExtendedBeanInfo;
import com.ralnoro.beans.PropertyChangeSource;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractListModel;
import javax.swing.event.SwingPropertyChangeSupport;

/*
	A Map delegate list with java.beans.PropertyChangeSource support.
 */

/**
	MapToListModelAdapter is a ListModel that adapts a Map to a ListModel for use with a JList.
 */
public class MapToListModelAdapter extends AbstractListModel implements PropertyChangeSource {
	protected List delegate;
	protected Map model;
	protected boolean showKeysOnly;

	/**
	 * the property change support
	 */
	protected SwingPropertyChangeSupport spcs;
	/**
	 * Create a new MapToListModelAdapter with an empty ArrayList.
	 */
	public MapToListModelAdapter() {
		super();
		// With no map the model is null and the list stays empty until setModel is called.
		delegate = new ArrayList();
		spcs = new SwingPropertyChangeSupport(this);
	}
	/**
	 * Create a new MapToListModelAdapter with a new ArrayList with the specified number
	 * of elements.
	 * @param size the number of elements.
	 */
	public MapToListModelAdapter(int size) {
		super();
		delegate = new ArrayList(size);
		spcs = new SwingPropertyChangeSupport(this);
	}
	/**
	 * Create a new MapToListModelAdapter that shows the entry set.
	 * @param model the model as a map.
	 */
	public MapToListModelAdapter(Map model) {
		this(model, false);
	}
	/**
	 * Create a new MapToListModelAdapter.
	 * @param model the model as a map.
	 * @param showKeysOnly - if true, show just keys, else show the entry set.
	 */
	public MapToListModelAdapter(Map model, boolean showKeysOnly) {
		// The delegate is built before spcs exists, which works because createDelegate fires no
		// events.
		super();
		this.model = model;
		this.showKeysOnly = showKeysOnly;
		createDelegate();
		spcs = new SwingPropertyChangeSupport(this);
	}

	/**
	 * Answers the size of the delegate list.
	 * @see javax.swing.ListModel#getSize()
	 */
	public int getSize() {
		return delegate.size();
	}
	/**
	 * Answers the i'th item of the delegate list.
	 * @see javax.swing.ListModel#getElementAt(int)
	 */
	public Object getElementAt(int i) {
		return delegate.get(i);
	}
	/**
	 * Sets the model.
	 * @param model the Map model.
	 */
	public void setModel(Map model) {
		Map oldModel = this.model;
		// The check is by identity, so passing the same map again does nothing; use refresh() to
		// pick up changes made to that map.
		if (oldModel != model) {
			this.model = model;
			// The list is rebuilt before the property event fires, so listeners already see the
			// new contents.
			refresh();
			// property change source support
			spcs.firePropertyChange("model", oldModel, model);
		}
	}
	/**
	 * Returns the model.
	 * @return Map
	 */
	public Map getModel() {
		return model;
	}
	/**
	 * Sets the showKeysOnly property.
	 * If showKeysOnly, show just keys, otherwise show the entry set.
	 * @param showKeysOnly the showKeysOnly property.
	 */
	public void setShowKeysOnly(boolean showKeysOnly) {
		boolean oldShowKeysOnly = this.showKeysOnly;
		if (oldShowKeysOnly != showKeysOnly) {
			this.showKeysOnly = showKeysOnly;
			refresh();
			// property change source support
			spcs.firePropertyChange("showKeysOnly", oldShowKeysOnly, showKeysOnly);
		}
	}
	/**
	 * Returns the showKeysOnly property.
	 * @return boolean
	 */
	public boolean getShowKeysOnly() {
		return showKeysOnly;
	}

	/**
	 * Create or re-create the delegate list contents when the model changes.
	 */
	protected void createDelegate() {
		// The delegate is a copy in the map's iteration order, and later map edits stay hidden
		// until refresh(). In entry-set mode each element is a Map.Entry.
		if (model == null)
			delegate = new ArrayList();
		else if (getShowKeysOnly() )
			delegate = new ArrayList(model.keySet());
		else
			delegate = new ArrayList(model.entrySet());
	}
	/**
	 * Recreate the delegate list.
	 */
	public void refresh() {
		createDelegate();
		// The range covers the new contents only, for example 5 items gives 0 to 4.
		fireContentsChanged(this, 0, getSize() - 1);
	}
/**
 * Adds a PropertyChangeListener to the listener list.
 * The listener is registered for all properties.
 * If listener is null, no exception is thrown and no action is performed.
 * @param listener
 */
public void addPropertyChangeListener(PropertyChangeListener listener) {
	spcs.addPropertyChangeListener(listener);
}

/**
 * Removes a PropertyChangeListener from the listener list.
 * This method should be used to remove PropertyChangeListeners
 * that were registered for all properties.
 * If listener is null, no exception is thrown and no action is performed.
 * @param listener
 */
public void removePropertyChangeListener(PropertyChangeListener listener) {
	spcs.removePropertyChangeListener(listener);
}

/**
 * Answers a BeanInfo which describes this class.
 */
public static ExtendedBeanInfo getExtendedBeanInfo() {
	// There is one block per property, and each block holds name and value pairs.
	String[][][] propertyMetadata = new String[][][] {
		{ // start model
			{"Name", "model"},
			{"Property editor class", "com.ralnoro.beans.editors._InstanceEditor"},
		}, // end model
	};

	ExtendedBeanInfo ebi = new ExtendedBeanInfo();
	ebi.propertyMetadata = propertyMetadata;
	return ebi;
}
}
