/*
 * Turns time-based filter values into readable text for display. format unwraps a filter value,
 * then describes either a RelativeTimeFilterData from its period, multiplier and period type, or
 * an OLAP time adapter by picking a message pattern from its show, select, starting and ending
 * options and filling it with the adapter's labels. The instance's locale and filter condition are
 * set before format is called and steer every lookup and branch; both are mutable, including on
 * the shared defaultInstance. Static helpers map a time level flag and a FIRST/LAST choice to
 * localized text, and parsing returns the input untouched.
 */
package com.ralnoro.dataselectors.filters.timebased;

import com.ralnoro.codepolicy.SASScope;
import com.ralnoro.dataselectors.filters.FilterValueInterface;
import com.ralnoro.dataselectors.filters.timebased.olap.OLAPTimeBasedFilterAdapterInterface;
import com.ralnoro.text.Message;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.util.Locale;

/**
 * The Format class for relative time filter values and OLAP time based filter adapters.
 */
@SASScope
public class RelativeTimeFilterValueFormatter extends Format {	
	/**
	 * Format implements Serializable, so this pins the version of the serialized form.
	 */
	static final long serialVersionUID = 1L;

	/**
	 * Locale for every resource lookup and period description made by format; replaced by
	 * setLocale.
	 */
	protected Locale locale;
	
	/**
	 * Picks the branch in getDescriptionForTimePeriod: lastN and nextN hand the multiplier and
	 * type to the period itself, while any other condition builds the text here.
	 */
	protected TimeCondition condition;
	
	/**
	 * The default instance.
	 */
	public static final RelativeTimeFilterValueFormatter defaultInstance = new RelativeTimeFilterValueFormatter();

	/**
	 * Indicates the first or last date in the time period.
	 */
	public final static int FIRST = 0, LAST = 1;
	
	/**
	 * Prefix joined with keys such as "firstYear.txt" in getReadableTextForTimeLevel.
	 */
	public static String RB_KEY = "RelativeTimeFilterValueFormatter."; 
	
	
	/**
	 * Create an instance with the default locale.
	 */
	public RelativeTimeFilterValueFormatter() {
		// Reads the default locale once, at construction; later changes to the JVM default do not
		// reach this instance.
		this(Locale.getDefault());
	}

	public RelativeTimeFilterValueFormatter(Locale locale) {
		this.locale = locale;
		// Starts as the range condition, so until setFilterCondition is called relative data takes
		// the non-lastN/nextN path.
		this.condition = TimeCondition.CONDITION_RANGE;
	}
	
	/**
	 * Set the locale to be used by the formatter instance.
	 * @param locale the locale
	 */
	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	/**
	 * Affects only later format calls, and on the shared defaultInstance it affects every caller
	 * that uses it.
	 */
	public void setFilterCondition( TimeCondition condition ){
		this.condition = condition;
	}
	
