/*
 * Defines a closed set of named time conditions, each holding an unmodifiable pair of default
 * RelativeTimeFilterData values, start then end. Every constructor call adds the new constant to
 * the static types list, which findType searches by exact name and getAvailableTypes exposes
 * read-only in declaration order. readResolve swaps a deserialized copy for the registered
 * constant so identity comparisons keep working.
 */
package com.ralnoro.dataselectors.filters.timebased;

import com.ralnoro.codepolicy.SASScope;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

@SASScope
public class TimeCondition
    implements
        Serializable {

	private final String name;
	private final List values;
	
	private TimeCondition(String newName, RelativeTimeFilterData[] defaultValue) {
		this(newName, Arrays.asList(defaultValue));
	}
	
	/**
	 * The list is wrapped read-only; when it comes from an array through Arrays.asList it is also
	 * fixed in size.
	 */
	private TimeCondition(String newName, List defaultValue) {
		name = newName;
		values = Collections.unmodifiableList(defaultValue);
		types.add(this);
	}
	
	public String toString() {
		return name;
	}
	
	public boolean equals(Object obj) {
		// Comparison with a String ignores case while findType matches case exactly:
		// CONDITION_LAST_N_PERIODS.equals("LASTN") is true but findType("LASTN") returns null.
		if(obj instanceof String) {
			return obj.toString().equalsIgnoreCase(name);
		}
		
		return super.equals(obj);
	}
	
	public List getDefaultValueData() {
		return values;
	}
	
	private Object readResolve() {
		// Keeps the copy just read only when no registered constant carries its name.
		TimeCondition type = findType(name);
		return type != null ? type : this;
	}
	
	// must be declared before the constants below, whose constructors register into it
	private static List types = new ArrayList(2);
	
	public static TimeCondition findType(String name) {
		TimeCondition type = null;

		if(name != null) {
			for (Iterator i = types.iterator(); i.hasNext();) {
				TimeCondition t = (TimeCondition) i.next();
				if(name.equals(t.toString())) {
					type = t;
					break;
				}
			}
		}
		
		return type;
	}
	
	public static List getAvailableTypes() {
		return Collections.unmodifiableList(types);
	}	
	
	public static final TimeCondition CONDITION_YEAR_TO_DATE 	= new TimeCondition("year2date", new RelativeTimeFilterData[]{
				new RelativeTimeFilterData(TimePeriod.PERIOD_CURRENT_YEAR, RelativeTimeFilterData.DAY_FIRST),
				new RelativeTimeFilterData(TimePeriod.PERIOD_TODAY)
			});
	
	public static final TimeCondition CONDITION_MONTH_TO_DATE 	= new TimeCondition("month2date", new RelativeTimeFilterData[]{
				new RelativeTimeFilterData(TimePeriod.PERIOD_CURRENT_MONTH, RelativeTimeFilterData.DAY_FIRST),
				new RelativeTimeFilterData(TimePeriod.PERIOD_TODAY)
			});
	
	public static final TimeCondition CONDITION_RANGE 			= new TimeCondition("range", new RelativeTimeFilterData[]{
				new RelativeTimeFilterData(TimePeriod.PERIOD_TODAY),
				new RelativeTimeFilterData(TimePeriod.PERIOD_TODAY)
			});
	
	/**
	 * Start default is the first day of the period one YEARS unit ago; end default is today.
	 */
	public static final TimeCondition CONDITION_LAST_N_PERIODS 	= new TimeCondition("lastN", new RelativeTimeFilterData[]{
				new RelativeTimeFilterData(TimePeriod.PERIOD_N_PERIODS_AGO, RelativeTimeFilterData.DAY_FIRST,TimePeriodType.YEARS, 1),
				new RelativeTimeFilterData(TimePeriod.PERIOD_TODAY)
			});
	
	/**
	 * The end default's 2 is DAY_LAST, taken on the period one YEARS unit from now.
	 */
	public static final TimeCondition CONDITION_NEXT_N_PERIODS 	= new TimeCondition("nextN",new RelativeTimeFilterData[] {
		    new RelativeTimeFilterData(TimePeriod.PERIOD_TODAY),
		    new RelativeTimeFilterData(TimePeriod.PERIOD_N_PERIODS_FROM_NOW,2,TimePeriodType.YEARS,1)
	});

}
