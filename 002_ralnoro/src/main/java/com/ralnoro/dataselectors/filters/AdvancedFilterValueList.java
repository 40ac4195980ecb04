/*
 * Holds a list of filter values and, at the same time, stands for one filter value. The list part
 * hands out its elements in pages: getFirstValues creates an iterator, and later getNextValues
 * calls continue through it. The single-value getters pass through to a FilterValueInterface
 * delegate. That delegate is set by the value constructors or setFilterValue and is unrelated to
 * the list elements. toString builds the value's display text from the delegate's formatted and
 * unformatted values, using resource-bundle patterns.
 */
package com.ralnoro.dataselectors.filters;

import com.ralnoro.codepolicy.SASScope;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

@SASScope("ALL")
public class AdvancedFilterValueList extends java.util.ArrayList implements FilterValuesInterface, FilterValueInterface
{
	public static String RB_KEY = "AdvancedFilterValueList.";

	//Text used with ValueText option(s)
	private static String _valueTextForNULL = RB.getStringResource(RB_KEY, "ValueText.ForNullValueObject.format.txt"); //$NON-NLS-1$
	private static String _valueTextOnlyFormattedValue = RB.getStringResource(RB_KEY, "ValueText.OnlyFormattedValue.format.txt"); //$NON-NLS-1$
	private static String _valueTextOnlyUnformattedValue = RB.getStringResource(RB_KEY, "ValueText.OnlyUnformattedValue.format.txt"); //$NON-NLS-1$
	private static String _valueTextValuesDiffer = RB.getStringResource(RB_KEY, "ValueText.ValuesDiffer.format.txt"); //$NON-NLS-1$
	private static String _valueTextValuesSame = RB.getStringResource(RB_KEY, "ValueText.ValuesSame.format.txt"); //$NON-NLS-1$
	/**
	 * When non-null, toString uses this pattern instead of the resource pattern it would otherwise
	 * choose.
	 */
	protected String _toStringMessageFormat = null;

	/**
	 * Every single-value getter forwards to this delegate. The collection and array constructors
	 * leave it null, so those getters then return null, or -1 for the data type.
	 */
	FilterValueInterface _valueDelegate = null;
	/**
	 * Paging position shared by hasMoreValues and getNextValues, and replaced on each
	 * getFirstValues call.
	 */
	Iterator _cursor = null;

	/**
	 * Create an empty list
	 */
	public AdvancedFilterValueList()
	{
	}

	public AdvancedFilterValueList(Collection collection)
	{
		super(collection);
	}

	public AdvancedFilterValueList(Object[] values)
	{
		this(Arrays.asList(values));
	}

	/**
	 * Builds an empty list; only the single-value side is filled in.
	 */
	public AdvancedFilterValueList(Object value, String formattedValue, int dataType, Object format, Object unformattedValue, String toStringMessageFormat)
	{
		_valueDelegate = new DefaultFilterValue(value, formattedValue, dataType, format, unformattedValue, toStringMessageFormat);
	}

	public AdvancedFilterValueList(Object value, String formattedValue, int dataType, Object format, Object unformattedValue)
	{
		_valueDelegate = new DefaultFilterValue(value, formattedValue, dataType, format, unformattedValue);
	}

	public void setFilterValue(FilterValueInterface value)
	{
		_valueDelegate = value;
	}

	@Override
	public boolean hasMoreValues()
	{
		// Returns true before paging has started, even for an empty list, whose first page then
		// comes back empty.
		boolean b = true;

		// Before the first call to getFirstValues there is no cursor yet
		if (_cursor != null)
		{
			b = _cursor.hasNext();
		}

		return b;
	}

	@Override
	public List getFirstValues(long lThreshold) throws DataRetrievalError
	{
		// Restarts at the first element. The ArrayList iterator is fail-fast, so adding or
		// removing elements before paging ends makes the next getNextValues throw
		// ConcurrentModificationException.
		_cursor = iterator();
		return getNextValues(lThreshold);
	}

