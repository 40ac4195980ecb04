package com.ralnoro.dataselectors.filters;

import com.ralnoro.codepolicy.SASScope;
import com.ralnoro.dataselectors.filters.timebased.RelativeTimeFilterData;
import com.ralnoro.dataselectors.filters.timebased.RelativeTimeFilterValueFormatter;
import com.ralnoro.dataselectors.filters.timebased.TimeCondition;
import com.ralnoro.util.Util;

import java.text.Format;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;

/**
 * DefaultFilterCondition
 * 
 * Filter condition model object.
 * 
 */
@SASScope("ALL")
public class DefaultFilterCondition implements FilterConditionInterface {
	public static final String RB_KEY = "DefaultFilterCondition.";

	protected transient Object _conditionObject = null;
	protected transient String _conditionLabel = "";
	protected transient int _argumentCount = 0;
	protected transient List _argumentLabels = new ArrayList();
	protected transient String _conditionMessageFormat = "{0}"; //$NON-NLS-1$
	protected transient boolean _isConditionObjectNegated = false;
	protected transient boolean _allowTyped = true;
	protected transient boolean _allowSelected = true;

	@Override
	public boolean isConditionObjectNegated() {
		return _isConditionObjectNegated;
	}

	public void setConditionObjectNegated(boolean isConditionObjectNegated) {
		_isConditionObjectNegated = isConditionObjectNegated;
	}

	/*
	 * resource bundle key prefix used to load the locale specific properties
	 */
	transient String _resourceKey;

	/**
	 * Each constant is one shared, mutable instance, loaded once at class initialization with no
	 * locale. Setters or setLocale on it affect every user.
	 */
	public static final FilterConditionInterface IS_EQUALS = getConditionFromRB("DefaultFilterCondition.IS_EQUALS"); //$NON-NLS-1$

	public static final FilterConditionInterface IS_NOT_EQUALS = getConditionFromRB("DefaultFilterCondition.IS_NOT_EQUALS"); //$NON-NLS-1$

	public static final FilterConditionInterface IS_IN_LIST = getConditionFromRB("DefaultFilterCondition.IS_IN_LIST"); //$NON-NLS-1$

	public static final FilterConditionInterface IS_NOT_IN_LIST = getConditionFromRB("DefaultFilterCondition.IS_NOT_IN_LIST"); //$NON-NLS-1$

	public static final FilterConditionInterface IS_LESS_THAN = getConditionFromRB("DefaultFilterCondition.IS_LESS_THAN"); //$NON-NLS-1$

	public static final FilterConditionInterface IS_LESS_THAN_OR_EQUAL = getConditionFromRB("DefaultFilterCondition.IS_LESS_THAN_OR_EQUAL"); //$NON-NLS-1$

	public static final FilterConditionInterface IS_GREATER_THAN = getConditionFromRB("DefaultFilterCondition.IS_GREATER_THAN"); //$NON-NLS-1$

	public static final FilterConditionInterface IS_GREATER_THAN_OR_EQUAL = getConditionFromRB("DefaultFilterCondition.IS_GREATER_THAN_OR_EQUAL"); //$NON-NLS-1$

	public static final FilterConditionInterface IS_BETWEEN = getConditionFromRB("DefaultFilterCondition.IS_BETWEEN"); //$NON-NLS-1$

	public static final FilterConditionInterface IS_NOT_BETWEEN = getConditionFromRB("DefaultFilterCondition.IS_NOT_BETWEEN"); //$NON-NLS-1$

	public static final FilterConditionInterface IS_NULL = getConditionFromRB("DefaultFilterCondition.IS_NULL"); //$NON-NLS-1$

	public static final FilterConditionInterface IS_NOT_NULL = getConditionFromRB("DefaultFilterCondition.IS_NOT_NULL"); //$NON-NLS-1$

	public static final FilterConditionInterface IS_MISSING_VALUE = getConditionFromRB("DefaultFilterCondition.IS_MISSING_VALUE"); //$NON-NLS-1$

