package com.ralnoro.swing.visuals.dataselectors.filters;

import com.ralnoro.codepolicy.SASScope;
import com.ralnoro.dataselectors.filters.timebased.RelativeTimeFilterData;
import com.ralnoro.dataselectors.filters.timebased.TimePeriod;
import com.ralnoro.dataselectors.filters.timebased.TimePeriodType;
import com.ralnoro.swing.visuals.CalendarPanel;
import com.ralnoro.swing.visuals.ComboBox;
import com.ralnoro.swing.visuals.util.Util;
import com.ralnoro.visuals.AutoSizingGridLayout;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * The panel where the user can:
 * 
 * 1) select a specific date.
 * 2) select a time period based date using a combo box.
 * 3) select a relative date,
 *    such as Exactly N days ago/from now.
 * 
 * The panel also has a text label to the left.
 */
@SASScope("ALL")
public class RelationalRelativeDatePanel
	extends JPanel
	implements 	ActionListener,
				PropertyChangeListener,
				KeyListener
{
	/**
	 * This is the prefix for all resource keys this panel looks up.
	 */
	public static final String RB_KEY = "RelationalRelativeDatePanel.";
	
	public static final int TYPE_VALUE = 0;
	public static final int TYPE_STARTING = 1;
	public static final int TYPE_ENDING = 2;
	
	public static final int ITEM_SPECIFIC_DATE_TIME = 0;
	public static final int ITEM_SELECTED_PERIOD = 1;
	
	protected final int dateTextFieldCols = 7;	// in characters
	protected final int timeTextFieldCols = 6;	// in characters
	protected final int unitTextFieldCols = 4;	// in characters
	
	protected JLabel mainLabel;
	protected JRadioButton specificRadioButton;
	protected JRadioButton comboRadioButton;
	protected ComboBox comboRadioComboBox;
	protected JPanel nPeriodsPanel;
	protected JPanel nPeriodsMarginPanel;
	protected JTextField nPeriodsTextField;
	protected JComboBox nPeriodsComboBox;
	protected JLabel nPeriodsLabel;
	protected CalendarPanel calendarPanel;
	protected JTextField selectedDateTextField;
	
	protected static final int hGap = 10;	// pixels
	protected static final int vGap = 10;	// pixels
	
	protected int type;
	protected boolean timeBased;
	protected boolean singleDayResult;
	protected int radioSelection;
	protected TimeZone timeZone;
	protected int daySelectedInTimePeriod;
	
	protected static String FROM_NOW =
		RB.getStringResource(RB_KEY, "fromNow.txt");
	protected static String AGO =
		RB.getStringResource(RB_KEY, "ago.txt");
	protected static String SPECIFIC_DATE_TIME =
		RB.getStringResource(RB_KEY, "specificDateTime.txt");
	
	protected static final String SELECTION_CHANGED = "selectionChanged";	
	
	public RelationalRelativeDatePanel()
	{
		this(null);
	}
	
	public RelationalRelativeDatePanel(TimeZone timeZone)
	{
		// The time zone must be stored before init because createCalendarPanel reads it. Changing
		// it later only affects dates built by setSelection and updateCalendarCurrentDate, not the
		// calendar panel created here.
		setTimeZone(timeZone);
		init();
	}
	
	protected void init()
	{
		createComponents();
		layoutComponents();
		adjustComponents();
		// Setting the type runs updateComponents, which needs mainLabel and the layout built by
		// the preceding calls. Listeners are attached only after these setters, so the initial
		// setup does not reach the event handlers.
		setType(TYPE_VALUE);
		// Both flags already default to false, so these two calls return early without rebuilding
		// the lists.
		setTimeBased(false);
		setSingleDayResult(false);
		setDaySelectedInTimePeriod(1);	// first day of the period
		setWeekStartingDay(GregorianCalendar.SUNDAY);
		addListeners();
		setSensitivities();
	}

	protected void createComponents()
	{
		createRadioPanel();
		createNPeriodsPanel();
		createCalendarPanel();
	}
	
	protected void createRadioPanel()
	{
		mainLabel = new JLabel();
		specificRadioButton = new JRadioButton(SPECIFIC_DATE_TIME, true);
		comboRadioButton = new JRadioButton();
		comboRadioComboBox = new ComboBox();
		buildTimePeriods();
	}
	
	protected void buildTimePeriods()
	{
		// keep track of what was selected prior to rebuilding the list
		Object currentlySelectedItem = comboRadioComboBox.getSelectedItem();
		
		comboRadioComboBox.removeAllItems();
		List periodTypes = TimePeriod.getAvailableTypes();
		// The row count uses the unfiltered list size, so the popup is tall enough for every
		// period even when fewer are added.
		comboRadioComboBox.setMaximumRowCount(periodTypes.size());
		
		Iterator i = periodTypes.iterator();
		while (i.hasNext())
		{
			TimePeriod t = (TimePeriod)i.next();
			// With singleDayResult set, only periods whose description implies a single day are
			// offered. When timeBased is also set, these are narrowed further to time-based
			// periods. Without timeBased, time-based periods are always excluded.
			if (singleDayResult	&& !t.isDescriptionImpliesSingleDay())
				continue;
			boolean addIt = false;
			
			if (timeBased)
			{
				if (singleDayResult && !t.isTimeBased())
					addIt = false;
				else
					addIt = true;
			}
			else
			{
				//  In this case, we are only interested in adding
				//  time periods based on DATE only - excluding TIME based.
				if (!t.isTimeBased())
					addIt = true;
			}
				
			if (addIt)
			{			
				comboRadioComboBox.addItem(t.getLabel(),
					t.getToolTip(daySelectedInTimePeriod) );
			}
		}
		
		// re-select previously selected item, if it still exists
		if (currentlySelectedItem != null)
		{
			comboRadioComboBox.setSelectedItem(currentlySelectedItem);
		}
	}
	
	protected void createNPeriodsPanel()
	{
		nPeriodsPanel = new JPanel();
		nPeriodsMarginPanel = new JPanel();
		nPeriodsTextField = new JTextField("", 3);
		nPeriodsComboBox = new JComboBox();
		buildNPeriods();
		nPeriodsLabel = new JLabel(FROM_NOW);
	}
	
	protected void buildNPeriods()
	{
		nPeriodsComboBox.removeAllItems();
		nPeriodsComboBox.addItem(TimePeriodType.YEARS.getLabel());
		nPeriodsComboBox.addItem(TimePeriodType.MONTHS.getLabel());
		nPeriodsComboBox.addItem(TimePeriodType.WEEKS.getLabel());
		nPeriodsComboBox.addItem(TimePeriodType.DAYS.getLabel());
		// Hour and minute units are offered only in time-based mode.
		if (timeBased) {
			nPeriodsComboBox.addItem(TimePeriodType.HOURS.getLabel());
			nPeriodsComboBox.addItem(TimePeriodType.MINUTES.getLabel());
		}
	}
	
	protected void createCalendarPanel()
	{
		if (timeZone != null)
		{
			calendarPanel = new CalendarPanel(timeZone);
		}
		else
		{
			calendarPanel = new CalendarPanel();
		}
		
		calendarPanel.setGoToButtonMode(0);
		calendarPanel.setGoToButtonText(
			0,
			RB.getStringResource(RB_KEY, "currentDateTime.txt"),
			null);
		calendarPanel.showTimeButton(false);
		calendarPanel.setTimePanelText(
			RB.getStringResource(RB_KEY, "timeGMT.txt"));
		
		// Use an extra cell to hold the label and the textfield
		//  (for the date selection).  This will make it fit in
		//  nicer with the Calendar with a total of two columns
		//  and rightJustifyInRow.
		selectedDateTextField = new JTextField();
		selectedDateTextField.setEditable(false);
		JPanel daysUserContentPanel = calendarPanel.getDaysUserContentPanel();
		// A null preferred size lets the grid compute the size from the label and the text field.
		daysUserContentPanel.setPreferredSize(null);	// auto-size
		daysUserContentPanel.add(
			new JLabel(RB.getStringResource(RB_KEY, "selected.txt")));
		daysUserContentPanel.add(selectedDateTextField);
		AutoSizingGridLayout layout = new AutoSizingGridLayout(
			0, 2, 0, 0, true, false, true);
		daysUserContentPanel.setLayout(layout);
		
	}
	
	protected void setAccessibleNames()
	{
		String prefix = "";
		// The prefix keeps accessible names distinct when several of these panels, such as a start
		// and an end panel, share one window.
		if (type == RelationalRelativeDatePanel.TYPE_VALUE)
		{
			prefix = "value_";
		}
		else if (type == RelationalRelativeDatePanel.TYPE_STARTING)
		{
			prefix = "starting_";
		}
		else if (type == RelationalRelativeDatePanel.TYPE_ENDING)
		{
			prefix = "ending_";
		}
		
		specificRadioButton.getAccessibleContext().setAccessibleName(
			prefix + SPECIFIC_DATE_TIME);
		comboRadioButton.getAccessibleContext().setAccessibleName(
			prefix + "comboRadioButton");
		comboRadioComboBox.getAccessibleContext().setAccessibleName(
			prefix + "comboRadioComboBox");
		nPeriodsTextField.getAccessibleContext().setAccessibleName(
			prefix + "nPeriodsTextField");
		nPeriodsComboBox.getAccessibleContext().setAccessibleName(
			prefix + "nPeriodsComboBox");
		calendarPanel.setAccessibleNamePrefix(prefix + "Calendar_");
	}
	
	protected void layoutComponents()
	{
		int rows = 0;
		int cols = 1;
		AutoSizingGridLayout layout =
			new AutoSizingGridLayout(
				rows, cols, 0, 0, true, false, false);
		// Hidden rows, such as the N-periods panel, are left out of the size calculation so the
		// panel shrinks when they are hidden.
		layout.setIgnoreSizeOfNonVisibleComponents(true);
		setLayout(layout);
		
		layoutRadioPanel();
		layoutNPeriodsPanel();
		add(calendarPanel);
	}
	
	protected void layoutRadioPanel()
	{
		JPanel radioPanel = new JPanel();
		AutoSizingGridLayout layout =
			new AutoSizingGridLayout(
				0, 2, 0, 0, true, false, false);
		layout.setIgnoreSizeOfNonVisibleComponents(true);
		radioPanel.setLayout(layout);
		radioPanel.add(mainLabel);
		radioPanel.add(specificRadioButton);
		add(new JPanel());
		JPanel radioComboPanel = new JPanel();
		layout =
			new AutoSizingGridLayout(
				1, 2, 0, 0, true, false, false);
		layout.setIgnoreSizeOfNonVisibleComponents(true);
		radioComboPanel.setLayout(layout);
		radioComboPanel.add(comboRadioButton);
		radioComboPanel.add(comboRadioComboBox);
		// Empty cell that keeps the period radio in the second column of the two-column grid,
		// under the specific-date radio.
		radioPanel.add(new JPanel());
		radioPanel.add(radioComboPanel);
		ButtonGroup group = new ButtonGroup();	// for mutually exclusive radio buttons
		// The group keeps the two radio buttons mutually exclusive. radioSelection is kept
		// separately by the action handler and setRadioSelection.
		group.add(specificRadioButton);
		group.add(comboRadioButton);
		
		add(radioPanel);
	}
	
	protected void layoutNPeriodsPanel()
	{
		nPeriodsPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		nPeriodsPanel.add(nPeriodsMarginPanel);
		nPeriodsPanel.add(nPeriodsTextField);
		nPeriodsPanel.add(nPeriodsComboBox);
		nPeriodsPanel.add(nPeriodsLabel);
		add(nPeriodsPanel);
	}
	
	protected void adjustComponents()
	{
		Dimension labelDim = mainLabel.getPreferredSize();
		Dimension comboRadioDim = comboRadioButton.getPreferredSize();
		FlowLayout layout =
			(FlowLayout)nPeriodsPanel.getLayout();
		// The margin is sized so that the N-periods text field starts under the period combo box.
		// It is the label width plus the radio button width, less the two FlowLayout gaps that
		// surround the margin. With the default 5-pixel gap, a 40-pixel label and a 20-pixel
		// button give 40+20-10 = 50.
		nPeriodsMarginPanel.setPreferredSize(
			new Dimension(
				labelDim.width + comboRadioDim.width
					- (layout.getHgap() * 2),
				0));
	}
	
	protected void addListeners()
	{
		specificRadioButton.addActionListener(this);
		comboRadioButton.addActionListener(this);
		comboRadioComboBox.addActionListener(this);
		nPeriodsComboBox.addActionListener(this);
		nPeriodsTextField.addKeyListener(this);
		calendarPanel.addPropertyChangeListener(this);
	}
	
	public void actionPerformed(ActionEvent evt)
	{
		Object source = evt.getSource();
		
		if (source == specificRadioButton)
		{
			radioSelection = ITEM_SPECIFIC_DATE_TIME;
			setSensitivities();
			firePropertyChange(SELECTION_CHANGED, null, null);
		}
		else if (source == comboRadioButton)
		{
			radioSelection = ITEM_SELECTED_PERIOD;
			updateCalendarCurrentDate();
			setSensitivities();
			firePropertyChange(SELECTION_CHANGED, null, null);
		}	
		else if (source == comboRadioComboBox)
		{
			// While the specific-date radio is chosen, this combo is disabled by setSensitivities.
			// Selection changes then neither move the calendar nor fire SELECTION_CHANGED.
			if (!comboRadioComboBox.isEnabled())
			{
				return;
			}
			
			updateCalendarCurrentDate();
			setSensitivities();
			firePropertyChange(SELECTION_CHANGED, null, null);
		}
		else if (source == nPeriodsComboBox)
		{
			updateCalendarCurrentDate();
			firePropertyChange(SELECTION_CHANGED, null, null);
		}
	}

	public void keyPressed(KeyEvent evt) {}
	
	public void keyReleased(KeyEvent evt)
	{
		if (evt.getSource() == nPeriodsTextField)
		{
			updateCalendarCurrentDate();
			firePropertyChange(SELECTION_CHANGED, null, null);
		}
	}
	
	public void keyTyped(KeyEvent evt) {}

	public void propertyChange(PropertyChangeEvent evt)
	{
		if (evt.getSource() == calendarPanel)
		{
			String property = evt.getPropertyName();
			if ( property.equals("dateChanged") ||
				 property.equals("timeChanged") ||
				 property.equals("valueChanged") )
			{
				// We are only interested in date changes
				//  (from the calendar panel).  And this could
				//  be caused by a click on the calendar or on
				//  the "go to" button.
				firePropertyChange(RelationalRelativeDatePanel.SELECTION_CHANGED,
					null, null);
				// The text field shows the selection in the selected calendar's own time zone. It
				// uses long date plus short time in time-based mode, and the long date only
				// otherwise.
				GregorianCalendar selectedDate = calendarPanel.getSelectedDate();
				if (selectedDate != null)
				{
					if (timeBased)
					{
						DateFormat dateFormat = 
							DateFormat.getDateTimeInstance(
								DateFormat.LONG, DateFormat.SHORT);
						dateFormat.setTimeZone(selectedDate.getTimeZone());
						selectedDateTextField.setText(
							dateFormat.format(selectedDate.getTime()));
					}
					else
					{
						DateFormat dateFormat = 
							DateFormat.getDateInstance(DateFormat.LONG);
						dateFormat.setTimeZone(selectedDate.getTimeZone());
						selectedDateTextField.setText(
							dateFormat.format(selectedDate.getTime()));
					}
				}
			}
		}
	}
	
	public void setType(int type)
	{
		this.type = type;
		updateComponents();
		setAccessibleNames();
	}
	
	public void setTimeBased(boolean mode)
	{
		// The lists are rebuilt only on an actual change of mode, which also puts hours and
		// minutes into or out of the unit list.
		if (timeBased == mode) { return; }
		timeBased = mode;
		buildTimePeriods();	// when the time based state changes, we need to rebuild our combo box
		buildNPeriods();	// to change the units
		calendarPanel.showTimeButton(timeBased);
	}
	
	public boolean getTimeBased()
	{
		return timeBased;
	}

	@SASScope
	public void setWeekStartingDay(int weekStartingDay)
	{
		calendarPanel.setWeekStartingDay(weekStartingDay);
	}
	
	@SASScope
	public int getWeekStartingDay()
	{
		return calendarPanel.getWeekStartingDay();
	}
	
	public void setSingleDayResult(boolean mode)
	{
		if (singleDayResult == mode) { return; }
		singleDayResult = mode;
		
		buildTimePeriods();	// when the single day result state changes, we need to rebuild our combo box
	}
	
	public boolean getSingleDayResult()
	{
		return singleDayResult;
	}
	
	/**
     * Sets whether the first or last day/hour of the time period should be selected.
     * This has application to, for example "next month", where the exact date cannot be determined.
     * Valid values are 1 (first), 2 (last) or 0 (undefined).
     */
	public void setDaySelectedInTimePeriod(int value)
		throws IllegalArgumentException
	{
		// Only 0, 1 and 2 are accepted. Here 1 means the first day or hour of the period and 2
		// means the last.
		if (value != 1 &&
			value != 2 &&
			value != 0)
		{
			throw new IllegalArgumentException(
				"Invalid parameter to setDaySelectedInTimePeriod. " +
				"Must be DAY_FIRST, DAY_LAST or DAY_UNDEFINED");
		}
		this.daySelectedInTimePeriod = value;
	}
	
	public int getDaySelectedInTimePeriod()
	{
		return daySelectedInTimePeriod;
	}

	public void setRadioSelection(int selection)
	{
		radioSelection = selection;
		specificRadioButton.setSelected(selection == ITEM_SPECIFIC_DATE_TIME);
		comboRadioButton.setSelected(selection == ITEM_SELECTED_PERIOD);
		setSensitivities();
	}
	
	public int getRadioSelection()
	{
		return radioSelection;
	}
	
    /**
     * Sets the time period in the combo box.
     */
	public void setSelectedPeriod(TimePeriod period)
	{
		// The combo holds labels, so the period is matched by its label. A null period throws
		// NullPointerException here.
		comboRadioComboBox.setSelectedItem(period.getLabel());
	}
	
    /**
     * Returns the currently selected TimePeriod displayed in the combo box.
     */
	public TimePeriod getSelectedPeriod()
	{
		// The selected label is mapped back to a TimePeriod by label lookup.
		return TimePeriod.findByLabel((String)comboRadioComboBox.getSelectedItem());
	}
	
	public void setNPeriods(int periodValue, TimePeriodType periodType)
	{
		setNPeriodsValue(periodValue);
		setNPeriodsType(periodType);
	}
	
	public void setNPeriodsValue(int periodValue)
	{
		nPeriodsTextField.setText(periodValue + "");
		updateCalendarCurrentDate();
	}
	
	public void setNPeriodsType(TimePeriodType periodType)
	{
		// A null unit leaves the current unit selection unchanged.
		if (periodType == null) { return; }
		nPeriodsComboBox.setSelectedItem(periodType.getLabel());
	}
	
	public int getNPeriodsValue()
	{
		try
		{
			// An empty, non-numeric or out-of-range entry (including one with surrounding spaces)
			// yields 0, which leaves the date unshifted.
			return Integer.parseInt(nPeriodsTextField.getText());
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}
	
	public void showNPeriodsPanel(boolean show)
	{
		nPeriodsPanel.setVisible(show);
	}
	
	public void setDate(GregorianCalendar date)
	{
		calendarPanel.setCurrentDate(date);
	}
	
	public GregorianCalendar getDate()
	{
		return calendarPanel.getSelectedDate();
	}
	
	public void showTimePanel(boolean show)
	{
		calendarPanel.showTimePanel(show);
	}
	
	public void setTimeButtonEnabled(boolean enabled)
	{
		calendarPanel.enableTimeButton(enabled);
	}
	
	public TimePeriodType getNPeriodsType()
	{
		String label = (String)nPeriodsComboBox.getSelectedItem();
		return TimePeriodType.findByLabel(label);
	}
	
	/**
	 * Sets the enabled state of the panel, ensuring that the proper elements
	 * are actually enabled.
	 */
	public void setEnabled(boolean enabled)
	{
		// Util enables or disables every child. setSensitivities then re-disables the controls
		// that the current radio choice excludes. It changes enabled states only while the panel
		// itself is enabled.
		super.setEnabled(enabled);
		Util.setEnabledOnContainer(this, enabled);
		setSensitivities();
	}
	
	/**
	 * Returns the Object representing what is selected in this panel.
	 * If specific date/time is selected, a Date object will be returned.
	 * If selected period is selected, a RelativeTimeFilterData object will be returned.
	 */
	public Object getSelection()
	{
		if (getRadioSelection() == ITEM_SPECIFIC_DATE_TIME)
		{
			GregorianCalendar gc = calendarPanel.getSelectedDate();
			if (gc != null)
			{
				return gc.getTime();
			}
			else
			{
				return null;
			}
		}
		
		RelativeTimeFilterData data = new RelativeTimeFilterData();
		TimePeriod selectedPeriod = getSelectedPeriod();
		data.setPeriod(selectedPeriod);
		data.setDaySelectedInTimePeriod(daySelectedInTimePeriod);
		// The unit and multiplier are stored only for the two N-period choices. For other periods
		// they are left unset on the returned data.
		if (selectedPeriod == TimePeriod.PERIOD_N_PERIODS_AGO ||
			selectedPeriod == TimePeriod.PERIOD_N_PERIODS_FROM_NOW)
		{
			data.setPeriodType(getNPeriodsType());
			data.setMultiplier(getNPeriodsValue());
		}
		return data;
	}
	
	public void setTimeZone(TimeZone timeZone)
	{
		this.timeZone = timeZone;
	}
	
	public TimeZone getTimeZone()
	{
		return timeZone;
	}
	
	public void setSelection(Object value)
	{
		if (value == null)
		{
			return;
		}
		else if (value instanceof Date)
		{
			// The radio is switched first so that setSensitivities enables the calendar before the
			// date is applied.
			setRadioSelection(ITEM_SPECIFIC_DATE_TIME);
			GregorianCalendar gc;
			if (timeZone != null)
			{
				gc = new GregorianCalendar(timeZone);
			}
			else
			{
				gc = new GregorianCalendar();
			}
			// The week start is matched to the calendar panel's, so week-relative fields agree
			// with what it displays.
			gc.setFirstDayOfWeek(getWeekStartingDay());
			gc.setTime((Date)value);
			calendarPanel.setCurrentDate(gc);
			calendarPanel.setSelectedDate(gc);
		}
		else if (value instanceof RelativeTimeFilterData)
		{
			// The radio is switched first so the combo box is enabled before the period is
			// selected in it.
			setRadioSelection(ITEM_SELECTED_PERIOD);
			RelativeTimeFilterData data = (RelativeTimeFilterData)value;
			TimePeriod selectedPeriod = data.getPeriod();
			setSelectedPeriod(selectedPeriod);
			if (selectedPeriod == TimePeriod.PERIOD_N_PERIODS_AGO ||
				selectedPeriod == TimePeriod.PERIOD_N_PERIODS_FROM_NOW)
			{
				showNPeriodsPanel(true);
				// The unit is set before the count because setNPeriodsValue immediately recomputes
				// the calendar date from both the count and the currently selected unit.
				setNPeriodsType(data.getPeriodType());
				setNPeriodsValue(data.getMultiplier());
			}
		}
	}
	
	protected void updateComponents()
	{
		switch (type)
		{
			case TYPE_VALUE:
				mainLabel.setText(RB.getStringResource(RB_KEY, "value.txt"));
				break;
			case TYPE_STARTING:
				mainLabel.setText(RB.getStringResource(RB_KEY, "from.txt"));
				break;
			case TYPE_ENDING:
				mainLabel.setText(RB.getStringResource(RB_KEY, "to.txt"));
				break;
		}
		adjustComponents();
	}
	
	@SASScope
	public void updateCalendarCurrentDate()
	{
		//  May be time-based or day-based
		boolean alignTime = true;
		TimePeriod selectedPeriod = getSelectedPeriod();
		GregorianCalendar date;
		if (timeZone != null)
		{
			date = new GregorianCalendar(timeZone);
		}
		else
		{
			date = new GregorianCalendar();
		}
		date.setFirstDayOfWeek(getWeekStartingDay());
		int selectedDayOfWeek = date.getFirstDayOfWeek();
		// For "last" selection, the week's end is found by moving a clone to the first day of the
		// week and adding 6 days. With weeks starting on SUNDAY that gives SATURDAY. The clone
		// keeps the date itself unmoved.
		if (daySelectedInTimePeriod == 2)
		{
			// last day of the week
			GregorianCalendar d = (GregorianCalendar)date.clone();
			d.set(GregorianCalendar.DAY_OF_WEEK, selectedDayOfWeek);
			d.add(GregorianCalendar.DAY_OF_WEEK, 6);
			selectedDayOfWeek = d.get(GregorianCalendar.DAY_OF_WEEK);
		}
		
		if (selectedPeriod == TimePeriod.PERIOD_CURRENT_DATETIME)
		{
			// Current datetime to current datetime
			alignTime = false;
		}
		else if (selectedPeriod == TimePeriod.PERIOD_CURRENT_DATETIME_LAST_YEAR)
		{
			// Current datetime to current datetime last year
			date.add(GregorianCalendar.YEAR, -1);
			alignTime = false;
		}
		else if (selectedPeriod == TimePeriod.PERIOD_TODAY)
		{
			// start of today to end of today
			// must set time to 0
		}
		else if (selectedPeriod == TimePeriod.PERIOD_YESTERDAY)
		{
			// start of yesterday to end of yesterday
			// must set time to 0
			date.add(GregorianCalendar.DATE, -1);
		}
		else if (selectedPeriod == TimePeriod.PERIOD_TOMORROW)
		{
			// start of tomorrow to end of tomorrow
			// must set time to 0
			date.add(GregorianCalendar.DATE, 1);
		}
		else if (selectedPeriod == TimePeriod.PERIOD_CURRENT_DAY_LAST_YEAR)
		{
			// start of current day last year to end of current day last year
			// must set time to 0
			date.add(GregorianCalendar.YEAR, -1);
		}
		else if (selectedPeriod == TimePeriod.PERIOD_CURRENT_WEEK)
		{
			// start of week to end of week
			// must set time to 0
			date.set(GregorianCalendar.DAY_OF_WEEK, selectedDayOfWeek);
		}
		else if (selectedPeriod == TimePeriod.PERIOD_LAST_WEEK)
		{
			// start of week to end of week
			//  last week
			// must set time to 0
			date.add(GregorianCalendar.WEEK_OF_MONTH, -1);
			date.set(GregorianCalendar.DAY_OF_WEEK, selectedDayOfWeek);
		}
		else if (selectedPeriod == TimePeriod.PERIOD_CURRENT_WEEK_LAST_YEAR)
		{
			// start of week last year to end of
			//  week last year
			// must set time to 0
			date.add(GregorianCalendar.YEAR, -1);
			date.set(GregorianCalendar.DAY_OF_WEEK, selectedDayOfWeek);
		}
		else if (selectedPeriod == TimePeriod.PERIOD_CURRENT_MONTH)
		{
			// current month start to current
			//  month end
			// set time to 0
			date.set(GregorianCalendar.DATE, daySelectedInTimePeriod == 1 ? 1 :
				date.getActualMaximum(GregorianCalendar.DATE));
		}
		else if (selectedPeriod == TimePeriod.PERIOD_LAST_MONTH)
		{
			// start of last month to end of last month.
			date.add(GregorianCalendar.MONTH, -1);
			// Any value other than 1 picks the month's last day here and in the quarter and year
			// cases, so value 0 behaves like 2 for the day but leaves the time of day unaligned.
			date.set(GregorianCalendar.DATE, daySelectedInTimePeriod == 1 ? 1 :
				date.getActualMaximum(GregorianCalendar.DATE));
		}
		else if (selectedPeriod == TimePeriod.PERIOD_CURRENT_MONTH_LAST_YEAR)
		{
			// start of current month last year to end
			//  of current month last year
			// set time to 0
			date.add(GregorianCalendar.YEAR, -1);
			date.set(GregorianCalendar.DATE, daySelectedInTimePeriod == 1 ? 1 :
				date.getActualMaximum(GregorianCalendar.DATE));
		}
		else if (selectedPeriod == TimePeriod.PERIOD_CURRENT_QUARTER)
		{
			// start of current quarter to end of
			//  current quarter
			// set time = 0
			int quarter = getQuarter(date);
			// DATE is set to 1 before MONTH so that a day such as the 31st cannot roll the
			// calendar into the following month when the target month is shorter. For example, 31
			// January set to MONTH 1 would otherwise land in early March. Only after the month is
			// fixed is getActualMaximum read.
			date.set(GregorianCalendar.DATE, 1);
			// Quarter index q maps to months q*3 (first) and q*3+2 (last). For example, q=1 gives
			// month 3 (April), day 1 as the first day, or month 5 (June), day 30 as the last day.
			date.set(GregorianCalendar.MONTH, daySelectedInTimePeriod == 1 ? quarter * 3 : quarter * 3 + 2);
			date.set(GregorianCalendar.DATE, daySelectedInTimePeriod == 1 ? 1 :
				date.getActualMaximum(GregorianCalendar.DATE));
		}
		else if (selectedPeriod == TimePeriod.PERIOD_LAST_QUARTER)
		{
			// start of last quarter to the end of
			//  last quarter
			// set time = 0
			// special rule is needed for computing the last
			//  quarter of last year if the current date
			//  is in the first quarter of the current year
			// Q4 -> Q3
			// Q3 -> Q2
			// Q2 -> Q1
			// Q1 -> Q0 -> Q4
			int quarter = getQuarter(date) - 1;
			// Going back from the first quarter (index 0) gives -1, so the index wraps to 3 and
			// the year drops by one. For example, a date in February of year Y becomes October to
			// December of Y-1.
			if (quarter < 0)
			{
				quarter = 3;	// wrap to previous year
				date.add(GregorianCalendar.YEAR, -1);
			}
			date.set(GregorianCalendar.DATE, 1);
			date.set(GregorianCalendar.MONTH, daySelectedInTimePeriod == 1 ? quarter * 3 : quarter * 3 + 2);
			date.set(GregorianCalendar.DATE, daySelectedInTimePeriod == 1 ? 1 :
				date.getActualMaximum(GregorianCalendar.DATE));
		}
		else if (selectedPeriod == TimePeriod.PERIOD_CURRENT_QUARTER_LAST_YEAR)
		{
			// start of current quarter last year to
			//  end of current quarter last year
			// set time = 0
			int quarter = getQuarter(date);
			date.add(GregorianCalendar.YEAR, -1);
			date.set(GregorianCalendar.DATE, 1);
			date.set(GregorianCalendar.MONTH, daySelectedInTimePeriod == 1 ? quarter * 3 : quarter * 3 + 2);
			date.set(GregorianCalendar.DATE, daySelectedInTimePeriod == 1 ? 1 :
				date.getActualMaximum(GregorianCalendar.DATE));
		}
		else if (selectedPeriod == TimePeriod.PERIOD_CURRENT_YEAR)
		{
			// start of year to end of year
			// set time = 0
			date.set(GregorianCalendar.DAY_OF_YEAR, daySelectedInTimePeriod == 1 ? 1 :
				date.getActualMaximum(GregorianCalendar.DAY_OF_YEAR));
		}
		else if (selectedPeriod == TimePeriod.PERIOD_LAST_YEAR)
		{
			// start of last year to end of
			//  last year
			date.add(GregorianCalendar.YEAR, -1);
			date.set(GregorianCalendar.DAY_OF_YEAR, daySelectedInTimePeriod == 1 ? 1 :
				date.getActualMaximum(GregorianCalendar.DAY_OF_YEAR));
		}
		else if (selectedPeriod == TimePeriod.PERIOD_CURRENT_HOUR)
		{
			// start of current hour to end
			//  of current hour
			date.set(GregorianCalendar.MINUTE, 0);
			alignTime = false;
		}
		else if (selectedPeriod == TimePeriod.PERIOD_LAST_HOUR)
		{
			// start of last hour to end of
			//  last hour
			date.add(GregorianCalendar.HOUR_OF_DAY, -1);
			date.set(GregorianCalendar.MINUTE, 0);
			alignTime = false;
		}
		else if (selectedPeriod == TimePeriod.PERIOD_CURRENT_MINUTE)
		{
			// current minute to current minute
			alignTime = false;
		}
		else if (selectedPeriod == TimePeriod.PERIOD_LAST_MINUTE)
		{
			// last minute to last minute
			date.add(GregorianCalendar.MINUTE, -1);
			alignTime = false;
		}
		else if (selectedPeriod == TimePeriod.PERIOD_NEXT_MINUTE)
		{
			// next minute to next minute
			date.add(GregorianCalendar.MINUTE, 1);
			alignTime = false;
		}
		else if (selectedPeriod == TimePeriod.PERIOD_N_PERIODS_AGO)
		{
			// n N-periods ago to current
			//  datetime
			adjustDateNPeriods(date, false);
			alignTime = false;
		}
		else if (selectedPeriod == TimePeriod.PERIOD_N_PERIODS_FROM_NOW)
		{
			// current datetime to n N-Periods
			//  from now
			adjustDateNPeriods(date, true);
			alignTime = false;
		}
		
		// Date-only periods are snapped to 00:00:00 for the first day, or to 23:59:59 for the last
		// day. Milliseconds are left as they were. With value 0 the clock time of the computed
		// date is kept. Time-based periods clear alignTime so that their hour and minute survive.
		if (alignTime)
		{
			if (daySelectedInTimePeriod == 1)
			{
				// start of the day
				date.set(GregorianCalendar.HOUR_OF_DAY, 0);
				date.set(GregorianCalendar.MINUTE, 0);
				date.set(GregorianCalendar.SECOND, 0);
			}
			else if (daySelectedInTimePeriod == 2)
			{
				// end of the day
				date.set(GregorianCalendar.HOUR_OF_DAY,
						date.getActualMaximum(GregorianCalendar.HOUR_OF_DAY));
				date.set(GregorianCalendar.MINUTE,
						date.getActualMaximum(GregorianCalendar.MINUTE));
				date.set(GregorianCalendar.SECOND,
						date.getActualMaximum(GregorianCalendar.SECOND));
			}
		}
		
		calendarPanel.setCurrentDate(date);
		calendarPanel.setSelectedDate(date);
		calendarPanel.showTimePanel(timeBased);
	}
	
	/**
	 * Computes the time shift for Years, Months, Weeks, Days,
	 * Hours and Minutes.  Changes 'date' according
	 * to the shift computed and returns whether the date's
	 * time was affected (returns true if hour or minute were adjusted).
	 */
	protected boolean adjustDateNPeriods(GregorianCalendar date, boolean forward)
	{
		boolean adjustedTime = false;
		int nPeriods = getNPeriodsValue();
		TimePeriodType nPeriodsType = getNPeriodsType();
		if (!forward)
		{
			// shift backwards
			nPeriods = -nPeriods;
		}
		if (nPeriodsType == TimePeriodType.YEARS)
		{
			date.add(GregorianCalendar.YEAR, nPeriods);
		}
		else if (nPeriodsType == TimePeriodType.QUARTERS)
		{
			int quarter = getQuarter(date);
			date.add(GregorianCalendar.MONTH, quarter * 3 - date.get(GregorianCalendar.MONTH));
		}
		else if (nPeriodsType == TimePeriodType.MONTHS)
		{
			date.add(GregorianCalendar.MONTH, nPeriods);
		}
		else if (nPeriodsType == TimePeriodType.WEEKS)
		{
			date.add(GregorianCalendar.WEEK_OF_YEAR, nPeriods);
		}
		else if (nPeriodsType == TimePeriodType.DAYS)
		{
			date.add(GregorianCalendar.DAY_OF_YEAR, nPeriods);
		}
		else if (nPeriodsType == TimePeriodType.HOURS)
		{
			date.add(GregorianCalendar.HOUR, nPeriods);
			adjustedTime = true;
		}
		else if (nPeriodsType == TimePeriodType.MINUTES)
		{
			date.add(GregorianCalendar.MINUTE, nPeriods);
			adjustedTime = true;
		}
		return adjustedTime;
	}
	
	/** Returns 0 for first quarter, 1 for second quarter
	 * and so forth for a total of 4 quarters.
	 */
	protected int getQuarter(GregorianCalendar date)
	{
		int month = date.get(GregorianCalendar.MONTH);
		// Months are 0-based, so January to March give 0 and May (month 4) gives 1.
		return month / 3;
	}
	
	/**
	 * Sets the enabled states of all components based upon the enable state (properties
	 * enabled state) and the current selections.
	 */
	protected void setSensitivities()
	{
		if (isEnabled())
		{
			comboRadioComboBox.setEnabled(comboRadioButton.isSelected());
			Util.setEnabledOnContainer(nPeriodsPanel, comboRadioButton.isSelected());
			calendarPanel.setEnabled(specificRadioButton.isSelected());
		}
		
		TimePeriod selectedPeriod = getSelectedPeriod();
		boolean nPeriodsAgo = selectedPeriod == TimePeriod.PERIOD_N_PERIODS_AGO;
		boolean nPeriodsFromNow = selectedPeriod == TimePeriod.PERIOD_N_PERIODS_FROM_NOW;
		// Visibility follows the chosen period regardless of the enabled state. Because the grid
		// ignores invisible components, the hidden row takes no space.
		nPeriodsPanel.setVisible(nPeriodsAgo || nPeriodsFromNow);
		if (nPeriodsAgo)
			nPeriodsLabel.setText(AGO);
		else if (nPeriodsFromNow)
			nPeriodsLabel.setText(FROM_NOW);
	}
	
	protected void resizeWindow()
	{
		Window parentWindow = (Window)getTopLevelAncestor();
		if (parentWindow != null)
		{
			parentWindow.pack();
		}
	}
	
	@SASScope
	public void redraw() {
		updateComponents();
		// The current selection is read and reapplied, so the calendar and the N-periods fields
		// reflect the state after the labels are refreshed.
		setSelection(getSelection());
	}
}
