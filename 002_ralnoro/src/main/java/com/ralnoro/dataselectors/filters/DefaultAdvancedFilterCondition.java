/*
 * Adds a prompt-allowed flag to DefaultFilterCondition and publishes shared condition constants
 * built from key strings. Each constant comes from getAdvancedConditionFromRB, whose overloads end
 * in the package-private constructor with a null key. Unless told otherwise, that path sets
 * showResultFiltered to false and enables prompting. isPromptValueAllowed is true only when both
 * this flag and the superclass say so.
 */
package com.ralnoro.dataselectors.filters;

import com.ralnoro.codepolicy.SASScope;

import java.util.Locale;

@SASScope("ALL")
public class DefaultAdvancedFilterCondition extends DefaultFilterCondition implements AdvancedFilterConditionInterface 
{
	public static final String RB_KEY = "DefaultFilterCondition.";
	public static final String RB_KEY2 = "DefaultAdvancedFilterCondition.";

	/**
	 * The key is prefix plus name, e.g. RB_KEY + "IS_EQUALS" gives
	 * "DefaultFilterCondition.IS_EQUALS"; constants from CONTAINS on use RB_KEY2 instead. Each is
	 * built once when the class is initialized and shared by all users.
	 */
	public static final FilterConditionInterface IS_EQUALS = getAdvancedConditionFromRB(RB_KEY+"IS_EQUALS");
    public static final FilterConditionInterface IS_NOT_EQUALS = getAdvancedConditionFromRB(RB_KEY+"IS_NOT_EQUALS");
    public static final FilterConditionInterface IS_IN_LIST = getAdvancedConditionFromRB(RB_KEY+"IS_IN_LIST");
    public static final FilterConditionInterface IS_NOT_IN_LIST = getAdvancedConditionFromRB(RB_KEY+"IS_NOT_IN_LIST");
    public static final FilterConditionInterface IS_LESS_THAN = getAdvancedConditionFromRB(RB_KEY+"IS_LESS_THAN");
    public static final FilterConditionInterface IS_LESS_THAN_OR_EQUAL = getAdvancedConditionFromRB(RB_KEY+"IS_LESS_THAN_OR_EQUAL");
    public static final FilterConditionInterface IS_GREATER_THAN = getAdvancedConditionFromRB(RB_KEY+"IS_GREATER_THAN");
    public static final FilterConditionInterface IS_GREATER_THAN_OR_EQUAL = getAdvancedConditionFromRB(RB_KEY+"IS_GREATER_THAN_OR_EQUAL");
    public static final FilterConditionInterface IS_BETWEEN = getAdvancedConditionFromRB(RB_KEY+"IS_BETWEEN");
    public static final FilterConditionInterface IS_NOT_BETWEEN = getAdvancedConditionFromRB(RB_KEY+"IS_NOT_BETWEEN");
    public static final FilterConditionInterface IS_NULL = getAdvancedConditionFromRB(RB_KEY+"IS_NULL");
    public static final FilterConditionInterface IS_NOT_NULL = getAdvancedConditionFromRB(RB_KEY+"IS_NOT_NULL");
    public static final FilterConditionInterface IS_MISSING_VALUE = getAdvancedConditionFromRB(RB_KEY+"IS_MISSING_VALUE");
    public static final FilterConditionInterface IS_NOT_MISSING_VALUE = getAdvancedConditionFromRB(RB_KEY+"IS_NOT_MISSING_VALUE");
    
    public static final FilterConditionInterface CONTAINS = getAdvancedConditionFromRB(RB_KEY2+"CONTAINS");
    /**
     * This is the only constant passing showResultFiltered as true; every other constant uses the
     * one-argument overload, which passes false and promptable true.
     */
    public static final FilterConditionInterface DOES_NOT_CONTAIN = getAdvancedConditionFromRB(RB_KEY2+"DOES_NOT_CONTAIN",null,true,true,(Locale)null);

    public static final FilterConditionInterface OLAP_RELATIVE_TIME = getAdvancedConditionFromRB(RB_KEY2+"OLAP_RELATIVE_TIME");

    public static final FilterConditionInterface YEAR_TO_DATE = getAdvancedConditionFromRB(RB_KEY2+"YEAR_TO_DATE");
    public static final FilterConditionInterface MONTH_TO_DATE = getAdvancedConditionFromRB(RB_KEY2+"MONTH_TO_DATE");

