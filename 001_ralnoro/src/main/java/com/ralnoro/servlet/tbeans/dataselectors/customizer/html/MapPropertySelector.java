/*
 * Builds a selector container for editing a map chart's properties around a
 * MapPropertySelectorPanel whose id is this container's id plus "_panel". The constructor gives
 * the panel the container's model and form object, and map and locale settings pass through to
 * that panel. On each write, the OK and Cancel buttons get client-side handlers calling commit()
 * or cancel() on the panel id before the container renders.
 */
package com.ralnoro.servlet.tbeans.dataselectors.customizer.html;

import com.ralnoro.actionprovider.HttpActionProvider;
import com.ralnoro.servlet.tbeans.BaseButton;
import com.ralnoro.servlet.tbeans.dataselectors.html.AbstractSelectorContainer;
import com.ralnoro.servlet.tbeans.graphics.BaseESRIMapChart;
import com.ralnoro.util.Util;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Locale;

/**
*	Used when editing properties of a map object <p>
*/


public class MapPropertySelector extends AbstractSelectorContainer {
	
	private MapPropertySelectorPanel dataSelectorPanel;
    public static String DEFAULT_ID = "mps";

	
	public MapPropertySelector() {
		this(null);
	}


    public MapPropertySelector(String id)  {
        
		// A null id falls back to Util.getName(DEFAULT_ID); given "abc", the panel created below
		// is "abc_panel".
		setId((id==null) ? Util.getName(DEFAULT_ID) : id);
        dataSelectorPanel = new MapPropertySelectorPanel(getId() + "_panel");
               
        Object model = getSelectorModel();
        // The model is handed on only when one exists, otherwise the panel keeps its own.
        if(model!=null) dataSelectorPanel.setSelectorModel(model);       
        
        dataSelectorPanel.setFormObject(getFormObject());
        dataSelectorPanel.setFormEnabled(false);
        
        setDataSelectorPanel(dataSelectorPanel);
        setFormEnabled(false);
 		setSelectorButtonIds(getId());

        // Calls the private helper directly, so construction does not go through the overridable
        // protected method.
        _setLocaleDependentProperties(getLocale());				
    }
    
	
	protected void setLocaleDependentProperties(Locale l) {
		super.setLocaleDependentProperties(l);
		_setLocaleDependentProperties(l);
	}
	private void _setLocaleDependentProperties(Locale l) {		
        getDataSelectorPanel().setLocale(l);		
	}
    

	public void write(PrintWriter out) throws IOException {

       	// Specify OK and Cancel button events
		String panelId = getDataSelectorPanel().getId();
		// Handlers are reset on every write, so they follow the panel's current id.
		BaseButton okbtn = (BaseButton)getComponent("SELECTORCONTAINER_OK_BUTTON");        
        okbtn.setOnClick(panelId + ".commit();");
        
		BaseButton cancelbtn = (BaseButton)getComponent("SELECTORCONTAINER_CANCEL_BUTTON");        
        cancelbtn.setOnClick( panelId + ".cancel();");

		super.write(out);
	}
    
    
	public BaseESRIMapChart getMapComponent() {
		return dataSelectorPanel.getMapComponent();    		
	}
    
    
	public void setMapComponent(BaseESRIMapChart mc) {
		dataSelectorPanel.setMapComponent(mc);
	}
	
	
    /** Sets the HttpActionProvider used to respond to this component
     *  during a PostBack. Also sets the ReferringURI attribute to the
     *  controller URL of the given provider.
     *  @param actionProvider the HttpActionProvider to be used.
     */
    public void setActionProvider(HttpActionProvider actionProvider)  {		
        super.setActionProvider(actionProvider);
		// A null provider still reaches the superclass but leaves the referring URI unchanged.
		if (actionProvider!=null)
            setReferringURI(actionProvider.getControllerURL());
    }    

		
}
