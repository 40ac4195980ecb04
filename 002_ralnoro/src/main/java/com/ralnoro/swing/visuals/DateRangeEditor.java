package com.ralnoro.swing.visuals;

import com.ralnoro.codepolicy.SASScope;
import com.ralnoro.util.DatePeriod;
import com.ralnoro.util.DateTypes;
import com.ralnoro.util.Util;
import com.ralnoro.util.ValueItem;
import com.ralnoro.visuals.AutoSizingGridLayout;
import com.ralnoro.visuals.adapters.ProportionalSpacePartitioner;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;

/**
 * Visual component that allows a user to specify a range of dates.
 */
@SASScope
public class DateRangeEditor extends RangeEditor implements ActionListener {

	private static final long serialVersionUID = -3947376424760158748L;
	public static final String RB_KEY = "DateRangeEditor.";
	/***
	 * For a relative item, this attribute is used to specify this this item represents a relative amount specified that is N units into the past.
	 */
	public static final String N_AGO = "N_AGO";
	/**
	 * For a relative item, this attribute is used to specify this this item represents a relative amount specified that is N units into the future.
	 */
	public static final String N_FROM_NOW = "N_FROM_NOW";
	/**
	 * The value of this attribute is how the relative date should be interpreted. This value should be either one of {@link #N_AGO} or {@link #N_FROM_NOW}.
	 */
	public static final String RELATIVE_TYPE = "RELATIVE_TYPE";
	/**
	 * The value of this attribute is the type of period that the relative item represents (Date, Month, Quarter, Year)
	 */
	public static final String PERIOD_TYPE = "PERIOD_TYPE";
	/**
	 * Relative date representing the dates from the beginning of the current year, to the current date.
	 */
	public static final int YEAR_TO_DATE = 1;
	/**
	 * Relative date representing the dates from the beginning of the current month, to the current date.
	 */
	public static final int MONTH_TO_DATE = 2;
	/**
	 * A starting relative date for a range editor that has a Date type that points to N dates in the past starting from the current date.
	 */
	public static final int PREVIOUS_N_DAYS = 3;
	/**
	 * An ending relative date for a range editor that has a Date type that points to N dates in the future from the current date.
	 */
	public static final int NEXT_N_DAYS = 4;
	/**
	 * A starting relative date for a range editor that has a Quarter type that points to N quarters in the past starting from the current date.
	 */
	public static final int PREVIOUS_N_QUARTERS = 101;
	/**
	 * An ending relative date for a range editor that has a Quarter type that points to N quarters in the future starting from the current date.
	 */
	public static final int NEXT_N_QUARTERS = 102;
	/**
	 * A starting relative date for a range editor that has a Month type that points to N months in the past starting from the current date.
	 */
	public static final int PREVIOUS_N_MONTHS = 201;
	/**
	 * An ending relative date for a range editor that has a Month type that points to N months in the future back starting from the current date.
	 */
	public static final int NEXT_N_MONTHS = 202;
	/**
	 * A starting relative date for a range editor that has a Week type that points to N weeks in the past starting from the current date.
	 */
	public static final int PREVIOUS_N_WEEKS = 301;
	/**
	 * An ending relative date for a range editor that has a Week type that points to N weeks in the future starting from the current date.
	 */
	public static final int NEXT_N_WEEKS = 302;
	/**
	 * A starting relative date for a range editor that has a Year type that points to N years in the past back starting from the current date.
	 */
	public static final int PREVIOUS_N_YEARS = 401;
	/**
	 * An ending relative date for a range editor that has a Year type that points to N years in the future starting from the current date.
	 */
	public static final int NEXT_N_YEARS = 402;
	/**
	 * A starting relative date for a range editor that has a Hour type that points to N hours in the past back starting from the current date.
	 */
	public static final int PREVIOUS_N_HOURS = 501;
	/**
	 * An ending relative date for a range editor that has a Hour type that points to N hours in the future starting from the current date.
	 */
	public static final int NEXT_N_HOURS = 502;
	/**
	 * A starting relative date for a range editor that has a Minute type that points to N minutes in the past back starting from the current date.
	 */
	public static final int PREVIOUS_N_MINUTES = 503;
	/**
	 * An ending relative date for a range editor that has a Minute type that points to N minutes in the future starting from the current date.
	 */
	public static final int NEXT_N_MINUTES = 504;
	private JLabel rangeTypeLabel;
	private ComboBox rangeTypeCombo;
	private DefaultComboBoxModel comboModel;
	private Object customObject;
	private java.awt.event.FocusAdapter focusListener;
	private boolean showRelativeDates;
	private DateTypes type;
	private TimeZone timezone;

	/**
	 * Creates a new DateRangeEditor for the specified DateType in the specified Locale.
	 * 
	 * @param dateType the DateTypes associated with this Editor.
	 * @param locale the locale used for formatting and parsing the date.
	 */
	public DateRangeEditor(DateTypes dateType, Locale locale) {
		this(dateType, (TimeZone) null, locale);
	}

	/**
	 * Creates a new DateRangeEditor for the specified DateType in the specified Locale and timezone.
	 * 
	 * @param dateType the DateTypes associated with this Editor.
	 * @param timeZone the timeZone for the editor
	 * @param locale the locale used for formatting and parsing the date.
	 */
	public DateRangeEditor(DateTypes dateType, TimeZone timeZone, Locale locale) {
		this(dateType, false, timeZone, locale);
	}

	/**
	 * Creates a new DateRangeEditor for the specified DateType in the specified Locale. Allows one to specify that the labels should be above the editors
	 * visually.
	 * 
	 * @param dateType the DateTypes associated with this Editor.
	 * @param horizontalLayout whether the editors and labels should be laid out horizontally.
	 * @param locale the locale used for formatting and parsing the date.
	 */
	public DateRangeEditor(DateTypes dateType, boolean horizontalLayout, Locale locale) {
		this(dateType, horizontalLayout, (TimeZone) null, locale);
	}

