package com.ralnoro.dataselectors.filters;

import com.ralnoro.codepolicy.SASScope;

/**
 * 	A default qualifier object for defining an FilterModelInterface clause.
 */
@SASScope("ALL")
public class DefaultFilterQualifier implements FilterQualifierInterface
{
	/** The label for the qualifier */
	String _label = null;
	/** The qualifier object */
	Object _qualifier  = null;

	/**
	 * Constructor 
	 */
	public DefaultFilterQualifier()                          { }                                                                               // Constructor
	
	/**
	 * Constructor that sets the label of the object. 
	 * @param label
	 */
	public DefaultFilterQualifier(String label)              { setQualifierLabel(label); }                                                  // Constructor
	
	/**
	 * Contructor that sets the label and qualifier object
	 * @param label the label
	 * @param userObject the object
	 */
	public DefaultFilterQualifier(String label, Object userObject) 
	{ this(label);  setQualifier(userObject); }                                                                                                // Constructor
	
	/**
	 * copy contructor
	 * @param qualifierToCopy
	 */
	public DefaultFilterQualifier(FilterQualifierInterface qualifierToCopy)
	{ this(); 
	  if (qualifierToCopy != null)
	  {
	      setQualifierLabel(qualifierToCopy.getQualifierLabel());
	      setQualifier(qualifierToCopy.getQualifier());
	  }                                                                             }                                                                                                // Constructor
	
	protected Object  clone() throws CloneNotSupportedException
	{
	    return new DefaultFilterQualifier(this);
	}
	
	/** Return the label of the depiction. */
	public String getQualifierLabel()                        { return _label; }                                                             // getQualifierLabel
	
	/**
	 * Set the label of the qualifier depiction.
	 * @param label the label
	 */
	public void setQualifierLabel(String label)              { _label = label; }                                                            // setQualifierLabel 
	
	/** Returns the qualifier object */
	public Object getQualifier()                             { return _qualifier; }                                                               // getQualifier

	/**
	 * Set the qualifier item object
	 * @param userObject the object
	 */
	public void setQualifier(Object userObject)              { _qualifier = userObject; }                                                   // setQualifier
	
	/** toString override. If no label, the super.toString() is used, otherwise
	 * the label is returned.
	 * @return the string to use as a representation of this object.
	 * */
	public String  toString()                               // toString
	{                                                                      
		if (_label == null) return super.toString();
		return _label;
	}                                                                      

	/**
	 * equal override.  If obj is not an instance of FilterQualifierInterface, then super.equals is called.
	 * If the getQualifier() methods of both objects are both null, 
	 * return true,otherwise the qualifier objects are compared.
	 * @param obj the Object to compare with
	 * @return TRUE or FALSE indicating if the objects are equal or not.
	 */
	public boolean equals(Object obj) 
	{
		if (obj instanceof FilterQualifierInterface)
		{
			FilterQualifierInterface other = (FilterQualifierInterface)obj;
			return _qualifier == null ? other.getQualifier() == null : _qualifier.equals(other.getQualifier());
		}
		else return super.equals(obj);
		
	}
	
	
} // DefaultFilterQualifier
