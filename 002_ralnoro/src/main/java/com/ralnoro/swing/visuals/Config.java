package com.ralnoro.swing.visuals;

import com.ralnoro.codepolicy.SASScope;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import javax.swing.text.JTextComponent;

@SASScope
/**
 * Class for managing interrogation and control of SASSwing elements by the environment.
 * Applications may use this to control some aspects of customization of their applications.
 * There is an option to provide a callback mechanism along with this, which can be used to get dynamic notifications for various events happening in the
 * environment, e.g. a combo box has changed its selected item / selected index.
 * 
 */
public class Config
{

	// Defining Properties
	public static final int _DISABLEABLE = 1;
    public static final int _INITIALIZABLE = 2;
    public static final int _FILTERABLE = 4;
    public static final int _VISIBILITY = 8;
    public static final int _CALLBACKABLE = 16;
    public static final int _HELPASSIGNABLE = _CALLBACKABLE | _INITIALIZABLE;
    
    ////////////////////////////////////////////
    // Maps
    ////////////////////////////////////////////
    private HashMap _callbackMap;
    private HashSet _disabledElements;
    private HashMap _filterMap;
    private HashSet _hiddenElements;
    private HashMap _initMap;
    private HashMap _helpProdMap;
    private HashMap _helpIDMap;

    ////////////////////////////////////////////
    // Callback
    ////////////////////////////////////////////
    public void setCallback(Element element, Callback callback)
    {
    	if ((element._properties & _CALLBACKABLE) == 0)
    	{
            throw new IllegalStateException("Callback is not supported for " + element);
        }
    	getCallbackMap().put(element, callback);
    }

    public Callback getCallback(Element element)
    {
        return (Callback) getCallbackMap().get(element);
    }
    
    /**
     * Sets Filter values for a particular element.
     * @param element The component that this is a filter for.
     * @param filters which will be a set of one or more items 
     */
    
    public void setFilter(Element element, Set filters)
    {
        //TODO: How can this callback mechanism work, for a specific element, when it may have multiple filters?        
        if ((element._properties & _FILTERABLE) == 0)
        {
            throw new IllegalStateException("Filtering is not supported for " + element);
        }
        getFilterMap().put(element, filters);
    }
    
    public Set getFilter(Element element)
    {
        //TODO: How can this callback mechanism work, for a specific element, when it may have multiple filters? 
        return (Set) getFilterMap().get(element);
    }
    
    /**
     * Sets view for component
     * @param element
     * @param visible
     */
    public void setVisible(Element element, boolean visible)
    { 
    	if ((element._properties & _VISIBILITY) == 0)
    	{
            throw new IllegalStateException("Controlling the visibility is not supported for " + element);
        }
    	if (visible)
    	{
            getHiddenElements().remove(element);
        }
        else
        {
            getHiddenElements().add(element);
        }
    }

    /**
     * Sets enable state for component
     * @param element
     * @param enabled
     */
    public void setEnabled(Element element, boolean enabled)
    {
        if ((element._properties & _DISABLEABLE) == 0)
        {
            throw new IllegalStateException("Controlling the enabled nature is not supported for " + element);
        }
        if (enabled)
        {
            getDisabledElements().remove(element);
        }
        else
        {
            getDisabledElements().add(element);
        }
    }
    
    public boolean isEnabled(Element element)
    { 
        return !getDisabledElements().contains(element);
    }
        
    public boolean isVisible(Element element)
    {
        return !getHiddenElements().contains(element);
    }
    
    ////////////////////////////////////////////
    // Init Value
    ////////////////////////////////////////////

    /**
     * Absorbs a startup value for a component upon configuration.
     * @param element
     * @param value
     */
    public void setInitValue(Element element, Object value)
    {
        if ((element._properties & _INITIALIZABLE) == 0)
        {
            throw new IllegalStateException("Initialization is not supported for " + element);
        }
        element._configPanelInterface.validateInitValue(element, value);// throws exception if invalid type
        getInitMap().put(element, value);
    }
    
