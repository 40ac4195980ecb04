/*
 * Swing panel for picking a date, week, month, quarter or time. It shows the displayed month as a
 * fixed grid of 42 reusable day buttons, with an optional column of six week-number buttons,
 * heading controls, a time spinner and a button row. It keeps a selected date, a displayed date,
 * today's date and optional minimum and maximum bounds. Navigation buttons, the heading combo
 * boxes and the year spinner move displayDate, and updateDateComponents or updateDayComponents
 * then relabels and re-adds the buttons. Day buttons report a click as a selectedState property
 * change, which this panel hears as their listener and stores as selectedDate; the selection mode
 * decides which controls are visible and what getSelectedDate returns. Construction order matters:
 * icons and strings load first, then init, initializeUI, layoutUI and the default settings.
 */
package com.ralnoro.swing.visuals;

import com.ralnoro.codepolicy.SASScope;
import com.ralnoro.swing.visuals.util.Util;
import com.ralnoro.text.NLFormats;
import com.ralnoro.util.DatePeriod;
import com.ralnoro.util.DateTypes;
import com.ralnoro.visuals.AutoSizingGridLayout;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.TimeZone;
import java.util.Vector;

import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.KeyStroke;
import javax.swing.SpinnerDateModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 *	 Calendar panel for selecting dates.
 */