	/**
	 * Creates a new DateRangeEditor for the specified DateType in the specified Locale. Allows one to specify that the labels should be above the editors
	 * visually.
	 * 
	 * @param dateType the DateTypes associated with this Editor.
	 * @param horizontalLayout whether the editors and labels should be laid out horizontally.
	 * @param timeZone the timeZone for the editor
	 * @param locale the locale used for formatting and parsing the date.
	 */
	public DateRangeEditor(DateTypes dateType, boolean horizontalLayout, TimeZone timeZone, Locale locale) {
		this(dateType, true, horizontalLayout, timeZone, locale);
	}

	/**
	 * Creates a new DateRangeEditor for the specified DateType in the specified Locale. Allows one to specify that the labels should be above the editors
	 * visually.
	 * 
	 * @param dateType the DateTypes associated with this Editor.
	 * @param allowRelativeDates whether relative date options should be visible
	 * @param horizontalLayout whether the editors and labels should be laid out horizontally.
	 * @param locale the locale used for formatting and parsing the date.
	 */
	public DateRangeEditor(DateTypes dateType, boolean allowRelativeDates, boolean horizontalLayout, Locale locale) {
		this(dateType, allowRelativeDates, horizontalLayout, (TimeZone) null, locale);
	}

	/**
	 * Creates a new DateRangeEditor for the specified DateType in the specified Locale. Allows one to specify that the labels should be above the editors
	 * visually.
	 * 
	 * @param dateType the DateTypes associated with this Editor.
	 * @param allowRelativeDates whether relative date options should be visible
	 * @param horizontalLayout whether the editors and labels should be laid out horizontally.
	 * @param timeZone the timeZone for the editor
	 * @param locale the locale used for formatting and parsing the date.
	 */
	public DateRangeEditor(DateTypes dateType, boolean allowRelativeDates, boolean horizontalLayout, TimeZone timeZone, Locale locale) {
		this(dateType, allowRelativeDates, RB.getStringResource("RangeEditor.", "minLabel.txt", locale), RB.getStringResource("RangeEditor.",
				"maxLabel.txt", locale), horizontalLayout, timeZone, locale);
	}

	/**
	 * Creates a new DateRangeEditor for the specified DateType in the specified Locale. The caption for the label layouts are set to the strings passed in.
	 * 
	 * @param dateType the DateTypes associated with this Editor.
	 * @param minLabel the label for the minimum part of the range.
	 * @param maxLabel the label for the maximum part of the range.
	 * @param locale the locale used for formatting and parsing the date.
	 */
	public DateRangeEditor(DateTypes dateType, String minLabel, String maxLabel, Locale locale) {
		this(dateType, minLabel, maxLabel, (TimeZone) null, locale);
	}

	/**
	 * Creates a new DateRangeEditor for the specified DateType in the specified Locale. The caption for the label layouts are set to the strings passed in.
	 * 
	 * @param dateType the DateTypes associated with this Editor.
	 * @param minLabel the label for the minimum part of the range.
	 * @param maxLabel the label for the maximum part of the range.
	 * @param timeZone the timeZone for the editor
	 * @param locale the locale used for formatting and parsing the date.
	 */
	public DateRangeEditor(DateTypes dateType, String minLabel, String maxLabel, TimeZone timeZone, Locale locale) {
		this(dateType, true, minLabel, maxLabel, timeZone, locale);
	}

	/**
	 * Creates a new DateRangeEditor for the specified DateType in the specified Locale. The caption for the label layouts are set to the strings passed in.
	 * Allows one to specify that the labels should be above the editors visually.
	 * 
	 * @param dateType the DateTypes associated with this Editor.
	 * @param minLabel the label for the minimum part of the range.
	 * @param maxLabel the label for the maximum part of the range.
	 * @param horizontalLayout whether the editors and labels should be laid out horizontally.
	 * @param locale the locale used for formatting and parsing the date.
	 */
	public DateRangeEditor(DateTypes dateType, String minLabel, String maxLabel, boolean horizontalLayout, Locale locale) {
		this(dateType, minLabel, maxLabel, horizontalLayout, (TimeZone) null, locale);
	}

	/**
	 * Creates a new DateRangeEditor for the specified DateType in the specified Locale. The caption for the label layouts are set to the strings passed in.
	 * Allows one to specify that the labels should be above the editors visually.
	 * 
	 * @param dateType the DateTypes associated with this Editor.
	 * @param minLabel the label for the minimum part of the range.
	 * @param maxLabel the label for the maximum part of the range.
	 * @param horizontalLayout whether the editors and labels should be laid out horizontally.
	 * @param timeZone the timeZone for the editor
	 * @param locale the locale used for formatting and parsing the date.
	 */
	public DateRangeEditor(DateTypes dateType, String minLabel, String maxLabel, boolean horizontalLayout, TimeZone timeZone, Locale locale) {
		this(dateType, true, minLabel, maxLabel, horizontalLayout, timeZone, locale);
	}

	/**
	 * Creates a new DateRangeEditor for the specified DateType in the specified Locale. The caption for the label layouts are set to the strings passed in.
	 * Allows one to specify that the labels should be above the editors visually.
	 * 
	 * @param dateType the DateTypes associated with this Editor.
	 * @param allowRelativeDates whether relative date options should be visible
	 * @param minLabel the label for the minimum part of the range.
	 * @param maxLabel the label for the maximum part of the range.
	 * @param locale the locale used for formatting and parsing the date.
	 */
	public DateRangeEditor(DateTypes dateType, boolean allowRelativeDates, String minLabel, String maxLabel, Locale locale) {
		this(dateType, allowRelativeDates, minLabel, maxLabel, (TimeZone) null, locale);
	}

