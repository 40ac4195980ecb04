package com.ralnoro.dataselectors.filters;

import com.ralnoro.codepolicy.SASScope;

import java.util.List;
import java.util.Locale;

/**
 * An condition is an object that is used during the testing of the values of an item.
 * They object that the condition
 * represents can pretty much be anything.  It's the job
 * of the tester objects to resolve what the condition is supposed represent. Each condition's label
 * has the following form:
 * <P><code>
 * {0} {1} {2}
 * </code>
 * <P>
 * where {0} represents the item item label, {1} represents the condition's label and {2} represents
 * the argument.
 */
@SASScope("ALL")
public interface FilterConditionInterface 
{
	/** Returns the condition represented by this object. */ 
	public Object getCondition();
	
	/**
	 * Returns the condition label for this object
	 * @return the label for this object
	 */
	public String getConditionLabel();
	
	/**
	 * Returns the condition label for this object based on the locale
	 * If the text is not found in the locale, then the it is
	 * just ignored.
	 * @param lang the Locale 
	 * @return the label for this object
	 */
	public String getConditionLabel(Locale lang);
	
	/** Gets the number of arguments needed to run condition.
	 * @return the number of arguments needed.
	 */
	public int getConditionArgumentCount();
	
	/**
	 * returns an array of condition labels describing the type of the 
	 * on or more arguments to be applied to the Condition.
	 * 
	 * @return the Strings indicating the type of the arguments
	 */
	public String[] getConditionArgumentLabels();
	
	/** Returns the label of the condition argument at position.
	 * Note that position values start at 0.
	 * @param position the position of the argument
	 * @return the String label, null if not found.
	 */
	public String getConditionArgumentLabel(int position);

	/**
	 * Returns the message format used to display a qualified 
	 * expression that infers how to display the entire expression
	 * @return the message format
	 */
	public String getConditionMessageFormat();
	
	/**
	 * Sets the messge format used to display this object's expression.
	 * Should be in MessageFormat format.
	 * @param messageFormat the message format
	 */
	public void setConditionMessageFormat(String messageFormat);
	
	/**
	 * Formats templateText using an internal MessageFormat
	 * @param templateText the text to run against MessageFormat
	 * @param arguments the arguments to apply
	 */
	public String format(String templateText, List arguments);
	
	/**
	 * Returns TRUE if the condition object represents that the the
	 * condition is negated.  For example, 'is not' is a negation while
	 * 'is' is not.
	 * @return TRUE/FALSE if the conditoin is negated.
	 */
	public boolean isConditionObjectNegated();

	public boolean isUserValueAllowed();

	public boolean isValueListAllowed();

	public boolean isExpressionValueAllowed();

    public boolean isPromptValueAllowed();

	/**
	 * Sets the locale to use for fetch localized strings.
	 * @param lang the locale to set.
	 */
	public void setLocale(Locale lang);
}