	public static final FilterConditionInterface IS_NOT_MISSING_VALUE = getConditionFromRB("DefaultFilterCondition.IS_NOT_MISSING_VALUE"); //$NON-NLS-1$

	public static final FilterConditionInterface IS_BEFORE = getConditionFromRB("DefaultFilterCondition.IS_BEFORE"); //$NON-NLS-1$

	public static final FilterConditionInterface IS_BEFORE_OR_EQUAL = getConditionFromRB("DefaultFilterCondition.IS_BEFORE_OR_EQUAL"); //$NON-NLS-1$

	public static final FilterConditionInterface IS_AFTER = getConditionFromRB("DefaultFilterCondition.IS_AFTER"); //$NON-NLS-1$

	public static final FilterConditionInterface IS_AFTER_OR_EQUAL = getConditionFromRB("DefaultFilterCondition.IS_AFTER_OR_EQUAL"); //$NON-NLS-1$

	/**
	 * Default constructor
	 */
	public DefaultFilterCondition() {
	}

	/**
	 * Copy Constructor
	 * 
	 * @param conditionToCopy
	 */
	public DefaultFilterCondition(FilterConditionInterface conditionToCopy) {
		this();
		// The resource key is not copied, so setLocale on a copy does nothing and the copied texts
		// stay.
		if (conditionToCopy != null) {
			setCondition(conditionToCopy.getCondition());
			setConditionArgumentCount(conditionToCopy
					.getConditionArgumentCount());
			setConditionArgumentLabels(conditionToCopy
					.getConditionArgumentLabels());
			setConditionLabel(conditionToCopy.getConditionLabel());
			setConditionMessageFormat(conditionToCopy
					.getConditionMessageFormat());
			setConditionObjectNegated(conditionToCopy
					.isConditionObjectNegated());
			setUserValueAllowed(conditionToCopy.isUserValueAllowed());
			setValueListAllowed(conditionToCopy.isValueListAllowed());
		}
	}

	/**
	 * Copy Constructor
	 * 
	 * @param conditionToCopy
	 * @param newConditionObject
	 * @param isNegated
	 */
	public DefaultFilterCondition(FilterConditionInterface conditionToCopy,
			Object newConditionObject, boolean isNegated) {
		this(conditionToCopy);
		// This runs after the copy, so the given object and negation replace the copied ones. A
		// null object makes the new condition refer to itself.
		setCondition(newConditionObject);
		setConditionObjectNegated(isNegated);
	}

	/**
	 * Constructor
	 * 
	 * @param parmCount
	 *            # of values required by the condition.
	 */

	public DefaultFilterCondition(String label, String format, int parmCount,
			String[] parmLabels) {
		this(label, format, parmCount, parmLabels, null);
	}

	/**
	 * @param parmCount
	 *            # of values required by the condition.
	 */
	public DefaultFilterCondition(String label, String format, int parmCount,
			String[] parmLabels, Object conditionObject) {
		this(label, format, parmCount, parmLabels, conditionObject, false);
	}

	/**
	 * @param parmCount
	 *            # of values required by the condition, -1 for multiple.
	 */
	public DefaultFilterCondition(String label, String format, int parmCount,
			String[] parmLabels, Object conditionObject,
			boolean isConditionObjectNegated) {
		this();
		setConditionLabel(label);
		setConditionMessageFormat(format);
		setConditionArgumentCount(parmCount);
		setConditionArgumentLabels(parmLabels);
		setCondition(conditionObject);
		setConditionObjectNegated(isConditionObjectNegated);
	}

	DefaultFilterCondition(String keyPrefix, Object userObject, boolean isNegated) {
		this(keyPrefix, userObject, isNegated, null);
	}

	DefaultFilterCondition(String keyPrefix, Object userObject,
			boolean isNegated, Locale locale) {
		this();
		// The key must be set before loading. Anything that fails to load keeps its default: empty
		// label, "{0}" format and no arguments.
		_resourceKey = keyPrefix;
		setLocaleSpecificProperties(locale);

		setCondition(userObject);
		setConditionObjectNegated(isNegated);
	}