	/**
	 * Format an object into a StringBuffer discarding any FieldPosition.
	 * @param obj The RelativeTimeFilterData object to format.
	 * @return A StringBuffer with the formatted value.
	 */
	public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {		
		// FieldPosition is ignored. A FilterValueInterface is first unwrapped to its unformatted
		// value; a value that is then neither relative data nor an OLAP adapter appends nothing
		// and the buffer comes back unchanged.
		Object objectToFormat = obj;
		if(obj instanceof FilterValueInterface) {
			FilterValueInterface filterValue = (FilterValueInterface) obj;
			objectToFormat = filterValue.getUnformattedValue();
		}
        
		if(objectToFormat instanceof RelativeTimeFilterData) {
			RelativeTimeFilterData filterData = (RelativeTimeFilterData) objectToFormat;
			toAppendTo.append(this.getDescriptionForTimePeriod(filterData));
		}
		else if(objectToFormat instanceof OLAPTimeBasedFilterAdapterInterface) {
			OLAPTimeBasedFilterAdapterInterface adapter = 
				(OLAPTimeBasedFilterAdapterInterface) objectToFormat;
			String formattedString = "";

			String showOption 			= adapter.getShowOption();
			String periodType 			= adapter.getLocalizedPeriodType();
			String periodString			= adapter.getPeriodType();
			// The adapter converts its own period type string into the numeric level flag that
			// getReadableTextForTimeLevel switches on; an unlisted flag gives empty first and last
			// text.
			int    periodTypeFlag		= adapter.getPeriodType(periodString);
			// FIRST is 0 and LAST is 1, unlike RelativeTimeFilterData's DAY_FIRST 1 and DAY_LAST
			// 2, so the two sets of constants must not be mixed.
			String firstPeriodText 		= getReadableTextForTimeLevel(periodTypeFlag, FIRST, locale);
			String lastPeriodText 		= getReadableTextForTimeLevel(periodTypeFlag, LAST, locale);			 
			String pluralPeriodType 	= adapter.getLocalizedSelectLabelParameter();			 
			String numberOfPeriods      = adapter.getNumberOfPeriods();
			String selectedStartingValueText    = adapter.getSelectedStartingPeriodLabel();
			String selectedEndingValueText      = adapter.getSelectedEndingPeriodLabel();
			String currentFirstPeriodText   = adapter.getCurrentFirstPeriodLabel();
			String currentLastPeriodText   = adapter.getCurrentLastPeriodLabel();
			
			boolean isPlural = false;
			
			// Plural only when the count parses to more than 1: "3" picks the plural label, while
			// "1", "0" and non-numeric text such as "" keep the singular one.
			try {
				int periodNumber = Integer.parseInt(numberOfPeriods);
				if(periodNumber > 1) 
					isPlural = true;
			}
			catch(NumberFormatException nfe) {
				// not a number, treat as singular
			}
			
				// N Month ago example
			if(showOption.equals("NPERIODS")) {				
				// Only this branch switches between singular and plural labels; the RANGE branch
				// always passes the plural one.
				String periodLabel = isPlural ? pluralPeriodType : periodType;				
				String selectOption = adapter.getSelectOption();
				// A select, starting or ending option other than those tested here leaves
				// formattedString empty, so an empty string is appended.
				if("STARTINGPERIOD".equals(selectOption)) {
					if("FIRSTPERIOD".equals(adapter.getStartingPeriodOption())) {
						// These patterns come from the swing models bundle under the
						// "AppliedFiltersUtil." prefix, not from this package's RB; the array
						// supplies the pattern's arguments in order.
						String msgFormat = com.ralnoro.swing.models.RB.getStringResource("AppliedFiltersUtil.", 
								"TIME_FIRST_PERIODS_RELATIVE_FILTER.fmt.txt", locale);
						formattedString = Message.format(msgFormat, new Object[] {numberOfPeriods, periodLabel, firstPeriodText, currentFirstPeriodText});
					}
					else if("SELECTEDPERIOD".equals(adapter.getStartingPeriodOption())) {
						String msgFormat = com.ralnoro.swing.models.RB.getStringResource("AppliedFiltersUtil.", 
								"TIME_FIRST_PERIODS_FILTER.fmt.txt", locale);
						formattedString = Message.format(msgFormat, new Object[] {numberOfPeriods, periodLabel, selectedStartingValueText});
					}
				}
				else if("ENDINGPERIOD".equals(selectOption)) {					
					if("LASTPERIOD".equals(adapter.getEndingPeriodOption())) {
						String msgFormat = com.ralnoro.swing.models.RB.getStringResource("AppliedFiltersUtil.", 
								"TIME_LAST_PERIODS_RELATIVE_FILTER.fmt.txt", locale);
						formattedString = Message.format(msgFormat, new Object[] {numberOfPeriods, periodLabel, lastPeriodText, currentLastPeriodText});
					}
					else if("SELECTEDPERIOD".equals(adapter.getEndingPeriodOption())) {
						String msgFormat = com.ralnoro.swing.models.RB.getStringResource("AppliedFiltersUtil.", 
								"TIME_LAST_PERIODS_FILTER.fmt.txt", locale);
						formattedString = Message.format(msgFormat, new Object[] {numberOfPeriods, periodLabel, selectedEndingValueText});
					}
				}
				else {
					// Used for any other select option, with only the count and the period label
					// as arguments.
					String msgFormat = "{0} {1}";
					formattedString = Message.format(msgFormat, new Object[] {numberOfPeriods, periodLabel});
				}				
			}
			else if(showOption.equals("RANGE")) {
				// The starting option chooses a relative (FIRSTPERIOD) or selected
				// (SELECTEDPERIOD) start; the ending option then matches LASTPERIOD, and any other
				// ending value is treated as a selected end.
				if("FIRSTPERIOD".equals(adapter.getStartingPeriodOption())) {
					if("LASTPERIOD".equals(adapter.getEndingPeriodOption())) {
						// First May 2006 and last May 2008
						String msgFormat = com.ralnoro.swing.models.RB.getStringResource("AppliedFiltersUtil.", 
								"TIME_RANGE_RELATIVE_TO_RELATIVE_FILTER.fmt.txt", locale);
						// Five arguments: plural period type, then first-period text with the
						// current first label, then last-period text with the current last label.
						formattedString = Message.format(msgFormat, new Object[] {pluralPeriodType, firstPeriodText, currentFirstPeriodText, lastPeriodText, currentLastPeriodText});
					}
					else {
						// First May 2006 through November 2006
						String msgFormat = com.ralnoro.swing.models.RB.getStringResource("AppliedFiltersUtil.", 
								"TIME_RANGE_RELATIVE_TO_ABSOLUTE_FILTER.fmt.txt", locale);						
						formattedString = Message.format(msgFormat, new Object[] {pluralPeriodType, firstPeriodText, currentFirstPeriodText, selectedEndingValueText});						
					}
				}
				else if("SELECTEDPERIOD".equals(adapter.getStartingPeriodOption())) {
					if("LASTPERIOD".equals(adapter.getEndingPeriodOption())) {
						// May 2006 through last May 2008
						String msgFormat = com.ralnoro.swing.models.RB.getStringResource("AppliedFiltersUtil.", 
								"TIME_RANGE_ABSOLUTE_TO_RELATIVE_FILTER.fmt.txt", locale);						
						formattedString = Message.format(msgFormat, new Object[] {pluralPeriodType, selectedStartingValueText, lastPeriodText, currentLastPeriodText});						
					}
					else {
						// May 2006 through November 2006
						String msgFormat = com.ralnoro.swing.models.RB.getStringResource("AppliedFiltersUtil.", 
								"TIME_RANGE_ABSOLUTE_TO_ABSOLUTE_FILTER.fmt.txt", locale);
						formattedString = Message.format(msgFormat, new Object[] {pluralPeriodType, selectedStartingValueText, selectedEndingValueText});						
					}
				}
			}
			else if(showOption.equals("ACROSS")) {
			}		
					
			// Reached for every adapter, so the ACROSS option and any unknown show option append
			// an empty string.
			toAppendTo.append(formattedString);
		}
		
        return toAppendTo;
	}
	
