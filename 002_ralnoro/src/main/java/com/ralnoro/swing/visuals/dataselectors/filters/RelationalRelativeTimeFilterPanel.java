package com.ralnoro.swing.visuals.dataselectors.filters;

import com.ralnoro.codepolicy.SASScope;
import com.ralnoro.dataselectors.filters.timebased.TimePeriod;
import com.ralnoro.dataselectors.filters.timebased.TimePeriodType;
import com.ralnoro.text.Message;
import com.ralnoro.visuals.AutoSizingGridLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;

/**
 * RelationalRelativeTimeFilterPanel displays a set of RelationalRelativeDatePanels.
 * 
 * @see RelationalRelativeDatePanel
 */

@SASScope("ALL")
public class RelationalRelativeTimeFilterPanel extends JPanel implements ActionListener, PropertyChangeListener, KeyListener {

	public static final String RB_KEY = "RelationalRelativeTimeFilterPanel.";

	// Desired type of RelationalRelativeTimeFilterPanel
	
    /** Creates the RelationalRelativeTimeFilterPanel with a single date panel. */ 
	public static final int TYPE_SINGLE_VALUE = 0;
	/** Creates the RelationalRelativeTimeFilterPanel with two date panels, one for the start date and one for the end date. */ 
	public static final int TYPE_STARTING_ENDING = 1;
	
	// Desired type of date panel
	
	/** Creates a time panel for an "Show The Previous" type of time filter */ 
	public static final int SHOW_LAST = 0;
	/** Creates a time panel for an "Show The Next" type of time filter */ 
	public static final int SHOW_NEXT = 1;
	
	// Type of RelationalRelativeTimeFilterPanel
	
	/** Type of RelationalRelativeTimeFilterPanel */ 
	protected int type;
	
	/** Flag specifying if this filter is time based. */ 
	protected boolean timeBased;
	
	/** Flag specifying the result of this filter should be a single day. */
	protected boolean singleDayResult;
	
	/** Flag specifying if FIRST or LAST should be used for time range. */
	protected int daySelectedInStartTimePeriod;
	protected int daySelectedInEndTimePeriod;
	
	protected final int dateTextFieldCols = 7;
	 
	protected final int timeTextFieldCols = 6;
	
	protected final int unitTextFieldCols = 4;

	/**Containing panel for 'Show The ___ Periods' text field, String, and comboBox*/
	protected JPanel showLastPanel;
	
	/**Text label String for showLastPanel*/
	protected JLabel showLastLabel;

	protected JLabel notIncludingCurrentLabel;
	
	/**User-defined input for the 'Show the ___' text field.*/
	protected JTextField showLastTextField;
	
	/**JComboBox listing options available to the 'Show the ___' comboBox (ie. 'YEAR(S)', etc.). */
	protected JComboBox showLastComboBox;
	
	/**If true, all property change events from datePanels will be ignored.*/
	protected boolean ignoreDatePanelEvents = false;
	
	
	protected static String SHOW_THE_PREVIOUS = RB.getStringResource(RB_KEY, "showThePrevious.txt");
	protected static String SHOW_THE_NEXT = RB.getStringResource(RB_KEY, "showTheNext.txt");
	protected static String NOT_INCLUDING_CURRENT = RB.getStringResource(RB_KEY, "notIncludingCurrent.txt");
	protected static String DAY = RB.getStringResource(RB_KEY, "day.txt");
	protected static String MINUTE = RB.getStringResource(RB_KEY, "minute.txt");
		
	/**Container for all date selecting panels (start date, etc.)*/
	protected JPanel datePanel;

	protected RelationalRelativeDatePanel date1Panel;
	protected RelationalRelativeDatePanel date2Panel;
	
	protected TimeZone timeZone;
	
	/**Horizontal gap between components*/
	protected static final int hGap = 10;
	
	/**Vertical gap between components*/
	protected static final int vGap = 10;
	
	public static final String SELECTION_CHANGED = "selectionChanged";

	/**
	 * Creates a RelationalRelativeTimeFilterPanel.
	 * 
	 * @see #setType
	 */
	public RelationalRelativeTimeFilterPanel() {			
		this(null);
	}
	
	/**
	 * Creates a RelationalRelativeTimeFilterPanel.
	 * 
	 * @see #setType
	 * @see #setTimeZone
	 */
	public RelationalRelativeTimeFilterPanel(TimeZone timeZone) {
		setTimeZone(timeZone);
		createComponents();
		layoutComponents();
		addListeners();
		setTimeBased(false);
		setSingleDayResult(false);
	}
	