	@Override
	public String toString() {
		// The label is also the display text wherever the condition is shown as a string.
		return _conditionLabel;
	}

	@Override
	@SuppressWarnings("nls")
	public boolean equals(Object obj) {
		if (obj instanceof FilterConditionInterface) {
			FilterConditionInterface other = (FilterConditionInterface) obj;
			boolean sameCondition;
			Object condition1 = getCondition();
			Object condition2 = other.getCondition();

			/*
			 * conditions without their own condition object refer to
			 * themselves, so two such conditions match here
			 */
			if (condition1 == this && condition2 == other) {
				sameCondition = true;
			} else {
				sameCondition = Util.equal(condition1, condition2);
			}

			boolean sameNegation = (isConditionObjectNegated() == other
					.isConditionObjectNegated());
			boolean sameLabel = Util.equal(getConditionLabel(),
					other.getConditionLabel());
			return (sameCondition && sameNegation && sameLabel);
		}

		// Objects that do not implement the interface fall back to identity comparison.
		return super.equals(obj);
	}

	@Override
	public int hashCode() {
		// Uses only the label and negation. Equals also requires both of these to match, so equal
		// conditions always hash alike; the condition object is left out. A negated condition with
		// label L hashes to 31 * L.hashCode() + 1, and a null label counts as 0.
		String label = getConditionLabel();
		int result = (label == null) ? 0 : label.hashCode();
		return 31 * result + (isConditionObjectNegated() ? 1 : 0);
	}

	@Override
	public Object getCondition() {
		return _conditionObject;
	}

	public void setCondition(Object conditionObject) {
		if (conditionObject == null) {
			// Null means no separate condition object, so the condition points to itself, which
			// equals treats specially. Only the default constructor leaves the field null.
			_conditionObject = this;
		} else {
			_conditionObject = conditionObject;
		}

	}

	@Override
	public String getConditionLabel() {

		return _conditionLabel;
	}

	@Override
	@SuppressWarnings("unused")
	public String getConditionLabel(Locale locale) {

		// The locale argument is ignored; the label is whichever one setLocale last loaded.
		return _conditionLabel;
	}

	public void setConditionLabel(String conditionLabel) {
		_conditionLabel = conditionLabel;
	}

	@Override
	public int getConditionArgumentCount() {
		return _argumentCount;
	}

	/**
	 * @param argumentCount
	 *            the argument count to set, -1 for multiple
	 */
	public void setConditionArgumentCount(int argumentCount) {
		// -1 marks a condition taking any number of values, and 0 means none. Anything lower
		// throws.
		if (argumentCount < -1) {
			throw new IllegalArgumentException();
		}
		_argumentCount = argumentCount;
	}

	@Override
	public String[] getConditionArgumentLabels() {
		String[] emptyLabels = new String[0];
		// toArray with a String[] argument returns a String[] sized to the list, so the cast holds
		// and the result is a fresh array on each call.
		Object[] labels = _argumentLabels.toArray(emptyLabels);

		if (labels == null) {
			return null;
		} else {
			return (String[]) labels;
		}
	}

	@Override
	public String getConditionArgumentLabel(int index) {
		String label;

		// Indexes are 1-based. Below 1 gives the generic single-value label. Past the last stored
		// label gives the generic multiple-value label with the index filled in, e.g. index 3 of a
		// two-label condition.
		if (index < 1) {
			label = RB.getStringResource(RB_KEY, "UndefinedSingleValueLabel.txt"); //$NON-NLS-1$
		} else if (index > _argumentLabels.size()) { /* Multiple Value Etc. */
			label = MessageFormat
					.format(RB.getStringResource(RB_KEY,
							"UndefinedMultipleValueLabel.format.txt"), //$NON-NLS-1$
							new String[] { Integer.toString(index) });
		} else {
			label = (String) _argumentLabels.get(index - 1);
		}
		return label;
	}

