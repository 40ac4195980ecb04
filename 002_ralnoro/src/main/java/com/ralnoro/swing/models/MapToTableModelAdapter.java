package com.ralnoro.swing.models;

import com.ralnoro.beans.ExtendedBeanInfo;
import com.ralnoro.beans.PropertyChangeSource;
import com.ralnoro.util.Util;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.event.SwingPropertyChangeSupport;
import javax.swing.table.AbstractTableModel;

/**
	MapToTableModelAdapter is a TableModel that adapts a Map to a two column TableModel for use with a JTable.
 */
public class MapToTableModelAdapter extends AbstractTableModel implements PropertyChangeSource {
	/**
	 * the key delegate list
	 */
	protected List keys;
	/**
	 * the value delegate list
	 */
	protected List values;
	/**
	 * the Map model
	 */
	protected Map model;
	/**
	 * the column names
	 */
	protected String[] columnNames;
	/**
	 * this flag determines if the value column of the table is editable
	 */
	protected boolean tableEditable;
	/**
	 * the property change support
	 */
	protected SwingPropertyChangeSupport spcs;
	/**
	 * Create a new MapToTableModelAdapter with an empty ArrayList.
	 */
	public MapToTableModelAdapter() {
		super();
		keys = new ArrayList();
		values = new ArrayList();
		spcs = new SwingPropertyChangeSupport(this);
		// Both names start as null, so getColumnName falls back to the AbstractTableModel defaults
		// "A" and "B".
		columnNames = new String[2];
	}
	/**
	 * Create a new MapToTableModelAdapter with a new ArrayList with the specified number
	 * of elements.
	 * @param size the number of elements.
	 */
	public MapToTableModelAdapter(int size) {
		super();
		keys = new ArrayList(size);
		values = new ArrayList(size);
		spcs = new SwingPropertyChangeSupport(this);
		columnNames = new String[2];
	}
	/**
	 * Create a new MapToTableModelAdapter that shows key,value pairs.
	 * @param model the model as a map.
	 */
	public MapToTableModelAdapter(Map model) {
		super();
		this.model = model;
		// The lists are built before spcs and columnNames exist, which works because
		// createDelegate uses neither.
		createDelegate();
		spcs = new SwingPropertyChangeSupport(this);
		columnNames = new String[2];
	}

	/**
	 * Answers the entry set size.
	 * @see javax.swing.table.TableModel#getRowCount()
	 */
	public int getRowCount() {
		return keys.size();
	}
	/**
	 * Answers the column count: 2.
	 * @see javax.swing.table.TableModel#getColumnCount()
	 */
	public int getColumnCount() {
		return 2;
	}
	/**
	 * Answers the key (column 0) or value (column 1) of the given row.
	 * @see javax.swing.table.TableModel#getValueAt(int, int)
	 */
	public Object getValueAt(int rowIndex, int columnIndex) {
		// Only columns 0 and 1 exist, and any other index throws.
		if (columnIndex == 0)
			return keys.get(rowIndex);
		else if (columnIndex == 1)
			return values.get(rowIndex);
		else
			throw new IllegalArgumentException();
	}
/**
 * Stores a new value for the row's key in the model and the value list.
 */
public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
	Object key = keys.get(rowIndex);
	Object oldValue = values.get(rowIndex);
	// When the value is unchanged, nothing is written and no event fires.
	if (Util.unequal(oldValue, aValue)) {
		// Putting an existing key adds no row, so the map is written through and the copied value
		// is patched in place instead of rebuilding every row.
		model.put(key, aValue);
		values.set(rowIndex, aValue);
		fireTableRowsUpdated(rowIndex, rowIndex);
	}
}

/**
 * Answers true if the table is editable, and it is the value column.
 * @param rowIndex
 * @param columnIndex see TableModel.getValueAt for details.
 */
public boolean isCellEditable(int rowIndex, int columnIndex) {
	// Keys in column 0 are never editable, even when tableEditable is true.
	if (isTableEditable() && columnIndex == 1)
		return true;
	else
		return false;
}
/**
 * Sets the model.
 * @param model the Map model.
 */
public void setModel(Map model) {
	Map oldModel = this.model;
	// The check is by identity, so an equal but distinct map still rebuilds the rows and fires.
	if (oldModel != model) {
		this.model = model;
		refresh();
		// property change support
		spcs.firePropertyChange("model", oldModel, model);
	}
}

public Map getModel() {
	return model;
}
/**
 * Set a column name.
 * @param name the column name.
 * @param columnIndex - the zero relative column index to set the column name.
 */
public void setColumnName(String name, int columnIndex) {
	// columnIndex must be 0 or 1; the array has exactly two slots.
	String oldColumnName = columnNames[columnIndex];
	if (Util.unequal(oldColumnName, name)) {
		columnNames[columnIndex] = name;
		// A structure event makes the JTable rebuild its columns and so show the new header.
		fireTableStructureChanged();
	}
}
/**
 * Get the name for the i'th column.
 * @param i the ordinal position of the column.
 * @return String
 */
public String getColumnName(int i) {
	String columnName = columnNames[i];
	if (columnName == null)
		return super.getColumnName(i);
	else
		return columnName;
}

/**
 * Answers true if the table is editable.
 * If this is false - the table is not editable.
 */
public boolean isTableEditable() {
	return tableEditable;
}
/**
 * Sets the table editable flag.
 * @param editable the flag setting.
 */
public void setTableEditable(boolean editable) {
	// The event fires only on a real change, so the old value is always the negation of the new
	// one.
	if (tableEditable != editable) {
		tableEditable = editable;
		// property change source support
		spcs.firePropertyChange("tableEditable", ! editable, editable);
	}
}
/**
 * Create or re-create the delegate list contents when the model changes.
 */
protected void createDelegate() {
	// Row i pairs keys[i] with values[i], which relies on keySet() and values() iterating the map
	// in the same order.
	keys = (model == null) ? new ArrayList() : new ArrayList(model.keySet());
	values = (model == null) ? new ArrayList() : new ArrayList(model.values());
}

/**
 * Recreate the delegate lists.
 */
public void refresh() {
	createDelegate();
	// A full data event is used because the row count may differ from the previous contents.
	fireTableDataChanged();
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
