package com.ralnoro.dataselectors.filters;

import com.ralnoro.codepolicy.SASScope;

import java.text.Format;
import java.util.List;

/**
 * A filterable item contains a filterable item and an item label.
 */
@SASScope("ALL")
public interface FilterItemInterface 
{
	public static final long ITEMTYPE_UNKNOWN       = 0;
	public static final long ITEMTYPE_BITSTRING     = 1;
	public static final long ITEMTYPE_NUMERIC       = 2;
	public static final long ITEMTYPE_ALPHANUMERIC  = 3;
	public static final long ITEMTYPE_DATE          = 4;
	public static final long ITEMTYPE_TIME          = 5;
	public static final long ITEMTYPE_DATETIME      = 6;
	public static final long ITEMTYPE_INTERVAL_YM   = 7;
	public static final long ITEMTYPE_INTERVAL_DT   = 8;
	public static final long ITEMTYPE_BOOLEAN       = 9;
	public static final long ITEMTYPE_CURRENCY      = 10;
	
	
	/**
	 * Returns the item value associated with this item.  This
	 * value gets passed into the models test method.
	 * @return the filterable item.
	 */
	public Object getItem();
	
	/**
	 * Return the label for this item
	 * @return the label
	 */
	public String getItemLabel();
	
	/**
	 * Returns the condition list for this object
	 * @return the condition list
	 */
	public FilterConditionListInterface getConditionList();
	
	/**
	 * Returns the subitem list for the object or <CODE>null</CODE> if there isn't one.
	 * @return subitem list, null otherwise
	 */
	public FilterItemListInterface getSubitemList();
	
		/**
	 * If the item is selected in the gui, does the user HAVE to use a subitem.
	 * @return TRUE/FALSE
	 */
	public boolean isSubitemRequired();
	
	/**
	 * Returns the qualifier list for this object or <CODE>null</CODE> if there isn't one.
	 * @return qualifier list, null otherwise
	 */
	public FilterQualifierListInterface getQualifierList();
	
	/**
	 * If the item is selected in the gui, does the user HAVE to use a qualifier.
	 * @return TRUE/FALSE
	 */
	public boolean isQualifierRequired();
	
	/**
	 * Returns the possible values of an item or an item selector, or
	 * <CODE>null</CODE> if there aren't any possible values for the object.
	 * @return the values or <CODE>null</CODE> if there aren't any possible values for the objects.
	 */
	public FilterValuesInterface getPossibleValues();
	
	public FilterValuesInterface getActualValues();
	
	/**
	 * Returns <CODE>true</CODE> if the user may enter a value for the item.
	 * @return <CODE>true</CODE> if user values are allowed.
	 */
	 
	public boolean isUserValueAllowed();
	
	
	public long getItemType();
	
	public Object createUserValue(String userValue);
	
	public Format getUserValueFormatter();
		
	public FilterItemInterface getQualifiedItem(List filterItemQualifiers);
}