    public Object getInitValue(Element element, Object defaultValue)
    {
        Object retVal = getInitMap().get(element);
        return retVal == null ? defaultValue : retVal;
    }
    
    public void initializeTextComponent(JTextComponent tc, Element element, Object defaultValue)
    {	
        Object initVal = getInitValue(element, defaultValue);
        if (initVal == null)
        {
            return;
        }
        tc.setText(initVal.toString());        
    }
    
    
    
    ////////////////////////////////////////////
    // Help ID & product
    ///////////////////////////////////////////
    
    public void setHelpProduct(Element element, String helpProduct)
    { 
    	if ((element._properties & _HELPASSIGNABLE) == 0)
    	{
            throw new IllegalStateException("Controlling the help DocProduct is not supported for " + element);
        }
    	getHelpProdMap().put(element, helpProduct);
    }
    
    public String getHelpProduct(Element element, String defaultHelpProduct)
    {
        String helpProduct = (String) getHelpProdMap().get(element);
        return helpProduct == null ? defaultHelpProduct : helpProduct;
    }
    
    public void setHelpID(Element element, String helpID)
    { 
    	if ((element._properties & _HELPASSIGNABLE) == 0)
    	{
            throw new IllegalStateException("Controlling the helpID is not supported for " + element);
        }
    	getHelpIDMap().put(element, helpID);
    }
    
    public String getHelpID(Element element, String defaultHelpID)
    {
        String helpID = (String) getHelpIDMap().get(element);
        return helpID == null ? defaultHelpID : helpID;
    }
    
    
    
    //////////////////////////////////////////////
    // Inner classes
    //////////////////////////////////////////////
    
    @SASScope
    private static class Base {
        protected String _name;
        protected ConfigPanelInterface _configPanelInterface;
        private Base(ConfigPanelInterface configPanelInterface, String name)
        {
            super();
            _name = name;
            _configPanelInterface = configPanelInterface;
        }
    }
    
    @SASScope
    public static class Selection extends Base {
        public Selection(ConfigPanelInterface configPanelInterface, String name)
        {
            super(configPanelInterface, name);
        }
    }
    
    @SASScope
    public static class Filter extends Base {
        public Filter(ConfigPanelInterface configPanelInterface, String name)
        {
            super(configPanelInterface, name);
        }
    }
    
    @SASScope
    public static class Element extends Base {
        int _properties;
        public Element(ConfigPanelInterface configPanelInterface, String name, int properties)
        {
            super(configPanelInterface, name);
            _properties = properties;
        }
    	@Override
        public String toString()
        {
            return _name;
        }
    }
    
    @SASScope
    public static abstract class Callback {

        public abstract void callback(Object val);
        
    }
    
    private HashMap getCallbackMap()
    {
        if (_callbackMap == null)
        {
            _callbackMap = new HashMap();
        }
        return _callbackMap;
    }
  
    private HashSet getDisabledElements()
    {
        if (_disabledElements  == null)
        {
            _disabledElements = new HashSet();
        }
        return _disabledElements;
    }
    
    private HashMap getFilterMap()
    { 
        if (_filterMap == null)
        {
            _filterMap = new HashMap();
        }
        return _filterMap;
    }
    
    private HashSet getHiddenElements()
    {
        if (_hiddenElements  == null)
        {
            _hiddenElements = new HashSet();
        }
        return _hiddenElements;
    }
        
    private HashMap getInitMap()
    {
        if (_initMap == null)
        {
            _initMap = new HashMap();
        }
        return _initMap;
    }
    
    private HashMap getHelpProdMap()
    {
        if (_helpProdMap == null)
        { 
            _helpProdMap = new HashMap();
        }
        return _helpProdMap;
    }
    
    private HashMap getHelpIDMap()
    {
        if (_helpIDMap == null)
        {
            _helpIDMap = new HashMap();
        }
        return _helpIDMap;
    }

}