	/**
	 * Sets the number of date panels to display.
	 * Valid values are TYPE_SINGLE_VALUE and TYPE_STARTING_ENDING.
	 */
	public void setType(int type) {
		if (type < TYPE_SINGLE_VALUE || type > TYPE_STARTING_ENDING)
			throw new IllegalArgumentException("The type must be either TYPE_SINGLE_VALUE or TYPE_STARTING_ENDING");
		this.type = type;
		switch (type) {
			// Set up the type prompts
			case TYPE_SINGLE_VALUE:
				date1Panel.setType(0);
				date2Panel.setVisible(false);
				break;
			case TYPE_STARTING_ENDING:
				date1Panel.setType(1);
				date2Panel.setType(2);
				date2Panel.setVisible(true);
				break;
		}
	}

	/**
	 * Gets the type of the filter.
	 */
	public int getType() {
		return this.type;
	}
	
	/**
	 * Sets the time based prompt and the optional important prompt
	 * for isTimeBased
	 */
	public void setTimeBased(boolean timeBased) {
		String msg = Message.format(NOT_INCLUDING_CURRENT, timeBased? MINUTE : DAY);
		notIncludingCurrentLabel.setText(msg);
		if (this.timeBased == timeBased)
			return;
		this.timeBased = timeBased;
		buildNPeriods();
		date1Panel.setTimeBased(timeBased);
		date2Panel.setTimeBased(timeBased);
	}
	
	/**
	 * Gets the time based setting.
	 */
	public boolean getTimeBased() {
		return timeBased;
	}
	
	public void setSingleDayResult(boolean singleDayResult) {
		if (this.singleDayResult == singleDayResult)
			return;
		this.singleDayResult = singleDayResult;
		date1Panel.setSingleDayResult(singleDayResult);
		date2Panel.setSingleDayResult(singleDayResult);
	}

	public boolean getSingleDayResult() {
		return singleDayResult;
	}
	
	
	/**
	 * Sets the first day of the week for the date builder to use.
	 */
	@SASScope
	public void setWeekStartingDay(int weekStartingDay) {
		date1Panel.setWeekStartingDay(weekStartingDay);
		date2Panel.setWeekStartingDay(weekStartingDay);
	}

	/**
	 * Gets the first day of the week for the date builder to use.
	 */
	@SASScope
	public int getWeekStartingDay() {
		return date1Panel.getWeekStartingDay();
	}
	
	/**
	 * Sets the day selected in the start time period.
	 */
	public void setDaySelectedInStartTimePeriod(int daySelected)  throws IllegalArgumentException{
		if ((daySelected == 1) || (daySelected == 2) || (daySelected == 0))
			daySelectedInStartTimePeriod = daySelected;
		else
			throw new IllegalArgumentException("Invalid parameter to setDaySelectedInStartTimePeriod. Must be DAY_FIRST or DAY_LAST or DAY_UNDEFINED");
		date1Panel.setDaySelectedInTimePeriod(daySelected);
	}

	/**
	 * Sets the day selected in the start time period.
	 */
	public void setDaySelectedInTimePeriod(int daySelected)  throws IllegalArgumentException{
		setDaySelectedInStartTimePeriod(daySelected);
	}

	
	/**
	 * Gets the day selected in the start time period.
	 */
	public int getDaySelectedInStartTimePeriod () {
		return daySelectedInStartTimePeriod;
	}
	
	/**
	 * Gets the day selected in the start time period.
	 */
	public int getDaySelectedInTimePeriod () {
		return getDaySelectedInStartTimePeriod();
	}
	
	
	/**
	 * Sets the day selected in the end time period.
	 */
	public void setDaySelectedInEndTimePeriod(int daySelected)  throws IllegalArgumentException{
		if ((daySelected == 1) || (daySelected == 2) || (daySelected == 0))
			daySelectedInEndTimePeriod = daySelected;
			else
				throw new IllegalArgumentException("Invalid parameter to setDaySelectedInEndTimePeriod. Must be DAY_FIRST or DAY_LAST or DAY_UNDEFINED");
		date2Panel.setDaySelectedInTimePeriod(daySelected);
	}

	/**
	 * Gets the day selected in the end time period.
	 */
	public int getDaySelectedInEndTimePeriod () {
		return daySelectedInEndTimePeriod;
	}
	
	/**
	 * Sets whether or not the RelationalRelativeTimeFilterPanel displays the
	 * "Show The Previous/Next ___ Periods" components.
	 */
	public void showNPeriodsPanel(boolean visible) {
		showLastPanel.setVisible(visible);
	}
	
	/**
	 * Sets whether the showLastPanel will prompt for
	 * a "Show The Last Period(s)" or a
	 * "Show The Next Period(s)."
	 */
	public void setShowNPeriodsType(int type) {
		if (type == SHOW_LAST)
			showLastLabel.setText(SHOW_THE_PREVIOUS);
		else if (type == SHOW_NEXT)
			showLastLabel.setText(SHOW_THE_NEXT);
		else
			throw new IllegalArgumentException("The \"Show N Periods\" type must be either SHOW_LAST or SHOW_NEXT");
	}
	