	/**
	 * Creates a new DateRangeEditor for the specified DateType in the specified Locale. The caption for the label layouts are set to the strings passed in.
	 * Allows one to specify that the labels should be above the editors visually.
	 * 
	 * @param dateType the DateTypes associated with this Editor.
	 * @param allowRelativeDates whether relative date options should be visible
	 * @param minLabel the label for the minimum part of the range.
	 * @param maxLabel the label for the maximum part of the range.
	 * @param timeZone the timeZone for the editor
	 * @param locale the locale used for formatting and parsing the date.
	 */
	public DateRangeEditor(DateTypes dateType, boolean allowRelativeDates, String minLabel, String maxLabel, TimeZone timeZone, Locale locale) {
		this(dateType, allowRelativeDates, minLabel, maxLabel, false, timeZone, locale);
	}

	/**
	 * Creates a new DateRangeEditor for the specified DateType in the specified Locale. The caption for the label layouts are set to the strings passed in.
	 * Allows one to specify that the labels should be above the editors visually.
	 * 
	 * @param dateType the DateTypes associated with this Editor.
	 * @param allowRelativeDates whether relative date options should be visible
	 * @param minLabel the label for the minimum part of the range.
	 * @param maxLabel the label for the maximum part of the range.
	 * @param horizontalLayout whether the editors and labels should be laid out horizontally.
	 * @param locale the locale used for formatting and parsing the date.
	 */
	public DateRangeEditor(DateTypes dateType, boolean allowRelativeDates, String minLabel, String maxLabel, boolean horizontalLayout, Locale locale) {
		this(dateType, allowRelativeDates, minLabel, maxLabel, horizontalLayout, (TimeZone) null, locale);
	}

	/**
	 * Creates a new DateRangeEditor for the specified DateType in the specified Locale. The caption for the label layouts are set to the strings passed in.
	 * Allows one to specify that the labels should be above the editors visually.
	 * 
	 * @param dateType the DateTypes associated with this Editor.
	 * @param allowRelativeDates whether relative date options should be visible
	 * @param minLabel the label for the minimum part of the range.
	 * @param maxLabel the label for the maximum part of the range.
	 * @param horizontalLayout whether the editors and labels should be laid out horizontally.
	 * @param timeZone the timeZone for the editor
	 * @param locale the locale used for formatting and parsing the date.
	 */
	public DateRangeEditor(DateTypes dateType, boolean allowRelativeDates, String minLabel, String maxLabel, boolean horizontalLayout, TimeZone timeZone,
			Locale locale) {
		super(new DatePicker(dateType, allowRelativeDates, timeZone, locale), new DatePicker(dateType, allowRelativeDates, timeZone, locale), minLabel,
				maxLabel, horizontalLayout, locale);
		type = dateType;
		if (timeZone == null) {
			timeZone = TimeZone.getDefault();
		}
		this.timezone = timeZone;
		showRelativeDates = allowRelativeDates;
		if (dateType == DateTypes.TIME) {
			DatePicker min = (DatePicker) getMinEditor();
			@SuppressWarnings("rawtypes")
			List relativeOptions = new ArrayList();
			relativeOptions.add(DatePicker.getRelativeValue(501, this.timezone, locale));
			relativeOptions.add(DatePicker.getRelativeValue(705, this.timezone, locale));
			relativeOptions.add(DatePicker.getRelativeValue(707, this.timezone, locale));
			relativeOptions.add(DatePicker.getRelativeValue(708, this.timezone, locale));
			relativeOptions.add(DatePicker.getRelativeValue(706, this.timezone, locale));
			relativeOptions.add(DatePicker.getRelativeValue(709, this.timezone, locale));
			relativeOptions.add(DatePicker.getRelativeValue(710, this.timezone, locale));
			relativeOptions.add(DatePicker.getRelativeValue(507, this.timezone, locale));
			relativeOptions.add(DatePicker.getRelativeValue(508, this.timezone, locale));
			relativeOptions.add(DatePicker.getRelativeValue(509, this.timezone, locale));
			relativeOptions.add(DatePicker.getRelativeValue(510, this.timezone, locale));
			min.setRelativeOptions(relativeOptions);

			DatePicker max = (DatePicker) getMaxEditor();
			relativeOptions = new ArrayList();
			relativeOptions.add(DatePicker.getRelativeValue(501, this.timezone, locale));
			relativeOptions.add(DatePicker.getRelativeValue(805, this.timezone, locale));
			relativeOptions.add(DatePicker.getRelativeValue(807, this.timezone, locale));
			relativeOptions.add(DatePicker.getRelativeValue(808, this.timezone, locale));
			relativeOptions.add(DatePicker.getRelativeValue(806, this.timezone, locale));
			relativeOptions.add(DatePicker.getRelativeValue(809, this.timezone, locale));
			relativeOptions.add(DatePicker.getRelativeValue(810, this.timezone, locale));
			relativeOptions.add(DatePicker.getRelativeValue(507, this.timezone, locale));
			relativeOptions.add(DatePicker.getRelativeValue(508, this.timezone, locale));
			relativeOptions.add(DatePicker.getRelativeValue(509, this.timezone, locale));
			relativeOptions.add(DatePicker.getRelativeValue(510, this.timezone, locale));
			max.setRelativeOptions(relativeOptions);
		} else if (dateType == DateTypes.TIMESTAMP) {
			DatePicker min = (DatePicker) getMinEditor();
			@SuppressWarnings("rawtypes")
			List relativeOptions = new ArrayList();
			relativeOptions.add(DatePicker.getRelativeValue(401, this.timezone, locale));
			relativeOptions.add(DatePicker.getRelativeValue(402, this.timezone, locale));
			relativeOptions.add(DatePicker.getRelativeValue(403, this.timezone, locale));
			relativeOptions.add(DatePicker.getRelativeValue(715, this.timezone, locale));
			relativeOptions.add(DatePicker.getRelativeValue(717, this.timezone, locale));
			relativeOptions.add(DatePicker.getRelativeValue(718, this.timezone, locale));
			relativeOptions.add(DatePicker.getRelativeValue(716, this.timezone, locale));
			relativeOptions.add(DatePicker.getRelativeValue(719, this.timezone, locale));
			relativeOptions.add(DatePicker.getRelativeValue(720, this.timezone, locale));
			relativeOptions.add(DatePicker.getRelativeValue(410, this.timezone, locale));
			relativeOptions.add(DatePicker.getRelativeValue(411, this.timezone, locale));
			relativeOptions.add(DatePicker.getRelativeValue(412, this.timezone, locale));
			relativeOptions.add(DatePicker.getRelativeValue(413, this.timezone, locale));
			min.setRelativeOptions(relativeOptions);

			DatePicker max = (DatePicker) getMaxEditor();
			relativeOptions = new ArrayList();
			relativeOptions.add(DatePicker.getRelativeValue(401, this.timezone, locale));
			relativeOptions.add(DatePicker.getRelativeValue(402, this.timezone, locale));
			relativeOptions.add(DatePicker.getRelativeValue(403, this.timezone, locale));
			relativeOptions.add(DatePicker.getRelativeValue(815, this.timezone, locale));
			relativeOptions.add(DatePicker.getRelativeValue(817, this.timezone, locale));
			relativeOptions.add(DatePicker.getRelativeValue(818, this.timezone, locale));
			relativeOptions.add(DatePicker.getRelativeValue(816, this.timezone, locale));
			relativeOptions.add(DatePicker.getRelativeValue(819, this.timezone, locale));
			relativeOptions.add(DatePicker.getRelativeValue(820, this.timezone, locale));
			relativeOptions.add(DatePicker.getRelativeValue(410, this.timezone, locale));
			relativeOptions.add(DatePicker.getRelativeValue(411, this.timezone, locale));
			relativeOptions.add(DatePicker.getRelativeValue(412, this.timezone, locale));
			relativeOptions.add(DatePicker.getRelativeValue(413, this.timezone, locale));
			max.setRelativeOptions(relativeOptions);
		}
		myinit();
	}