	/**
	 * Get the text associated with the date.
	 * @param theFilterData The RelativeTimeFilterData object for which to produce the value.
	 * @return The value of the date as a string.
	 */
	protected String getDescriptionForTimePeriod(RelativeTimeFilterData theFilterData) {
		// Null data or a null period yields the empty string.
		String desc = "";
		if ((theFilterData != null) && (theFilterData.getPeriod() != null)) {
			
			if ((TimeCondition.CONDITION_LAST_N_PERIODS.equals(this.condition)) || (TimeCondition.CONDITION_NEXT_N_PERIODS.equals(this.condition))) {
				// For lastN and nextN the period describes itself from the multiplier and period
				// type.
				desc = theFilterData.getPeriod().getDescription(theFilterData.getMultiplier(), theFilterData.getPeriodType(), locale);
			} else {
				TimePeriod timePeriod = theFilterData.getPeriod();

				// Outside those conditions an N-periods-ago or N-periods-from-now period is
				// described here: with a multiplier of 3 the plural type description is chosen,
				// and the ago or from-now pattern from this package's RB receives 3 and that text.
				if (TimePeriod.PERIOD_N_PERIODS_AGO.equals(timePeriod) || TimePeriod.PERIOD_N_PERIODS_FROM_NOW.equals(timePeriod)) {
					TimePeriodType periodType = theFilterData.getPeriodType();
					int n = theFilterData.getMultiplier();
					String periodTypeDescriptiveText = getDescriptionForTimePeriod(periodType, n);
					String msgFormat = TimePeriod.PERIOD_N_PERIODS_AGO.equals(timePeriod) ? RB.getStringResource("Period.NPeriods.Ago.description.txt", locale) : RB.getStringResource("Period.NPeriods.FromNow.description.txt", locale);
					desc = Message.format(msgFormat, new Object[] { new Integer(n), periodTypeDescriptiveText });
				} else {
					if (theFilterData.getPeriod() != null) {
						// Any other period, such as today, uses its own locale-specific
						// description.
						desc = theFilterData.getPeriod().getDescription(locale);
					}
				}
			}
		}
		return desc;
	}
	
	/**
	 * Get the description for the specified number of time periods
	 * @param periodType the type of period to describe
	 * @param n the number of periods
	 * @return the singular description when n is 1, the plural description otherwise
	 */
	protected String getDescriptionForTimePeriod(TimePeriodType periodType, int n) {
		String periodDescription = "";
		// Exactly 1 is singular; 0, negatives and anything above 1 take the plural description.
		if (n == 1) {
			periodDescription = periodType.getSingularDescription(locale);
		} else {
			periodDescription = periodType.getPluralDescription(locale);
		}
		return periodDescription;
	}
	
	/**
	 * Not implemented, does no parsing, returns the source text.
	 * @param source The text to parse.
	 * @return The source text.
	 */
	public Object parseObject(String source, ParsePosition pos) {
		// Returns the whole text unchanged and leaves pos as given.
		return source;
	}

	public static String getReadableTextForTimeLevel(int timeLevel, int firstOrLast) {
		// Uses the JVM default locale at call time rather than any formatter's locale.
		Locale locale = Locale.getDefault();
		return getReadableTextForTimeLevel(timeLevel, firstOrLast, locale);
	}