	/**
	 * @param argumentLabels
	 *            the argument labels to set
	 */
	public void setConditionArgumentLabels(String[] argumentLabels) {
		// A null array throws NullPointerException. The existing list object is refilled rather
		// than replaced.
		List argumentList = new ArrayList();

		for (int i = 0; i < argumentLabels.length; i++) {
			argumentList.add(argumentLabels[i]);
		}

		_argumentLabels.clear();
		_argumentLabels.addAll(argumentList);
	}

	@Override
	public String getConditionMessageFormat() {

		return _conditionMessageFormat;
	}

	@Override
	public void setConditionMessageFormat(String messageFormat) {
		_conditionMessageFormat = messageFormat;

	}

	@Override
	public String format(String item, List values) {
		return format(item, this, values);
	}

	/**
	 * Utility to format this filter via MessageFormat.<br>
	 * 
	 * @param item
	 *            - handled via toString()
	 * @param condition
	 *            - the condition to use, may be null
	 * @param values
	 *            - list of values to be used as parameters. Formatted with
	 *            item.getUserValueFormatter(); RelativeTimeFilterData values
	 *            are formatted according to the condition.
	 * @return MessageFormat flavored string representation of this condition,
	 *         or "" if item, condition, and values are all null.
	 */

	public static String format(FilterItemInterface item,
			FilterConditionInterface condition, List values) {
		if (item == null) {
			return format((String) null, condition, values);
		}
		return format(item.toString(), condition, values,
				item.getUserValueFormatter());
	}

	/**
	 * Format the given item, condition and values as a string.
	 * 
	 * @return String representation of this condition, or "" if item,
	 *         condition, and values are all null.
	 */
	public static String format(String item,
			FilterConditionInterface condition, List values) {
		return format(item, condition, values, null);
	}

	/**
	 * Format the given item, condition and values as a string, using the
	 * given formatter for the values.
	 * 
	 * @return String representation of this condition, or "" if item,
	 *         condition, and values are all null.
	 */
	@SuppressWarnings("nls")
	public static String format(String item, FilterConditionInterface condition, List values, Format formatter) {

		String result = ""; //$NON-NLS-1$
		String formatToUse = ""; //$NON-NLS-1$
		boolean combineListValues = false;

		// determine if we are a list condition
		if (condition == null) {
			// With no condition, any non-empty value list is joined into one argument. With a
			// condition, values are joined only for a count of -1.
			combineListValues = (values != null) && values.size() > 0;
		} else {
			combineListValues = (condition.getConditionArgumentCount() == -1);
			formatToUse = condition.getConditionMessageFormat();
		}

		// if we don't have a format use our own default formats
		if (formatToUse == null || formatToUse.length() == 0) {
			if (combineListValues) {
				// Example: with no condition, item "Age" and values 1, 2, 3 give "Age - 1, 2, 3".
				// With no condition and no values, the result is "".
				formatToUse = "{0} - {1}"; //$NON-NLS-1$
			} else {
				formatToUse = "{0}"; //$NON-NLS-1$
			}
		}

		// format the arguments
		List messageArgs = new ArrayList();
		// add data item
		if (item == null) {
			messageArgs.add("");
		} else {
			messageArgs.add(item);
		}
		String tmp = ""; // store list of values // $NON-NLS-1$
		if (values == null) {
			messageArgs.add(tmp);
		} else {
			// add all the values passing in the format if available
			Iterator iter = values.iterator();
			Object conditionObject = (condition != null) ? condition
					.getCondition() : null;
			while (iter.hasNext()) {
				Object value = iter.next();
				if (value == null) {
					// A null value prints as empty text on both the formatted and the plain path.
					value = "";
				}
				String text = null;

				// adjust formatter based on filter constraints
				if ((value instanceof RelativeTimeFilterData)
						&& (formatter instanceof FilterValueFormatProvider)) {
					Format format = ((FilterValueFormatProvider) formatter)
							.getFormatter(RelativeTimeFilterData.class);
					// This changes the shared formatter in place, so the time condition stays set
					// on it after this call returns.
					if ((format instanceof RelativeTimeFilterValueFormatter)
							&& (conditionObject instanceof TimeCondition)) {
						((RelativeTimeFilterValueFormatter) format)
								.setFilterCondition((TimeCondition) conditionObject);
					}
				}

				if (formatter == null) {
					text = value.toString();
				} else {
					try {

						// for Last or Next periods skip the value if necessary
						// since it is included in the RelativeTimeFilterData
						// object
						if (TimeCondition.CONDITION_NEXT_N_PERIODS.equals(conditionObject)
								&& iter.hasNext() || TimeCondition.CONDITION_LAST_N_PERIODS.equals(conditionObject)
								&& iter.hasNext() == false) {
							// Since && binds tighter than ||, next-N periods skip every value but
							// the last, and last-N periods skip only the last value. A skipped
							// value adds nothing to the arguments. Without a formatter, nothing is
							// skipped.
							continue;
						}

						text = formatter.format(value);

					} catch (java.lang.IllegalArgumentException e) {
						// A value the formatter rejects falls back to its plain text rather than
						// failing the whole label.
						text = value.toString();
					}
				}
				if (combineListValues) {
					tmp = tmp.concat(text); // append to a single string
					// , separate the values
					if (iter.hasNext()) {
						tmp = tmp.concat(", ");
					}
				} else {
					messageArgs.add(text);
				}
			}
			if (combineListValues) {
				messageArgs.add(tmp);
			}
		}

		// if we are a condition add all the values ensuring the correct number
		// of args
		if (condition != null) {
			// Pads the arguments to the item plus one per condition argument, because
			// MessageFormat would otherwise print a missing placeholder such as {2} literally. For
			// a count of 2 and one value, the arguments become item, value, "". A count of -1 adds
			// no padding.
			while (messageArgs.size() < condition.getConditionArgumentCount() + 1) {
				messageArgs.add("");
			}
		}
		result = MessageFormat.format(formatToUse, messageArgs.toArray());
		return result;
	}