	@Override
	protected void init() {
	}

	/**
	 * Runs the superclass initialization once the fields of this editor are set.
	 */
	private void myinit() {
		super.init();
	}

	@Override
	public void setEnabled(boolean enable) {
		super.setEnabled(enable);
		if (rangeTypeLabel != null)
			rangeTypeLabel.setEnabled(enable);
		if (rangeTypeCombo != null)
			rangeTypeCombo.setEnabled(enable);
	}

	/**
	 * Returns an item that represents a relative value.
	 * 
	 * @param relative the object representing a relative value (such as a DatePeriod)
	 * @param label the string label
	 * @param relativeType whether the value represents N periods with respect to the current date.
	 * @param type the type of periods that the relative value represents (Date, Month, Quarter, Time, Week, Year).
	 * @return an item representing a relative value
	 */
	public static ValueItem createRelativeItem(Object relative, Object label, String relativeType, DateTypes type) {
		ValueItem valueItem = new ValueItem(label, relative);
		if (relativeType != null) {
			valueItem.setAttribute(RELATIVE_TYPE, relativeType);
		}
		if (type != null) {
			valueItem.setAttribute(PERIOD_TYPE, type);
		}
		return valueItem;
	}

	/**
	 * Returns the value of this date range editor as an array of 2 elements: the value of the minimum editor and the value of the maximum editor. Returns
	 * null if neither editor has a value.
	 */
	@Override
	public Object getValue() {
		Date minValue = (Date) getMinEditor().getValue();
		Date maxValue = (Date) getMaxEditor().getValue();
		if (minValue == null && maxValue == null) {
			return null;
		} else {
			return new Date[] { minValue, maxValue };
		}
	}

	/**
	 * Returns an item that represents a relative value with associated information.
	 * 
	 * @param key the key representing a relative value (such as YEAR_TO_DATE or MONTH_TO_DATE).
	 * @return an item that represents a relative value with associated information.
	 */
	public static Object getRelativeValue(int key) {
		return getRelativeValue(key, TimeZone.getDefault(), Locale.getDefault());
	}

