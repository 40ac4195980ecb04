package com.ralnoro.dataselectors.filters;

import com.ralnoro.codepolicy.SASScope;

/**
 * A default implmentation of FilterableItemInterface which
 * holds a label, description, expression text, filterable item and
 * the filter model to apply the item to.
 * 
 */
@SASScope("ALL")
public class DefaultFilterableItem implements FilterableItemInterface
{
	/** The label of the object. */
	protected String  _label            = null;
	/** The description of the object. */
	protected String  _description      = null;
	/** The model to apply the item to */
	protected AdvancedFilterModelInterface _filterModel     = null;
	/** The item to apply the filter to */
	protected Object            _item            = null;
	/** The text of the filter expression itself. */
	protected String			_exprText		= null;
	
	/**
	 * Constructor for bean
	 */
	public DefaultFilterableItem()                            { }                                                                          // Constructor
	
	
	/**
	 * Constructor that creates the default filter item with a 
	 * filer item object and the model to apply the item to.
	 * @param label  label of the object
	 * @param description a description of the item.
	 * @param expressionText the expression of the filter
	 * @param filterableItem the item to filter
	 * @param filterModel the model to apply the item to.
	 */
	public DefaultFilterableItem(String label, String description, String expressionText, Object filterableItem, AdvancedFilterModelInterface filterModel)
	{
		this();                         // default init
		_label       = label;
		_description = description;
		_item        = filterableItem;
		_filterModel = filterModel;
		_exprText    = expressionText;
	}                                                                                                                      // Constructor
	
	
	/**
	 * Constructor that creates the default filter item with a 
	 * filer item object and the model to apply the item to.
	 * @param label  label of the object
	 * @param description a description of the item.
	 * @param filterableItem the item to filter
	 * @param filterModel the model to apply the item to.
	 */
	public DefaultFilterableItem(String label, String description, Object filterableItem, AdvancedFilterModelInterface filterModel)
	{
		this(label, description, null, filterableItem, filterModel);
	}
	/**
	 * Constructor that creates the default filter item with a 
	 * filter expression string. This constructor should be used when the expression
	 * comes from an outside source.
	 * @param label  label of the object
	 * @param description a description of the item.
	 * @param expressionText the filter expression
	 */
	public DefaultFilterableItem(String label, String description, String expressionText)
	{
		this(label, description, expressionText, null, null);
	}
	
	/**
	 * Constructor that creates the default filter item with only a
	 * label and a description.
	 * @param label  label of the object
	 * @param description a description of the item.
	 */
	public DefaultFilterableItem(String label, String description)
	{
		this(label, description, null, null, null);
	}
	
	/**
	 * Creates a default item with an item
	 * @param filterableItem the item to test values for
	 */
	public DefaultFilterableItem(Object filterableItem)
	{
		this(null, null, null, filterableItem, null);
	}
	
	/**
	 * Creates a default item with an item and the model to apply it to
	 * @param filterableItem the item to test values for
	 * @param filterModel the model to apply the item to.
	 */
	public DefaultFilterableItem(Object filterableItem, AdvancedFilterModelInterface filterModel)
	{
		this(null, null, null, filterableItem, filterModel);
	}
	
	/**
	 * Returns the label of the item
	 */
	public String   getLabel()       { return _label; }
	
	/**
	 * Set the label of the object
	 * @param value
	 */
	public void setLabel(String value)                          { _label = value;        }                                                 // setLabel 
	
	/**
	 * Returns the description of the item.
	 * @return the description
	 */ 
	public String   getDescription() { return _description; }

	/**
	 * Sets the description of the item
	 * @param value
	 */
	public void setDescription(String value)                    { _description = value;  }                                                 // setDescription
	
	
	
	/**
	 * Returns the expression text.
	 */
	public String   getExpressionText()         { return _exprText; }                                                  // getExpressionText
	
	/**
	 * Sets the expression text
	 */
	public void setExpressionText(String value) { _exprText = value;}                                                  // setExpressionText
	
	/**
	 * Returns the model to apply this object's item attribute to.
	 */
	public AdvancedFilterModelInterface getFilterModel()      { return _filterModel;   }                                                    // getFilterModel
	
	/**
	 * Set the model to apply this object's item against
	 * @param model
	 */
	public void setFilterModel(AdvancedFilterModelInterface model)                    
	                                                                    { _filterModel = model;  }

	/**
	 * Returns the item of this object.
	 */
	public Object getFilterableItem()                                   { return _item;          }                                      // getFilterableItem

	/**
	 * Sets the item of this object.
	 * @param value
	 */
	public void setFilterableItem(Object value)                         { _item = value;         }                                      // setFilterableItem

	public void clearFilter()
	{
		if (_filterModel != null) _filterModel.clear();
	}



} //DefaultFilterableItem
