package com.ralnoro.dataselectors.filters.timebased;

import com.ralnoro.codepolicy.SASScope;
import com.ralnoro.util.Util;

import java.io.Serializable;

/**
 * A bean that defines the state of the UI for a Time Based Condition
 * 
 *
 */
@SASScope
public class RelativeTimeFilterData implements Serializable {
	protected TimePeriod period;
	protected TimePeriodType periodType;
	protected int multiplier;
	protected int daySelectedInTimePeriod;
	
	public static final int DAY_UNDEFINED = 0;
	public static final int DAY_FIRST = 1;
	public static final int DAY_LAST = 2;
	
	/**
	 * Create a default RelativeTimeFilterData object. The defaults are:
	 * timePeriod = TODAY, daySelectedInPeriod = UNDEFINED
	 */
	public RelativeTimeFilterData() {
		this(TimePeriod.PERIOD_TODAY);
	}
	
	/**
	 * Create a new RelativeTimeFilterData object. 
	 * dayInSelectedPeriod defaults to UNDEFINED
	 * @param newPeriod the TimePeriod for this filter
	 */
	public RelativeTimeFilterData(TimePeriod newPeriod) {
		this(newPeriod, DAY_UNDEFINED);
	}

	/**
	 * Create a new RelativeTimeFilterData object. periodType defaults to null and multiplier to 1
	 * @param newPeriod the TimePeriod for this filter
	 * @param newSelectedDay DAY_UNDEFINED, DAY_FIRST, or DAY_LAST
	 */
	public RelativeTimeFilterData(TimePeriod newPeriod, int newSelectedDay) {
		this(newPeriod, 
		     newSelectedDay,  
		     null,
		     1);
	}
	
	/**
	 * Create a new RelativeTimeFilterData object. The selected day defaults to UNDEFINED
	 * @param newPeriod the period for this filter
	 * @param newPeriodType the TimePeriodType for this filter
	 * @param newMultiplier the multiplier for this filter
	 */
	public RelativeTimeFilterData(TimePeriod newPeriod, 
			                      TimePeriodType newPeriodType, int newMultiplier) {
		this(newPeriod, DAY_UNDEFINED, newPeriodType, newMultiplier);
	}
	
	/**
	 * Create a new RelativeTimeFilterData object
	 * @param newPeriod the period for this filter
	 * @param newSelectedDay DAY_UNDEFINED, DAY_FIRST, or DAY_LAST
	 * @param newPeriodType the TimePeriodType for this filter
	 * @param newMultiplier the multiplier for this filter
	 */
	public RelativeTimeFilterData(TimePeriod newPeriod, int newSelectedDay,
			                      TimePeriodType newPeriodType, int newMultiplier) {
		setPeriod(newPeriod);
		setDaySelectedInTimePeriod(newSelectedDay);
		setPeriodType(newPeriodType);
		setMultiplier(newMultiplier);
	}	
	
	/**
	 * Create a new RelativeTimeFilterData object using the attributes of another
	 * @param other the RelativeTimeFilterData object from which to copy the attributes
	 */
	public RelativeTimeFilterData(RelativeTimeFilterData other) {
		if (other != null) {
			setPeriod(other.period);
			setDaySelectedInTimePeriod(other.daySelectedInTimePeriod);
			setPeriodType(other.periodType);
			setMultiplier(other.multiplier);			
		}
	}
	
	/**
	 * Get the TimePeriod
	 * @return the current TimePeriod
	 */
	public TimePeriod getPeriod() {
		return period;
	}

	/**
	 * Set the current TimePeriod for this filter
	 * @param newPeriod the new value
	 * @return true if the time period changed, false otherwise
	 */
	public boolean setPeriod(TimePeriod newPeriod) {
		boolean changed = period != newPeriod;
		if (changed) {
			period = newPeriod;
		}
		return changed;
	}	
	
	/**
	 * Get the multiplier
	 * @return the current multiplier
	 */
	public int getMultiplier() {
		return multiplier;
	}

	/**
	 * Set the multiplier for this filter
	 * @param newMultiplier the new multiplier value
	 * @return true if the multiplier changed, false otherwise
	 */
	public boolean setMultiplier(int newMultiplier) {
		boolean changed = multiplier != newMultiplier;
		if (changed) {
			multiplier = newMultiplier;
		}		
		return changed;
	}	
	
	/**
	 * Get the current period type
	 * @return the value of the current period type
	 */
	public TimePeriodType getPeriodType() {
		return periodType;
	}	
	
	/**
	 * Set the current period type for this filter
	 * @param newPeriodType the new period type value
	 * @return true if the period type changed, false otherwise
	 */
	public boolean setPeriodType(TimePeriodType newPeriodType) {
		boolean changed = periodType != newPeriodType;
		if (changed) {
			periodType = newPeriodType;
		}			
		return changed;
	}	
		
	/**
	 * Set whether the first or last day of the selected period should be used
	 * @param daySelectedInTimePeriod either DAY_FIRST, DAY_LAST, or DAY_UNDEFINED
	 */
	public void setDaySelectedInTimePeriod(int daySelectedInTimePeriod)
			throws IllegalArgumentException {
		if (daySelectedInTimePeriod != DAY_UNDEFINED
				&& daySelectedInTimePeriod != DAY_FIRST
				&& daySelectedInTimePeriod != DAY_LAST) {
			throw new IllegalArgumentException(
					"Invalid parameter to setDaySelectedInTimePeriod. Must be DAY_FIRST or DAY_LAST");
		}
		this.daySelectedInTimePeriod = daySelectedInTimePeriod;
	}

	/**
	 * Get which day of the selected period should be used
	 * @return either DAY_FIRST, DAY_LAST, or DAY_UNDEFINED
	 */
	public int getDaySelectedInTimePeriod() {
		return daySelectedInTimePeriod;
	}

	/**
	 * Get the contents
	 */
	public String toString() {
		StringBuffer value = new StringBuffer();
		if (period != null) {
			value.append(period.getLabel());
		}
		value.append(" selectedDay="+(daySelectedInTimePeriod == DAY_FIRST ? "FIRST" : daySelectedInTimePeriod == DAY_LAST ? "LAST" : "UNDEFINED"));
		value.append(" multiplier="+multiplier);
		if (periodType != null) {
			value.append(" periodType="+periodType.getLabel());
		}		
		return value.toString();
	}
	
	public boolean equals(Object obj) {
		if(obj instanceof RelativeTimeFilterData) {
			RelativeTimeFilterData that = (RelativeTimeFilterData) obj;
			
			if(!Util.equal(this.getPeriod(), that.getPeriod()))
				return false;
			
			if(this.getDaySelectedInTimePeriod() != that.getDaySelectedInTimePeriod())
				return false;
			
			if(this.period == TimePeriod.PERIOD_N_PERIODS_AGO || this.period == TimePeriod.PERIOD_N_PERIODS_FROM_NOW) {
				if(!Util.equal(this.getPeriodType(), that.getPeriodType()))
					return false;
				
				if(this.getMultiplier() != that.getMultiplier())
					return false;
			}

			return true;
		}
		
		return super.equals(obj);
	}
}