	/**
	 * Returns an item that represents a relative value with associated information.
	 * 
	 * @param key the key representing a relative value (such as YEAR_TO_DATE or MONTH_TO_DATE).
	 * @param timezone the TimeZone for the key
	 * @param locale The locale used for formatting the relative values.
	 * @return an item that represents a relative value with associated information.
	 */
	public static Object getRelativeValue(int key, TimeZone timezone, Locale locale) {
		switch (key) {
		case YEAR_TO_DATE:
			return createRelativeItem(new Object[] { DatePicker.getRelativeValue(701, timezone, locale),
					DatePicker.getRelativeValue(1, timezone, locale) }, RB.getStringResource(RB_KEY, "yearToDate.txt", locale), null, null);
		case MONTH_TO_DATE:
			return createRelativeItem(new Object[] { DatePicker.getRelativeValue(703, timezone, locale),
					DatePicker.getRelativeValue(1, timezone, locale) }, RB.getStringResource(RB_KEY, "monthToDate.txt", locale), null, null);
		case PREVIOUS_N_DAYS:
			return createRelativeItem(new Object[] { DatePicker.getRelativeValue(9, timezone, locale),
					DatePicker.getRelativeValue(1, timezone, locale) }, RB.getStringResource(RB_KEY, "previousNDays.txt", locale), N_AGO,
					DateTypes.DATE);
		case NEXT_N_DAYS:
			return createRelativeItem(new Object[] { DatePicker.getRelativeValue(1, timezone, locale),
					DatePicker.getRelativeValue(10, timezone, locale) }, RB.getStringResource(RB_KEY, "nextNDays.txt", locale),
					N_FROM_NOW, DateTypes.DATE);
		case PREVIOUS_N_QUARTERS:
			return createRelativeItem(new Object[] { DatePicker.getRelativeValue(306, timezone, locale),
					DatePicker.getRelativeValue(301, timezone, locale) }, RB.getStringResource(RB_KEY, "previousNQuarters.txt",
					locale), N_AGO, DateTypes.QUARTER);
		case NEXT_N_QUARTERS:
			return createRelativeItem(new Object[] { DatePicker.getRelativeValue(301, timezone, locale),
					DatePicker.getRelativeValue(307, timezone, locale) }, RB.getStringResource(RB_KEY, "nextNQuarters.txt", locale),
					N_FROM_NOW, DateTypes.QUARTER);
		case PREVIOUS_N_MONTHS:
			return createRelativeItem(new Object[] { DatePicker.getRelativeValue(206, timezone, locale),
					DatePicker.getRelativeValue(201, timezone, locale) }, RB.getStringResource(RB_KEY, "previousNMonths.txt", locale),
					N_AGO, DateTypes.MONTH);
		case NEXT_N_MONTHS:
			return createRelativeItem(new Object[] { DatePicker.getRelativeValue(201, timezone, locale),
					DatePicker.getRelativeValue(207, timezone, locale) }, RB.getStringResource(RB_KEY, "nextNMonths.txt", locale),
					N_FROM_NOW, DateTypes.MONTH);
		case PREVIOUS_N_WEEKS:
			return createRelativeItem(new Object[] { DatePicker.getRelativeValue(106, timezone, locale),
					DatePicker.getRelativeValue(101, timezone, locale) }, RB.getStringResource(RB_KEY, "previousNWeeks.txt", locale),
					N_AGO, DateTypes.WEEK);
		case NEXT_N_WEEKS:
			return createRelativeItem(new Object[] { DatePicker.getRelativeValue(101, timezone, locale),
					DatePicker.getRelativeValue(107, timezone, locale) }, RB.getStringResource(RB_KEY, "nextNWeeks.txt", locale),
					N_FROM_NOW, DateTypes.WEEK);
		case PREVIOUS_N_YEARS:
			return createRelativeItem(new Object[] { DatePicker.getRelativeValue(604, timezone, locale),
					DatePicker.getRelativeValue(601, timezone, locale) }, RB.getStringResource(RB_KEY, "previousNYears.txt", locale),
					N_AGO, DateTypes.YEAR);
		case NEXT_N_YEARS:
			return createRelativeItem(new Object[] { DatePicker.getRelativeValue(601, timezone, locale),
					DatePicker.getRelativeValue(605, timezone, locale) }, RB.getStringResource(RB_KEY, "nextNYears.txt", locale),
					N_FROM_NOW, DateTypes.YEAR);
		case PREVIOUS_N_HOURS:
			return createRelativeItem(new Object[] { DatePicker.getRelativeValue(507, timezone, locale),
					DatePicker.getRelativeValue(501, timezone, locale) }, RB.getStringResource(RB_KEY, "previousNHours.txt", locale), N_AGO,
					DateTypes.HOUR);
		case NEXT_N_HOURS:
			return createRelativeItem(new Object[] { DatePicker.getRelativeValue(501, timezone, locale),
					DatePicker.getRelativeValue(508, timezone, locale) }, RB.getStringResource(RB_KEY, "nextNHours.txt", locale),
					N_FROM_NOW, DateTypes.HOUR);
		case PREVIOUS_N_MINUTES:
			return createRelativeItem(new Object[] { DatePicker.getRelativeValue(509, timezone, locale),
					DatePicker.getRelativeValue(501, timezone, locale) }, RB.getStringResource(RB_KEY, "previousNMinutes.txt", locale), N_AGO,
					DateTypes.MINUTE);
		case NEXT_N_MINUTES:
			return createRelativeItem(new Object[] { DatePicker.getRelativeValue(501, timezone, locale),
					DatePicker.getRelativeValue(510, timezone, locale) }, RB.getStringResource(RB_KEY, "nextNMinutes.txt", locale),
					N_FROM_NOW, DateTypes.MINUTE);
		default:
			return null;
		}
	}

