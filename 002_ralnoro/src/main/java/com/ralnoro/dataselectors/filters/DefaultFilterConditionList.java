package com.ralnoro.dataselectors.filters;

import com.ralnoro.codepolicy.SASScope;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

/**
 * DefaultFilterConditionList
 * 
 * Filter condition model object for a list of filter conditions.
 * 
 */
@SASScope("ALL")
public class DefaultFilterConditionList implements FilterConditionListInterface {

	/** key to access resource bundle */
	public static String RB_KEY = "DefaultFilterConditionList."; //$NON-NLS-1$

	/**
	 * Loaded once per instance at construction, so each new list reads the resource bundle again.
	 */
	private transient String _listLabel = RB.getStringResource(RB_KEY,
			"ListLabel.txt"); //$NON-NLS-1$
	/**
	 * setConditionList replaces this list rather than filling it.
	 */
	private transient List _conditionList = new Vector();;

	/**
	 * Default constructor
	 */
	public DefaultFilterConditionList() {
	}

	/**
	 * Constructor with condition list
	 * 
	 * @param conditionList
	 */
	public DefaultFilterConditionList(List conditionList) {
		this();
		setConditionList(conditionList);
	}

	@Override
	public String getConditionListLabel() {
		return _listLabel;
	}

	public void setConditionListLabel(String listLabel) {
		_listLabel = listLabel;
	}

	@Override
	public List getConditionList() {
		// Returns the stored list itself, so changes made through it change this model.
		return _conditionList;
	}

	public void setConditionList(List conditionList) {
		// Keeps the given reference without copying, and null is stored as is.
		_conditionList = conditionList;
	}

	/**
	 * Create a new FilterConditionInterface object based on the arguments
	 * 
	 * @param conditionLabel
	 *            String label for the new condition
	 * @param conditionMessageFormat
	 *            String message format for generating a label of user values
	 *            &amp; data item
	 * @param argumentCount
	 *            int the number of user values required, -1 for multiple
	 * @param argumentLabels
	 *            String[] labels for the user values
	 * @return the created filter condition
	 */
	public static FilterConditionInterface createCondition(
			String conditionLabel, String conditionMessageFormat,
			int argumentCount, String[] argumentLabels) {
		return createCondition(null, conditionLabel, conditionMessageFormat,
				argumentCount, argumentLabels);
	}

	/**
	 * Create a new FilterConditionInterface object based on the arguments
	 * 
	 * @param conditionObject
	 *            Object the specific user object associated with this condition
	 * @param conditionLabel
	 *            String label for the new condition
	 * @param conditionMessageFormat
	 *            String message format for generating a label of user values
	 *            &amp; data item
	 * @param argumentCount
	 *            int the number of user values required, -1 for multiple
	 * @param argumentLabels
	 *            String[] labels for the user values
	 * @return the created filter condition
	 */
	public static FilterConditionInterface createCondition(
			Object conditionObject, String conditionLabel,
			String conditionMessageFormat, int argumentCount,
			String[] argumentLabels) {
		DefaultFilterCondition item = new DefaultFilterCondition();
		// A null condition object makes the condition refer to itself. A null label array throws
		// NullPointerException, and a count below -1 throws IllegalArgumentException.
		item.setCondition(conditionObject);
		item.setConditionLabel(conditionLabel);
		item.setConditionMessageFormat(conditionMessageFormat);
		item.setConditionArgumentCount(argumentCount);
		item.setConditionArgumentLabels(argumentLabels);
		return item;
	}

	/**
	 * Format the given item, condition, and its values pair, as a string.
	 * typically used to generate a label that describes this filter condition.
	 * 
	 * @param item
	 *            String the filter item to use
	 * @param condition
	 *            the condition to use
	 * @param values
	 *            List the collection of user values to use
	 * 
	 * @return String the formatted string
	 * 
	 */
	public static String format(String item,
			FilterConditionInterface condition, List values) {
		// No value formatter is passed, so each value prints with toString and no time values are
		// skipped.
		return DefaultFilterCondition.format(item, condition, values);
	}

