package com.ralnoro.graphics.components.esrimap;

import com.ralnoro.codepolicy.SASScope;
import com.ralnoro.graphics.components.RB;
import com.ralnoro.graphics.components.Variable;

import javax.swing.DefaultListSelectionModel;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableModel;

/**
 * A Table Model that may represent ESRI Map Service data.
 * 
 * @see ESRIMapDataModel
 * @see ESRIMapComponent
 */
@SASScope
public class ESRIMapTableDataModel extends ESRIMapDataModel {

	/** The base data model used to retrieve table cell values
	 */
	private TableModel model;

	
    private ListSelectionModel selectionModel = new DefaultListSelectionModel();
 
    /**
     * The GeoFeatures variable that defines the JOIN between the
     * source and sink, such as censustract_id.
     */
    private Variable idVariable;

    /**
     * The choropleth variable used for styling the GeoFeatures.
     */
    private Variable choroVariable;
    
    /**
     * This is the name of the layer from where the GeoFeatures are defined.
     */
    private String layerName;
    
    /**
     * Defines the field from where the data will be retrieved.
     */
    private String fieldName;
    
      /**
     * The name of the property that represents the model for the data associated
     * with this component.
     */
    private static final String MODEL = "model";
  
    /**
     * Construct a new empty data model.
     */
    public ESRIMapTableDataModel() {
        super();
    }

    /**
     * Construct a data model with the given model.
     * @param newModel the model that contains the source data.
     */
    public ESRIMapTableDataModel(TableModel newModel) {
        this();
        model = newModel;
    }

    /**
     * Set the TableModel that represents the data associated with the component.
     * @param newModel TableModel represents the data
     */
    public final void setModel(TableModel newModel) {
        TableModel oldModel = model;
        model = newModel;
        firePropertyChange(MODEL, oldModel, model);
    }

    /**
     * Return the TableModel that represents the data associated with the component.
     * @return TableModel represents the data
     */
    public final TableModel getModel() {
        return model;
    }

    /**
     * Set the ListSelectionModel for the table. Fire a Property Change event.
     * @param newModel ListSelectionModel for the data; must not be null
     */
    public final void setSelectionModel(ListSelectionModel newModel) {
        if (newModel == null) { 
            throw new IllegalArgumentException(RB.getStringResource("nullInvalid.ex.txt")); 
        }
        ListSelectionModel oldModel = selectionModel;
        selectionModel = newModel;
        firePropertyChange("selectionModel", oldModel, selectionModel);
    }

    /**
     * Return the ListSelectionModel for the table.
     * @return ListSelectionModel for the data
     */
    public final ListSelectionModel getSelectionModel() {
        return this.selectionModel;
    }
    
	
	public Variable getIdVariable() {
		return this.idVariable;
	}
	
    /**
     * Sets an ESRI GeoFeaturesVariable. Fire a Property Change event.
     * @param newIdVariable the new GeoFeaturesVariable choice. 
     */
	public void setIdVariable(Variable newIdVariable) {
		Variable oldVariable = this.idVariable;
		this.idVariable = newIdVariable;
        firePropertyChange("geographyVariable", oldVariable, newIdVariable);
	}

	
	public Variable getChoroVariable() {
		return this.choroVariable;
	}
	
    /**
     * Sets an ESRI choropleth variable. Fire a Property Change event.
     * @param newChoroVariable the new ChoroVariable choice. 
     */
	public void setChoroVariable(Variable newChoroVariable) {
		Variable oldVariable = this.choroVariable;
		this.choroVariable = newChoroVariable;
        firePropertyChange("responseVariable", oldVariable, newChoroVariable);
	}

    /** 
     * Return the name of the field which is the target of the join.
     * @return String the value of the field name.
     */
    public String getFieldName() {
    	return this.fieldName;
    }
    
    /**
     * Set the field name -- fire a property change event.
     * @param newFieldName
     */
    public void setFieldName(String newFieldName) {
        String oldValue = this.fieldName;
	    this.fieldName = newFieldName;
        firePropertyChange("fieldName", oldValue,newFieldName);
    }
   
    /** 
     * Return the name of the layer which is the target of the join defined by
     * the ESRI GeoFeatures.
     * @return String the value of the layer name.
     */
    public String getLayerName() {
    	return this.layerName;
    }
    
    /** Set the layer name -- fire a property change event.
     * @param newLayerName
     */
    public void setLayerName(String newLayerName) {
        String oldValue = this.layerName;
	    this.layerName = newLayerName;
        firePropertyChange("layerName", oldValue,newLayerName);
    }
    
}