@SASScope(value = "ALL")
public	class		CalendarPanel
extends	JPanel
implements	ChangeListener,
PropertyChangeListener {
	/**
	 * First argument to every RB.getStringResource call in this class, paired with a per-item key
	 * such as "okButton.txt".
	 */
	public static  final  String  RB_KEY			= "CalendarPanel.";

	//
	//	Property values
	//
	public static final String	VALUE_CHANGED	= "valueChanged";
	/**
	 * Event names fired by this panel: valueChanged comes from dispose with getSelectedDate as the
	 * new value, and dateChanged comes from setSelectedDate with null old and new values.
	 * PropertyChangeSupport still delivers such an event, because it only drops events whose old
	 * and new values are equal and non-null.
	 */
	public static final String	DATE_CHANGED	= "dateChanged";
	/**
	 * Fired from stateChanged after every time-spinner change, once the spinner's time has been
	 * copied into any selection.
	 */
	public static final String	TIME_CHANGED	= "timeChanged";
	/**
	 * Fired by showTimePanel only when the time panel's visibility really flips.
	 */
	public static final String SIZE_CHANGED	= "sizeChanged";

	/**
	 * Prepended to each fixed accessible name in setAccessibleNames; init sets it to the empty
	 * string.
	 */
	protected String	accessibleNamePrefix;

	/**
	 * Marks today's cell and fills the go-to text; goToDate refreshes it to the current instant
	 * only in GO_TO_TODAY mode, so otherwise it keeps the construction-time value.
	 */
	protected	GregorianCalendar  todayDate;
	/**
	 * Null when nothing is selected; otherwise a copy made by getCalendarWithTimeZone in the
	 * default zone, with hours, minutes and seconds taken from the time spinner.
	 */
	protected	GregorianCalendar  selectedDate;
	/**
	 * Its year and month drive the grid and headings; the month and quarter combo boxes reset its
	 * day to 1 before changing the month.
	 */
	protected	GregorianCalendar  displayDate;
	/**
	 * Replaced by setMaxDate with the end of the period containing the given date; null means no
	 * upper bound.
	 */
	protected	GregorianCalendar  maxDate;
	/**
	 * Replaced by setMinDate with the start of its period; null means no lower bound.
	 */
	protected	GregorianCalendar  minDate;

	/**
	 * Applied only to the copies handed out by getSelectedDate, getSelectedWeek and
	 * getCurrentDate; internal calendars come from getNewCalendar in the default zone.
	 */
	protected	TimeZone             timeZone;
	/**
	 * Cleared and found again on every grid rebuild, and set directly when a day button reports
	 * selectedState.
	 */
	protected	CalendarDayButton  selectedDayButton;
	/**
	 * Formats today's date for the go-to button; the week setters keep its calendar's week rules
	 * in step with the panel.
	 */
	protected	DateFormat         		 todayDateFormat;


	/**
	 * Loaded in the constructor; any icon left null makes init give the matching button a text
	 * label instead.
	 */
	protected	Icon			LEFT_ARROW			= null;
	protected	Icon			RIGHT_ARROW			= null;
	protected	Icon 			DOUBLE_LEFT_ARROW	= null;
	protected	Icon 			DOUBLE_RIGHT_ARROW	= null;

	/**
	 * Bold 12 point font set in init for the weekday and week-number header labels.
	 */
	protected	Font 		weekdayHeaderFont;

	/**
	 * Holds the labels, month arrows, quarter and month combo boxes and year spinner in a two-row
	 * layout.
	 */
	protected	JPanel  			monthAndYearPanel;
	/**
	 * Seven columns holding optional weekday headers followed by the 42 day cells;
	 * setShowWeekdayHeaders sets its row count to 7 with headers and 6 without.
	 */
	protected	JPanel  			daysPanel;
	/**
	 * One column holding an optional header label plus one week button per grid row; hidden unless
	 * week numbers are on.
	 */
	protected	JPanel  			weeksPanel;
	protected	JPanel  			mainPanel;
	protected	JPanel  			buttonPanel;
	/**
	 * Holds the time label and spinner; the time button toggles it and TIME_SELECTION forces it
	 * on.
	 */
	protected   JPanel				timePanel;

	/**
	 * Wraps the previous and next month buttons so showNextPrevMonthButtons can hide both at once.
	 */
	private JPanel monthButtonPanel;

	/**
	 * Preferred size fixed at 0 by 0 in initializeUI; it sits between the time panel and the
	 * button row and is returned by getDaysUserContentPanel.
	 */
	protected JPanel	 daysUserContentPanel;

	//
	//	Strings
	//
	protected	Icon CALENDAR_CLOCK_ICON = null;
	protected	String GO_TO_SELECTED_DATE_TEXT = null;
	protected	String GO_TO_SELECTED_DATE_TOOLTIP = null;
	/**
	 * A MessageFormat pattern: argument 0 receives today's date as formatted by todayDateFormat;
	 * setGoToButtonText replaces it.
	 */
	protected	String GO_TO_TODAY_FMT = null;
	protected	String GO_TO_TODAY_TOOLTIP = null;
	/**
	 * Initial text of the time label; setTimePanelText changes the label, not this field.
	 */
	protected   String TIME_PANEL_TEXT = null;


	//
	//	Components
	//
	protected   JButton       		nextYearButton;
	/**
	 * The year and month buttons are created in init, before initializeUI adds their tooltips and
	 * listeners.
	 */
	protected   JButton       		prevYearButton;
	protected   JButton       		prevDisplayMonthButton;
	protected   JButton       		nextDisplayMonthButton;
	protected   JButton				goToButton;
	protected   JButton				timeButton;
	protected   JButton				okButton;
	protected   JLabel				monthLabel;
	protected   JLabel				quarterLabel;
	protected   JLabel				yearLabel;
	/**
	 * Items are added January first, so the selected index equals Calendar.MONTH, 0 to 11.
	 */
	protected   ComboBox			headingMonthComboBox;
	/**
	 * Index is the month divided by three, 0 to 3.
	 */
	protected   ComboBox			headingQuarterComboBox;
	/**
	 * Uses a SpinnerDateModel whose editor shows only the year; stateChanged handles its changes.
	 */
	protected   JSpinner				headingYearSpinner;
	protected   JLabel				timeLabel;
	/**
	 * Its Date value supplies hours, minutes and seconds to the selection through
	 * addSpinnerTimeToDate.
	 */
	protected   JSpinner				timeSpinner;
	/**
	 * Starts at 0, which is GO_TO_TODAY.
	 */
	protected	int				goToMode;
	public static final int	GO_TO_TODAY			= 0x0;
	/**
	 * Same value as GO_TO_TODAY, so both names select the same behaviour.
	 */
	public static final int	GO_TO_CURRENT_DATE  = 0x0;
	public static final int	GO_TO_SELECTED_DATE	= 0x1;
	/**
	 * The panel's own copy of the enabled flag, read by the header labels, updateMonthComponents
	 * and enableTimeButton.
	 */
	protected	boolean				enabled;
	/**
	 * Written as a side effect of getFirstDayOfWeek, which must run before any loop reads it.
	 */
	protected	int				daysInMonth;			// # of days in month
	/**
	 * Set false in init and true by dateSelected; nothing in this class sets it back.
	 */
	protected	boolean				okClicked;
	protected   boolean				showWeekdayHeaders;
	/**
	 * The 42 day buttons made once in init and reused on every rebuild; index i is row i/7, column
	 * i%7 below the headers.
	 */
	protected	Vector 				vectorDays;
	/**
	 * Tracks the time panel's visibility so showTimePanel can tell whether it changed and the time
	 * button can toggle it.
	 */
	protected	boolean				timePanelVisible;
	/**
	 * Together with showSeconds, chooses one of four NLFormats pattern keys in updateTimeEditor.
	 */
	protected	boolean				timeMode24Hour;
	protected 	boolean				showSeconds;
	/**
	 * setTodayOutlineColor applies it to every day button, checking for a change by reference.
	 */
	protected	Color				todayOutlineColor;
	/**
	 * True while updateMonthQuarterYearComponents sets the heading controls. It makes
	 * updateDayComponents return at once, so the listeners those setters trigger don't rebuild the
	 * grid several times.
	 */
	private		boolean 			ignoreEvents = false;

	/**
	 * 	Creates an instance of the <code>CalendarPanel</code> with the current date initially selected/displayed.
	 */
	public CalendarPanel() {
		// Today in the default zone and locale.
		this(new GregorianCalendar());
	}

	/**
	 * 	Creates an instance of the <code>CalendarPanel</code> with the current date initially selected/displayed.
	 *
	 *	@param	timeZone
	 *				The timeZone used to define todays date.
	 */
	public CalendarPanel(TimeZone timeZone) {
		// Today in the given zone, which also becomes the zone of the returned copies.
		this(new GregorianCalendar(timeZone));
	}

	/**
	 * 	Creates an instance of the <code>CalendarPanel</code> with <code>date</code> initially displayed.
	 *
	 *	@param	date
	 *				The date displayed.
	 *
	 *	@see	GregorianCalendar
	 */
	public CalendarPanel(GregorianCalendar date) {
		// Only the zone is kept from the argument at this point; its fields reach displayDate
		// later through setCurrentDate.
		setTimeZone(date.getTimeZone());
		// Both come from getNewCalendar while the week settings are still 0, so they use the
		// default zone and the default week rules.
		todayDate = getNewCalendar();
		displayDate = getNewCalendar();

		// Icons must exist before init builds the arrow buttons from them. An exception leaves
		// that icon and every later one null, and init then falls back to text arrows.
		try {
			LEFT_ARROW = com.ralnoro.visuals.Resources.getImageIcon(RB.getStringResource(RB_KEY, "leftArrow.image"));
			RIGHT_ARROW = com.ralnoro.visuals.Resources.getImageIcon(RB.getStringResource(RB_KEY, "rightArrow.image"));
			DOUBLE_LEFT_ARROW = com.ralnoro.visuals.Resources.getImageIcon(RB.getStringResource(RB_KEY, "doubleLeftArrow.image"));
			DOUBLE_RIGHT_ARROW = com.ralnoro.visuals.Resources.getImageIcon(RB.getStringResource(RB_KEY, "doubleRightArrow.image"));
			CALENDAR_CLOCK_ICON = com.ralnoro.visuals.Resources.getImageIcon(RB.getStringResource(RB_KEY, "calendarClock.image"));
		} catch (Exception e) {}


		// Read before initializeUI, which uses TIME_PANEL_TEXT for the time label;
		// updateGoToButton later uses the go-to texts.
		GO_TO_TODAY_FMT = RB.getStringResource(RB_KEY, "today.txt");
		GO_TO_SELECTED_DATE_TEXT = RB.getStringResource(RB_KEY, "selectedDateTime.txt");
		GO_TO_SELECTED_DATE_TOOLTIP = RB.getStringResource(RB_KEY, "goToSelectedDate.toolTip.txt");
		GO_TO_TODAY_TOOLTIP = RB.getStringResource(RB_KEY, "goToToday.toolTip.txt");
		TIME_PANEL_TEXT = RB.getStringResource(RB_KEY, "hoursMinutes.txt");

		// Creates the day, week and arrow buttons that initializeUI configures, so it must run
		// first.
		init();

		// Order matters: layoutUI and setAccessibleNames need the components from initializeUI,
		// and setCurrentDate needs the time spinner. An exception ends the block silently and
		// skips the remaining defaults.
		try	{
			initializeUI();
			layoutUI();
			setAccessibleNames();
			setCurrentDate(date);
			showOKButton(false);
			showTimeButton(false);
			// set24HourTime(false) and setGoToButtonMode(GO_TO_TODAY) match the field defaults, so
			// both return early and keep the editor and go-to text set earlier.
			set24HourTime(false);
			setEnabled(true);
			setGoToButtonMode(GO_TO_TODAY);
			// showWeekdayHeaders starts false, so this call passes its guard, sets seven grid rows
			// and rebuilds the grid with headers.
			setShowWeekdayHeaders(true);
		} catch (Exception e) {}
		// Registered last, so property changes during construction don't reach propertyChange.
		// Afterwards every property change on this panel, including those it fires itself, resizes
		// the arrow and time buttons.
		addPropertyChangeListener(this);
	}


	/**
	 * Sets the state defaults and creates the reusable buttons; depends on the arrow icons being
	 * loaded already and runs before initializeUI.
	 */
	protected void	init() {
		accessibleNamePrefix	= "";
		//
		//	State variables
		//
		showWeekNumbers				= false;
		showCalendar				= true;
		// Starting mode; setMaxDate and setMinDate read the mode at the moment they are called.
		selectMode					= DAY_SELECTION;
		okClicked					= false;

		//
		//	This is where we create all the CalendarDayButtons that will be used over time
		//
		CalendarNavigationAction upAction 		= new CalendarNavigationAction(this, 111);
		CalendarNavigationAction downAction 	= new CalendarNavigationAction(this, 211);
		CalendarNavigationAction leftAction 	= new CalendarNavigationAction(this, 311);
		CalendarNavigationAction rightAction 	= new CalendarNavigationAction(this, 411);
		vectorDays = new Vector();
		// 42 cells cover six weeks of seven days. The buttons are never recreated, only relabelled
		// and re-added by updateDayComponents.
		for(int i = 0; i < 42; i++) {
			CalendarDayButton button = new CalendarDayButton();
			InputMap inputMap = button.getInputMap();
			inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), "selectDayInPreviousWeek");
			inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), "selectDayInNextWeek");
			inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0), "selectPreviousDay");
			inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0), "selectNextDay");
			ActionMap actionMap = button.getActionMap();
			actionMap.put("selectDayInPreviousWeek", upAction);
			actionMap.put("selectDayInNextWeek", downAction);
			actionMap.put("selectPreviousDay", leftAction);
			actionMap.put("selectNextDay", rightAction);
			vectorDays.add(button);
			// Lets propertyChange turn a button's selectedState change into setSelectedDate.
			button.addPropertyChangeListener(this);
		}

		vectorWeeks = new Vector();
		// One week-number button per grid row; the "ww" pattern shows the week of year of the date
		// the button is given.
		for (int i = 0; i < 6; i++) {
			CalendarDayButton button = new CalendarDayButton();
			button.setDateFormat("ww");
			InputMap inputMap = button.getInputMap();
			inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), "selectPreviousWeek");
			inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), "selectNextWeek");
			inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0), "selectPreviousWeek");
			inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0), "selectNextWeek");
			ActionMap actionMap = button.getActionMap();
			actionMap.put("selectPreviousWeek", upAction);
			actionMap.put("selectNextWeek", downAction);
			actionMap.put("selectPreviousWeek", leftAction);
			actionMap.put("selectNextWeek", rightAction);
			vectorWeeks.add(button);
			button.addPropertyChangeListener(this);
		}
		// Each arrow button falls back to a text label when its icon is null.
		prevYearButton = new JButton(DOUBLE_LEFT_ARROW);
		if (DOUBLE_LEFT_ARROW == null) {
			prevYearButton.setText("<<");
		}
		prevDisplayMonthButton = new JButton(LEFT_ARROW);
		if (LEFT_ARROW == null) {
			prevDisplayMonthButton.setText("<");
		}
		nextDisplayMonthButton = new JButton(RIGHT_ARROW);
		if (RIGHT_ARROW == null) {
			nextDisplayMonthButton.setText(">");
		}
		nextYearButton = new JButton(DOUBLE_RIGHT_ARROW);
		if (DOUBLE_RIGHT_ARROW == null) {
			nextYearButton.setText(">>");
		}

		weekdayHeaderFont = new Font("Helvetica", Font.BOLD, 12);

		//
		//	Default to Java's date format
		//
		todayDateFormat = DateFormat.getDateInstance();
	}

	/**
	 * Stores the prefix and renames all controls at once, so it can be called any time after
	 * construction.
	 */
	public void setAccessibleNamePrefix(String prefix)
	{
		accessibleNamePrefix = prefix;
		setAccessibleNames();
	}

	/**
	 * Each name is the prefix plus a fixed suffix. Week buttons are named only if week numbers are
	 * shown when this runs.
	 */
	protected void setAccessibleNames()
	{
		nextYearButton.getAccessibleContext().setAccessibleName(accessibleNamePrefix+"nextYearButton");
		prevYearButton.getAccessibleContext().setAccessibleName(accessibleNamePrefix+"prevYearButton");
		prevDisplayMonthButton.getAccessibleContext().setAccessibleName(accessibleNamePrefix+"prevDisplayMonthButton");
		nextDisplayMonthButton.getAccessibleContext().setAccessibleName(accessibleNamePrefix+"nextDisplayMonthButton");
		goToButton.getAccessibleContext().setAccessibleName(accessibleNamePrefix+"goToButton");
		timeButton.getAccessibleContext().setAccessibleName(accessibleNamePrefix+"timeButton");
		okButton.getAccessibleContext().setAccessibleName(accessibleNamePrefix+"okButton");
		headingMonthComboBox.getAccessibleContext().setAccessibleName(accessibleNamePrefix+"headingMonthComboBox");
		headingQuarterComboBox.getAccessibleContext().setAccessibleName(accessibleNamePrefix+"headingQuarterComboBox");
		if (showWeekNumbers) {
			for (int i = 0; i < 5; i++) {
				CalendarDayButton dayButton = getWeekButton(i);
				dayButton.getAccessibleContext().setAccessibleName(accessibleNamePrefix+"weekButton"+i);
			}
		}
	}

	/**
	 * Changes the row count and then rebuilds; the cast relies on the GridLayout that initializeUI
	 * gives daysPanel.
	 */
	public void setShowWeekdayHeaders(boolean show) {
		if (showWeekdayHeaders == show) return;
		showWeekdayHeaders = show;
		GridLayout gridLayout = (GridLayout)daysPanel.getLayout();
		gridLayout.setRows(show ? 7 : 6);
		updateDayComponents();
	}


	public boolean getShowWeekdayHeaders() {
		return showWeekdayHeaders;
	}


	/**
	 * Creates and configures the components that addComponents, setAccessibleNames and
	 * setCurrentDate later rely on.
	 */
	protected void	initializeUI() {
		//
		//	Initialize main panel with day and calendar area
		//
		mainPanel						= new JPanel();
		mainPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		AutoSizingGridLayout mainLayout = new AutoSizingGridLayout(0, 1, 0, 5, true, false, true);
		mainLayout.setIgnoreSizeOfNonVisibleComponents(true);
		mainPanel.setLayout(mainLayout);

		//
		//	Month and Year panel
		//
		monthAndYearPanel				= new JPanel();
		monthAndYearPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
		monthAndYearLayout = new AutoSizingGridLayout(2, 0, 5, 5, true, false, true);
		monthAndYearLayout.setIgnoreSizeOfNonVisibleComponents(true);
		monthAndYearLayout.setRemainderColumn(3);
		monthAndYearPanel.setLayout(monthAndYearLayout);
		quarterLabel			= new JLabel(RB.getStringResource(RB_KEY, "quarterLabel.txt"));
		quarterLabel.setVisible(false);
		monthLabel			= new JLabel(RB.getStringResource(RB_KEY, "monthLabel.txt"));
		monthLabel.setVisible(false);
		yearLabel			= new JLabel(RB.getStringResource(RB_KEY, "yearLabel.txt"));
		yearLabel.setVisible(false);
		headingMonthComboBox			= new ComboBox();
		headingMonthComboBox.setMaximumRowCount(12);
		headingMonthComboBox.addItem(RB.getStringResource(RB_KEY, "january.txt"));
		headingMonthComboBox.addItem(RB.getStringResource(RB_KEY, "february.txt"));
		headingMonthComboBox.addItem(RB.getStringResource(RB_KEY, "march.txt"));
		headingMonthComboBox.addItem(RB.getStringResource(RB_KEY, "april.txt"));
		headingMonthComboBox.addItem(RB.getStringResource(RB_KEY, "may.txt"));
		headingMonthComboBox.addItem(RB.getStringResource(RB_KEY, "june.txt"));
		headingMonthComboBox.addItem(RB.getStringResource(RB_KEY, "july.txt"));
		headingMonthComboBox.addItem(RB.getStringResource(RB_KEY, "august.txt"));
		headingMonthComboBox.addItem(RB.getStringResource(RB_KEY, "september.txt"));
		headingMonthComboBox.addItem(RB.getStringResource(RB_KEY, "october.txt"));
		headingMonthComboBox.addItem(RB.getStringResource(RB_KEY, "november.txt"));
		headingMonthComboBox.addItem(RB.getStringResource(RB_KEY, "december.txt"));
		// The longest month name plus a space becomes the prototype value, so the combo box is as
		// wide as the widest name.
		String longestValue = "";
		for (int i = 0; i < headingMonthComboBox.getItemCount(); i++) {
			String item = (String)headingMonthComboBox.getItemAt(i);
			if (item.length() > longestValue.length()) {
				longestValue = item;
			}
		}
		headingMonthComboBox.setPrototypeDisplayValue(longestValue+" ");
		// The month index moves displayDate directly, because items were added in Calendar.MONTH
		// order.
		headingMonthComboBox.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				setDisplayMonth(headingMonthComboBox.getSelectedIndex());
				updateMonthComponents();
			}
		});

		headingQuarterComboBox = new ComboBox();
		headingQuarterComboBox.setMaximumRowCount(4);
		headingQuarterComboBox.addItem(RB.getStringResource(RB_KEY, "q1.txt"));
		headingQuarterComboBox.addItem(RB.getStringResource(RB_KEY, "q2.txt"));
		headingQuarterComboBox.addItem(RB.getStringResource(RB_KEY, "q3.txt"));
		headingQuarterComboBox.addItem(RB.getStringResource(RB_KEY, "q4.txt"));
		// Moves displayDate to the first month of the chosen quarter if it differs from the
		// current quarter.
		headingQuarterComboBox.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				setDisplayQuarter(headingQuarterComboBox.getSelectedIndex());
			}
		});
		headingQuarterComboBox.setVisible(false);

		// The model holds a full Date; stateChanged takes only the year from it.
		javax.swing.SpinnerDateModel dateModel = new javax.swing.SpinnerDateModel();
		headingYearSpinner = new JSpinner(dateModel);
		headingYearSpinner.setEditor(new JSpinner.DateEditor(headingYearSpinner, "yyyy"));
		headingYearSpinner.addChangeListener(this);
		headingYearSpinner.setFont(headingMonthComboBox.getFont());

		// Seven columns; setShowWeekdayHeaders resets the row count.
		daysPanel						= new JPanel(new GridLayout(7,7));
		daysPanel.setBorder(BorderFactory.createLoweredBevelBorder());
		daysPanel.setBackground(Color.white);

		// One column with seven rows, matching the day grid's header row plus six week rows.
		weeksPanel						= new JPanel(new GridLayout(7,1));
		weeksPanel.setBorder(BorderFactory.createLoweredBevelBorder());
		weeksPanel.setBackground(Color.white);
		weeksPanel.setVisible(false);

		// An explicit preferred size stays 0 by 0 whatever is added to the panel later.
		daysUserContentPanel			= new JPanel();
		daysUserContentPanel.setPreferredSize(new Dimension(0, 0));
		//
		//	Initialize button panel with bottom button row
		//
		buttonPanel						= new JPanel();
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
		// goToDate picks its target from goToMode.
		goToButton						= new JButton();
		goToButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				goToDate();
			}
		});
		prevYearButton.setToolTipText(RB.getStringResource(RB_KEY, "prevYear.toolTip.txt"));
		// Fixed 24 by 24 only when the icon loaded; the text fallback keeps its natural size.
		if (DOUBLE_LEFT_ARROW != null)
			prevYearButton.setPreferredSize(new Dimension(24, 24));
		prevYearButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				goPrevYear();
			}
		});
		prevDisplayMonthButton.setToolTipText(RB.getStringResource(RB_KEY, "prevMonth.toolTip.txt"));
		prevDisplayMonthButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				goPrevDisplayMonth();
			}
		});

		nextDisplayMonthButton.setToolTipText(RB.getStringResource(RB_KEY, "nextMonth.toolTip.txt"));
		nextDisplayMonthButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				goNextDisplayMonth();
			}
		});
		nextYearButton.setToolTipText(RB.getStringResource(RB_KEY, "nextYear.toolTip.txt"));
		if (DOUBLE_RIGHT_ARROW != null)
			nextYearButton.setPreferredSize(new Dimension(24, 24));
		nextYearButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				goNextYear();
			}
		});

		//
		// 	Time button
		//
		timeButton = new JButton(CALENDAR_CLOCK_ICON);
		timeButton.setBorder(BorderFactory.createEmptyBorder(4, 4, 2, 2));
		timeButton.setToolTipText(RB.getStringResource(RB_KEY, "expandTimePanel.toolTip.txt"));
		timeButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
		// Toggles the time panel using the remembered visibility flag.
		timeButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				showTimePanel(!timePanelVisible);
			}
		});

		//
		//	Ok button
		//
		okButton			= new JButton(RB.getStringResource(RB_KEY, "okButton.txt"));
		okButton.setToolTipText(RB.getStringResource(RB_KEY, "selectDate.toolTip.txt"));
		// dateSelected sets okClicked and fires valueChanged.
		okButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				dateSelected();
			}
		});

		//
		//	Time panel
		//
		timePanel      = new JPanel();
		timeLabel      = new JLabel(TIME_PANEL_TEXT);
		javax.swing.SpinnerDateModel timeModel = new javax.swing.SpinnerDateModel();
		timeSpinner = new JSpinner(timeModel);
		// Uses the same pattern key that updateTimeEditor picks for 12-hour time without seconds,
		// matching the false defaults of both flags. The format is then made strict, so typed
		// out-of-range values are rejected.
		timeSpinner.setEditor(new JSpinner.DateEditor(timeSpinner, NLFormats.getPattern("NLTIMNAP", getLocale())));
		((JSpinner.DateEditor)timeSpinner.getEditor()).getFormat().setLenient(false);
		timeSpinner.addChangeListener(this);
		timeSpinner.setFont(headingMonthComboBox.getFont());
		// timePanelVisible is still false, so this only hides the panel and fires no sizeChanged.
		showTimePanel(false);

	}

	/**
	 * Adds the components, then fills the headings and grid from the displayDate the constructor
	 * already created.
	 */
	protected void	layoutUI() throws Exception {
		addComponents();
		updateDateComponents();
	}

	/**
	 * mainPanel stacks, in one column, the heading, the day area, the time panel, the user content
	 * panel and the button row.
	 */
	protected void	addComponents() {
		//
		//	Main panel
		//
		mainPanel.add(monthAndYearPanel);
		// The week column sits to the left of the day grid in a single row.
		JPanel dayPanelContainer = new JPanel();
		AutoSizingGridLayout dayPanelLayout = new AutoSizingGridLayout( 1, -1, 0, 0, true, true, true);
		dayPanelLayout.setIgnoreSizeOfNonVisibleComponents(true);
		dayPanelContainer.setLayout(dayPanelLayout);
		dayPanelContainer.add(weeksPanel);
		dayPanelContainer.add(daysPanel);
		mainPanel.add(dayPanelContainer);
		mainPanel.add(timePanel);
		mainPanel.add(daysUserContentPanel);
		mainPanel.add(buttonPanel);

		//
		//	Month and year panel
		//

		JPanel emptyPanel = new JPanel();
		// The first four children are labels and the next four are controls in the same order. The
		// hidden empty panel takes the position that matches the month-button panel.
		emptyPanel.setVisible(false);

		monthAndYearPanel.add(emptyPanel);
		monthAndYearPanel.add(quarterLabel);
		monthAndYearPanel.add(monthLabel);
		monthAndYearPanel.add(yearLabel);
		monthButtonPanel = new JPanel(new AutoSizingGridLayout(1, 2, 0, 0, true, false, false));
		monthButtonPanel.add(prevDisplayMonthButton);
		monthButtonPanel.add(nextDisplayMonthButton);
		monthAndYearPanel.add(monthButtonPanel);
		monthAndYearPanel.add(headingQuarterComboBox);
		monthAndYearPanel.add(headingMonthComboBox);
		monthAndYearPanel.add(headingYearSpinner);

		//
		//	Button panel
		//
		buttonPanel.add(goToButton);
		buttonPanel.add(Box.createHorizontalGlue());
		buttonPanel.add(timeButton);
		buttonPanel.add(okButton);

		//
		//	Time panel
		//
		timePanel.add(timeLabel);
		timePanel.add(timeSpinner);

		//
		//	Main Panel
		//
		setLayout(new GridLayout(1, 1));
		add(mainPanel);
	}

	/**
	 * Refreshes the headings, which also rebuilds the grid, and the go-to text.
	 */
	protected void	updateDateComponents() {
		updateMonthQuarterYearComponents();
		updateGoToButton();
	}

	/**
	 * Setting the heading controls triggers listeners that would rebuild the grid. ignoreEvents
	 * blocks those rebuilds, and the finally block clears the flag even on failure and then
	 * rebuilds once.
	 */
	protected void	updateMonthQuarterYearComponents() {
		try {
			ignoreEvents = true;
			updateMonthComponents();
			updateQuarterComponents();
			updateYearComponents();
		}
		finally {
			ignoreEvents = false;
			updateDayComponents();
		}
	}

	/**
	 * Syncs the month combo box. Going back stays allowed unless the display is January of year 1,
	 * and the button is left as it is while the panel is disabled.
	 */
	protected void	updateMonthComponents() {
		headingMonthComboBox.setSelectedIndex(displayDate.get(Calendar.MONTH));
		int year = displayDate.get(Calendar.YEAR);
		int month = displayDate.get(Calendar.MONTH);
		if (enabled) {
			prevDisplayMonthButton.setEnabled(year > 1 || month > 0 );
		}
	}

	protected void 	updateQuarterComponents() {
		// Example: month 7 gives 7/3 = 2, the third quarter index.
		headingQuarterComboBox.setSelectedIndex(displayDate.get(Calendar.MONTH)/3);
	}

	protected void	updateYearComponents() {
		// A fresh calendar at the current instant takes displayDate's year. stateChanged then
		// restores month, day and time from displayDate and keeps the spinner's year.
		GregorianCalendar gc = new GregorianCalendar();
		gc.set(Calendar.YEAR, displayDate.get(Calendar.YEAR));
		headingYearSpinner.setValue(gc.getTime());
	}


	/**
	 *	Update all day components.
	 */
	protected void	updateDayComponents() {
		//
		//	remove all elements
		//
		if (ignoreEvents) return;
		// While ignoreEvents is set the method has already returned. Otherwise both panels are
		// emptied and refilled in order: optional headers, trailing days of the previous month,
		// the displayed month and leading days of the next month. That makes 42 day cells, with a
		// week button before every seventh cell when week numbers are on.
		daysPanel.removeAll();
		weeksPanel.removeAll();

		//
		//	Create and add weekday headers
		//
		if ( showWeekdayHeaders ) {
			if ( showWeekNumbers ) {
				// The week-number header goes first in the week column, so its rows line up with
				// the weekday header row.
				JLabel dayName = new JLabel(RB.getStringResource(RB_KEY, "weekNumberLabel.txt"));
				dayName.setFont(weekdayHeaderFont);
				dayName.setToolTipText(RB.getStringResource(RB_KEY, "weekNumberLabelToolTip.txt"));
				dayName.setHorizontalAlignment(SwingConstants.CENTER);
				dayName.setEnabled(enabled);
				weeksPanel.add(dayName);
			}

			//
			//	Use java.text.DateFormatSymbols to retrieve localized weekday names
			//
			DateFormatSymbols symbols = new DateFormatSymbols();

			// With weekStartingDay set, header columns start at that day. Example with 2 (Monday):
			// column 1 gives ((2+1-2)%7)+1 = 2, Monday, and column 7 gives (7%7)+1 = 1, Sunday.
			// With 0 the symbols keep their order from index 1.
			for(int nameOfDay = 1; nameOfDay <= 7; nameOfDay++) {
				int		day;
				day = nameOfDay;
				if (weekStartingDay != 0) {
					day = ((weekStartingDay+nameOfDay-2)%7)+1;
				}
				String	fullName	= symbols.getWeekdays()[day];
				String	shortName	= symbols.getShortWeekdays()[day];
				//
				//	Create and initialize a label
				//
				JLabel dayName = new JLabel(shortName);
				dayName.setFont(weekdayHeaderFont);
				dayName.setToolTipText(fullName);
				dayName.setHorizontalAlignment(SwingConstants.CENTER);
				dayName.setEnabled(enabled);
				daysPanel.add(dayName);
			}
		}

		//
		//	Create all day components, i.e. 6 weeks x 7 days plus weekday headers if asked for
		//
		GregorianCalendar prevDisplayMonth	= getNewCalendar();
		prevDisplayMonth.setTime(displayDate.getTime());
		prevDisplayMonth.add(Calendar.MONTH,-1);
		GregorianCalendar nextDisplayMonth = getNewCalendar();
		nextDisplayMonth.setTime(displayDate.getTime());
		nextDisplayMonth.add(Calendar.MONTH,1);

		int day;
		int	dayIx = 0;
		// Number of previous-month cells before day 1, and getFirstDayOfWeek also sets daysInMonth
		// here. Example: a month starting on Wednesday (4) gives 3 by default, or 3-2+1 = 2 with a
		// Monday start. A Sunday-first month with a Monday start gives -1, and the wrap by 7 turns
		// it into 6.
		int	startDay = getFirstDayOfWeek(displayDate) - 1;
		if (weekStartingDay != 0) {
			startDay = startDay-weekStartingDay+1;
		}
		if (startDay<0) startDay+=7;
		int	lastDayInPrevDisplayMonth	= prevDisplayMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
		GregorianCalendar dayCalendar = getNewCalendar();
		dayCalendar.setTime(prevDisplayMonth.getTime());

		// Counts down so the cells run in date order: with startDay 3 and a 30-day previous month
		// they show 28, 29 and 30.
		for (day = startDay; day > 0; day--) {
			// A row's week button is labelled from the first date in that row. Outside
			// WEEK_SELECTION it gets type 2, the value also given to out-of-month and out-of-range
			// cells.
			if (showWeekNumbers && ((dayIx % 7) == 0)) {
				CalendarDayButton dayNumber = getWeekButton(dayIx/7);
				dayCalendar.set(Calendar.DAY_OF_MONTH, lastDayInPrevDisplayMonth - day + 1);
				if (selectMode == WEEK_SELECTION) {
					dayNumber.setType(0);
				} else {
					dayNumber.setType(2);
				}
				dayNumber.setText(dayCalendar);
				dayNumber.setSelected(false);
				weeksPanel.add(dayNumber);
			}

			// Leading cells always get type 2 and are never marked selected.
			CalendarDayButton dayNumber = getDayButton(dayIx++);

			dayCalendar.set(Calendar.DAY_OF_MONTH, lastDayInPrevDisplayMonth - day + 1);
			dayNumber.setType(2);
			dayNumber.setText(dayCalendar);
			dayNumber.setSelected(false);
			daysPanel.add(dayNumber);
		}

		// Today's fields and the selection's fields are read once. With no selection, -1 never
		// matches a real year, so no cell is marked.
		int	todayYear	= todayDate.get(Calendar.YEAR);
		int	todayMonth	= todayDate.get(Calendar.MONTH);
		int	todayDay	= todayDate.get(Calendar.DAY_OF_MONTH);
		int	todayWeek	= todayDate.get(Calendar.WEEK_OF_YEAR);

		int selectedYear = (selectedDate == null) ? -1 : selectedDate.get(Calendar.YEAR);
		int selectedMonth = (selectedDate == null) ? -1 : selectedDate.get(Calendar.MONTH);
		int selectedDay = (selectedDate == null) ? -1 : selectedDate.get(Calendar.DAY_OF_MONTH);
		int selectedWeek = (selectedDate == null) ? -1 : selectedDate.get(Calendar.WEEK_OF_YEAR);

		// Reset so that only a button matched during this rebuild is remembered.
		selectedDayButton = null;

		dayCalendar.setTime(displayDate.getTime());
		// daysInMonth was set by getFirstDayOfWeek above.
		for (day = 1; day <= daysInMonth; day++) {
			if (showWeekNumbers && ((dayIx % 7) == 0)) {
				CalendarDayButton dayNumber = getWeekButton(dayIx/7);
				dayCalendar.set(Calendar.DAY_OF_MONTH, day);
				if (selectMode == WEEK_SELECTION) {
					dayNumber.setType(0);
				} else {
					dayNumber.setType(2);
				}
				dayNumber.setText(dayCalendar);
				dayNumber.setSelected(false);
				// In week mode the row's week button is typed by range, then today, then 0. It is
				// marked selected when its date shares year, month and WEEK_OF_YEAR with
				// selectedDate.
				if (selectMode == WEEK_SELECTION) {
					int year	= dayCalendar.get(Calendar.YEAR);
					int month	= dayCalendar.get(Calendar.MONTH);
					int aWeek	= dayCalendar.get(Calendar.WEEK_OF_YEAR);

					if ((maxDate != null) && dayCalendar.after(maxDate)) {
						dayNumber.setType(2);
					} else if ((minDate != null) && dayCalendar.before(minDate)) {
						dayNumber.setType(2);
					} else if ( (year == todayYear) && (month == todayMonth) && (aWeek == todayWeek) ) {
						dayNumber.setType(1);
					} else {
						dayNumber.setType(0);
					}
					if (selectedDate != null) {
						if ((year == selectedYear) && (month == selectedMonth) && (aWeek == selectedWeek)) {
							dayNumber.setSelected(true);
							selectedDayButton = dayNumber;
						}
					}
				}
				weeksPanel.add(dayNumber);
			}
			CalendarDayButton dayNumber = getDayButton(dayIx++);
			dayCalendar.set(Calendar.DAY_OF_MONTH, day);
			// DAY_SELECTION gives 0, WEEKDAY_SELECTION gives 2 to Saturdays and Sundays and 0
			// otherwise, and every other mode gives 2. Day and weekday modes are refined below.
			if (selectMode == DAY_SELECTION) {
				dayNumber.setType(0);
			} else if (selectMode == WEEKDAY_SELECTION) {
				int dayOfWeek = dayCalendar.get(Calendar.DAY_OF_WEEK);
				if (dayOfWeek == Calendar.SATURDAY || dayOfWeek == Calendar.SUNDAY ) {
					dayNumber.setType(2);
				} else {
					dayNumber.setType(0);
				}
			} else {
				dayNumber.setType(2);
			}
			dayNumber.setText(dayCalendar);
			dayNumber.setSelected(false);
			if (selectMode == DAY_SELECTION || selectMode == WEEKDAY_SELECTION) {
				int year	= dayCalendar.get(Calendar.YEAR);
				int month	= dayCalendar.get(Calendar.MONTH);
				int aday	= dayCalendar.get(Calendar.DAY_OF_MONTH);
				int dayOfWeek = dayCalendar.get(Calendar.DAY_OF_WEEK);
				boolean weekday = true;
				if (dayOfWeek == Calendar.SATURDAY || dayOfWeek == Calendar.SUNDAY ) {
					weekday = false;
				}

				// The range checks come first, so an out-of-range today still gets type 2. In
				// WEEKDAY_SELECTION a weekend keeps the 2 set above, because the today and normal
				// branches only apply to weekdays there.
				if ((maxDate != null) && dayCalendar.after(maxDate)) {
					dayNumber.setType(2);
				} else if ((minDate != null) && dayCalendar.before(minDate)) {
					dayNumber.setType(2);
				} else if ( (year == todayYear) && (month == todayMonth) && (aday == todayDay) ) {
					if (selectMode == DAY_SELECTION || weekday) dayNumber.setType(1);
				} else {
					if (selectMode == DAY_SELECTION || weekday)	dayNumber.setType(0);
				}
				// Only year, month and day are compared, so selectedDate's time of day does not
				// change which cell is marked.
				if (selectedDate != null) {
					if ((year == selectedYear) && (month == selectedMonth) && (aday == selectedDay)) {
						dayNumber.setSelected(true);
						selectedDayButton = dayNumber;
					}
				}
			}
			daysPanel.add(dayNumber);
		}

		//
		//	total - (prev + cur) + header
		int	daysInNextDisplayMonth	= 43 - (startDay + daysInMonth);
		dayCalendar.setTime( nextDisplayMonth.getTime() );
		for (day = 1; day < daysInNextDisplayMonth; day++) {
			if(showWeekNumbers && ((dayIx % 7) == 0)) {
				CalendarDayButton dayNumber = getWeekButton(dayIx/7);
				dayCalendar.set(Calendar.DAY_OF_MONTH, day);
				if (selectMode == WEEK_SELECTION) {
					dayNumber.setType(0);
				} else {
					dayNumber.setType(2);
				}
				dayNumber.setText(dayCalendar);
				dayNumber.setSelected(false);
				weeksPanel.add(dayNumber);
			}

			CalendarDayButton dayNumber = getDayButton(dayIx++);
			dayNumber.setType(2);
			dayCalendar.set(Calendar.DAY_OF_MONTH, day);
			dayNumber.setText(dayCalendar);
			dayNumber.setSelected(false);
			daysPanel.add(dayNumber);
		}
		// Called on mainPanel after its descendants have been replaced.
		mainPanel.updateUI();
	}

	/**
	 * Index 0 to 41 counts the cells after the headers, row by row; Vector.elementAt throws for
	 * indexes outside that range.
	 */
	protected CalendarDayButton getDayButton(int ix) {
		return (CalendarDayButton)vectorDays.elementAt(ix);
	}

	/**
	 * Index 0 to 5 picks the week button for that grid row.
	 */
	protected CalendarDayButton getWeekButton(int ix) {
		return (CalendarDayButton)vectorWeeks.elementAt(ix);
	}

	/**
	 * Maps a day of the displayed month to its cell using the same offset as updateDayComponents.
	 * Example: a Wednesday start (4) with weekStartingDay 2 and day 1 gives 3, then 3-2+1 = 2. A
	 * Sunday start (1) gives 0-2+1 = -1, plus 7 = 6. Returns null outside 0 to 41 and refreshes
	 * daysInMonth as a side effect.
	 */
	@SASScope
	public CalendarDayButton getButtonForDay(int day) {
		int fdow = getFirstDayOfWeek(displayDate);
		int dayIndex = ((fdow-1)+day-1);
		if (weekStartingDay != 0) {
			dayIndex = dayIndex-weekStartingDay+1;
		}
		if (fdow < weekStartingDay) {
			dayIndex+=7;
		}
		if (dayIndex < 0 || dayIndex > 41) return null;
		return (CalendarDayButton)vectorDays.elementAt(dayIndex);
	}

	/**
	 * Returns the first week button whose date has the given WEEK_OF_YEAR, or null; the dates are
	 * those set at the last rebuild.
	 */
	@SASScope
	public CalendarDayButton getButtonForWeek(int week) {
		Iterator iter = vectorWeeks.iterator();
		while( iter.hasNext() ) {
			CalendarDayButton button = (CalendarDayButton)iter.next();
			if (week == button.getDate().get(Calendar.WEEK_OF_YEAR)) return button;
		}
		return null;
	}

	/**
	 *	Update goTo button text based on current mode.
	 */
	protected void updateGoToButton()
	{
		String	text	= "";
		String   toolTip = "";
		// An unknown mode leaves the button with empty text and tooltip.
		switch( goToMode ) {
		case GO_TO_TODAY:
			// Today's date, formatted by todayDateFormat, fills argument 0 of the go-to pattern.
			text = MessageFormat.format(GO_TO_TODAY_FMT,todayDateFormat.format(todayDate.getTime()));
			toolTip = GO_TO_TODAY_TOOLTIP;
			break;

		case GO_TO_SELECTED_DATE:
			text = GO_TO_SELECTED_DATE_TEXT;
			toolTip = GO_TO_SELECTED_DATE_TOOLTIP;
			break;
		}
		goToButton.setText( text );
		goToButton.setToolTipText( toolTip );
	}


	/**
	 * 	Set the time zone.
	 *
	 *	@param	timeZone
	 *				The time zone.
	 *
	 *	@see	TimeZone
	 */
	public void setTimeZone(TimeZone timeZone){
		// Affects only the copies returned afterwards; the stored calendars keep their fields.
		this.timeZone = timeZone;
	}

	/**
	 * 	Retrieve the time zone.
	 *
	 *	@return	TimeZone
	 *			this timezone used by the panel
	 *	@see	TimeZone
	 */
	public TimeZone 	getTimeZone(){
		return timeZone;
	}

	/**
	 * 	Helper method used to create a new calendar in a specified time zone
	 * 	from another calendar
	 * 	Only the year, day of year, and time are copied
	 */
	protected GregorianCalendar getCalendarWithTimeZone(GregorianCalendar calendar, TimeZone timeZone){
		// Copies field values, not the instant: a source reading 10:00 still reads 10:00 in the
		// target zone. Month and day follow from year plus DAY_OF_YEAR. MILLISECOND and the week
		// rules come from the new calendar, which starts at the current instant. A null zone means
		// the default zone, and a null calendar returns null.
		if (calendar == null) {
			return null;
		}
		GregorianCalendar newCalendar;
		if (timeZone != null) {
			newCalendar = new GregorianCalendar(timeZone);
		} else {
			newCalendar = new GregorianCalendar();
		}

		newCalendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
		newCalendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR));
		newCalendar.set(Calendar.HOUR, calendar.get(Calendar.HOUR));
		newCalendar.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY));
		newCalendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE));
		newCalendar.set(Calendar.SECOND, calendar.get(Calendar.SECOND));

		return newCalendar;
	}

	/**
	 * 	Retrieve the selected date.
	 *
	 *	@return	GregorianCalendar
	 *			the selected date
	 *
	 *	@see	GregorianCalendar
	 */
	public GregorianCalendar	getSelectedDate() {
		// The result depends on the mode. Day, weekday and week give a copy of selectedDate, or
		// null. Time gives that copy or else the displayed date. Month and quarter give the
		// displayed date, and any other mode gives null. Each non-null result is a fresh calendar
		// in timeZone.
		if( getSelectionMode() == DAY_SELECTION || getSelectionMode() == WEEKDAY_SELECTION || getSelectionMode() == WEEK_SELECTION) {
			return getCalendarWithTimeZone(selectedDate, timeZone);
		}
		else if( getSelectionMode() == TIME_SELECTION) {
			if( selectedDate != null) {
				return getCalendarWithTimeZone(selectedDate, timeZone);
			}
			else {
				return getCurrentDate();
			}
		}
		else if( getSelectionMode() == MONTH_SELECTION || getSelectionMode() == QUARTER_SELECTION) {
			return getCurrentDate();
		}
		else {
			return null;
		}
	}

	/**
	 * 	Set the selected date.
	 *
	 *	@param	aDate
	 *				The selected date.
	 *
	 *	@see	GregorianCalendar
	 */
	public void	setSelectedDate(GregorianCalendar aDate) {
		// The public setter always redraws.
		setSelectedDate(aDate, true);
	}

	/**
	 * 	Set the selected date.
	 *
	 *	@param	aDate
	 *				The selected date.
	 *	@param redraw
	 *				If true redraw the calendar after setting the date.
	 *
	 *	@see	GregorianCalendar
	 */
	protected void setSelectedDate(GregorianCalendar aDate, boolean redraw)	{
		//
		//	Deselect old selected day and set new one
		//
		if (selectedDate != null) {
			// Unmarks the old button before selectedDate is replaced.
			if (selectedDayButton != null) {
				selectedDayButton.setSelected(false);
			}
		}

		if (aDate != null) {
			// Stores a default-zone copy, then replaces its hours, minutes and seconds with the
			// time spinner's, so the time of day passed in is not kept.
			selectedDate = getCalendarWithTimeZone(aDate, null);
			addSpinnerTimeToDate(selectedDate);
		} else {
			selectedDate = null;
			if (selectedDayButton != null) {
				selectedDayButton.setSelected(false);
			}
		}
		// Fires for a null date too, and before any redraw.
		firePropertyChange(CalendarPanel.DATE_CHANGED,null, null);

		// propertyChange passes false, because the clicked button already shows its state and is
		// recorded directly.
		if (redraw) {
			updateDayComponents();
		}
	}

	/**
	 * 	Retrieve the selected week.
	 *
	 *	@return	GregorianCalendar
	 *			The selected week
	 *
	 *	@see	GregorianCalendar
	 */
	@SASScope
	public GregorianCalendar getSelectedWeek() {
		// Only WEEK_SELECTION returns a value: a copy of the stored date, which is some day inside
		// the week.
		if( getSelectionMode() == WEEK_SELECTION ) {
			return getCalendarWithTimeZone(selectedDate, timeZone);
		}
		else {
			return null;
		}
	}

	/**
	 *  Set the selected week.
	 *
	 *	@param	aDate
	 *				The selected week.  A date within the selected week.
	 *
	 *	@see GregorianCalendar
	 */
	@SASScope
	public void setSelectedWeek(GregorianCalendar aDate) {
		// A week is stored as a date inside it, so this is the same as setSelectedDate.
		setSelectedDate(aDate, true);
	}

	/**
	 *  Set the selected week and use the boolean to determine
	 *  if the caller wants to redraw.
	 *  @param aDate
	 *           The selected week
	 *  @param redraw
	 *           If true redraw the calendar after setting the date.
	 *  @see GregorianCalendar
	 */
	protected void setSelectedWeek(GregorianCalendar aDate, boolean redraw) {
		setSelectedDate(aDate, redraw);
	}

	/**
	 * 	Retrieve a date that represents the current date displayed.
	 *
	 *	@return	GregorianCalendar
	 *			the current date displayed.
	 *
	 *	@see	GregorianCalendar
	 */
	public GregorianCalendar	getCurrentDate(){
		// A new calendar in timeZone, so changing it does not move the display.
		return getCalendarWithTimeZone(displayDate, timeZone);
	}

	/**
	 * 	Set the current date.
	 * 	Note: this does not set a selected date, it only affects the
	 * 	initial display of the panel.
	 *
	 *	@param	date
	 *				The current date displayed.
	 *
	 *	@see	GregorianCalendar
	 */
	public void	setCurrentDate(GregorianCalendar date) {
		// Copies the date into the default zone, sets the time spinner and refreshes the headings
		// and grid; selectedDate is left alone. It needs the time spinner, so it works only after
		// initializeUI.
		displayDate = getCalendarWithTimeZone(date, null);
		SpinnerDateModel timeModel = (SpinnerDateModel)timeSpinner.getModel();
		// The spinner value is the displayed instant with its hour and minute set through the Date
		// setters, which work in the default zone.
		Date d = new Date(displayDate.getTimeInMillis());
		d.setHours(displayDate.get(Calendar.HOUR_OF_DAY));
		d.setMinutes(displayDate.get(Calendar.MINUTE));
		timeModel.setValue(d);
		updateDateComponents();
	}


	/**
	 * 	Retrieve a date that represents the maximum date allowed to be selected.
	 *
	 *	@return	GregorianCalendar
	 *			the maximum date allowed to be selected.
	 *
	 *	@see	GregorianCalendar
	 */
	public GregorianCalendar getMaxDate() {
		// Returns the field itself, so changes made by the caller change the bound.
		return maxDate;
	}

	/**
	 * 	Set the maximum date to be used by the calendar.
	 *
	 *	@param	aDate
	 *				The maximum date allowed to be selected.
	 *
	 *	@see	GregorianCalendar
	 */
	public void setMaxDate(GregorianCalendar aDate) {
		// A null date clears the bound. Otherwise the date is replaced by
		// DatePeriod.getEndOfPeriod for the period type that matches the current mode. The mode is
		// read now, so set the mode before the bounds.
		maxDate		= getCalendarWithTimeZone(aDate, null);
		if (maxDate != null) {
			DatePeriod max = null;
			if (getSelectionMode() == DAY_SELECTION || getSelectionMode() == WEEKDAY_SELECTION) {
				max = new DatePeriod(maxDate.getTime(), DateTypes.DATE, maxDate.getTimeZone(), getLocale());
			} else if (getSelectionMode() == TIME_SELECTION) {
				max = new DatePeriod(maxDate.getTime(), DateTypes.TIME, maxDate.getTimeZone(), getLocale());
			} else if (getSelectionMode() == MONTH_SELECTION) {
				max = new DatePeriod(maxDate.getTime(), DateTypes.MONTH, maxDate.getTimeZone(), getLocale());
			} else if (getSelectionMode() == QUARTER_SELECTION) {
				max = new DatePeriod(maxDate.getTime(), DateTypes.QUARTER, maxDate.getTimeZone(), getLocale());
			} else if (getSelectionMode() == WEEK_SELECTION) {
				max = new DatePeriod(maxDate.getTime(), DateTypes.WEEK, maxDate.getTimeZone(), getLocale());
			}
			// The result is a new calendar in the copy's zone, set to that end instant.
			GregorianCalendar cal = (GregorianCalendar) GregorianCalendar.getInstance(maxDate.getTimeZone());
			cal.setTime(max.getEndOfPeriod());
			maxDate = cal;
		}
	}

	/**
	 * 	Retrieve a date that represents the minimum date allowed to be selected.
	 *
	 *	@return	GregorianCalendar
	 *			the minimum date allowed to be selected.
	 *
	 *	@see	GregorianCalendar
	 */
	public GregorianCalendar getMinDate() {
		return minDate;
	}

	/**
	 * 	Set the minimum date to be used by the calendar.
	 *
	 *	@param	aDate
	 *				The minimum date allowed to be selected.
	 *
	 *	@see	GregorianCalendar
	 */
	public void setMinDate(GregorianCalendar aDate) {
		// Works like setMaxDate but uses getStartOfPeriod; the mode is read at call time, and null
		// clears the bound.
		minDate		= getCalendarWithTimeZone(aDate, null);
		if (minDate != null) {
			DatePeriod min = null;
			if (getSelectionMode() == DAY_SELECTION || getSelectionMode() == WEEKDAY_SELECTION) {
				min = new DatePeriod(minDate.getTime(), DateTypes.DATE, minDate.getTimeZone(), getLocale());
			} else if (getSelectionMode() == TIME_SELECTION) {
				min = new DatePeriod(minDate.getTime(), DateTypes.TIME, minDate.getTimeZone(), getLocale());
			} else if (getSelectionMode() == MONTH_SELECTION) {
				min = new DatePeriod(minDate.getTime(), DateTypes.MONTH, minDate.getTimeZone(), getLocale());
			} else if (getSelectionMode() == QUARTER_SELECTION) {
				min = new DatePeriod(minDate.getTime(), DateTypes.QUARTER, minDate.getTimeZone(), getLocale());
			} else if (getSelectionMode() == WEEK_SELECTION) {
				min = new DatePeriod(minDate.getTime(), DateTypes.WEEK, minDate.getTimeZone(), getLocale());
			}
			GregorianCalendar cal = (GregorianCalendar) GregorianCalendar.getInstance(minDate.getTimeZone());
			cal.setTime(min.getStartOfPeriod());
			minDate = cal;
		}
	}

	/**
	 * Return true if the calendar closed with the ok button.
	 */
	public boolean okClicked() {
		return okClicked;
	}

	/**
	 * 	Set the date format for the "Today" button
	 * 	@see	DateFormat
	 */
	public void	setTodayDisplayFormat(DateFormat format){
		// Replaces the format and rewrites the go-to text at once.
		this.todayDateFormat = format;
		updateGoToButton();
	}

	/**
	 *	The "GO to Today / Go to Selected Date" button pressed
	 */
	protected void	goToDate() {

		GregorianCalendar date = null;

		// Today mode first refreshes todayDate to the current instant. Selected mode uses
		// selectedDate and does nothing if there is none.
		switch (goToMode) {
		case GO_TO_TODAY:
			todayDate = getNewCalendar();
			date	= todayDate;
			break;
		case GO_TO_SELECTED_DATE:
			if (selectedDate != null)
				date	= selectedDate;
			break;
		}
		// Jumps only when the date is strictly before maxDate and not before minDate. On a jump
		// the spinner takes the date's time, and in today mode today also becomes the selection.
		if( date != null && (maxDate == null || date.before(maxDate)) && (minDate == null || !date.before(minDate)) ) {
			displayDate.setTime(date.getTime());
			addDateToSpinnerTime(date);
			if( goToMode == GO_TO_TODAY ) {
				setSelectedDate(todayDate);
			}
			updateDateComponents();
		}
	}

	public void goToSelectedDate() {
		// Only refreshes the headings and grid from displayDate; displayDate itself does not move.
		updateDateComponents();
	}


	/**
	 *	The "Left Arrow" button for changing month pressed
	 */
	protected void	goPrevDisplayMonth() {
		// Rolling MONTH never changes the year, so a wrap from January to December is followed by
		// rolling the year back: January of year Y becomes December of Y-1. Rolling also pulls the
		// day into range of a shorter month. The move happens only if the new month is not before
		// minDate's month.
		GregorianCalendar	c = getNewCalendar();
		c.setTime(displayDate.getTime());
		c.roll(Calendar.MONTH, false);
		if(c.get(Calendar.MONTH) == Calendar.DECEMBER) {
			c.roll(Calendar.YEAR, false);
		}
		if( minDate == null || monthIndex(c) >= monthIndex(minDate) ) {
			displayDate.setTime(c.getTime());
			updateDateComponents();
		}
	}

	/**
	 *	Right arrow for month pressed
	 */
	protected void	goNextDisplayMonth() {
		// Mirrors goPrevDisplayMonth: a wrap to January rolls the year forward, and the move is
		// blocked past maxDate's month.
		GregorianCalendar	c = getNewCalendar();
		c.setTime(displayDate.getTime());
		c.roll(Calendar.MONTH, true);
		if(c.get(Calendar.MONTH) == Calendar.JANUARY) {
			c.roll(Calendar.YEAR, true);
		}
		if( maxDate == null || monthIndex(c) <= monthIndex(maxDate) ) {
			displayDate.setTime(c.getTime());
			updateDateComponents();
		}
	}

	/**
	 *	Double left arrow for year pressed
	 */
	protected void	goPrevYear() {
		// Same month one year back, allowed if it is not before minDate's month.
		GregorianCalendar	c = getNewCalendar();
		c.setTime(displayDate.getTime());
		c.roll(Calendar.YEAR, false);
		if( minDate == null || monthIndex(c) >= monthIndex(minDate) ) {
			displayDate.setTime(c.getTime());
			updateDateComponents();
		}
	}

	/**
	 * Month count for month-level comparisons: year 5, month 2 gives 5*12+2 = 62, and every day in
	 * a month gets the same index.
	 */
	private static int monthIndex(Calendar cal) {
		return cal.get(Calendar.YEAR) * 12 + cal.get(Calendar.MONTH);
	}

	/**
	 *	Double right arrow for year pressed
	 */
	protected void	goNextYear() {
		// Blocked when the new month index is past maxDate's.
		GregorianCalendar	c = getNewCalendar();
		c.setTime(displayDate.getTime());
		c.roll(Calendar.YEAR, true);
		if( maxDate == null || monthIndex(c) <= monthIndex(maxDate) ) {
			displayDate.setTime(c.getTime());
			updateDateComponents();
		}
	}

	/**
	 *	The date has been selected, select it and perform apropriate logic
	 */
	protected void	dateSelected() {
		// okClicked stays true afterwards; dispose fires valueChanged carrying getSelectedDate.
		okClicked = true;
		dispose();
	}

	/**
	 *	Return the week day (day of week) of the first day of the month
	 */
	protected int	getFirstDayOfWeek(GregorianCalendar	calendar) {
		// Returns 1 (Sunday) to 7 (Saturday) for day 1 of the given month. As a side effect it
		// stores that month's length in daysInMonth, which updateDayComponents depends on.
		GregorianCalendar c = getNewCalendar();
		c.setTime(calendar.getTime());
		c.set(Calendar.DAY_OF_MONTH, 1);
		daysInMonth = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		return c.get(Calendar.DAY_OF_WEEK);
	}

	public void dispose() {
		// The new value is whatever getSelectedDate returns in the current mode, possibly null;
		// the event is delivered either way.
		firePropertyChange(VALUE_CHANGED, null, getSelectedDate());
	}

	/**
	 *	Set the icon for previous year button
	 */
	public void	setPrevYearButtonIcon(Icon icon)
	{
		// A null icon is ignored; otherwise any text fallback is cleared. The next three setters
		// work the same way.
		if (icon != null) {
			prevYearButton.setText("");
			prevYearButton.setIcon(icon);
		}
	}

	/**
	 *	Set the icon for next year button
	 */
	public void	setNextYearButtonIcon(Icon icon)
	{
		if (icon != null) {
			nextYearButton.setText("");
			nextYearButton.setIcon(icon);
		}
	}

	/**
	 *	Set the icon for previous month button
	 */
	public void	setPrevMonthButtonIcon(Icon icon)
	{
		if (icon != null) {
			prevDisplayMonthButton.setText("");
			prevDisplayMonthButton.setIcon(icon);
		}
	}

	/**
	 *	Set the icon for next month button
	 */
	public void	setNextMonthButtonIcon(Icon icon)
	{
		if (icon != null) {
			nextDisplayMonthButton.setText("");
			nextDisplayMonthButton.setIcon(icon);
		}
	}

	protected void	setDisplayMonth(int monthIndex) {
		//reset the day of month first so that a day beyond the length of
		//the new month does not roll over into the following month.
		displayDate.set(Calendar.DAY_OF_MONTH, 1);
		displayDate.set(Calendar.MONTH, monthIndex);
		// Rebuilds only the grid; the month combo box listener updates the month controls itself.
		updateDayComponents();
	}


	protected void	setDisplayQuarter(int quarterIndex) {
		// Day 1 first, so a long day cannot spill into the next month. Example: month 4 with
		// quarterIndex 1 stays at month 4, while quarterIndex 2 moves to month 6.
		displayDate.set(Calendar.DAY_OF_MONTH, 1);
		int currentQuarter  = displayDate.get(Calendar.MONTH)/3;
		if( currentQuarter != quarterIndex ) {
			displayDate.set(Calendar.MONTH, quarterIndex*3);
		}
		updateDayComponents();
	}


	@Override
	public void stateChanged(ChangeEvent e)  {
		// Month, day and time are saved, the spinner's Date replaces displayDate, and then those
		// fields are restored, so the year comes from the spinner. The spinner's accessible name
		// becomes that year.
		if( e.getSource() == headingYearSpinner ) {
			int month = displayDate.get(Calendar.MONTH);
			int day = displayDate.get(Calendar.DAY_OF_MONTH);
			int hour = displayDate.get(Calendar.HOUR_OF_DAY);
			int minute = displayDate.get(Calendar.MINUTE);
			int second = displayDate.get(Calendar.SECOND);
			java.util.Date date = (Date) headingYearSpinner.getValue();
			displayDate.setTime(date);
			displayDate.set(Calendar.DAY_OF_MONTH, day);
			displayDate.set(Calendar.MONTH, month);
			displayDate.set(Calendar.HOUR_OF_DAY, hour);
			displayDate.set(Calendar.MINUTE, minute);
			displayDate.set(Calendar.SECOND, second);

			updateMonthComponents();
			updateDayComponents();
			Calendar c = Calendar.getInstance();
			c.setTime(date);
			headingYearSpinner.getAccessibleContext().setAccessibleName(String.valueOf(c.get(Calendar.YEAR)));
		} else if( e.getSource() == timeSpinner ) {
			// In TIME_SELECTION a missing selection is created from displayDate. The spinner's
			// time is then copied into any selection, and timeChanged fires even when there is
			// none.
			if( selectMode == TIME_SELECTION ) {
				if( selectedDate == null ) {
					selectedDate = getNewCalendar();
					selectedDate.setTime( displayDate.getTime() );
				}
			}
			if( selectedDate != null ) {
				addSpinnerTimeToDate( selectedDate );
			}
			firePropertyChange(TIME_CHANGED, null, null);
		}
	}

	/**
	 * Copies hours, minutes and seconds from the spinner's Date, read in the default zone, into
	 * the calendar; null is ignored.
	 */
	protected void addSpinnerTimeToDate( GregorianCalendar date ) {
		if( date == null ) return;
		java.util.Date spinnerDate = (java.util.Date)timeSpinner.getValue();
		date.set( Calendar.HOUR_OF_DAY, spinnerDate.getHours() );
		date.set( Calendar.MINUTE, spinnerDate.getMinutes() );
		date.set( Calendar.SECOND, spinnerDate.getSeconds() );
	}

	/**
	 * Works the other way: sets the spinner Date's time from the calendar and stores it with
	 * setValue; null is ignored.
	 */
	protected void addDateToSpinnerTime( GregorianCalendar date ) {
		if( date == null ) return;
		java.util.Date spinnerDate = (java.util.Date)timeSpinner.getValue();
		spinnerDate.setHours(date.get(Calendar.HOUR_OF_DAY));
		spinnerDate.setMinutes(date.get(Calendar.MINUTE));
		spinnerDate.setSeconds(date.get(Calendar.SECOND));
		timeSpinner.setValue(spinnerDate);
	}

	@Override
	public void propertyChange(PropertyChangeEvent e) {
		// The class must match exactly, so subclasses of CalendarDayButton are not handled here. A
		// selectedState change selects that button's date without a redraw and records the button.
		if( e.getSource().getClass() == CalendarDayButton.class ) {
			if( e.getPropertyName().equals("selectedState") ) {
				CalendarDayButton dayButton = (CalendarDayButton)e.getSource();
				setSelectedDate(dayButton.getDate(),false);
				selectedDayButton = dayButton;
			}
		} else if( e.getSource() == this ) { // set the button size depending on the lnf.
			// Any property change on the panel itself resizes the month arrows and the time
			// button, using larger sizes when the look-and-feel ID equals "Motif", ignoring case.
			if( UIManager.getLookAndFeel().getID().compareToIgnoreCase("Motif") == 0 ) {
				nextDisplayMonthButton.setPreferredSize(new Dimension(32,30));
				prevDisplayMonthButton.setPreferredSize(new Dimension(32,30));
				timeButton.setPreferredSize(new Dimension(40,25));
			} else {
				nextDisplayMonthButton.setPreferredSize(new Dimension(24,24));
				prevDisplayMonthButton.setPreferredSize(new Dimension(24,24));
				timeButton.setPreferredSize(new Dimension(25,25));
			}
		}
	}

	public JButton getOKButton() {
		return okButton;
	}

	/**
	 *	Show the ok button
	 */
	public void showOKButton(boolean show) {
		okButton.setVisible(show);
	}


	/**
	 *	Show the time expandable button
	 */
	public void showTimeButton(boolean show){
		// Also refreshes the go-to text.
		timeButton.setVisible(show);
		updateGoToButton();
	}

	@SASScope
	public void showNextPrevMonthButtons(boolean show) {
		monthButtonPanel.setVisible(show);
	}

	@SASScope
	public void showMonthQuarterYearLabels(boolean show) {
		// When showing, the month label appears for month, day, week and weekday modes and the
		// quarter label only for quarter mode; hiding removes both. The year label follows show,
		// and the flag is kept so setSelectionMode can reapply it after a mode change.
		if (show) {

			if (selectMode == MONTH_SELECTION || selectMode == DAY_SELECTION || selectMode == WEEK_SELECTION || selectMode == WEEKDAY_SELECTION) {
				monthLabel.setVisible(show);
			} else {
				monthLabel.setVisible(false);
			}
			if (selectMode == QUARTER_SELECTION) {
				quarterLabel.setVisible(show);
			} else {
				quarterLabel.setVisible(false);
			}
		} else {
			monthLabel.setVisible(show);
			quarterLabel.setVisible(show);
		}
		yearLabel.setVisible(show);
		showMonthQuarterYearLabels = show;
	}


	/**
	 *	Enable the time expandable button
	 */
	public void enableTimeButton(boolean enabled){
		// Does nothing while the panel is disabled.
		if (this.enabled)
			timeButton.setEnabled(enabled);

	}

	public void showTimePanel(boolean show){
		// sizeChanged fires only when the visibility actually changes.
		boolean changed = show != timePanelVisible;
		timePanelVisible = show;
		timePanel.setVisible(show);
		if( changed ) firePropertyChange(SIZE_CHANGED, null, null );
	}

	public boolean get24HourTime(){
		return timeMode24Hour;
	}

	public void set24HourTime(boolean mode){
		// Equal values return early, so the editor is rebuilt only on a change.
		if (timeMode24Hour == mode) return;
		timeMode24Hour = mode;
		updateTimeEditor();
	}

	@SASScope
	public boolean isShowSeconds() {
		return showSeconds;
	}

	@SASScope
	public void setShowSeconds(boolean showSeconds) {
		if( this.showSeconds == showSeconds ) return;
		this.showSeconds = showSeconds;
		updateTimeEditor();
	}

	private void updateTimeEditor() {
		// Picks one of four NLFormats pattern keys from the 24-hour and seconds flags, then makes
		// the new editor's format strict, since each new editor has its own format.
		if (timeMode24Hour) {
			if( showSeconds )
				timeSpinner.setEditor(new JSpinner.DateEditor(timeSpinner, NLFormats.getPattern("NLTIME", getLocale())));
			else
				timeSpinner.setEditor(new JSpinner.DateEditor(timeSpinner, NLFormats.getPattern("NLTIMENS", getLocale())));
		} else {
			if( showSeconds )
				timeSpinner.setEditor(new JSpinner.DateEditor(timeSpinner, NLFormats.getPattern("NLTIMAP", getLocale())));
			else
				timeSpinner.setEditor(new JSpinner.DateEditor(timeSpinner, NLFormats.getPattern("NLTIMNAP", getLocale())));
		}
		((JSpinner.DateEditor)timeSpinner.getEditor()).getFormat().setLenient(false);
	}

	public void	setGoToButtonMode(int	mode) {
		// Equal modes return early, and GO_TO_TODAY and GO_TO_CURRENT_DATE count as the same mode.
		if( mode == goToMode ) return;
		goToMode = mode;
		updateGoToButton();
	}

	public int getGoToButtonMode() {
		return goToMode;
	}

	/**
	 * 	Set the go to date button text for various modes.
	 *
	 */
	public void setGoToButtonText(int mode, String text, String toolTip) {
		// For GO_TO_TODAY the text is a MessageFormat pattern that receives today's formatted
		// date. A null tooltip keeps the old one, and an unknown mode changes nothing but still
		// refreshes the button.
		if (mode == GO_TO_TODAY) {
			GO_TO_TODAY_FMT = text;
			if (toolTip != null) {
				GO_TO_TODAY_TOOLTIP = toolTip;
			}
		} else if(mode == GO_TO_SELECTED_DATE) {
			GO_TO_SELECTED_DATE_TEXT = text;
			if (toolTip != null) {
				GO_TO_SELECTED_DATE_TOOLTIP = toolTip;
			}
		}
		updateGoToButton();
	}

	/**
	 * 	Set the time panel text label.
	 *
	 */
	public void setTimePanelText( String label ){
		// Changes the label only; TIME_PANEL_TEXT keeps its value.
		timeLabel.setText(label);
	}

	public boolean getEnabled(){
		return enabled;
	}

	@Override
	public void setEnabled(boolean enabled){
		// Records the flag that other methods read, then passes it with this panel to
		// Util.setEnabledOnContainer.
		this.enabled = enabled;
		Util.setEnabledOnContainer(this, enabled);
	}


	public void setTodayOutlineColor(Color color){
		// Compared by reference; every one of the 42 day buttons gets the colour, then the grid is
		// rebuilt.
		if (color == todayOutlineColor) return;
		todayOutlineColor = color;
		for (int i = 0; i < 42; i++) {
			CalendarDayButton label = (CalendarDayButton)vectorDays.get(i);
			label.setOutlineColor(todayOutlineColor);
		}
		updateDayComponents();
	}

	public Color getTodayOutlineColor(){
		return todayOutlineColor;
	}

	/**
	 * Helper method used to create a new gregorian calendar in
	 * the client timezone
	 *
	 */
	protected GregorianCalendar getNewCalendar() {
		// Uses the default zone and locale, not timeZone. Week start and minimal days are applied
		// only when non-zero, and 0 keeps the locale default.
		GregorianCalendar gc = new GregorianCalendar();
		if (weekStartingDay != 0) {
			gc.setFirstDayOfWeek(weekStartingDay);
		}
		if (minimalDaysInFirstWeek != 0) {
			gc.setMinimalDaysInFirstWeek(minimalDaysInFirstWeek);
		}
		return gc;
	}

	public void redraw() {
		// updateDateComponents already rebuilds the grid; the second call rebuilds it once more.
		updateDateComponents();
		updateDayComponents();
	}

	/*----------------------------------------------

	SELECTION MODES

	----------------------------------------------*/
	public final static int DAY_SELECTION = 10;
	/**
	 * The selection modes setSelectionMode accepts; any other value throws
	 * IllegalArgumentException.
	 */
	public final static int WEEK_SELECTION = 20;
	public final static int MONTH_SELECTION = 30;
	public final static int QUARTER_SELECTION = 40;
	public final static int TIME_SELECTION = 50;
	public final static int WEEKDAY_SELECTION = 60;

	/**
	 * Passed to setFirstDayOfWeek and used in the header and offset arithmetic as 1 (Sunday) to 7
	 * (Saturday); 0 keeps the locale default.
	 */
	protected int weekStartingDay;
	/**
	 * Passed to setMinimalDaysInFirstWeek when non-zero, which changes WEEK_OF_YEAR numbering.
	 */
	protected int minimalDaysInFirstWeek;
	protected boolean showWeekNumbers;
	/**
	 * False hides both the day and week panels.
	 */
	protected boolean showCalendar;
	/**
	 * Remembered by showMonthQuarterYearLabels so setSelectionMode can reapply it.
	 */
	protected boolean showMonthQuarterYearLabels;
	protected int selectMode;
	/**
	 * One week-number button per grid row, six in all.
	 */
	protected Vector vectorWeeks;
	/**
	 * Kept so setSelectionMode can change its remainder column per mode.
	 */
	private AutoSizingGridLayout monthAndYearLayout;



	/**
	 * Get whether week numbers of a calendar are displayed.
	 */
	@SASScope
	public boolean isDisplayWeekNumbers() {
		return showWeekNumbers;
	}

	/**
	 * Set whether week number of a calendar are displayed or not.
	 */
	@SASScope
	public void setDisplayWeekNumbers(boolean show) {
		// A request to hide week numbers in WEEK_SELECTION is ignored.
		if (showWeekNumbers == show) return;
		if (!show && (selectMode == WEEK_SELECTION) ) return;
		showWeekNumbers = show;
		weeksPanel.setVisible(show);
		updateDayComponents();
	}

	@SASScope
	public void setDisplayCalendar(boolean show) {
		// Hides or shows both panels; the grid is rebuilt only when showing.
		if (showCalendar == show) return;
		showCalendar = show;
		daysPanel.setVisible(show);
		weeksPanel.setVisible(show);
		if (show) {
			updateDayComponents();
		}
	}

	@SASScope
	public int getSelectionMode(){
		return selectMode;
	}

	@SASScope
	public void setSelectionMode(int mode){
		// The same mode returns at once, and unknown values throw before any state changes. Each
		// branch sets the heading layout and which controls are visible; minDate and maxDate are
		// not recomputed for the new mode.
		if (selectMode == mode) {
			return;
		}
		if( mode != DAY_SELECTION &&  mode != WEEK_SELECTION && mode != MONTH_SELECTION &&  mode != QUARTER_SELECTION && mode != TIME_SELECTION &&  mode != WEEKDAY_SELECTION ) {
			throw new IllegalArgumentException(RB.getStringResource(RB_KEY, "invalidSelectionMode.ex.txt"));
		}
		selectMode = mode;
		// Week mode forces the grid and the week-number column on.
		if( mode == WEEK_SELECTION ) {
			monthAndYearLayout.setRemainderColumn(3);
			showMonthQuarterYearLabels(false);
			headingQuarterComboBox.setVisible(false);
			headingMonthComboBox.setVisible(true);
			headingYearSpinner.setVisible(true);
			setDisplayCalendar(true);
			setDisplayWeekNumbers(true);
			goToButton.setVisible(true);
		} else if (mode == TIME_SELECTION) {
			monthAndYearLayout.setRemainderColumn(3);
			showNextPrevMonthButtons(false);
			showMonthQuarterYearLabels(false);
			headingQuarterComboBox.setVisible(false);
			headingMonthComboBox.setVisible(false);
			headingYearSpinner.setVisible(false);
			setDisplayCalendar(false);
			goToButton.setVisible(false);
			showTimePanel(true);
		} else if (mode == MONTH_SELECTION) {
			monthAndYearLayout.setRemainderColumn(3);
			showNextPrevMonthButtons(false);
			showMonthQuarterYearLabels(true);
			headingQuarterComboBox.setVisible(false);
			headingMonthComboBox.setVisible(true);
			headingYearSpinner.setVisible(true);
			setDisplayCalendar(false);
			goToButton.setVisible(false);
		} else if (mode == QUARTER_SELECTION) {
			monthAndYearLayout.setRemainderColumn(2);
			showNextPrevMonthButtons(false);
			showMonthQuarterYearLabels(true);
			headingQuarterComboBox.setVisible(true);
			headingMonthComboBox.setVisible(false);
			headingYearSpinner.setVisible(true);
			setDisplayCalendar(false);
			goToButton.setVisible(false);
		} else {
			// Day and weekday modes.
			monthAndYearLayout.setRemainderColumn(3);
			showMonthQuarterYearLabels(false);
			headingQuarterComboBox.setVisible(false);
			headingMonthComboBox.setVisible(true);
			headingYearSpinner.setVisible(true);
			goToButton.setVisible(true);
			setDisplayCalendar(true);
		}

		// Reapplies the labels so their visibility matches the new mode.
		if (showMonthQuarterYearLabels)  {
			showMonthQuarterYearLabels(true);
		}
	}

	@SASScope
	public int getMinimalDaysInFirstWeek() {
		return minimalDaysInFirstWeek;
	}


	@SASScope
	public void setMinimalDaysInFirstWeek(int minimalDaysInFirstWeek) {
		// Applies the value to the held calendars and to todayDateFormat's calendar, then fires
		// minimalDaysInFirstWeek. The grid is not rebuilt here, so week numbers change on the next
		// redraw.
		if( this.minimalDaysInFirstWeek != minimalDaysInFirstWeek ) {
			int oldValue = this.minimalDaysInFirstWeek;

			//
			//	update instance variable.
			//
			this.minimalDaysInFirstWeek = minimalDaysInFirstWeek;

			//
			//	update API fields.
			//
			if (selectedDate != null) {
				selectedDate.setMinimalDaysInFirstWeek(minimalDaysInFirstWeek);
			}
			if (todayDate != null) {
				todayDate.setMinimalDaysInFirstWeek(minimalDaysInFirstWeek);
			}
			if (displayDate != null) {
				displayDate.setMinimalDaysInFirstWeek(minimalDaysInFirstWeek);
			}
			if (todayDateFormat != null) {
				todayDateFormat.getCalendar().setMinimalDaysInFirstWeek(minimalDaysInFirstWeek);
			}

			//
			//	Send property change
			//
			firePropertyChange("minimalDaysInFirstWeek", oldValue, this.minimalDaysInFirstWeek);

		}
	}

	@SASScope
	public int getWeekStartingDay() {
		return weekStartingDay;
	}

	@SASScope
	public void setWeekStartingDay(int weekStartingDay) {
		// Applies the new week start the same way. Header order and cell offsets change on the
		// next updateDayComponents or redraw.
		if(this.weekStartingDay !=  weekStartingDay) {
			int oldValue = this.weekStartingDay;

			//
			//	Set instance variable
			//
			this.weekStartingDay = weekStartingDay;

			//
			//	Set API fields
			//
			if (selectedDate != null) {
				selectedDate.setFirstDayOfWeek(weekStartingDay);
			}
			if (todayDate != null) {
				todayDate.setFirstDayOfWeek(weekStartingDay);
			}
			if (displayDate != null) {
				displayDate.setFirstDayOfWeek(weekStartingDay);
			}
			if (todayDateFormat != null) {
				todayDateFormat.getCalendar().setFirstDayOfWeek(weekStartingDay);
			}

			//
			//	Send property change
			//
			firePropertyChange("weekStartingDay", oldValue, this.weekStartingDay);
		}
	}

	@SASScope
	public JPanel getDaysUserContentPanel() {
		return  daysUserContentPanel;
	}

}