	/**
	 * Get a filter condition list with all possible conditions.
	 * 
	 * @return the preconfigured filter condition list
	 */
	public static FilterConditionListInterface getDefaultModelWithAllConditions() {

		// Entries are the shared static conditions, so a change to one shows in every model. The
		// before and after conditions are not included.
		Object[] conditionsAll = new Object[] {
				DefaultFilterCondition.IS_EQUALS,
				DefaultFilterCondition.IS_NOT_EQUALS,
				DefaultFilterCondition.IS_IN_LIST,
				DefaultFilterCondition.IS_NOT_IN_LIST,
				DefaultFilterCondition.IS_LESS_THAN,
				DefaultFilterCondition.IS_LESS_THAN_OR_EQUAL,
				DefaultFilterCondition.IS_GREATER_THAN,
				DefaultFilterCondition.IS_GREATER_THAN_OR_EQUAL,
				DefaultFilterCondition.IS_BETWEEN,
				DefaultFilterCondition.IS_NOT_BETWEEN,
				DefaultFilterCondition.IS_NULL,
				DefaultFilterCondition.IS_NOT_NULL,
				DefaultFilterCondition.IS_MISSING_VALUE,
				DefaultFilterCondition.IS_NOT_MISSING_VALUE };

		DefaultFilterConditionList model = new DefaultFilterConditionList();
		// Arrays.asList gives a fixed-size list backed by the array, so add or remove on it throws
		// UnsupportedOperationException; set still works.
		model.setConditionList(Arrays.asList(conditionsAll));
		return model;

	}

	/**
	 * Get a filter condition list with the standard conditions, excluding the
	 * null and missing value conditions.
	 * 
	 * @return the preconfigured filter condition list
	 */
	public static FilterConditionListInterface getDefaultModelWithNoNullOrMissingValue() {

		Object[] conditionsAll = new Object[] {
				DefaultFilterCondition.IS_EQUALS,
				DefaultFilterCondition.IS_NOT_EQUALS,
				DefaultFilterCondition.IS_IN_LIST,
				DefaultFilterCondition.IS_NOT_IN_LIST,
				DefaultFilterCondition.IS_LESS_THAN,
				DefaultFilterCondition.IS_LESS_THAN_OR_EQUAL,
				DefaultFilterCondition.IS_GREATER_THAN,
				DefaultFilterCondition.IS_GREATER_THAN_OR_EQUAL,
				DefaultFilterCondition.IS_BETWEEN,
				DefaultFilterCondition.IS_NOT_BETWEEN };

		DefaultFilterConditionList model = new DefaultFilterConditionList();
		model.setConditionList(Arrays.asList(conditionsAll));
		return model;

	}

	/**
	 * Get a filter condition list without null or missing value conditions.
	 * 
	 * @return the preconfigured filter condition list
	 */
	public static FilterConditionListInterface getDefaultModelWithNoListConditions() {

		// Holds the same ten conditions, in the same order, as
		// getDefaultModelWithNoNullOrMissingValue.
		Object[] conditionsNoListConditions = new Object[] {
				DefaultFilterCondition.IS_EQUALS,
				DefaultFilterCondition.IS_NOT_EQUALS,
				DefaultFilterCondition.IS_IN_LIST,
				DefaultFilterCondition.IS_NOT_IN_LIST,
				DefaultFilterCondition.IS_LESS_THAN,
				DefaultFilterCondition.IS_LESS_THAN_OR_EQUAL,
				DefaultFilterCondition.IS_GREATER_THAN,
				DefaultFilterCondition.IS_GREATER_THAN_OR_EQUAL,
				DefaultFilterCondition.IS_BETWEEN,
				DefaultFilterCondition.IS_NOT_BETWEEN };

		DefaultFilterConditionList model = new DefaultFilterConditionList();
		model.setConditionList(Arrays.asList(conditionsNoListConditions));
		return model;

	}

	/**
	 * Get a filter condition list with only equivalence conditions.
	 * 
	 * @return the preconfigured filter condition list
	 */
	public static FilterConditionListInterface getDefaultModelWithOnlyEquivalence() {

		// Only the equals and list membership conditions and their negations; each takes values,
		// so none matches null or missing values.
		Object[] conditionsWithOnlyEquivalence = new Object[] {
				DefaultFilterCondition.IS_EQUALS,
				DefaultFilterCondition.IS_NOT_EQUALS,
				DefaultFilterCondition.IS_IN_LIST,
				DefaultFilterCondition.IS_NOT_IN_LIST

		};

		DefaultFilterConditionList model = new DefaultFilterConditionList();
		model.setConditionList(Arrays.asList(conditionsWithOnlyEquivalence));
		return model;

	}

}