	/**
	 * Utility method to get a condition from its resource ID key.
	 */
	public static FilterConditionInterface getConditionFromRB(String key) {
		return getConditionFromRB(key, null, false);
	}

	/**
	 * Utility method to get a condition from its resource ID key.
	 */
	public static FilterConditionInterface getConditionFromRB(String key,
			Object conditionObject, boolean isNegated) {
		return getConditionFromRB(key, conditionObject, isNegated,
				(Locale) null);
	}

	/**
	 * Utility method to get a condition from its resource ID key.
	 */
	public static FilterConditionInterface getConditionFromRB(String key,
			Object conditionObject, boolean isNegated, Locale locale) {

		return new DefaultFilterCondition(key, conditionObject, isNegated,
				locale);
	}

	public void setValueListAllowed(boolean value) {
		_allowSelected = value;
	}

	public void setUserValueAllowed(boolean value) {
		_allowTyped = value;
	}

	@Override
	public boolean isUserValueAllowed() {
		return _allowTyped;
	}

	@Override
	public boolean isValueListAllowed() {
		return _allowSelected;
	}

	@Override
	public boolean isExpressionValueAllowed() {
		// A count of -1 (multiple values) rules out expressions here, but prompts below accept it.
		return _argumentCount > 0;
	}

	@Override
	public boolean isPromptValueAllowed() {
		return _argumentCount != 0;
	}

