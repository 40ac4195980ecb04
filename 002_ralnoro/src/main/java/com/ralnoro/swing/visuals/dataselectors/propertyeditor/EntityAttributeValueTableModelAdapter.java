package com.ralnoro.swing.visuals.dataselectors.propertyeditor;

import com.ralnoro.beans.PropertyChangeSource;
import com.ralnoro.codepolicy.SASScope;
import com.ralnoro.entities.RemoteEntityInterface;
import com.ralnoro.table.UpdateRowInterface;
import com.ralnoro.util.Util;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import javax.swing.event.SwingPropertyChangeSupport;
import javax.swing.table.AbstractTableModel;

@SASScope("ALL") 
public class EntityAttributeValueTableModelAdapter extends AbstractTableModel implements PropertyChangeSource, UpdateRowInterface {
  public static final String RB_KEY = "EntityAttributeValueTableModelAdapter.";
  
  protected Map properties;
  protected RemoteEntityInterface model;
  protected String[] columnNames;
  protected boolean tableEditable;
  protected SwingPropertyChangeSupport spcs;
  protected Locale locale;
  private String context;
  private ArrayList labelsList;
  private ArrayList namesList;
  
  protected EntityAttributeValueModelInterface modelInterface;
  
  /**
   * Construct a new EntityAttributeValueTableModelAdapter with a given 
   * EntityAttributeValueModelInterface.
   */
  public EntityAttributeValueTableModelAdapter(EntityAttributeValueModelInterface modelInterface) {
    this.modelInterface = modelInterface;
    initialize();
  }
  
  /**
   * Configure basic data needed for all implementations.
   */
  protected void initialize() {
    tableEditable = false;
    columnNames = new String[1];
    
    spcs = new SwingPropertyChangeSupport(this);
    
    properties = new HashMap(modelInterface.getProperties(Locale.getDefault()));
    Iterator iter = properties.keySet().iterator();
    labelsList = new ArrayList();
    namesList = new ArrayList();
    while (iter.hasNext()) {
      String value = (String)iter.next();
      String label = (String) properties.get(value);
      namesList.add(value);
      labelsList.add(label);
    }
  }
  
  /**
   * Return the Number of rows in this table.
   *
   * @return         an int 
   *
   */
  public int getRowCount() {
    return properties.size();
  }
  
  /**
   * Return the Number of columns defined for this table.
   *
   * @return         an int 
   *
   */
  public int getColumnCount() {
    return 1;
  }
  
  /**
   * Returns the attribute at the given position.
   *
   * @param position an int
   * @return  an Object 
   *
   */  
  public Object getPropertyAt(int position){
    return namesList.get(position);
  }
  
  /**
   * Returns the value of the cell at columnIndex and rowIndex
   *
   * @param    rowIndex            an int
   * @param    columnIndex         an int
   *
   * @return   an Object
   *
   */
  public Object getValueAt(int rowIndex, int columnIndex) {
    return labelsList.get(rowIndex);
  }
  
  /**
   * Does nothing; the table is not editable.
   *
   * @param    aValue              an Object
   * @param    rowIndex            an int
   * @param    columnIndex         an int
   *
   */
  public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
  }

  /**
   * Always returns false; cells are not editable.
   *
   * @param    rowIndex            an int
   * @param    columnIndex         an int
   *
   * @return   a  boolean
   *
   */
  public boolean isCellEditable(int rowIndex, int columnIndex) {
    return false;
  }

  public void setColumnName( String columnName, int columnIndex ) {
    String oldColumnName = columnNames[columnIndex];
    if ( Util.unequal( oldColumnName, columnName ) ) {
      columnNames[columnIndex] = columnName;
      fireTableStructureChanged();
    }
  }

  /**
   * Get the name for a column in the table.
   *
   * @param    columnIndex       	 an int
   *
   * @return   a  String
   *
   */
  public String getColumnName( int columnIndex ) {
    return "Prompts";
  }

  public Locale getLocale() {
    if ( locale == null ) {
      return Locale.getDefault();
    }
    return locale;
  }

  /**
   * Specify a new Locale for the model.
   *
   * @param    locale              a  Locale
   *
   */
  public void setLocale( Locale locale ) {
    this.locale = locale;
  }

  public boolean isTableEditable() {
    return false;
  }
  //-----------------------------------------------------------------------
  //  PROPERTY CHANGE SUPPORT
  //-----------------------------------------------------------------------
  /**
   * Add a PropertyChangeListener.
   *
   * @param newListener The listener to be added.
   */
  public void addPropertyChangeListener( PropertyChangeListener newListener ) {
    spcs.addPropertyChangeListener( newListener );
  }

  /**
   * Remove the given listener from PropertyChangeSource.
   *
   * @param    oldListener         a  PropertyChangeListener
   *
   */
  public void removePropertyChangeListener( PropertyChangeListener oldListener ) {
    spcs.removePropertyChangeListener( oldListener );
  }

  public boolean isRowUpdateAllowed() {
    return true;
  }

 
}