	/**
	 * Copies up to lThreshold elements from the shared cursor, or all remaining ones when
	 * lThreshold is zero or negative. getFirstValues must have run first, because this reads
	 * _cursor. Example: with five elements and threshold 2, successive calls return 2, 2, then 1
	 * element, after which hasMoreValues is false.
	 */
	@Override
	public List getNextValues(long lThreshold) throws DataRetrievalError
	{
		List temp = new ArrayList();
		int i = 0;

		while (_cursor.hasNext())
		{
			temp.add(_cursor.next());

			//Poor perf fact that we copy one-at-a-time instead of .addAll(subList(from, to))
			i++;
			if ((lThreshold > 0) && (i >= lThreshold) ) break;
		}

		return temp;
	}

	@Override
	public String getListLabel()
	{
		return getFormattedValue();
	}

	/**
	 * @see com.ralnoro.dataselectors.filters.FilterValueInterface#getFormattedValue()
	 */
	@Override
	public String getFormattedValue() 
	{
		if (_valueDelegate != null)
		{
			return _valueDelegate.getFormattedValue();
		}
		
		return null;
	}

	/**
	 * @see com.ralnoro.dataselectors.filters.FilterValueInterface#getUnformattedValue()
	 */
	@Override
	public Object getUnformattedValue() 
	{
		if (_valueDelegate != null)
		{
			return _valueDelegate.getUnformattedValue();
		}
		
		return null;
	}

	/**
	 * @see com.ralnoro.dataselectors.filters.FilterValueInterface#getDataType()
	 */
	@Override
	public int getDataType() 
	{
		if (_valueDelegate != null)
		{
			return _valueDelegate.getDataType();
		}

		return -1;
	}

	/**
	 * @see com.ralnoro.dataselectors.filters.FilterValueInterface#getFormat()
	 */
	@Override
	public Object getFormat() 
	{
		if (_valueDelegate != null)
		{
			return _valueDelegate.getFormat();
		}

		return null;
	}

	/**
	 * @see com.ralnoro.dataselectors.filters.FilterValueInterface#getData()
	 */
	@Override
	public Object getData() 
	{
		if (_valueDelegate != null)
		{
			return _valueDelegate.getData();
		}
		
		return null;
	}

	@Override
	public String toString() 
	{
		String formattedValue = null;
		Object unformattedValue = null;
		Object data = getData();
		// Without data, the result is the literal text null, whatever the formatted and
		// unformatted values are.
		if (data == null)
		{
			return "null"; //$NON-NLS-1$
		}
		else
		{
			formattedValue = getFormattedValue();
			unformattedValue = getUnformattedValue();
	
			String[] values =
			{
				formattedValue,
				null, //unformattedValue.toString() if != null
			};
	
			String msg = "";
	
			if (unformattedValue != null)
			{
				values[1] = unformattedValue.toString();
			}
	
			// A custom pattern wins. Otherwise, when exactly one value is missing, the matching
			// one-sided pattern applies. ValuesSame covers both values missing, or a formatted
			// string equal to the unformatted object; that only happens when the object is an
			// equal String. So formatted "1" with Integer 1 still uses ValuesDiffer.
			if (_toStringMessageFormat != null)
			{
				msg = _toStringMessageFormat;
			}
			else if (formattedValue == null && unformattedValue != null)
			{
				msg = _valueTextOnlyUnformattedValue;
			}
			else if (formattedValue != null && unformattedValue == null)
			{
				msg = _valueTextOnlyFormattedValue;
			}
			else if (formattedValue == null || formattedValue.equals(unformattedValue) )
			{
				msg = _valueTextValuesSame;
			}
			else
			{
				msg = _valueTextValuesDiffer;
			}
	
			// Argument {0} is the formatted text and {1} the unformatted value's toString; either
			// may be null.
			String result = MessageFormat.format(msg, values);
	
			return result;
		}

	}
}
