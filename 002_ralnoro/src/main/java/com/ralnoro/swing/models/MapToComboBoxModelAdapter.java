package com.ralnoro.swing.models;

import com.ralnoro.util.Util;

import java.util.Map;

import javax.swing.ComboBoxModel;

/**
	MapToComboBoxModelAdapter is a ComboBoxModel that adapts a Map to a ComboBoxModel for use with a JComboBox.
	The list model allows the user to select an element of the Map's entry
	set and manages that selection using the PropertyChangeSource protocol.
 */
public class MapToComboBoxModelAdapter extends MapToListModelAdapter
	implements ComboBoxModel {
	/**
	 * the current selected item, aka selected value
	 */
	protected Object selectedItem;

/**
 * Create a new MapToComboBoxModelAdapter with an empty ArrayList.
 */
public MapToComboBoxModelAdapter() {
	super();
}
/**
 * Create a new MapToComboBoxModelAdapter with a new ArrayList with the specified number
 * of elements.
 * @param size the number of elements.
 */
public MapToComboBoxModelAdapter(int size) {
	super(size);
}
/**
 * Create a new MapToComboBoxModelAdapter.
 * @param map the model as a map.
 */
public MapToComboBoxModelAdapter(Map map) {
	super(map);
}

/**
 * Answers the selected item.
 * @return Object
 */
public Object getSelectedItem() {
	return selectedItem;
}
/**
 * Sets the selected item.
 * @param selectedItem
 */
public void setSelectedItem(Object selectedItem) {
	Object oldSelectedItem = this.selectedItem;
	if (Util.unequal(oldSelectedItem, selectedItem)) {
		this.selectedItem = selectedItem;
		this.fireContentsChanged(this, -1, -1);
		// property change source support
		spcs.firePropertyChange("selectedItem", oldSelectedItem, selectedItem);
	}
}
}
