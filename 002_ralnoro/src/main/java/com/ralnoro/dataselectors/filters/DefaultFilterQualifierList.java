package com.ralnoro.dataselectors.filters;

import com.ralnoro.codepolicy.SASScope;

import java.util.List;
import java.util.Vector;

/**
 * A default implementation of the QualifierListInterface.
 */
@SASScope("ALL")
public class DefaultFilterQualifierList implements FilterQualifierListInterface
{
	public static String RB_KEY = "DefaultFilterQualifierList.";
	
	/** The label for the list */
	transient String _label = RB.getStringResource(RB_KEY, "ListLabel.txt");
	/** The list of qualifiers */
	transient List   _qualifiers = new Vector();
	
	/**
	 * Constructor for bean  
	 */
	public DefaultFilterQualifierList()                       {                                                        }                          // Constructor
	
	/**
	 * Constructor that allows the setting of the label. 
	 * @param label the label
	 */
	public DefaultFilterQualifierList(String label)           { setFilterQualifierListLabel(label); }                                  // Constructor

	/**
	 * Constructor that allows the setting of the qualifier list
	 * @param qualifierList the list
	 */
	public DefaultFilterQualifierList(List   qualifierList)   { setFilterQualifierList(qualifierList);      }                         // Constructor

	/**
	 * Constructor that allows the setting of the label and qualifierlist
	 * @param label the label
	 * @param qualifierList the list
	 */
	public DefaultFilterQualifierList(String label, List qualifierList)
	                                                        
	{ setFilterQualifierListLabel(label); 
	  setFilterQualifierList(qualifierList); }                                                                                                 // Constructor
	
	
	public String getFilterQualifierListLabel()              { return _label;      }                                                        // getFilterQualifierListLabel
	
	public void setFilterQualifierListLabel(String value)    { _label = value;     }                                                        // setFilterQualifierListLabel
	
	public List getFilterQualifierList()                    { return _qualifiers; }                                                        // getFilterQualifierList
	
	public void setFilterQualifierList(List qualifierList)
	                                                         { _qualifiers = qualifierList; }                                                // setFilterQualifierList
	
	/**
	 * There are no additional qualifier lists.
	 * @return null
	 */
	public List getAdditionalQualifierLists() { return null; }
} // DefaultFilterQualifierList
