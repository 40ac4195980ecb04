package com.ralnoro.dataselectors.filters;

import com.ralnoro.codepolicy.SASScope;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

@SASScope("ALL")
public class DefaultFilterValueList implements FilterValuesInterface
{
	public static String RB_KEY = "DefaultFilterValueList.";
	
	protected transient String _label;
	protected Collection _itemValues = null;
	protected Iterator _itemValuesIterator = null;

	public DefaultFilterValueList(Collection itemValues)
	{
		_itemValues         = itemValues;
		_itemValuesIterator = _itemValues.iterator();
		_label = RB.getStringResource(RB_KEY,"ListLabel.txt");
	}                                                                                                                                          // Constructor	
	
	public DefaultFilterValueList(Object [] itemValues)   { this(Arrays.asList(itemValues)); }                                          // Constructor	
	
	/**
	 * Returns true if more values can be fetched with getNextValues(long).
	 */
	public boolean hasMoreValues()                                        { return _itemValuesIterator.hasNext();  }                     // hasMoreValues
	
	/**
	 * Returns the first set of values up to a threshold.  Should be called at least
	 * once before polling the object with getNextValues(long).
	 */
	public List getFirstValues(long lThreshold) throws DataRetrievalError 
	{
		_itemValuesIterator = _itemValues.iterator();
		return getNextValues(lThreshold);
	}                                                                                                                                          // getFirstValues

	/**
	 * Returns the next set of values up to a threshold.  A threshold of 0 or less
	 * returns all remaining values.
	 */
	public List getNextValues(long lThreshold) throws DataRetrievalError
	{
		List temp = new ArrayList();
		int i      = 0;
		while (_itemValuesIterator.hasNext())
		{
			temp.add(_itemValuesIterator.next());
			i++;
			if (lThreshold > 0 && i >= lThreshold)  break;
		}
		return temp;
	}                                                                                                                                          // getNextValues

	/**
	 * Sets the list label.
	 * @param value the label
	 */
	public void setListLabel(String value)                         { _label = value;   }                                                  // setListLabel
	
	
	
	/**
	 * Returns the list label.
	 */
	public String getListLabel()                                   { return _label;    }                                                  // getListLabel
	
	/**
	 * Returns the list label.
	 */
	public String toString()                                       { return _label;    }                                                  // toString
	
	
} // DefaultFilterValueList