    public static final FilterConditionInterface IS_BETWEEN_TIME = getAdvancedConditionFromRB(RB_KEY2+"IS_BETWEEN_TIME");
    public static final FilterConditionInterface IS_NOT_BETWEEN_TIME = getAdvancedConditionFromRB(RB_KEY2+"IS_NOT_BETWEEN_TIME");

    public static final FilterConditionInterface LAST_N_PERIODS = getAdvancedConditionFromRB(RB_KEY2+"LAST_N_PERIODS");
    public static final FilterConditionInterface NEXT_N_PERIODS = getAdvancedConditionFromRB(RB_KEY2+"NEXT_N_PERIODS");
    
    /**
     * Starts false, so the no-arg constructor and a copy from a null source leave prompting
     * disallowed.
     */
    protected boolean _allowPrompt;

    public DefaultAdvancedFilterCondition()
    {
        super();
    }
    
	/**
	 * Chains to the five-argument form with a null condition object, which chains on with
	 * isConditionObjectNegated false.
	 */
	public DefaultAdvancedFilterCondition(String label, String format, int parmCount, String[] parmLabels) 
	{
		this(label, format, parmCount, parmLabels, null);
	}

	public DefaultAdvancedFilterCondition(String label, String format, int parmCount, String[] parmLabels, Object conditionObject) 
	{
		this(label, format, parmCount, parmLabels, conditionObject, false);
	}

	public DefaultAdvancedFilterCondition(String label, String format, 
                                   int parmCount, String[] parmLabels, Object conditionObject,
                                   boolean isConditionObjectNegated)
    {
        super(label, format, parmCount, parmLabels, conditionObject, isConditionObjectNegated);
        // Every public constructor taking a label and format ends here, so each of them enables
        // prompting.
        setPromptValueAllowed(true);
    }
    
	public DefaultAdvancedFilterCondition(String label, String format, 
                                   int parmCount, 
                                   String[] parmLabels, Object conditionObject,
                                   boolean isConditionObjectNegated, 
                                   boolean isValueListAllowed,
                                   boolean isUserValueAllowed)
	{
		this(label, format, parmCount, parmLabels, conditionObject, isConditionObjectNegated);
		// These run after the chained constructor, so prompting stays enabled while the user-value
		// and value-list flags come from the arguments.
		setUserValueAllowed(isUserValueAllowed);
		setValueListAllowed(isValueListAllowed);
	}
    
	/**
	 * Package-private entry used by the static factory; it passes a null locale.
	 */
	DefaultAdvancedFilterCondition(String label, Object key, boolean showResultFiltered, boolean isPromptable)
	{
		this(label, key, showResultFiltered, isPromptable, (Locale)null);
	}

	DefaultAdvancedFilterCondition(String label, Object key, boolean showResultFiltered, boolean isPromptable, Locale loc)
	{
	    super(label, key, showResultFiltered, loc);
	    setPromptValueAllowed(isPromptable);
	}

	public DefaultAdvancedFilterCondition(FilterConditionInterface fltrConditionUnlike)
	{
	    super(fltrConditionUnlike);
	    // With a null source the local prompt flag keeps its false default.
	    if(fltrConditionUnlike != null)
	    {
		    setPromptValueAllowed(fltrConditionUnlike.isPromptValueAllowed());
	    }
	}

	/**
	 * Both shorter overloads fill in a null key, showResultFiltered false and promptable true.
	 */
	public static FilterConditionInterface getAdvancedConditionFromRB(String aRBCond) 
	{
		return getAdvancedConditionFromRB(aRBCond, (Locale)null);
	}

	public static FilterConditionInterface getAdvancedConditionFromRB(String aRBCond, Locale aLocale) 
	{
	    return getAdvancedConditionFromRB(aRBCond, null, false, true, aLocale);
	}

	/**
	 * Each call builds a new instance; nothing is cached, so two calls with the same key give
	 * distinct objects.
	 */
	public static FilterConditionInterface getAdvancedConditionFromRB(String aRBCond, Object aKey, boolean showResultFiltered, boolean isPromptable, Locale aLocale)
	{
		return new DefaultAdvancedFilterCondition(aRBCond,  aKey, showResultFiltered,  isPromptable, aLocale);
	}

	public void setPromptValueAllowed(boolean enabled)
	{
	    _allowPrompt = enabled;
	}

	@Override
	public boolean isPromptValueAllowed()
	{
	    // For example, _allowPrompt true with a superclass answer of false yields false.
	    return _allowPrompt && super.isPromptValueAllowed();
	}
	
}