	boolean setLocaleSpecificProperties(Locale locale) {
		// there needs to be a key to load from the Resource Bundle
		if (_resourceKey == null) {
			return false;
		}

		String parmCountString;
		try {
			setConditionLabel(RB.getStringResource(_resourceKey
					+ ".Label.txt", locale)); //$NON-NLS-1$ 

			String keySuffix = ".Format.notrans.txt";

			// these conditions use the .fmt.txt format string key
			if ((_resourceKey != null)
					&& (_resourceKey
							.equals("DefaultFilterCondition.IS_NULL")
							|| _resourceKey
									.equals("DefaultFilterCondition.IS_NOT_NULL")
							|| _resourceKey
									.equals("DefaultFilterCondition.IS_MISSING_VALUE")
							|| _resourceKey
									.equals("DefaultFilterCondition.IS_NOT_MISSING_VALUE")
							|| _resourceKey
									.equals("DefaultFilterCondition.IS_BEFORE")
							|| _resourceKey
									.equals("DefaultFilterCondition.IS_BEFORE_OR_EQUAL")
							|| _resourceKey
									.equals("DefaultFilterCondition.IS_AFTER")
							|| _resourceKey
									.equals("DefaultFilterCondition.IS_AFTER_OR_EQUAL")
							|| _resourceKey
									.equals("DefaultAdvancedFilterCondition.IS_BETWEEN_TIME")
							|| _resourceKey
									.equals("DefaultAdvancedFilterCondition.YEAR_TO_DATE") || _resourceKey
								.equals("DefaultAdvancedFilterCondition.MONTH_TO_DATE"))) {
				// These conditions read their format from the .fmt.txt key instead of
				// .Format.notrans.txt.
				keySuffix = ".fmt.txt";
			}

			setConditionMessageFormat(RB.getStringResource(
					_resourceKey + keySuffix, locale));
			// Cleared here so that, if the count key is missing below, the defaults of 0 arguments
			// and no labels apply.
			parmCountString = null;
		} catch (MissingResourceException mre) {
			return false;
		}

		int parmCount = 0;
		String[] parmsArray = new String[0];
		try {
			// The count is read without the locale.
			parmCountString = RB.getStringResource(
					_resourceKey + ".Parm.Count.notrans") //$NON-NLS-1$  
			;
		} catch (MissingResourceException e) {
			// when .Parm.Count is not defined in the resource
			// bundle the default is used
		}

		if (parmCountString != null) {

			// Non-numeric text throws NumberFormatException out of this method.
			parmCount = Integer.parseInt(parmCountString.trim());
			switch (parmCount) {
			case -1:
			case 1:
				String parm1;
				try {
					parm1 = RB.getStringResource(_resourceKey
							+ ".Parm.1.Label.txt", locale); //$NON-NLS-1$  
				} catch (MissingResourceException e) {
					// Only the single and multiple cases fall back to the default label. For
					// counts 2 and 3, a missing label throws MissingResourceException to the
					// caller.
					parm1 = RB
							.getStringResource(
									"DefaultFilterCondition.Default.Parm.1.Label.txt", locale); //$NON-NLS-1$  
				}
				parmsArray = new String[] { parm1 };
				break;
			case 2:
				String parm2;
				parm1 = RB.getStringResource(_resourceKey
						+ ".Parm.1.Label.txt", locale); //$NON-NLS-1$  
				parm2 = RB.getStringResource(_resourceKey
						+ ".Parm.2.Label.txt", locale); //$NON-NLS-1$  
				parmsArray = new String[] { parm1, parm2 };
				break;
			case 3:
				String parm3;
				parm1 = RB.getStringResource(_resourceKey
						+ ".Parm.1.Label.txt", locale); //$NON-NLS-1$  
				parm2 = RB.getStringResource(_resourceKey
						+ ".Parm.2.Label.txt", locale); //$NON-NLS-1$  
				parm3 = RB.getStringResource(_resourceKey
						+ ".Parm.3.Label.txt", locale); //$NON-NLS-1$  
				parmsArray = new String[] { parm1, parm2, parm3 };
			}
		}

		// Counts 0 and above 3 keep no labels. A count below -1 throws IllegalArgumentException
		// here, after the label and format were already replaced.
		setConditionArgumentCount(parmCount);
		setConditionArgumentLabels(parmsArray);

		return true;

	}

	@Override
	public void setLocale(Locale locale) {
		// The result of loading is ignored. If loading fails, the earlier texts stay in place.
		setLocaleSpecificProperties(locale);
	}

}