	/**
	 * Gets the first date panel.
	 */
	public RelationalRelativeDatePanel getDate1Panel() {
		return date1Panel;
	}
	
	/**
	 * Gets the second date panel.
	 */
	public RelationalRelativeDatePanel getDate2Panel() {
		return date2Panel;
	}
	
	/**
	 * Sets the integer to be in the "Show the ___" component.
	 */
	public void setShowLastNPeriodsValue(int value) {
		showLastTextField.setText(""+value);
	}
	
	/**
	 * Gets the integer in the "Show the ___" component.
	 */
	public int getShowLastNPeriodsValue() {
		int value;
		try {
			value = Integer.parseInt(showLastTextField.getText());
		} catch (NumberFormatException nfex) {
			value = 0;
		}
		return value;
	}
	
	/**
	 * Sets the selected item in the "Show The Previous" panel's
	 * "Show The ___ Periods" comboBox.
	 */
	public void setShowLastNPeriodsType(TimePeriodType type) {
		if (type == null)
			return;
		showLastComboBox.setSelectedItem(type.getLabel());
	}
	
	/**
	 * Gets the selected item in the "Show The Previous" panel's
	 * "Show The ___ Periods" comboBox.
	 */
	public TimePeriodType getShowLastNPeriodsType() {
		String label = (String)showLastComboBox.getSelectedItem();
		return TimePeriodType.findByLabel(label);
	}
	
	/**
	 * Gets the currently selected values.
	 */
	public List getSelectedValues() {
		List values = new ArrayList();
		values.add(date1Panel.getSelection());
		if (this.type == TYPE_STARTING_ENDING)
			values.add(date2Panel.getSelection());
		return values;
	}
	
	/**
	 * Sets the values to be currently selected values.
	 * Cannot set to more than 2 values.
	 */
	public void setSelectedValues(List values) {
		if (values == null || values.size() == 0)
			return;
		
		setType(values.size() > 1? TYPE_STARTING_ENDING : TYPE_SINGLE_VALUE);
		date1Panel.setSelection(values.get(0));
		if (values.size() > 1)
			date2Panel.setSelection(values.get(1));
	}
	
	/**
	 * Sets the TimeZone to use for this TimeFilterPanel.
	 */
	public void setTimeZone(TimeZone timeZone) {
		this.timeZone = timeZone;
	}
	
	/**
	 * Gets the TimeZone for this TimeFilterPanel.
	 */
	public TimeZone getTimeZone() {
		return timeZone;
	}
	
	protected void createComponents() {
		createShowLastPanel();
		createDatePanels();
	}
	
	protected void createShowLastPanel() {
		showLastPanel = new JPanel();
		showLastLabel = new JLabel(SHOW_THE_PREVIOUS);
		showLastTextField = new JTextField("", 3);
		showLastTextField.getAccessibleContext().setAccessibleName("showLastTextField");
		showLastComboBox = new JComboBox();
		showLastComboBox.getAccessibleContext().setAccessibleName("showLastComboBox");
		notIncludingCurrentLabel = new JLabel();
		buildNPeriods();
	}
	
	protected void buildNPeriods() {
		showLastComboBox.removeAllItems();
		showLastComboBox.addItem(TimePeriodType.YEARS.getLabel());
		showLastComboBox.addItem(TimePeriodType.MONTHS.getLabel());
		showLastComboBox.addItem(TimePeriodType.WEEKS.getLabel());
		showLastComboBox.addItem(TimePeriodType.DAYS.getLabel());
		if (timeBased) {
			showLastComboBox.addItem(TimePeriodType.HOURS.getLabel());
			showLastComboBox.addItem(TimePeriodType.MINUTES.getLabel());
		}
	}
	
	protected void createDatePanels() {
		datePanel = new JPanel();
		date1Panel = new RelationalRelativeDatePanel(timeZone);
		date2Panel = new RelationalRelativeDatePanel(timeZone);
	}
	
	protected void layoutComponents() {
		int rows = 0;
		int cols = 1;
		AutoSizingGridLayout mainLayout = new AutoSizingGridLayout(rows, cols, 10, 0, true, false, false);
		mainLayout.setIgnoreSizeOfNonVisibleComponents(true);
		setLayout(mainLayout);
		
		layoutShowLastPanel();
		layoutDatePanels();
	}
	
