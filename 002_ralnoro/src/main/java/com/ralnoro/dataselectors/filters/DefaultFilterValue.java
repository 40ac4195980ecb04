package com.ralnoro.dataselectors.filters;

import com.ralnoro.codepolicy.SASScope;
import com.ralnoro.dataselectors.filters.timebased.RelativeTimeFilterData;

import java.text.MessageFormat;

/**
 * A default implementation of the value object interface
 */
@SASScope("ALL")
public class DefaultFilterValue implements FilterValueInterface 
{
	public static String RB_KEY = "DefaultFilterValue.";
	
	private static boolean initted = false;
	/**
	 * Loaded once when the class initializes and shared by all instances.
	 */
	private static String _valueTextForNULL = RB.getStringResource(RB_KEY, "ValueText.ForNullValueObject.format.txt");
	private static String _valueTextOnlyFormattedValue = RB.getStringResource(RB_KEY, "ValueText.OnlyFormattedValue.format.txt");
	private static String _valueTextOnlyUnformattedValue = RB.getStringResource(RB_KEY, "ValueText.OnlyUnformattedValue.format.txt");
	private static String _valueTextValuesDiffer = RB.getStringResource(RB_KEY, "ValueText.ValuesDiffer.format.txt");
	private static String _valueTextValuesSame = RB.getStringResource(RB_KEY, "ValueText.ValuesSame.format.txt");
	
	/** The value to test against */
	Object _value = null;
	/** The formatted value to test against */
	String _formattedValue = "";
	/** The data type of the object from the backing data model */
	int    _dataType       = 0;
	/** The source format from the backing model el */
	Object _format         = null;
	/** The unformatted value to test against */
	Object _unformattedValue = null;
	
	String _toStringMessageFormat = null;
	
	
	/**
	 * DefaultValue object constrcutor (hows that for a redundancy)
	 * @param value
	 * @param formattedValue
	 * @param dataType
	 * @param format
	 * @param unformattedValue
	 */
	public DefaultFilterValue(Object value, String formattedValue, int dataType, Object format, Object unformattedValue)
	{
		_value = value; _formattedValue = formattedValue; _dataType = dataType; 
		_format = format;
		_unformattedValue = unformattedValue;
		initStrings();
	}
	
	/**
	 * Contructes a default value with a particular message format to apply to the objects
	 * for toString() support.
	 * @param value
	 * @param formattedValue
	 * @param dataType
	 * @param format
	 * @param unformattedValue
	 * @param toStringMessageFormat
	 */
	public DefaultFilterValue(Object value, String formattedValue, int dataType, Object format, Object unformattedValue, String toStringMessageFormat)
	{
		this(value, formattedValue, dataType, format, unformattedValue);
		
		_toStringMessageFormat = toStringMessageFormat;
	}
	
	public void initStrings()
	{
		if (initted) return;
		else initted = true;
	}
	
	/**
	 * Returns the formatted value.
	 */
	public String getFormattedValue()                   { return _formattedValue; }
	
	/**
	 * Sets the formatted value.
	 */
	public void setFormattedValue(String formattedValue){ this._formattedValue = formattedValue; }
	
	/**
	 * Returns the unformatted value.
	 */
	public Object getUnformattedValue()           { return _unformattedValue;}
	
	/**
	 * Sets the unformatted value.
	 */
	public void setUnformattedValue(String v)
	{
		_unformattedValue = v;
	}
	
	/** 
	 * Returns the data type.
	 */
	public int    getDataType()                                { return _dataType; }                                                               // getDataType
	
	/**
	 * Returns the source format.
	 */
	public Object getFormat()                                  { return _format; }                                                            // getFormat
	
	/*
	 * Returns the value used in the rule comparison.
	 */
	public Object getData()
	{
		return _value;
	}
	
	/**
	 * Returns a string representation of the fridget value.
	 */
	public static String toString(FilterValueInterface value)
	{	
		// A null data value short-circuits to the fixed null text, whatever the formatted and
		// unformatted values hold.
		if (value.getData() == null) 
		{
			return _valueTextForNULL;
		}
		String formatted = value.getFormattedValue();
		Object unformatted = value.getUnformattedValue();
		// Patterns see {0} as the formatted text and {1} as the unformatted value's toString(),
		// left null when there is no unformatted value.
		String[] values = new String[]{formatted,null};
		if (unformatted!=null)
			values[1] = unformatted.toString();
		String msg = "";
		// A per-instance message format takes precedence over every built-in choice, but only when
		// the value is a DefaultFilterValue; other implementations always fall through to the
		// resource formats.
		if (value instanceof DefaultFilterValue && ((DefaultFilterValue) value)._toStringMessageFormat != null)
			msg = ((DefaultFilterValue) value)._toStringMessageFormat;
		else if(formatted==null && unformatted!=null)
		{
			msg = _valueTextOnlyUnformattedValue;
		}
		else if(formatted!=null && (unformatted==null || (unformatted instanceof RelativeTimeFilterData)))
		{
			// Relative time filters display only the formatted value
			msg = _valueTextOnlyFormattedValue;
		}
		else if (formatted == null ? unformatted == null : formatted.equals(unformatted))
		{
			// Reached when both are null, or when the unformatted object equals the formatted
			// String, which for String.equals needs a String with the same characters; a number 5
			// against "5" lands in the differ branch.
			msg = _valueTextValuesSame; 
		}
		else 
		{
			msg = _valueTextValuesDiffer;
		}
		
		// Patterns follow MessageFormat syntax, so a single quote in a resource or custom format
		// starts quoted text.
		String result = MessageFormat.format(msg, values);
		return result;
	}
	
	/**
	 * Returns a string representation of the fridget value.
	 */
	public String toString()
	{	
		return toString(this);
	}
	
	public boolean equals(Object obj)
	{
		if (obj instanceof FilterValueInterface)
		{
			FilterValueInterface other = (FilterValueInterface)obj;
			// Two values are equal when their data match (both null counts), or else when both
			// unformatted values exist and their trimmed strings match, so " 5" equals "5 ".
			if (_equals(_value, other.getData()))
			{
				return true;
			} else
			{
			    if (_unformattedValue!=null && other.getUnformattedValue()!=null)
			    {
			        String one = _unformattedValue.toString().trim();
			        String two = other.getUnformattedValue().toString().trim();
			        if (one.equals(two))
			            return true;
			    }
				return false;
			}
		}
		return false;
	}
	
	private boolean _equals(Object one, Object two)
	{
		return one == null ? two == null : one.equals(two);
	}


}// DefaultFilterValue