	/**
	 * The timeLevel cases are single-bit flags from 32 to 8192; each builds a key from RB_KEY plus
	 * first or last and the level, e.g. (256, LAST) looks up
	 * "RelativeTimeFilterValueFormatter.lastMonth.txt" in this package's RB. An unlisted level, or
	 * a firstOrLast other than FIRST or LAST, returns the empty string.
	 */
	public static String getReadableTextForTimeLevel(int timeLevel, int firstOrLast, Locale locale) {
		String text = "";
		
		switch(timeLevel) {
		
		case 32: // year
			if(firstOrLast == RelativeTimeFilterValueFormatter.FIRST) {
				text = RB.getStringResource(
						RelativeTimeFilterValueFormatter.RB_KEY, "firstYear.txt", locale);
			}
			else if(firstOrLast == RelativeTimeFilterValueFormatter.LAST) {
				text = RB.getStringResource(
						RelativeTimeFilterValueFormatter.RB_KEY, "lastYear.txt", locale);
			}
			break;

		case 64: // half year
			if(firstOrLast == RelativeTimeFilterValueFormatter.FIRST) {
				text = RB.getStringResource(
						RelativeTimeFilterValueFormatter.RB_KEY, "firstHalfYear.txt", locale);
			}
			else if(firstOrLast == RelativeTimeFilterValueFormatter.LAST) {
				text = RB.getStringResource(
						RelativeTimeFilterValueFormatter.RB_KEY, "lastHalfYear.txt", locale);
			}
			break;

		case 128: // quarter
			if(firstOrLast == RelativeTimeFilterValueFormatter.FIRST) {
				text = RB.getStringResource(
						RelativeTimeFilterValueFormatter.RB_KEY, "firstQuarter.txt", locale);
			}
			else if(firstOrLast == RelativeTimeFilterValueFormatter.LAST) {
				text = RB.getStringResource(
						RelativeTimeFilterValueFormatter.RB_KEY, "lastQuarter.txt", locale);
			}
			break;

		case 256: // month
			if(firstOrLast == RelativeTimeFilterValueFormatter.FIRST) {
				text = RB.getStringResource(
						RelativeTimeFilterValueFormatter.RB_KEY, "firstMonth.txt", locale);
			}
			else if(firstOrLast == RelativeTimeFilterValueFormatter.LAST) {
				text = RB.getStringResource(
						RelativeTimeFilterValueFormatter.RB_KEY, "lastMonth.txt", locale);
			}
			break;

		case 512: // week
			if(firstOrLast == RelativeTimeFilterValueFormatter.FIRST) {
				text = RB.getStringResource(
						RelativeTimeFilterValueFormatter.RB_KEY, "firstWeek.txt", locale);
			}
			else if(firstOrLast == RelativeTimeFilterValueFormatter.LAST) {
				text = RB.getStringResource(
						RelativeTimeFilterValueFormatter.RB_KEY, "lastWeek.txt", locale);
			}
			break;


		case 1024: // day
			if(firstOrLast == RelativeTimeFilterValueFormatter.FIRST) {
				text = RB.getStringResource(
						RelativeTimeFilterValueFormatter.RB_KEY, "firstDay.txt", locale);
			}
			else if(firstOrLast == RelativeTimeFilterValueFormatter.LAST) {
				text = RB.getStringResource(
						RelativeTimeFilterValueFormatter.RB_KEY, "lastDay.txt", locale);
			}
			break;


		case 2048: // hour
			if(firstOrLast == RelativeTimeFilterValueFormatter.FIRST) {
				text = RB.getStringResource(
						RelativeTimeFilterValueFormatter.RB_KEY, "firstHour.txt", locale);
			}
			else if(firstOrLast == RelativeTimeFilterValueFormatter.LAST) {
				text = RB.getStringResource(
						RelativeTimeFilterValueFormatter.RB_KEY, "lastHour.txt", locale);
			}
			break;

		case 4096: // minute
			if(firstOrLast == RelativeTimeFilterValueFormatter.FIRST) {
				text = RB.getStringResource(
						RelativeTimeFilterValueFormatter.RB_KEY, "firstMinute.txt", locale);
			}
			else if(firstOrLast == RelativeTimeFilterValueFormatter.LAST) {
				text = RB.getStringResource(
						RelativeTimeFilterValueFormatter.RB_KEY, "lastMinute.txt", locale);
			}
			break;

		case 8192: // second
			if(firstOrLast == RelativeTimeFilterValueFormatter.FIRST) {
				text = RB.getStringResource(
						RelativeTimeFilterValueFormatter.RB_KEY, "firstSecond.txt", locale);
			}
			else if(firstOrLast == RelativeTimeFilterValueFormatter.LAST) {
				text = RB.getStringResource(
						RelativeTimeFilterValueFormatter.RB_KEY, "lastSecond.txt", locale);
			}
			break;
		}
		
		// Still empty when no case and branch matched.
		return text;
	}
}