	protected void layoutShowLastPanel() {
		add(showLastPanel);
		int rows = 0;
		int cols = 4;
		AutoSizingGridLayout layout = new AutoSizingGridLayout(rows, cols, vGap, hGap, true, false, false);
		layout.setDefaultCellGravity(256);
		layout.setIgnoreSizeOfNonVisibleComponents(true);
		showLastPanel.setLayout(layout);
		showLastPanel.add(showLastLabel);
		showLastPanel.add(showLastTextField);
		showLastPanel.add(showLastComboBox);
		showLastPanel.add(notIncludingCurrentLabel);
	}
	
	protected void layoutDatePanels() {
		add(datePanel);
		int rows = 0;
		int cols = 2;
		AutoSizingGridLayout layout = new AutoSizingGridLayout(rows, cols, 2*vGap, 0, true, false, false);
		layout.setIgnoreSizeOfNonVisibleComponents(true);
		datePanel.setLayout(layout);
		datePanel.add(date1Panel);
		datePanel.add(date2Panel);
	}
	
	protected void addListeners() {
		showLastTextField.addKeyListener(this);
		showLastComboBox.addActionListener(this);
		date1Panel.addPropertyChangeListener(this);
		date2Panel.addPropertyChangeListener(this);
	}
	
	/**
	 * Handles events from the "Show The ___ Period(s)" panel's
	 * comboBox.
	 */
	public void actionPerformed(ActionEvent evt) {
		Object source = evt.getSource();
		if (source == showLastComboBox) {
			String label = (String)showLastComboBox.getSelectedItem();
			if (date1Panel.getSelectedPeriod() == TimePeriod.PERIOD_N_PERIODS_AGO) {
				date1Panel.setNPeriodsType(TimePeriodType.findByLabel(label));
				if (date2Panel.getRadioSelection() == 1) date2Panel.updateCalendarCurrentDate();
			}
			if (date2Panel.getSelectedPeriod() == TimePeriod.PERIOD_N_PERIODS_FROM_NOW) {
				date2Panel.setNPeriodsType(TimePeriodType.findByLabel(label));
				if (date1Panel.getRadioSelection() == 1) date1Panel.updateCalendarCurrentDate();
			}
		}
	}
	
	
	public void keyPressed(KeyEvent evt) {
	}
	

	/**
	 * Handles events from the "Show The ___ Period(s)" panel's
	 * text field.
	 */
	public void keyReleased(KeyEvent evt) {
		if (evt.getSource() == showLastTextField) {
			int nPeriods = getShowLastNPeriodsValue();
			if (date1Panel.getSelectedPeriod() == TimePeriod.PERIOD_N_PERIODS_AGO) {
				date1Panel.setNPeriodsValue(nPeriods);
				if (date2Panel.getRadioSelection() == 1) date2Panel.updateCalendarCurrentDate();
			}
			if (date2Panel.getSelectedPeriod() == TimePeriod.PERIOD_N_PERIODS_FROM_NOW) {
				date2Panel.setNPeriodsValue(nPeriods);
				if (date1Panel.getRadioSelection() == 1) date1Panel.updateCalendarCurrentDate();
			}
			firePropertyChange(SELECTION_CHANGED, null, null);
		}
	}	
	

	public void keyTyped(KeyEvent evt) {
	}
	

	/**
	 * Handles RelationalRelativeDatePanel property change
	 * events.
	 * 
	 * @see RelationalRelativeDatePanel
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		if (evt.getSource() == date1Panel) {
			if (evt.getPropertyName().equals(SELECTION_CHANGED) && !ignoreDatePanelEvents) {
				firePropertyChange(SELECTION_CHANGED, null, null);
				if (date2Panel.getRadioSelection() == 1) {
					ignoreDatePanelEvents = true;
					date2Panel.updateCalendarCurrentDate();
					ignoreDatePanelEvents = false;
				}
			}
		}
		else if (evt.getSource() == date2Panel) {
			if (evt.getPropertyName().equals(SELECTION_CHANGED) && !ignoreDatePanelEvents) {
				firePropertyChange(SELECTION_CHANGED, null, null);
				if (date1Panel.getRadioSelection() == 1) {
					ignoreDatePanelEvents = true;
					date1Panel.updateCalendarCurrentDate();
					ignoreDatePanelEvents = false;
				}
			}
		}
	}
	
	/**
	 * Redraws the currently displayed date values.
	 */
	@SASScope
	public void redraw() {
		date1Panel.redraw();
		if (date2Panel.isVisible()) {
			date2Panel.redraw();
		}
	}


	public static void main(String[] argv) {
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		}
		catch (Exception exc) {
		}
		JDialog dialog = new JDialog();
		dialog.setModal(true);
		RelationalRelativeTimeFilterPanel filterPanel = new RelationalRelativeTimeFilterPanel();
		filterPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		dialog.getContentPane().add(filterPanel);
		dialog.pack();
		dialog.show();
		System.exit(0);
	}
}