	@Override
	protected void createComponents() {
		super.createComponents();
		focusListener = new java.awt.event.FocusAdapter() {
			@Override
			public void focusLost(java.awt.event.FocusEvent event) {
				if (event.isTemporary()) {
					return;
				}
				if (!isEditing() && !SwingUtilities.isDescendingFrom(event.getOppositeComponent(), DateRangeEditor.this)) {
					fireEditingStopped();
				}
			}

			@Override
			public void focusGained(java.awt.event.FocusEvent event) {
				if (!editingStarted) {
					editingStarted = true;
					fireEditingStarted();
				}
			}
		};
		ignoreEvents = false;
		rangeTypeLabel = new JLabel(RB.getStringResource(RB_KEY, "rangeTypeLabel.txt"));
		rangeTypeCombo = new ComboBox();
		comboModel = new DefaultComboBoxModel();

		if (type == DateTypes.DATE) {
			comboModel.addElement(getRelativeValue(YEAR_TO_DATE, this.timezone, getLocale()));
			comboModel.addElement(getRelativeValue(MONTH_TO_DATE, this.timezone, getLocale()));
			comboModel.addElement(getRelativeValue(PREVIOUS_N_DAYS, this.timezone, getLocale()));
			comboModel.addElement(getRelativeValue(NEXT_N_DAYS, this.timezone, getLocale()));
			customObject = createRelativeItem(null, RB.getStringResource(RB_KEY, "custom.txt", getLocale()), null, DateTypes.DATE);
			comboModel.addElement(customObject);
		} else if (type == DateTypes.QUARTER) {
			comboModel.addElement(getRelativeValue(PREVIOUS_N_QUARTERS, this.timezone, getLocale()));
			comboModel.addElement(getRelativeValue(NEXT_N_QUARTERS, this.timezone, getLocale()));
			customObject = createRelativeItem(null, RB.getStringResource(RB_KEY, "custom.txt", getLocale()), null, DateTypes.QUARTER);
			comboModel.addElement(customObject);
		} else if (type == DateTypes.MONTH) {
			comboModel.addElement(getRelativeValue(PREVIOUS_N_MONTHS, this.timezone, getLocale()));
			comboModel.addElement(getRelativeValue(NEXT_N_MONTHS, this.timezone, getLocale()));
			customObject = createRelativeItem(null, RB.getStringResource(RB_KEY, "custom.txt", getLocale()), null, DateTypes.MONTH);
			comboModel.addElement(customObject);
		} else if (type == DateTypes.WEEK) {
			comboModel.addElement(getRelativeValue(PREVIOUS_N_WEEKS, this.timezone, getLocale()));
			comboModel.addElement(getRelativeValue(NEXT_N_WEEKS, this.timezone, getLocale()));
			customObject = createRelativeItem(null, RB.getStringResource(RB_KEY, "custom.txt", getLocale()), null, DateTypes.WEEK);
			comboModel.addElement(customObject);
		} else if (type == DateTypes.YEAR) {
			comboModel.addElement(getRelativeValue(PREVIOUS_N_YEARS, this.timezone, getLocale()));
			comboModel.addElement(getRelativeValue(NEXT_N_YEARS, this.timezone, getLocale()));
			customObject = createRelativeItem(null, RB.getStringResource(RB_KEY, "custom.txt", getLocale()), null, DateTypes.YEAR);
			comboModel.addElement(customObject);
		} else if (type == DateTypes.TIME) {
			comboModel.addElement(getRelativeValue(PREVIOUS_N_HOURS, this.timezone, getLocale()));
			comboModel.addElement(getRelativeValue(NEXT_N_HOURS, this.timezone, getLocale()));
			comboModel.addElement(getRelativeValue(PREVIOUS_N_MINUTES, this.timezone, getLocale()));
			comboModel.addElement(getRelativeValue(NEXT_N_MINUTES, this.timezone, getLocale()));
			customObject = createRelativeItem(null, RB.getStringResource(RB_KEY, "custom.txt", getLocale()), null, null);
			comboModel.addElement(customObject);
		} else if (type == DateTypes.TIMESTAMP || type == DateTypes.WEEKDAY) {
			// no options
		}
		if (comboModel.getSize() == 0) {
			rangeTypeLabel.setVisible(false);
			rangeTypeCombo.setVisible(false);
		}
		if (!showRelativeDates) {
			rangeTypeLabel.setVisible(false);
			rangeTypeCombo.setVisible(false);
		}
		rangeTypeCombo.setModel(comboModel);
		rangeTypeCombo.setSelectedIndex(-1);

	}

	/**
	 * Changes the relative range type options of this DateRangeEditor.
	 * 
	 * @param options a list of options for the relative range types.
	 */
	public void setRangeTypeOptions(@SuppressWarnings("rawtypes") List options) {
		Object oldValue = getValue();
		comboModel.removeAllElements();
		if (options == null || options.isEmpty()) {
			rangeTypeLabel.setVisible(false);
			rangeTypeCombo.setVisible(false);
		} else {
			Object element;
			for (@SuppressWarnings("rawtypes")
			Iterator iterator = options.iterator(); iterator.hasNext(); comboModel.addElement(element)) {
				element = iterator.next();
			}
			customObject = createRelativeItem(null, RB.getStringResource(RB_KEY, "custom.txt", getLocale()), null, type);
			comboModel.addElement(customObject);
			rangeTypeCombo.setSelectedIndex(-1);
			if (isShowRelativeDates()) {
				rangeTypeLabel.setVisible(true);
				rangeTypeCombo.setVisible(true);
			}
		}
		setValue(oldValue);
	}

	/**
	 * Returns the relative range type options.
	 */
	@SuppressWarnings("rawtypes")
	public List getRangeTypeOptions() {
		if (!showRelativeDates || comboModel == null) {
			return Collections.emptyList();
		}
		int size = comboModel.getSize();
		List values = new ArrayList();
		for (int i = 0; i < size; i++) {
			values.add(comboModel.getElementAt(i));
		}
		return values;
	}

	/**
	 * {@inheritDoc} <br>
	 * <br>
	 * <p>
	 * If the {@link #isHorizontalLayout() horizontal layout} attribute is set, this editor lays out its components in the following manner:
	 * 
	 * <pre>
	 * <center><table border=1><caption><i>Layout grid of this DateRangeEditor</i></caption>
	 * <tr><td align="center">rangeTypeLabel</td></tr>
	 * <tr><td align="center">rangeTypeCombo</td></tr>
	 * <tr><td align="center">minLabel</td><td align="center">maxLabel</td></tr>
	 * <tr><td align="center">minEditor</td><td align="center">maxEditor</td></tr>
	 * </table></center>
	 * </pre>
	 * 
	 * Otherwise, it lays out its components in the following manner:
	 * 
	 * <pre>
	 * <center><table border=1><caption><i>Layout grid of this DateRangeEditor</i></caption>
	 * <tr><td align="center">rangeTypeLabel</td></tr>
	 * <tr><td align="center">rangeTypeCombo</td></tr>
	 * <tr><td align="center">minLabel</td></tr>
	 * <tr><td align="center">minEditor</td></tr>
	 * <tr><td align="center">maxLabel</td></tr>
	 * <tr><td align="center">maxEditor</td></tr>
	 * </table></center>
	 * </pre>
	 * 
	 * </p>
	 */
	@Override
	protected void layoutComponents() {
		AutoSizingGridLayout mainLayout = new AutoSizingGridLayout(-1, 1, 5, 5, true, true, true);
		mainLayout.setIgnoreSizeOfNonVisibleComponents(true);
		setLayout(mainLayout);
		JPanel rangePanel = new JPanel();
		rangePanel.setOpaque(false);
		AutoSizingGridLayout rangeLayout = new AutoSizingGridLayout(2, 2, 5, 5, true, true, true);
		rangeLayout.setIgnoreSizeOfNonVisibleComponents(true);
		rangePanel.setLayout(rangeLayout);
		if (isHorizontalLayout()) {
			rangeLayout.setColumnSpacePartitioner(new ProportionalSpacePartitioner(new double[] { .5, .5 }, null, null, true));
			rangePanel.add(getMinLabel());
			rangePanel.add(getMaxLabel());
			rangePanel.add(getMinEditor().getEditorComponent());
			rangePanel.add(getMaxEditor().getEditorComponent());
		} else {
			rangeLayout.setColumns(1);
			rangeLayout.setRows(4);
			rangePanel.add(getMinLabel());
			rangePanel.add(getMinEditor().getEditorComponent());
			rangePanel.add(getMaxLabel());
			rangePanel.add(getMaxEditor().getEditorComponent());
		}
		add(rangeTypeLabel);
		add(rangeTypeCombo);
		add(rangePanel);
	}

