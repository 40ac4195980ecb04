package com.ralnoro.dataselectors.filters;

import com.ralnoro.codepolicy.SASScope;
import com.ralnoro.dataselectors.filters.timebased.olap.OLAPTimeBasedFilterAdapterInterface;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A test node which defines an item test to perform.
 */
@SASScope("ALL")
public class DefaultFilterLogicTestNode extends AbstractFilterLogicBaseNode
	implements FilterLogicTestNodeInterface, FilterLogicEditableTestNodeInterface
{
	/** The item use for the test */
	protected transient FilterItemInterface item      = null;
	/** The qualifiers list for the item */
	protected transient List                qualifiers = null;
	/** The condition of the test */
	protected transient FilterConditionInterface condition = null;
	/** The list of values to test */
	protected transient List                values     = null;
	
	/**
	 * Constructor for bean
	 */
	public DefaultFilterLogicTestNode() { this(null, null, null, null);   }                                                                // Constructor 

	/**
	 * Override of super user object constructor.
	 * @param userObject a user object of any sort over the node type of this node
	 */
	public DefaultFilterLogicTestNode(Object userObject)
	{
		super(userObject);
		item      = null;
		qualifiers= null;
		condition = null;
		values    = null;
	}                                                                                                                                          // Constructor 
	
	/**
	 * Constructor that takes the constituent pieces of the test
	 * @param filterItem the FilterItemInterface to test
	 * @param qualifierList the List of FilterQualifierInterface 
	 * @param filterCondition the type of test
	 * @param testValues the List of values to use for the test.
	 */
	public DefaultFilterLogicTestNode(FilterItemInterface filterItem, List qualifierList, FilterConditionInterface filterCondition, List testValues)
	{
		this.item       = filterItem;
		this.qualifiers = qualifierList;
		this.condition    = filterCondition;
		this.values     = testValues;
	}                                                                                                                                          // Constructor

	/** 
	 * Copy Constructor 
	 * @param duplicate the FilterLogicTestNodeInterface to replicate
	 */
	public DefaultFilterLogicTestNode(FilterLogicTestNodeInterface duplicate)
	{
		super(duplicate);
		
		// item stuff
		this.item         = duplicate.getFilterItem();
		List templist     = duplicate.getFilterItemQualifiers();
		if ((templist != null) && (templist.size() > 0))
		{
			this.qualifiers = new ArrayList(templist);
		}
		
		// Condition stuff
		this.condition = duplicate.getCondition();
		if (duplicate.getTestValuesList() != null)
		{
			values = new ArrayList(duplicate.getTestValuesList());
		}
		
		// Values OLAP time-based stuff
		if (values != null)
		{
		    for (int i=0;i<values.size();i++)
		    {
		        Object value = values.get(i);
		        if (value instanceof DefaultFilterValue)
		        {
		            DefaultFilterValue val = (DefaultFilterValue)value;
		            if ((val.getData()) instanceof OLAPTimeBasedFilterAdapterInterface)
		            {
		                OLAPTimeBasedFilterAdapterInterface timeAdapter = (OLAPTimeBasedFilterAdapterInterface)val.getData();
		                OLAPTimeBasedFilterAdapterInterface timeAdapterClone = (OLAPTimeBasedFilterAdapterInterface)timeAdapter.clone();
		                if (timeAdapterClone != null)
		                {
		                    DefaultFilterValue newValue = new DefaultFilterValue(timeAdapterClone, val.getFormattedValue(), val.getDataType(), val.getFormat(), val.getUnformattedValue());
		                    values.set(i, newValue);
		                }
		            }
		        }
		    }
		}
	}                                                                                                                                          // Copy Constructor

	public Object clone()
	{
	    DefaultFilterLogicTestNode newNode = (DefaultFilterLogicTestNode)super.clone();
	    newNode.item = this.item;
	    newNode.condition = this.condition;
	    if (qualifiers == null)
	    {
	        newNode.qualifiers = null;
	    } else
	    {
	        newNode.qualifiers = new ArrayList(qualifiers);
	    }
	    if (values == null)
	    {
	        newNode.values = null;
	    } else
	    {
	        newNode.values = new ArrayList(values);
	    }
	    return newNode;
	}
	
	/**
	 * Creates and returns a ressonable representation of the node in string form,
	 * looking something like this:
	 * <PRE>
	 *  {ItemLabel} {ConditionTag} {values}
	 * </PRE>
	 * If the node object has additional qualifiers attached, then it looks something
	 * like this:
	 * <PRE>
	 * {ItemLabel} {ConditionTag} {values} for {QualifierList}
	 * </PRE>
	 * If a filter label or description is set, it is placed in front of the text.
	 * */
	public String toString()
	{
		FilterItemInterface item       = getFilterItem();
		FilterConditionInterface cond  = getCondition();
		List values                    = getTestValuesList();
		List qualifiers                =  getFilterItemQualifiers();
		
		String userLabel= null;
		String label    = null;
		String name     = getFilterLabel();
		String desc     = getFilterDescription();
		
		// Calculate the user label if it exists
		if ((name != null) && (name.length() > 0) || (desc != null) && (desc.length() > 0))
		{
			if (name == null || name.length() == 0)
			{
				userLabel = desc;
			}
			else if (desc == null || desc.length() == 0)
			{
				userLabel = name;
			}
			else 
			{
				userLabel = name + ": " + desc;
				
			}
		}
		
		
		FilterItemInterface qualifierItem    = null;
		FilterQualifierInterface qualifierPicked = null;
		if (qualifiers != null && qualifiers.size() > 0)
		{
			Iterator iter = qualifiers.iterator();
			while (iter.hasNext())
			{
				Object object = iter.next();
				if (object instanceof FilterQualifierInterface)
				{
					FilterQualifierInterface qualifier = (FilterQualifierInterface)object;
					Object qualiferObject              = qualifier.getQualifier();
					if (qualiferObject instanceof FilterItemInterface)
					{
						qualifierItem = (FilterItemInterface)qualiferObject;
						qualifierPicked = qualifier;
						break;
					}
				}
			}
		}
		// Generate the probably message based on the object
		if (qualifierItem != null)
		{
			label = item + " where " + DefaultFilterCondition.format(qualifierItem, cond, values);
			List qualifersLeft = new ArrayList(qualifiers);
			qualifersLeft.remove(qualifierPicked);
			qualifiers = qualifersLeft;
		}
		else
		{
			label = DefaultFilterCondition.format(item, cond, values);
		}
		
		// Generate qualifiers messages if necessary.
		if (qualifiers != null && qualifiers.size() > 0)
		{
			String tmp = "";
			Iterator iter = qualifiers.iterator();
			while (iter.hasNext())
			{
				Object qualifier = iter.next();
				if (qualifier == null) qualifier = "";
				String text = qualifier.toString();
				tmp = tmp.concat(text);
				if (iter.hasNext()) tmp = tmp.concat(",");
			}
			List loader = new ArrayList();
			loader.add(label);
			loader.add(tmp);
			String formatToUse;
			if (qualifiers.size() == 1)
			{
				formatToUse = "{0} for {1}";
			}
			else
			{
				formatToUse = "{0} for ({1})";
			}
			label = MessageFormat.format(formatToUse, loader.toArray());
		}
		// Construct return string
		if (userLabel != null)
		{
			if (label == null || "".equals(label))
			{
				return userLabel;
			}
			else
			{
				return userLabel + " (" + label + ")";
			}
		}
		else if (label != null)
		{
			return label;
		}
		return "";
	}                                                                                                                                          // toString 
	
	public FilterItemInterface getFilterItem()                  { return item;           }                                                     // getFilterItem 
	public List getFilterItemQualifiers()                 { return qualifiers;     }                                                     // getFilterItemQualifiers
	public FilterConditionInterface getCondition()               { return condition;        }                                                     // getCondition
	public List getTestValuesList()              { return values;         }                                                     // getTestValuesList
	
	/** FilterLogicEditableTestNodeInterface override */
	public void setFilterItem(FilterItemInterface newitem)
	{
		if (newitem != item)
		{
			Object oldValue = item;
			item            = newitem;
			firePropertyChange( "filterItem", oldValue, item);
		}
	}                                                                                                                                          // setFilterItem
	
	/** FilterLogicEditableTestNodeInterface override */
	public void setFilterItemQualifiers(List newqualifiers)
	{
		if (newqualifiers != qualifiers)
		{
			Object oldValue = qualifiers;
			qualifiers = newqualifiers;
			firePropertyChange( "qualifiers", oldValue, qualifiers);
		}
	}                                                                                                                                          //  setFilterItemQualifiers
	
	/** FilterLogicEditableTestNodeInterface override */
	public void setCondition(FilterConditionInterface newcond)
	{
		if (newcond != condition)
		{
			Object oldValue = condition;
			condition       = newcond;
			firePropertyChange( "condition", oldValue, condition);
		}
	}                                                                                                                                          // setCondition
	
	/** FilterLogicEditableTestNodeInterface override */
	public void setTestValuesList(List newvalues)
	{
		if (newvalues != values)
		{
			Object oldValue = values;
			values = newvalues;
			firePropertyChange( "testValues", oldValue, values);
		}
	}                                                                                                                                          // setTestValuesList
	
	/**
	 * 0 max children.
	 * @return 0
	 */
	public int getMaxChildren()                              { return 0;   }                                                                  // getMaxChildren
	
	/** Not allowed to have children */
	public boolean getAllowsChildren()                       { return false; }                                                              // getAllowsChildren
	
	/**
	 * Always a leaf.
	 * @return TRUE
	 */
	public boolean isLeaf()                                  { return true; }

	/** Equals method comparison.  If obj implements FilterLogicTestNodeInterface, then 
	 * the test item, condition, qualifiers and values are checked for equality.  Otherwise,
	 * super.equals is used */
	public boolean equals(Object obj)
	{
		if (obj instanceof FilterLogicTestNodeInterface)
		{
			FilterLogicTestNodeInterface other = (FilterLogicTestNodeInterface)obj;
			if (_equals(getFilterItem(), other.getFilterItem()) &&
				_equals(getCondition(), other.getCondition()) &&
				_equals(getFilterItemQualifiers(), other.getFilterItemQualifiers()) &&
				_equals(getTestValuesList(), other.getTestValuesList()))
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		else
		{
			return super.equals(obj);
		}
	}                                                                                                                                          // equals

	private boolean _equals(Object one, Object two)
	{
		return one == null ? two == null : one.equals(two);
	}                                                                                                                                          // _equals
} // DefaultFilterLogicTestNode