	@Override
	public void addListeners() {
		super.addListeners();
		rangeTypeCombo.addActionListener(this);
		rangeTypeCombo.addFocusListener(focusListener);
	}

	@Override
	public void removeListeners() {
		super.removeListeners();
		rangeTypeCombo.removeActionListener(this);
		rangeTypeCombo.removeFocusListener(focusListener);
	}

	@Override
	public void actionPerformed(ActionEvent e) {

		if (!ignoreEvents && e.getSource() == rangeTypeCombo) {
			ValueItem selectedItem = (ValueItem) rangeTypeCombo.getSelectedItem();
			if (selectedItem != null) {
				Object relativeType = selectedItem.getAttribute(DateRangeEditor.RELATIVE_TYPE);
				if (relativeType != DateRangeEditor.N_AGO && relativeType != DateRangeEditor.N_FROM_NOW) {
					boolean change = false;
					try {
						ignoreEvents = true;

						Object value = selectedItem.getValue();
						if (value instanceof Object[]) {
							getMinEditor().setValue(((Object[]) value)[0]);
							getMaxEditor().setValue(((Object[]) value)[1]);
							change = true;
						}
					} finally {
						ignoreEvents = false;
					}
					if (change)
						fireValueChanged();
				} else {
					try {
						ignoreEvents = true;

						Object value = selectedItem.getValue();
						if (value instanceof Object[]) {
							getMinEditor().setValue(((Object[]) value)[0]);
							getMaxEditor().setValue(((Object[]) value)[1]);
						}
					} finally {
						ignoreEvents = false;
					}
				}
			}
		}
	}

	@Override
	public void valueChanged(ChangeEvent e) {
		if (ignoreEvents) {
			// the value is being set programmatically
			return;
		}
		try {
			ignoreEvents = true;
			boolean setToCustom = true;
			ValueItem selectedItem = (ValueItem) rangeTypeCombo.getSelectedItem();
			if (selectedItem != null && selectedItem != customObject) {
				Object relativeType = selectedItem.getAttribute(DateRangeEditor.RELATIVE_TYPE);
				DateTypes type = (DateTypes) selectedItem.getAttribute(DateRangeEditor.PERIOD_TYPE);
				if (relativeType == DateRangeEditor.N_AGO) {
					// change the value of the min part
					if (e.getSource() == getMinEditor()) {
						Object item = getMinEditor().getValue();
						if (item != null && item instanceof DatePeriod) {
							DatePeriod dp = (DatePeriod) item;
							int nValue = DatePicker.getNValue(dp, type);
							if (nValue < 0) {
								setToCustom = false;
								((ValueItem) ((Object[]) selectedItem.getValue())[0]).setValue(dp);
							}
						}
					}
				} else if (relativeType == DateRangeEditor.N_FROM_NOW) {
					// change the value of the max part
					if (e.getSource() == getMaxEditor()) {
						Object item = getMaxEditor().getValue();
						if (item != null && item instanceof DatePeriod) {
							DatePeriod dp = (DatePeriod) item;
							int nValue = DatePicker.getNValue(dp, type);
							if (nValue > 0) {
								setToCustom = false;
								((ValueItem) ((Object[]) selectedItem.getValue())[1]).setValue(dp);
							}
						}
					}
				}
			}
			if (setToCustom) {
				rangeTypeCombo.setSelectedItem(customObject);
			}
		} finally {
			ignoreEvents = false;
		}
		super.valueChanged(e);
	}

	private boolean areValuesEqual(Object value1, Object value2) {
		if (Util.equal(value1, value2))
			return true;
		if (value1 instanceof ValueItem && Util.equal(((ValueItem) value1).getValue(), value2))
			return true;
		if (value2 instanceof ValueItem && Util.equal(value1, ((ValueItem) value2).getValue()))
			return true;
		if (value2 instanceof ValueItem && value1 instanceof ValueItem) {
			if (Util.equal(((ValueItem) value1).getValue(), ((ValueItem) value2).getValue()))
				return true;
		}
		return false;
	}

	@Override
	public void setValue(Object anObject) {
		try {
			ignoreEvents = true;
			boolean found = false;
			if (anObject instanceof Object[] && ((Object[]) anObject).length == 2) {
				Object minValue = ((Object[]) anObject)[0];
				Object maxValue = ((Object[]) anObject)[1];
				if (minValue instanceof DatePeriod && ((DatePeriod) minValue).isRelativeDate() && maxValue instanceof DatePeriod
						&& ((DatePeriod) maxValue).isRelativeDate()) {
					// search through the combo box for a match
					ComboBoxModel model = rangeTypeCombo.getModel();
					int size = model.getSize();
					for (int i = 0; i < size; i++) {
						Object item = model.getElementAt(i);
						if (item instanceof ValueItem) {
							Object value = ((ValueItem) item).getValue();
							if (value instanceof Object[] && ((Object[]) value).length == 2) {
								Object v1 = ((Object[]) value)[0];
								Object v2 = ((Object[]) value)[1];
								if (areValuesEqual(v1, minValue) && areValuesEqual(v2, maxValue)) {
									rangeTypeCombo.setSelectedItem(item);
									found = true;
									break;
								}
							}
						}
					}
					if (!found) {
						// check if it is N_AGO or N_FROM_NOW in the combo
						found = findInRangeCombo((DatePeriod) minValue, (DatePeriod) maxValue);

					}
					if (found) {
						getMinEditor().setValue(minValue);
						getMaxEditor().setValue(maxValue);
					}
				}
				if (!found) {
					rangeTypeCombo.setSelectedItem(customObject);
					getMinEditor().setValue(minValue);
					getMaxEditor().setValue(maxValue);
				}
			} else {
				rangeTypeCombo.setSelectedIndex(-1);
				getMinEditor().setValue(null);
				getMaxEditor().setValue(null);
			}
		} finally {
			ignoreEvents = false;
		}
	}

	private boolean findInRangeCombo(DatePeriod minD, DatePeriod maxD) {
		ComboBoxModel model = rangeTypeCombo.getModel();
		int size = model.getSize();
		boolean found = false;
		int nMinFields = 0;
		nMinFields += (minD.getNYears() != 0) ? 1 : 0;
		nMinFields += (minD.getNQuarters() != 0) ? 1 : 0;
		nMinFields += (minD.getNMonths() != 0) ? 1 : 0;
		nMinFields += (minD.getNWeeks() != 0) ? 1 : 0;
		nMinFields += (minD.getNDays() != 0) ? 1 : 0;
		nMinFields += (minD.getNHours() != 0) ? 1 : 0;
		nMinFields += (minD.getNMinutes() != 0) ? 1 : 0;
		int nMaxFields = 0;
		nMaxFields += (maxD.getNYears() != 0) ? 1 : 0;
		nMaxFields += (maxD.getNQuarters() != 0) ? 1 : 0;
		nMaxFields += (maxD.getNMonths() != 0) ? 1 : 0;
		nMaxFields += (maxD.getNWeeks() != 0) ? 1 : 0;
		nMaxFields += (maxD.getNDays() != 0) ? 1 : 0;
		nMaxFields += (maxD.getNHours() != 0) ? 1 : 0;
		nMaxFields += (maxD.getNMinutes() != 0) ? 1 : 0;
		if ((nMinFields == 1) || nMaxFields == 1) {
			if (nMaxFields != 1 || nMinFields != 1) { // only one of the two periods has exactly one non-zero unit
				DatePeriod dp = minD;
				if (nMaxFields == 1)
					dp = maxD;
				for (int i = 0; i < size; i++) {
					Object item = model.getElementAt(i);
					if (item instanceof ValueItem) {
						Object relativeType = ((ValueItem) item).getAttribute(DateRangeEditor.RELATIVE_TYPE);
						if (relativeType == DateRangeEditor.N_AGO) {
							DateTypes periodType = (DateTypes) ((ValueItem) item).getAttribute(DateRangeEditor.PERIOD_TYPE);
							if (periodType != null) {
								int value = getNValue(dp, periodType);
								if (value < 0) {
									found = true;
									if (rangeTypeCombo.getSelectedItem() != item)
										rangeTypeCombo.setSelectedItem(item);
									break;
								}
							}
						} else if (relativeType == DateRangeEditor.N_FROM_NOW) {
							DateTypes periodType = (DateTypes) ((ValueItem) item).getAttribute(DateRangeEditor.PERIOD_TYPE);
							if (periodType != null) {
								int value = getNValue(dp, periodType);
								if (value > 0) {
									found = true;
									if (rangeTypeCombo.getSelectedItem() != item)
										rangeTypeCombo.setSelectedItem(item);
									break;
								}
							}
						}
					}
				}
			}
		}
		return found;
	}

	private int getNValue(DatePeriod dp, DateTypes periodType) {
		if (periodType == DateTypes.YEAR) {
			return dp.getNYears();
		} else if (periodType == DateTypes.QUARTER) {
			return dp.getNQuarters();
		} else if (periodType == DateTypes.MONTH) {
			return dp.getNMonths();
		} else if (periodType == DateTypes.WEEK) {
			return dp.getNWeeks();
		} else if (periodType == DateTypes.DATE) {
			return dp.getNDays();
		} else if (periodType == DateTypes.HOUR) {
			return dp.getNHours();
		} else if (periodType == DateTypes.MINUTE) {
			return dp.getNMinutes();
		} else {
			return 0;
		}
	}

	@Override
	public boolean isEditing() {
		return rangeTypeCombo.hasFocus() || super.isEditing();
	}

	/**
	 * Returns whether this editor should also be able to show relative dates.
	 * 
	 * @return whether this editor should also be able to show relative dates.
	 */
	public boolean isShowRelativeDates() {
		return showRelativeDates;
	}

	/**
	 * Sets whether this editor should also be able to show relative dates
	 * 
	 * @param showRelativeDates
	 *            whether this editor should show relative dates.
	 */
	public void setShowRelativeDates(boolean showRelativeDates) {
		if (this.showRelativeDates != showRelativeDates) {
			boolean oldValue = this.showRelativeDates;
			this.showRelativeDates = showRelativeDates;
			removeListeners();
			Object value = getValue();
			removeAll();
			if (getMinEditor() instanceof DatePicker) {
				((DatePicker) getMinEditor()).setShowRelativeDates(showRelativeDates);
			}
			if (getMaxEditor() instanceof DatePicker) {
				((DatePicker) getMaxEditor()).setShowRelativeDates(showRelativeDates);
			}
			createComponents();
			layoutComponents();
			boolean setValue = true;
			if (!showRelativeDates && value != null) {
				if (value instanceof Object[] && ((Object[]) value).length == 2 && ((Object[]) value)[0] instanceof DatePeriod
						&& ((DatePeriod) ((Object[]) value)[0]).isRelativeDate()) {
					setValue = false;
				} else if (value instanceof Object[] && ((Object[]) value).length == 2 && ((Object[]) value)[1] instanceof DatePeriod
						&& ((DatePeriod) ((Object[]) value)[1]).isRelativeDate()) {
					setValue = false;
				}
			}
			if (setValue) {
				setValue(value);
			} else {
				setValue(null);
			}
			addListeners();
			firePropertyChange("showRelativeDates", oldValue, this.showRelativeDates);
		}
	}
}
