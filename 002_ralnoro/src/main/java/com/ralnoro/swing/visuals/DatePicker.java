/*
 * A Swing editor for a single date-like value (date, time, timestamp, weekday, week, month,
 * quarter or year). Depending on configuration it shows either a formatted text field or an
 * editable combo box, plus an optional count field, a calendar button and a gray label showing
 * where a relative period starts. configureUI chooses the widgets from the relative-date list, the
 * available values and the special values. The setters for type, relative options, relative
 * display, special values and available values all rebuild the children in the same order: read
 * the value, remove components and listeners, rebuild, reattach listeners, then put the value back
 * when it still fits. Input from document, action, focus and calendar property events flows into
 * setDate, which stores the value in dateSet, syncs the widgets and fires value-changed and
 * property events. getValue reads the live editor and parses its text only when a document event
 * has marked it modified.
 */
package com.ralnoro.swing.visuals;

import com.ralnoro.MissingValues;
import com.ralnoro.SpecialValues;
import com.ralnoro.codepolicy.SASScope;
import com.ralnoro.datatypes.BaseDateType;
import com.ralnoro.datatypes.DataTypeInterface;
import com.ralnoro.datatypes.DataTypeUtil;
import com.ralnoro.datatypes.DateType;
import com.ralnoro.datatypes.MonthType;
import com.ralnoro.datatypes.QuarterType;
import com.ralnoro.datatypes.TimeStampType;
import com.ralnoro.datatypes.TimeType;
import com.ralnoro.datatypes.WeekType;
import com.ralnoro.datatypes.WeekdayType;
import com.ralnoro.datatypes.YearType;
import com.ralnoro.prompts.PromptUtil;
import com.ralnoro.swing.models.ValueProviderModelAdapter;
import com.ralnoro.swing.visuals.util.LayoutConstants;
import com.ralnoro.text.Message;
import com.ralnoro.util.DatePeriod;
import com.ralnoro.util.DateTypes;
import com.ralnoro.util.MutableSupportedSpecialValuesInterface;
import com.ralnoro.util.Strings;
import com.ralnoro.util.SupportedSpecialValues;
import com.ralnoro.util.Util;
import com.ralnoro.util.ValueItem;
import com.ralnoro.util.errorhandlers.GenericErrorHandlerInterface;
import com.ralnoro.util.errorhandlers.JOptionPaneErrorHandler;
import com.ralnoro.util.errorhandlers.SupportsGenericErrorHandlerInterface;
import com.ralnoro.util.transforms.MissingValuesToStringTransform;
import com.ralnoro.visuals.AutoSizingGridLayout;
import com.ralnoro.visuals.Resources;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.EventListenerList;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.text.JTextComponent;
import javax.swing.text.NumberFormatter;

/**
 * The component is its own listener for combo, count-field and calendar-button actions, for
 * calendar-panel property changes and for editor document edits. It also acts as the error handler
 * it hands to the combo editor. Most behavior therefore runs through the callbacks below rather
 * than through separate listener objects.
 */
@SASScope
public class DatePicker extends JComponent implements EditorInterface, ActionListener, PropertyChangeListener, DocumentListener, MutableSupportedSpecialValuesInterface, SupportsGenericErrorHandlerInterface, GenericErrorHandlerInterface {
	
	private static final long serialVersionUID = 7472036809533567437L;
	/**
	 * Prefix passed together with each resource key name used below, such as nDaysAgo.txt or
	 * invalidType.ex.txt.
	 */
	public static final String RB_KEY = "DatePicker.";
	
	/**
	 * Values stored under RELATIVE_TYPE on relative ValueItems. The code compares them with ==
	 * against these constants, so an item matches only if its attribute is this same String
	 * instance, as set by createRelativeItem. An equal String created at run time would not match.
	 */
	public static final String CURRENT = "CURRENT";
	public static final String PREVIOUS = "PREVIOUS";
	public static final String NEXT = "NEXT";
	public static final String N_AGO = "N_AGO";
	public static final String N_FROM_NOW = "N_FROM_NOW";
	/**
	 * Attribute keys on ValueItem. RELATIVE_TYPE holds one of the five strings above. PERIOD_TYPE
	 * holds the DateTypes unit whose offset getNValue and setNValue read and write when the count
	 * field changes.
	 */
	public static final String RELATIVE_TYPE = "RELATIVE_TYPE";
	public static final String PERIOD_TYPE = "PERIOD_TYPE";

/**
 * Keys for getRelativeValue, grouped by hundreds: single digits for days, 1xx weeks, 2xx months,
 * 3xx quarters, 4xx date and time, 5xx time of day, 6xx years, 7xx start-of-period forms and 8xx
 * end-of-period forms. No key uses 8.
 */
public static final int TODAY = 1;
public static final int YESTERDAY = 2;
public static final int TOMORROW = 3;
public static final int CURRENT_DAY_LAST_YEAR = 4;
public static final int CURRENT_DAY_LAST_MONTH = 5;
public static final int CURRENT_DAY_NEXT_YEAR = 6;
public static final int CURRENT_DAY_NEXT_MONTH = 7;
public static final int N_DAYS_AGO = 9;
public static final int N_DAYS_FROM_NOW = 10;

public static final int CURRENT_WEEK = 101;
public static final int PREVIOUS_WEEK = 102;
public static final int NEXT_WEEK = 103;
public static final int CURRENT_WEEK_PREVIOUS_YEAR = 104;
public static final int CURRENT_WEEK_NEXT_YEAR = 105;
public static final int N_WEEKS_AGO = 106;
public static final int N_WEEKS_FROM_NOW = 107;

public static final int CURRENT_MONTH = 201;
public static final int PREVIOUS_MONTH = 202;
public static final int NEXT_MONTH = 203;
public static final int CURRENT_MONTH_PREVIOUS_YEAR = 204;
public static final int CURRENT_MONTH_NEXT_YEAR = 205;
public static final int N_MONTHS_AGO = 206;
public static final int N_MONTHS_FROM_NOW = 207;

public static final int CURRENT_QUARTER = 301;
public static final int PREVIOUS_QUARTER = 302;
public static final int NEXT_QUARTER = 303;
public static final int CURRENT_QUARTER_PREVIOUS_YEAR = 304;
public static final int CURRENT_QUARTER_NEXT_YEAR = 305;
public static final int N_QUARTERS_AGO = 306;
public static final int N_QUARTERS_FROM_NOW = 307;

/**
 * The 4xx keys mix TIMESTAMP periods with HOUR and MINUTE periods (404 to 409). The N-hours and
 * N-minutes keys build a TIMESTAMP period with zero offsets but tag the item with HOUR or MINUTE
 * as PERIOD_TYPE, so the count field edits the hour or minute offset.
 */
public static final int CURRENT_DATE_AND_TIME = 401;
public static final int CURRENT_DATE_AND_TIME_PREVIOUS_YEAR = 402;
public static final int CURRENT_DATE_AND_TIME_NEXT_YEAR = 403;
public static final int CURRENT_HOUR = 404;
public static final int PREVIOUS_HOUR = 405;
public static final int NEXT_HOUR = 406;
public static final int CURRENT_MINUTE = 407;
public static final int PREVIOUS_MINUTE = 408;
public static final int NEXT_MINUTE = 409;
public static final int CURRENT_DATE_AND_TIME_N_HOURS_AGO = 410;
public static final int CURRENT_DATE_AND_TIME_N_HOURS_FROM_NOW = 411;
public static final int CURRENT_DATE_AND_TIME_N_MINUTES_AGO = 412;
public static final int CURRENT_DATE_AND_TIME_N_MINUTES_FROM_NOW = 413;

/**
 * The 5xx keys build TIME periods. The hour and minute entries listed for the TIME type reuse keys
 * 404 to 409.
 */
public static final int CURRENT_TIME = 501;
public static final int N_HOURS_AGO = 507;
public static final int N_HOURS_FROM_NOW = 508;
public static final int N_MINUTES_AGO = 509;
public static final int N_MINUTES_FROM_NOW = 510;

public static final int CURRENT_YEAR = 601;
public static final int PREVIOUS_YEAR = 602;
public static final int NEXT_YEAR = 603;
public static final int N_YEARS_AGO = 604;
public static final int N_YEARS_FROM_NOW = 605;

/**
 * For every 7xx key getRelativeValue passes 1 as the trailing int to DatePeriod, and for every 8xx
 * key it passes 2, alongside a unit such as YEAR or HOUR. The key names tie 1 to the start of that
 * unit and 2 to its end.
 */
public static final int BEGINNING_OF_CURRENT_YEAR = 701;
public static final int BEGINNING_OF_CURRENT_QUARTER = 702;
public static final int BEGINNING_OF_CURRENT_MONTH = 703;
public static final int BEGINNING_OF_CURRENT_WEEK = 704;
public static final int BEGINNING_OF_CURRENT_HOUR = 705;
public static final int BEGINNING_OF_CURRENT_MINUTE = 706;
public static final int BEGINNING_OF_PREVIOUS_HOUR = 707;
public static final int BEGINNING_OF_NEXT_HOUR = 708;
public static final int BEGINNING_OF_PREVIOUS_MINUTE = 709;
public static final int BEGINNING_OF_NEXT_MINUTE = 710;
public static final int BEGINNING_OF_N_HOURS_AGO = 711;
public static final int BEGINNING_OF_N_HOURS_FROM_NOW = 712;
public static final int BEGINNING_OF_N_MINUTES_AGO = 713;
public static final int BEGINNING_OF_N_MINUTES_FROM_NOW = 714;
public static final int BEGINNING_OF_CURRENT_DATE_AND_TIME_HOUR = 715;
public static final int BEGINNING_OF_CURRENT_DATE_AND_TIME_MINUTE = 716;
public static final int BEGINNING_OF_PREVIOUS_DATE_AND_TIME_HOUR = 717;
public static final int BEGINNING_OF_NEXT_DATE_AND_TIME_HOUR = 718;
public static final int BEGINNING_OF_PREVIOUS_DATE_AND_TIME_MINUTE = 719;
public static final int BEGINNING_OF_NEXT_DATE_AND_TIME_MINUTE = 720;

public static final int END_OF_CURRENT_YEAR = 801;
public static final int END_OF_CURRENT_QUARTER = 802;
public static final int END_OF_CURRENT_MONTH = 803;
public static final int END_OF_CURRENT_WEEK = 804;
public static final int END_OF_CURRENT_HOUR = 805;
public static final int END_OF_CURRENT_MINUTE = 806;
public static final int END_OF_PREVIOUS_HOUR = 807;
public static final int END_OF_NEXT_HOUR = 808;
public static final int END_OF_PREVIOUS_MINUTE = 809;
public static final int END_OF_NEXT_MINUTE = 810;
public static final int END_OF_N_HOURS_AGO = 811;
public static final int END_OF_N_HOURS_FROM_NOW = 812;
public static final int END_OF_N_MINUTES_AGO = 813;
public static final int END_OF_N_MINUTES_FROM_NOW = 814;
public static final int END_OF_CURRENT_DATE_AND_TIME_HOUR = 815;
public static final int END_OF_CURRENT_DATE_AND_TIME_MINUTE = 816;
public static final int END_OF_PREVIOUS_DATE_AND_TIME_HOUR = 817;
public static final int END_OF_NEXT_DATE_AND_TIME_HOUR = 818;
public static final int END_OF_PREVIOUS_DATE_AND_TIME_MINUTE = 819;
public static final int END_OF_NEXT_DATE_AND_TIME_MINUTE = 820;

	
	/**
	 * Created by addCalendarButton for DATE, TIMESTAMP, WEEKDAY, WEEK, MONTH, QUARTER and TIME
	 * only, so it stays null for YEAR.
	 */
	private JButton calendarButton;
	/**
	 * After configureUI exactly one of comboField and textField is non-null, because every caller
	 * nulls both first. The combo is used whenever list content has to be offered.
	 */
	private ComboBox comboField;
	private JFormattedTextField textField;
	private DefaultComboBoxModel comboModel;
	/**
	 * Count entry used by the N-ago and N-from-now items. It is created only in the combo branch
	 * of configureUI and stays hidden until such an item is picked or matched. lastNValue holds
	 * the last Number that validateNField acted on, so committing the same number again is
	 * skipped.
	 */
	private JFormattedTextField nField;
	private Object lastNValue;
	/**
	 * Gray label that shows "(start of period)" for relative values. It is built once in the
	 * constructor and added again on every rebuild.
	 */
	private JLabel relativeValue;
	private JLabel exampleLabel;
	/**
	 * When non-null, this list replaces the default relative entries for any type.
	 */
	private List overiddenOptions;
	private List availableValues;
		
	private CalendarPanel calendarPanel;
	private DateTypes type;
	private DataTypeInterface dataType;
	/**
	 * The last value accepted by setDate. getValue falls back to it when the text is unmodified,
	 * cannot be parsed, or an error is being handled, and cancelEditing restores it.
	 */
	private Object dateSet;
	private DateFormatter formatter;
	private boolean showRelativeDates;
	private boolean showExampleLabel;
	/**
	 * ignoreActionEventOnCombo mutes actionPerformed while setDate selects a combo index itself.
	 * handlingError is true only while the error handler runs. ignoreNField stops the count-field
	 * action while getValue commits that field. ignoreRemoveEvent makes insertUpdate and
	 * removeUpdate ignore events until the next event-queue turn.
	 */
	private boolean ignoreActionEventOnCombo;
	private Date minimum;
	private Date maximum;
	private boolean handlingError;
	private boolean ignoreNField;
	private boolean ignoreRemoveEvent;
	/**
	 * Points at whichever of textField or comboField configureUI built. Enabling and focus
	 * requests go through it.
	 */
	private JComponent editorComponent;
	/**
	 * The calendar popup, created on each opening and set to null when its window closes.
	 * isDialogShowing is sampled when the pointer enters the button and after each calendar
	 * selection, and it decides whether a button press opens or closes the popup.
	 */
	private CalendarPopupDialog dialog;
	private boolean isDialogShowing;
	private boolean launchingCalendarPopup;
	/**
	 * Set when the combo fires an action while its popup is open; it is consumed after the popup
	 * hides.
	 */
	private boolean selectionChanged;
	private SupportedSpecialValues specialValues;
	private GenericErrorHandlerInterface errorHandler;
	private FocusAdapter focusListener;
	private MouseAdapter mouseAdapter;
	private PopupMenuListener popupMenuListener;
	/**
	 * isEditing tracks focus inside the picker's parts. valueModified is set by the first document
	 * event after a value change and cleared by fireValueChanged, stopEditing, cancelEditing and
	 * focus leaving. It gates both the valueModified event and text parsing in getValue.
	 */
	private boolean isEditing;
	private boolean valueModified;
	/**
	 * True between removeListeners and addListeners. While it is set, the editors' commitEdit
	 * overrides return at once, so a rebuild never commits half-detached text.
	 */
	private boolean listenersRemoved;
	/**
	 * Holds EditorListener registrations. changeEvent is created on the first notification and
	 * reused for every later one.
	 */
	private EventListenerList listenerList = new EventListenerList();
	private transient ChangeEvent changeEvent = null;
	private TimeZone timezone;
	
	
	/**
	 * Delegates with relative dates hidden and the default time zone.
	 */
	public DatePicker(DateTypes type, Locale locale) {
		this(type, false, locale);
	}
	
	/**
	 * Passes a null time zone, which the full constructor replaces with TimeZone.getDefault().
	 */
	public DatePicker(DateTypes type, boolean relativeDatesShown, Locale locale) {
		this(type, relativeDatesShown, null, locale);
	}
	
	public DatePicker(DateTypes type, TimeZone timeZone, Locale locale) {
		this(type, false, timeZone, locale);
	}
	
	/**
	 * Order matters here. The time zone must be set before createDataTypeAndFormatter builds the
	 * data type and formatter with it. The formatter and relativeValue must exist before
	 * configureUI wraps one and adds the other. focusListener and mouseAdapter must exist before
	 * addListeners attaches them. Special values are still null at this point, so the formatter
	 * starts without any.
	 */
	public DatePicker(DateTypes type, boolean relativeDatesShown, TimeZone timeZone, Locale locale) {
		timezone = timeZone;
		if (timezone == null)
			timezone = TimeZone.getDefault();
		
		isEditing = false;
		valueModified = false;
		showExampleLabel = false;
		lastNValue = null;
		showRelativeDates = relativeDatesShown;
		
		// Errors go to a JOptionPaneErrorHandler given this component until setGenericErrorHandler
		// replaces it.
		errorHandler = new JOptionPaneErrorHandler(this);
		
		// One FocusAdapter is shared by the editor, the combo's text editor, the calendar button
		// and nField. Focus moving among them therefore arrives here as a loss on one part and a
		// gain on another.
		focusListener = new FocusAdapter() {
			public void focusLost(FocusEvent event) {
				// Temporary losses are ignored, as are losses outside an edit and losses that
				// happen while handleError is running.
				if (event.isTemporary() || !isEditing || handlingError)
					return;
				
				// When nothing was typed, document events raised during the focus change do not
				// count as edits, for example text rewritten by the COMMIT_OR_REVERT behavior. The
				// flag is cleared again on the next event-queue turn.
				if (!valueModified) {
					try {
						ignoreRemoveEvent = true;
					} finally {
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								ignoreRemoveEvent = false;
							}
						});
					}
				}
				
				Component comp1 = event.getComponent();
				Component comp2 = event.getOppositeComponent();
				// A null source or opposite component means focus went to another window, which
				// ends the edit.
				if (comp1 == null || comp2 == null)	{ // focus lost to another window
					isEditing = false;
					valueModified = false;
					fireEditingStopped();
					return;
				}
				
				// For a combo, the component that actually takes focus is its editor's text
				// component, so that is what gets compared.
				Component editorFocus = editorComponent;
				if (editorFocus instanceof JComboBox) {
					editorFocus = ((JComboBox) editorFocus).getEditor().getEditorComponent();
				}
				
				// Moving between the picker's own parts, or into any part of the calendar popup,
				// keeps the edit going. Any other destination ends it.
				if (((comp1 == calendarButton || comp1 == editorFocus || comp1 == nField) &&
					 (comp2 == calendarButton || comp2 == editorFocus || comp2 == nField)) ||
					SwingUtilities.isDescendingFrom(comp2, dialog))
				{
					return;
				}
				
				isEditing = false;
				valueModified = false;
				fireEditingStopped();
			}
			
			// Every gain, including a move between the picker's own parts, sets isEditing and
			// fires editingStarted again. Document events before the next event-queue turn are not
			// counted as edits.
			public void focusGained(FocusEvent event) {
				isEditing = true;
				fireEditingStarted();
				try {
					ignoreRemoveEvent = true;
				} finally {
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							ignoreRemoveEvent = false;
						}
					});
				}
			}
		};
		
		this.type = type;
		setLocale(locale);
		
		launchingCalendarPopup = false;
		
		// The arguments are passed to AutoSizingGridLayout as they stand. Hidden components are
		// ignored when sizing, which matters because nField and relativeValue start hidden.
		AutoSizingGridLayout layout = new AutoSizingGridLayout(1, -1, 5, 5, false, false, true);
		layout.setIgnoreSizeOfNonVisibleComponents(true);
		layout.setDefaultCellGravity(1);
		layout.setRemainderColumn(1);
		setLayout(layout);
		setOpaque(false);
		
		createDataTypeAndFormatter(type, locale);
		
		relativeValue = new JLabel();
		relativeValue.setForeground(Color.gray);
		relativeValue.setVisible(false);

		configureUI();
		
		// Records whether the popup is up at the moment the pointer enters the calendar button,
		// before any press. actionPerformed reads this snapshot to treat a press as "close" when
		// the popup was already open.
		mouseAdapter = new MouseAdapter() {			
			public void mouseEntered(MouseEvent e) {
				if (e.getSource() == calendarButton) {
					if (dialog != null) {
						isDialogShowing = dialog.isShowing();
					} else {
						isDialogShowing = false;
					}
				}
			}
		};
		
		addListeners();
	}
	
	/**
	 * Passes the state to every child and to the popup. The null checks cover parts the current
	 * configuration never built, such as nField, the calendar button, calendarPanel and the
	 * dialog.
	 */
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		
		if (calendarButton != null) {
			calendarButton.setEnabled(enabled);
		}

		if (comboField != null) {
			comboField.setEnabled(enabled);
		}

		if (textField != null) {
			textField.setEnabled(enabled);
		}

		if (nField != null) {
			nField.setEnabled(enabled);
		}

		if (relativeValue != null) {
			relativeValue.setEnabled(enabled);
		}

		if (exampleLabel != null) {
			exampleLabel.setEnabled(enabled);
		}

		if (calendarPanel != null) {
			calendarPanel.setEnabled(enabled);
		}

		if (editorComponent != null) {
			editorComponent.setEnabled(enabled);
		}
		
		if (dialog != null) {
			dialog.setEnabled(enabled);
		}
	}
	
	private void setWeekDefaults(Calendar cal) {
		// Weeks as in an ISO 8601 calendar
		cal.setFirstDayOfWeek(GregorianCalendar.MONDAY);
		// Applied to every Calendar built in this class, so week numbers agree between the
		// formatter, the minimum and maximum, and the popup.
		cal.setMinimalDaysInFirstWeek(4);
	}
	
	/**
	 * This method is used to stop editing the input. The current value is
	 * read from the editor and then editing is stopped.
	 */
	public void stopEditing() {
		// This will report an error if the value is bad.
		getValue();
		
		// The value read above is discarded rather than passed to setDate. The call matters
		// because it parses modified text, reports a bad entry and puts back the last good text.
		isEditing = false;
		valueModified = false;
		fireEditingStopped();
	}

	/**
	 * This method cancelles editing and reverts back to the value
	 * last set. The behavior should be similar to 
	 * hitting the escape key.
	 */
	public void cancelEditing() {
		// Rewrites the editor from dateSet. Because the value equals dateSet, setDate fires no
		// value-changed event.
		setValue(dateSet);
		
		isEditing = false;
		valueModified = false;
		fireEditingStopped();
	}

	
	/**
	 * Attaches the shared focus listener, this object as action and document listener, and a popup
	 * listener. It must pair with removeListeners around each rebuild, since the rebuild code
	 * detaches the old parts before setting their fields to null.
	 */
	public void addListeners() {
		if (comboField != null) {
			if (comboField.getEditor() instanceof JFormattedTextField) {
				((JFormattedTextField) ((FormattedComboBoxEditor) comboField.getEditor()).getEditorComponent()).setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
			}
			comboField.getEditor().getEditorComponent().addFocusListener(focusListener);
			comboField.addActionListener(this);
			if (comboField.getEditor().getEditorComponent() instanceof JTextComponent) {
				((JTextComponent) comboField.getEditor().getEditorComponent()).getDocument().addDocumentListener(this);
			}
			// The popup listener is built once and kept across rebuilds, so removeListeners can
			// detach the same instance.
			if (popupMenuListener == null) {
				popupMenuListener = new PopupMenuListener() {
					public void popupMenuCanceled(PopupMenuEvent e) {
						// do nothing
					}
					// A selection made while the popup was open is applied only after it closes,
					// on a later event-queue turn. Moving through the open list therefore does not
					// set a value for each entry passed.
					public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
						SwingUtilities.invokeLater(new Runnable() {										
							public void run() {
								if (DatePicker.this.selectionChanged) {
									DatePicker.this.updateForSelectedItem();
								} 
							}
						});
					}
					public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
						// do nothing
					}
				};
			}
			comboField.addPopupMenuListener(popupMenuListener);
		}
		// A plain text field reports only document edits here; its commits come from the
		// commitEdit override in configureUI.
		if (textField != null) {
			textField.getDocument().addDocumentListener(this);
		}
		if (editorComponent != null) {
			editorComponent.addFocusListener(focusListener);
		}
		if (calendarButton != null) {
			calendarButton.addFocusListener(focusListener);
		}
		// nField sends action events to validateNField and document events to the modified flag.
		if (nField != null) {
			nField.addActionListener(this);
			nField.addFocusListener(focusListener);
			nField.getDocument().addDocumentListener(this); 
		}
		if (calendarButton != null) {
			calendarButton.addActionListener(this);
			calendarButton.addMouseListener(mouseAdapter);
		}
		listenersRemoved = false;
	}

	
	/**
	 * Mirror of addListeners. It switches the combo editor to PERSIST so losing focus no longer
	 * commits or reverts while detached, and it sets listenersRemoved so the commitEdit overrides
	 * do nothing.
	 */
	public void removeListeners() {
		if (comboField != null) {
			if (comboField.getEditor() instanceof FormattedComboBoxEditor) {
				((JFormattedTextField) ((FormattedComboBoxEditor) comboField.getEditor()).getEditorComponent()).setFocusLostBehavior(JFormattedTextField.PERSIST);
			}
			comboField.getEditor().getEditorComponent().removeFocusListener(focusListener);
			comboField.removeActionListener(this);
			if (comboField.getEditor().getEditorComponent() instanceof JTextComponent) {
				((JTextComponent) comboField.getEditor().getEditorComponent()).getDocument().removeDocumentListener(this);
			}
			comboField.removePopupMenuListener(popupMenuListener);
		}
		if (textField != null) {
			textField.getDocument().removeDocumentListener(this);
		}
		if (editorComponent != null) {
			editorComponent.removeFocusListener(focusListener);
		}
		if (calendarButton != null) {
			calendarButton.removeFocusListener(focusListener);
		}
		if (nField != null) {
			nField.removeActionListener(this);
			nField.removeFocusListener(focusListener);
			nField.getDocument().removeDocumentListener(this); 
		}
		if (calendarButton != null) {
			calendarButton.removeActionListener(this);
			calendarButton.removeMouseListener(mouseAdapter);
		}
		listenersRemoved = true;
	}

	
	/**
	 * Creates the button once per type, since setType resets it, and adds it on every rebuild.
	 * DATE, WEEK, WEEKDAY, TIMESTAMP and TIME get icons, MONTH and QUARTER get "..." text, and the
	 * margins depend on whether an icon was set.
	 */
	private void addCalendarButton() {
		if (calendarButton == null) {
			if (type == DateTypes.DATE ||
				type == DateTypes.TIMESTAMP ||
				type == DateTypes.WEEKDAY ||
				type == DateTypes.WEEK ||
				type == DateTypes.MONTH ||
				type == DateTypes.QUARTER ||
				type == DateTypes.TIME)
			{
				calendarButton = new JButton();
				calendarButton.setName("Date Button");
				calendarButton.setHorizontalAlignment(SwingConstants.CENTER);

				// set variable icon
				if (type == DateTypes.DATE ||
					type == DateTypes.WEEK ||
					type == DateTypes.WEEKDAY)
				{
					calendarButton.setIcon(Resources.getImageIcon("TypeDate.gif", 16));
				} else if (type == DateTypes.TIMESTAMP) {
					calendarButton.setIcon(Resources.getImageIcon("TypeTimeStamp.gif", 16));
				} else if (type == DateTypes.TIME) {
					calendarButton.setIcon(Resources.getImageIcon("TypeTime.gif", 16));
				} else if (type == DateTypes.MONTH ||
						   type == DateTypes.QUARTER)
				{
					calendarButton.setText("...");
				}
				if (calendarButton.getIcon() != null) {
					calendarButton.setMargin(LayoutConstants.EMPTY_INSETS);
				} else {
					calendarButton.setMargin(LayoutConstants.DOTS_BUTTON_INSETS);
				}
			}
		}
		if (calendarButton != null) {
			add(calendarButton);
		}
	}

	
	/**
	 * Returns the first combo entry whose value is a DatePeriod of the given period type and whose
	 * RELATIVE_TYPE is the given constant by reference. It returns the ValueItem itself, not its
	 * period, and null when there is no model or no match.
	 */
	private Object getRelativeDateFor(DateTypes type, String relativeType) {
		if (comboModel != null) {
			int size = comboModel.getSize();
			for (int i = 0; i < size; i++) {
				Object obj = comboModel.getElementAt(i);
				if (obj instanceof ValueItem) {
					ValueItem vi = (ValueItem) obj;
					if (vi.getValue() instanceof DatePeriod &&
						((DatePeriod) vi.getValue()).getPeriodType() == type &&
						vi.getAttribute(RELATIVE_TYPE) == relativeType)
					{
						return obj;
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * These lookups search the current combo model, so they return null unless matching relative
	 * entries are loaded.
	 */
	public Object getRelativeCurrentDate(DateTypes type) {
		return getRelativeDateFor(type, CURRENT);
	}
	
	public Object getRelativeNextDate(DateTypes type) {
		return getRelativeDateFor(type, NEXT);
	}
	
	public Object getRelativePreviousDate(DateTypes type) {
		return getRelativeDateFor(type, PREVIOUS);
	}
	
	public Object getRelativeNAgoDate(DateTypes type) {
		return getRelativeDateFor(type, N_AGO);
	}
	
	public Object getRelativeNFromNowDate(DateTypes type) {
		return getRelativeDateFor(type, N_FROM_NOW);
	}
	
	/**
	 * Wraps a value in a ValueItem and tags it. A null relativeType or type leaves that attribute
	 * unset, and setDate and updateForSelectedItem then treat the item as a fixed choice matched
	 * by its value.
	 */
	public static ValueItem createRelativeItem(Object value, Object label, String relativeType, DateTypes type) {
		ValueItem valueItem = new ValueItem(label, value);
		if (relativeType != null) {
			valueItem.setAttribute(RELATIVE_TYPE, relativeType);
		}
		if (type != null) {
			valueItem.setAttribute(PERIOD_TYPE, type);
		}
		return valueItem;
	}
	
	/**
	 * Uses the JVM default time zone and locale, not any picker's settings.
	 */
	public static Object getRelativeValue(int key) {
		return getRelativeValue(key, TimeZone.getDefault(), Locale.getDefault());
	}

	/**
	 * Each call builds a fresh item, which matters because validateNField replaces the period
	 * inside the item it is given. For single-step keys, the offset goes in the int position
	 * matching the unit: YESTERDAY puts -1 fifth of seven and PREVIOUS_QUARTER puts -1 second. N
	 * keys build zero offsets and carry a label instead. Unknown keys return null.
	 */
	public static Object getRelativeValue(int key, TimeZone tz, Locale locale) {
	switch (key) {
		case TODAY:
			return createRelativeItem(new DatePeriod(DateTypes.DATE, tz, locale), null, CURRENT, DateTypes.DATE);
	
		case YESTERDAY:
			return createRelativeItem(new DatePeriod(DateTypes.DATE, 0, 0, 0, 0, -1, 0, 0, tz, locale), null, PREVIOUS, DateTypes.DATE);
	
		case TOMORROW:
			return createRelativeItem(new DatePeriod(DateTypes.DATE, 0, 0, 0, 0, 1, 0, 0, tz, locale), null, NEXT, DateTypes.DATE);
	
		// The year and month shifts of the current day get no RELATIVE_TYPE, so the
		// getRelative...Date lookups never return them.
		case CURRENT_DAY_LAST_YEAR:
			return createRelativeItem(new DatePeriod(DateTypes.DATE, -1, 0, 0, 0, 0, 0, 0, tz, locale), null, null, DateTypes.DATE);
	
		case CURRENT_DAY_LAST_MONTH:
			return createRelativeItem(new DatePeriod(DateTypes.DATE, 0, 0, -1, 0, 0, 0, 0, tz, locale), null, null, DateTypes.DATE);
	
		case CURRENT_DAY_NEXT_YEAR:
			return createRelativeItem(new DatePeriod(DateTypes.DATE, 1, 0, 0, 0, 0, 0, 0, tz, locale), null, null, DateTypes.DATE);
	
		case CURRENT_DAY_NEXT_MONTH:
			return createRelativeItem(new DatePeriod(DateTypes.DATE, 0, 0, 1, 0, 0, 0, 0, tz, locale), null, null, DateTypes.DATE);
	
		// Zero offsets plus a localized label. Once the user types a count, validateNField writes
		// minus or plus that count into the day offset, chosen by PERIOD_TYPE DATE.
		case N_DAYS_AGO:
			return createRelativeItem(new DatePeriod(DateTypes.DATE, 0, 0, 0, 0, 0, 0, 0, tz, locale), RB.getStringResource(RB_KEY, "nDaysAgo.txt", locale), N_AGO, DateTypes.DATE);
	
		case N_DAYS_FROM_NOW:
			return createRelativeItem(new DatePeriod(DateTypes.DATE, 0, 0, 0, 0, 0, 0, 0, tz, locale), RB.getStringResource(RB_KEY, "nDaysFromNow.txt", locale), N_FROM_NOW, DateTypes.DATE);
	
		case CURRENT_WEEK:
			return createRelativeItem(new DatePeriod(DateTypes.WEEK, tz, locale), null, CURRENT, DateTypes.WEEK);
	
		case PREVIOUS_WEEK:
			return createRelativeItem(new DatePeriod(DateTypes.WEEK, 0, 0, 0, -1, 0, 0, 0, tz, locale), null, PREVIOUS, DateTypes.WEEK);
	
		case NEXT_WEEK:
			return createRelativeItem(new DatePeriod(DateTypes.WEEK, 0, 0, 0, 1, 0, 0, 0, tz, locale), null, NEXT, DateTypes.WEEK);
	
		case CURRENT_WEEK_PREVIOUS_YEAR:
			return createRelativeItem(new DatePeriod(DateTypes.WEEK, -1, 0, 0, 0, 0, 0, 0, tz, locale), null, null, DateTypes.WEEK);
	
		case CURRENT_WEEK_NEXT_YEAR:
			return createRelativeItem(new DatePeriod(DateTypes.WEEK, 1, 0, 0, 0, 0, 0, 0, tz, locale), null, null, DateTypes.WEEK);
	
		case N_WEEKS_AGO:
			return createRelativeItem(new DatePeriod(DateTypes.WEEK, 0, 0, 0, 0, 0, 0, 0, tz, locale), RB.getStringResource(RB_KEY, "nWeeksAgo.txt", locale), N_AGO, DateTypes.WEEK);
	
		case N_WEEKS_FROM_NOW:
			return createRelativeItem(new DatePeriod(DateTypes.WEEK, 0, 0, 0, 0, 0, 0, 0, tz, locale), RB.getStringResource(RB_KEY, "nWeeksFromNow.txt", locale), N_FROM_NOW, DateTypes.WEEK);
	
		case CURRENT_MONTH:
			return createRelativeItem(new DatePeriod(DateTypes.MONTH, tz, locale), null, CURRENT, DateTypes.MONTH);
	
		case PREVIOUS_MONTH:
			return createRelativeItem(new DatePeriod(DateTypes.MONTH, 0, 0, -1, 0, 0, 0, 0, tz, locale), null, PREVIOUS, DateTypes.MONTH);
	
		case NEXT_MONTH:
			return createRelativeItem(new DatePeriod(DateTypes.MONTH, 0, 0, 1, 0, 0, 0, 0, tz, locale), null, NEXT, DateTypes.MONTH);
	
		case CURRENT_MONTH_PREVIOUS_YEAR:
			return createRelativeItem(new DatePeriod(DateTypes.MONTH, -1, 0, 0, 0, 0, 0, 0, tz, locale), null, null, DateTypes.MONTH);
	
		case CURRENT_MONTH_NEXT_YEAR:
			return createRelativeItem(new DatePeriod(DateTypes.MONTH, 1, 0, 0, 0, 0, 0, 0, tz, locale), null, null, DateTypes.MONTH);
	
		case N_MONTHS_AGO:
			return createRelativeItem(new DatePeriod(DateTypes.MONTH, 0, 0, 0, 0, 0, 0, 0, tz, locale), RB.getStringResource(RB_KEY, "nMonthsAgo.txt", locale), N_AGO, DateTypes.MONTH);
	
		case N_MONTHS_FROM_NOW:
			return createRelativeItem(new DatePeriod(DateTypes.MONTH, 0, 0, 0, 0, 0, 0, 0, tz, locale), RB.getStringResource(RB_KEY, "nMonthsFromNow.txt", locale), N_FROM_NOW, DateTypes.MONTH);
	
		case CURRENT_QUARTER:
			return createRelativeItem(new DatePeriod(DateTypes.QUARTER, tz, locale), null, CURRENT, DateTypes.QUARTER);
	
		case PREVIOUS_QUARTER:
			return createRelativeItem(new DatePeriod(DateTypes.QUARTER, 0, -1, 0, 0, 0, 0, 0, tz, locale), null, PREVIOUS, DateTypes.QUARTER);
	
		case NEXT_QUARTER:
			return createRelativeItem(new DatePeriod(DateTypes.QUARTER, 0, 1, 0, 0, 0, 0, 0, tz, locale), null, NEXT, DateTypes.QUARTER);
	
		case CURRENT_QUARTER_PREVIOUS_YEAR:
			return createRelativeItem(new DatePeriod(DateTypes.QUARTER, -1, 0, 0, 0, 0, 0, 0, tz, locale), null, null, DateTypes.QUARTER);
	
		case CURRENT_QUARTER_NEXT_YEAR:
			return createRelativeItem(new DatePeriod(DateTypes.QUARTER, 1, 0, 0, 0, 0, 0, 0, tz, locale), null, null, DateTypes.QUARTER);
	
		case N_QUARTERS_AGO:
			return createRelativeItem(new DatePeriod(DateTypes.QUARTER, 0, 0, 0, 0, 0, 0, 0, tz, locale), RB.getStringResource(RB_KEY, "nQuartersAgo.txt", locale), N_AGO, DateTypes.QUARTER);
	
		case N_QUARTERS_FROM_NOW:
			return createRelativeItem(new DatePeriod(DateTypes.QUARTER, 0, 0, 0, 0, 0, 0, 0, tz, locale), RB.getStringResource(RB_KEY, "nQuartersFromNow.txt", locale), N_FROM_NOW, DateTypes.QUARTER);
	
		case CURRENT_DATE_AND_TIME:
			return createRelativeItem(new DatePeriod(DateTypes.TIMESTAMP, tz, locale), null, CURRENT, DateTypes.TIMESTAMP);
	
		case CURRENT_DATE_AND_TIME_PREVIOUS_YEAR:
			return createRelativeItem(new DatePeriod(DateTypes.TIMESTAMP, -1, 0, 0, 0, 0, 0, 0, tz, locale), null, null, DateTypes.TIMESTAMP);
	
		case CURRENT_DATE_AND_TIME_NEXT_YEAR:
			return createRelativeItem(new DatePeriod(DateTypes.TIMESTAMP, 1, 0, 0, 0, 0, 0, 0, tz, locale), null, null, DateTypes.TIMESTAMP);
	
		case CURRENT_HOUR:
			return createRelativeItem(new DatePeriod(DateTypes.HOUR, tz, locale), null, CURRENT, DateTypes.HOUR);
	
		case PREVIOUS_HOUR:
			return createRelativeItem(new DatePeriod(DateTypes.HOUR, 0, 0, 0, 0, 0, -1, 0, tz, locale), null, PREVIOUS, DateTypes.HOUR);
	
		case NEXT_HOUR:
			return createRelativeItem(new DatePeriod(DateTypes.HOUR, 0, 0, 0, 0, 0, 1, 0, tz, locale), null, NEXT, DateTypes.HOUR);
	
		case CURRENT_MINUTE:
			return createRelativeItem(new DatePeriod(DateTypes.MINUTE, tz, locale), null, CURRENT, DateTypes.MINUTE);
	
		case PREVIOUS_MINUTE:
			return createRelativeItem(new DatePeriod(DateTypes.MINUTE, 0, 0, 0, 0, 0, 0, -1, tz, locale), null, PREVIOUS, DateTypes.MINUTE);
	
		case NEXT_MINUTE:
			return createRelativeItem(new DatePeriod(DateTypes.MINUTE, 0, 0, 0, 0, 0, 0, 1, tz, locale), null, NEXT, DateTypes.MINUTE);
	
		case CURRENT_DATE_AND_TIME_N_HOURS_AGO:
			return createRelativeItem(new DatePeriod(DateTypes.TIMESTAMP, 0, 0, 0, 0, 0, 0, 0, tz, locale), RB.getStringResource(RB_KEY, "nHoursAgo.txt", locale), N_AGO, DateTypes.HOUR);
	
		case CURRENT_DATE_AND_TIME_N_HOURS_FROM_NOW:
			return createRelativeItem(new DatePeriod(DateTypes.TIMESTAMP, 0, 0, 0, 0, 0, 0, 0, tz, locale), RB.getStringResource(RB_KEY, "nHoursFromNow.txt", locale), N_FROM_NOW, DateTypes.HOUR);
	
		case CURRENT_DATE_AND_TIME_N_MINUTES_AGO:
			return createRelativeItem(new DatePeriod(DateTypes.TIMESTAMP, 0, 0, 0, 0, 0, 0, 0, tz, locale), RB.getStringResource(RB_KEY, "nMinutesAgo.txt", locale), N_AGO, DateTypes.MINUTE);
	
		case CURRENT_DATE_AND_TIME_N_MINUTES_FROM_NOW:
			return createRelativeItem(new DatePeriod(DateTypes.TIMESTAMP, 0, 0, 0, 0, 0, 0, 0, tz, locale), RB.getStringResource(RB_KEY, "nMinutesFromNow.txt", locale), N_FROM_NOW, DateTypes.MINUTE);
	
		// Unlike the other CURRENT keys, CURRENT_TIME carries no RELATIVE_TYPE.
		case CURRENT_TIME:
			return createRelativeItem(new DatePeriod(DateTypes.TIME, tz, locale), null, null, DateTypes.TIME);
		
		case N_HOURS_AGO:
			return createRelativeItem(new DatePeriod(DateTypes.TIME, 0, 0, 0, 0, 0, 0, 0, tz, locale), RB.getStringResource(RB_KEY, "nHoursAgo.txt", locale), N_AGO, DateTypes.HOUR);
	
		case N_HOURS_FROM_NOW:
			return createRelativeItem(new DatePeriod(DateTypes.TIME, 0, 0, 0, 0, 0, 0, 0, tz, locale), RB.getStringResource(RB_KEY, "nHoursFromNow.txt", locale), N_FROM_NOW, DateTypes.HOUR);
	
		case N_MINUTES_AGO:
			return createRelativeItem(new DatePeriod(DateTypes.TIME, 0, 0, 0, 0, 0, 0, 0, tz, locale), RB.getStringResource(RB_KEY, "nMinutesAgo.txt", locale), N_AGO, DateTypes.MINUTE);
	
		case N_MINUTES_FROM_NOW:
			return createRelativeItem(new DatePeriod(DateTypes.TIME, 0, 0, 0, 0, 0, 0, 0, tz, locale), RB.getStringResource(RB_KEY, "nMinutesFromNow.txt", locale), N_FROM_NOW, DateTypes.MINUTE);
	
		case CURRENT_YEAR:
			return createRelativeItem(new DatePeriod(DateTypes.YEAR, tz, locale), null, CURRENT, DateTypes.YEAR);
	
		case PREVIOUS_YEAR:
			return createRelativeItem(new DatePeriod(DateTypes.YEAR, -1, 0, 0, 0, 0, 0, 0, tz, locale), null, PREVIOUS, DateTypes.YEAR);
	
		case NEXT_YEAR:
			return createRelativeItem(new DatePeriod(DateTypes.YEAR, 1, 0, 0, 0, 0, 0, 0, tz, locale), null, NEXT, DateTypes.YEAR);
	
		case N_YEARS_AGO:
			return createRelativeItem(new DatePeriod(DateTypes.YEAR, 0, 0, 0, 0, 0, 0, 0, tz, locale), RB.getStringResource(RB_KEY, "nYearsAgo.txt", locale), N_AGO, DateTypes.YEAR);
	
		case N_YEARS_FROM_NOW:
			return createRelativeItem(new DatePeriod(DateTypes.YEAR, 0, 0, 0, 0, 0, 0, 0, tz, locale), RB.getStringResource(RB_KEY, "nYearsFromNow.txt", locale), N_FROM_NOW, DateTypes.YEAR);
			
		// The start-of-period forms pass the unit to bound by and 1. The PREVIOUS and NEXT hour
		// and minute variants below also shift by one unit first.
		case BEGINNING_OF_CURRENT_YEAR:
			return createRelativeItem(new DatePeriod(DateTypes.DATE, DateTypes.YEAR, 1, tz, locale), null, CURRENT, DateTypes.DATE);
	
		case BEGINNING_OF_CURRENT_QUARTER:
			return createRelativeItem(new DatePeriod(DateTypes.DATE, DateTypes.QUARTER, 1, tz, locale), null, CURRENT, DateTypes.DATE);
	
		case BEGINNING_OF_CURRENT_MONTH:
			return createRelativeItem(new DatePeriod(DateTypes.DATE, DateTypes.MONTH, 1, tz, locale), null, CURRENT, DateTypes.DATE);
	
		case BEGINNING_OF_CURRENT_WEEK:
			return createRelativeItem(new DatePeriod(DateTypes.DATE, DateTypes.WEEK, 1, tz, locale), null, CURRENT, DateTypes.DATE);
	
		case BEGINNING_OF_CURRENT_HOUR:
			return createRelativeItem(new DatePeriod(DateTypes.TIME, DateTypes.HOUR, 1, tz, locale), null, CURRENT, DateTypes.HOUR);
	
		case BEGINNING_OF_CURRENT_MINUTE:
			return createRelativeItem(new DatePeriod(DateTypes.TIME, DateTypes.MINUTE, 1, tz, locale), null, CURRENT, DateTypes.MINUTE);
	
		case BEGINNING_OF_PREVIOUS_HOUR:
			return createRelativeItem(new DatePeriod(DateTypes.TIME, 0, 0, 0, 0, 0, -1, 0, DateTypes.HOUR, 1, tz, locale), null, PREVIOUS, DateTypes.HOUR);
	
		case BEGINNING_OF_NEXT_HOUR:
			return createRelativeItem(new DatePeriod(DateTypes.TIME, 0, 0, 0, 0, 0, 1, 0, DateTypes.HOUR, 1, tz, locale), null, NEXT, DateTypes.HOUR);
	
		case BEGINNING_OF_PREVIOUS_MINUTE:
			return createRelativeItem(new DatePeriod(DateTypes.TIME, 0, 0, 0, 0, 0, 0, -1, DateTypes.MINUTE, 1, tz, locale), null, PREVIOUS, DateTypes.MINUTE);
	
		case BEGINNING_OF_NEXT_MINUTE:
			return createRelativeItem(new DatePeriod(DateTypes.TIME, 0, 0, 0, 0, 0, 0, 1, DateTypes.MINUTE, 1, tz, locale), null, NEXT, DateTypes.MINUTE);
	
		case BEGINNING_OF_N_HOURS_AGO:
			return createRelativeItem(new DatePeriod(DateTypes.TIME, DateTypes.HOUR, 1, tz, locale), RB.getStringResource(RB_KEY, "beginningNHoursAgo.txt", locale), N_AGO, DateTypes.HOUR);
	
		case BEGINNING_OF_N_HOURS_FROM_NOW:
			return createRelativeItem(new DatePeriod(DateTypes.TIME, DateTypes.HOUR, 1, tz, locale), RB.getStringResource(RB_KEY, "beginningNHoursFromNow.txt", locale), N_FROM_NOW, DateTypes.HOUR);
	
		case BEGINNING_OF_N_MINUTES_AGO:
			return createRelativeItem(new DatePeriod(DateTypes.TIME, DateTypes.MINUTE, 1, tz, locale), RB.getStringResource(RB_KEY, "beginningNMinutesAgo.txt", locale), N_AGO, DateTypes.MINUTE);
	
		case BEGINNING_OF_N_MINUTES_FROM_NOW:
			return createRelativeItem(new DatePeriod(DateTypes.TIME, DateTypes.MINUTE, 1, tz, locale), RB.getStringResource(RB_KEY, "beginningNMinutesFromNow.txt", locale), N_FROM_NOW, DateTypes.MINUTE);
	
		case BEGINNING_OF_CURRENT_DATE_AND_TIME_HOUR:
			return createRelativeItem(new DatePeriod(DateTypes.TIMESTAMP, DateTypes.HOUR, 1, tz, locale), null, CURRENT, DateTypes.HOUR);
	
		case BEGINNING_OF_CURRENT_DATE_AND_TIME_MINUTE:
			return createRelativeItem(new DatePeriod(DateTypes.TIMESTAMP, DateTypes.MINUTE, 1, tz, locale), null, CURRENT, DateTypes.MINUTE);
	
		case BEGINNING_OF_PREVIOUS_DATE_AND_TIME_HOUR:
			return createRelativeItem(new DatePeriod(DateTypes.TIMESTAMP, 0, 0, 0, 0, 0, -1, 0, DateTypes.HOUR, 1, tz, locale), null, PREVIOUS, DateTypes.HOUR);
	
		case BEGINNING_OF_NEXT_DATE_AND_TIME_HOUR:
			return createRelativeItem(new DatePeriod(DateTypes.TIMESTAMP, 0, 0, 0, 0, 0, 1, 0, DateTypes.HOUR, 1, tz, locale), null, NEXT, DateTypes.HOUR);
	
		case BEGINNING_OF_PREVIOUS_DATE_AND_TIME_MINUTE:
			return createRelativeItem(new DatePeriod(DateTypes.TIMESTAMP, 0, 0, 0, 0, 0, 0, -1, DateTypes.MINUTE, 1, tz, locale), null, PREVIOUS, DateTypes.MINUTE);
	
		case BEGINNING_OF_NEXT_DATE_AND_TIME_MINUTE:
			return createRelativeItem(new DatePeriod(DateTypes.TIMESTAMP, 0, 0, 0, 0, 0, 0, 1, DateTypes.MINUTE, 1, tz, locale), null, NEXT, DateTypes.MINUTE);
			
		// End-of-period counterparts of the 7xx keys, passing 2 instead of 1.
		case END_OF_CURRENT_YEAR:
			return createRelativeItem(new DatePeriod(DateTypes.DATE, DateTypes.YEAR, 2, tz, locale), null, CURRENT, DateTypes.DATE);
	
		case END_OF_CURRENT_QUARTER:
			return createRelativeItem(new DatePeriod(DateTypes.DATE, DateTypes.QUARTER, 2, tz, locale), null, CURRENT, DateTypes.DATE);
	
		case END_OF_CURRENT_MONTH:
			return createRelativeItem(new DatePeriod(DateTypes.DATE, DateTypes.MONTH, 2, tz, locale), null, CURRENT, DateTypes.DATE);
	
		case END_OF_CURRENT_WEEK:
			return createRelativeItem(new DatePeriod(DateTypes.DATE, DateTypes.WEEK, 2, tz, locale), null, CURRENT, DateTypes.DATE);
	
		case END_OF_CURRENT_HOUR:
			return createRelativeItem(new DatePeriod(DateTypes.TIME, DateTypes.HOUR, 2, tz, locale), null, CURRENT, DateTypes.HOUR);
	
		case END_OF_CURRENT_MINUTE:
			return createRelativeItem(new DatePeriod(DateTypes.TIME, DateTypes.MINUTE, 2, tz, locale), null, CURRENT, DateTypes.MINUTE);
	
		case END_OF_PREVIOUS_HOUR:
			return createRelativeItem(new DatePeriod(DateTypes.TIME, 0, 0, 0, 0, 0, -1, 0, DateTypes.HOUR, 2, tz, locale), null, PREVIOUS, DateTypes.HOUR);
	
		case END_OF_NEXT_HOUR:
			return createRelativeItem(new DatePeriod(DateTypes.TIME, 0, 0, 0, 0, 0, 1, 0, DateTypes.HOUR, 2, tz, locale), null, NEXT, DateTypes.HOUR);
	
		case END_OF_PREVIOUS_MINUTE:
			return createRelativeItem(new DatePeriod(DateTypes.TIME, 0, 0, 0, 0, 0, 0, -1, DateTypes.MINUTE, 2, tz, locale), null, PREVIOUS, DateTypes.MINUTE);
	
		case END_OF_NEXT_MINUTE:
			return createRelativeItem(new DatePeriod(DateTypes.TIME, 0, 0, 0, 0, 0, 0, 1, DateTypes.MINUTE, 2, tz, locale), null, NEXT, DateTypes.MINUTE);
	
		case END_OF_N_HOURS_AGO:
			return createRelativeItem(new DatePeriod(DateTypes.TIME, DateTypes.HOUR, 2, tz, locale), RB.getStringResource(RB_KEY, "endNHoursAgo.txt", locale), N_AGO, DateTypes.HOUR);
	
		case END_OF_N_HOURS_FROM_NOW:
			return createRelativeItem(new DatePeriod(DateTypes.TIME, DateTypes.HOUR, 2, tz, locale), RB.getStringResource(RB_KEY, "endNHoursFromNow.txt", locale), N_FROM_NOW, DateTypes.HOUR);
	
		case END_OF_N_MINUTES_AGO:
			return createRelativeItem(new DatePeriod(DateTypes.TIME, DateTypes.MINUTE, 2, tz, locale), RB.getStringResource(RB_KEY, "endNMinutesAgo.txt", locale), N_AGO, DateTypes.MINUTE);
	
		case END_OF_N_MINUTES_FROM_NOW:
			return createRelativeItem(new DatePeriod(DateTypes.TIME, DateTypes.MINUTE, 2, tz, locale), RB.getStringResource(RB_KEY, "endNMinutesFromNow.txt", locale), N_FROM_NOW, DateTypes.MINUTE);
	
		case END_OF_CURRENT_DATE_AND_TIME_HOUR:
			return createRelativeItem(new DatePeriod(DateTypes.TIMESTAMP, DateTypes.HOUR, 2, tz, locale), null, CURRENT, DateTypes.HOUR);
	
		case END_OF_CURRENT_DATE_AND_TIME_MINUTE:
			return createRelativeItem(new DatePeriod(DateTypes.TIMESTAMP, DateTypes.MINUTE, 2, tz, locale), null, CURRENT, DateTypes.MINUTE);
	
		case END_OF_PREVIOUS_DATE_AND_TIME_HOUR:
			return createRelativeItem(new DatePeriod(DateTypes.TIMESTAMP, 0, 0, 0, 0, 0, -1, 0, DateTypes.HOUR, 2, tz, locale), null, PREVIOUS, DateTypes.HOUR);
	
		case END_OF_NEXT_DATE_AND_TIME_HOUR:
			return createRelativeItem(new DatePeriod(DateTypes.TIMESTAMP, 0, 0, 0, 0, 0, 1, 0, DateTypes.HOUR, 2, tz, locale), null, NEXT, DateTypes.HOUR);
	
		case END_OF_PREVIOUS_DATE_AND_TIME_MINUTE:
			return createRelativeItem(new DatePeriod(DateTypes.TIMESTAMP, 0, 0, 0, 0, 0, 0, -1, DateTypes.MINUTE, 2, tz, locale), null, PREVIOUS, DateTypes.MINUTE);
	
		case END_OF_NEXT_DATE_AND_TIME_MINUTE:
			return createRelativeItem(new DatePeriod(DateTypes.TIMESTAMP, 0, 0, 0, 0, 0, 0, 1, DateTypes.MINUTE, 2, tz, locale), null, NEXT, DateTypes.MINUTE);
	
		}
		return null;
	}

	/**
	 * Fills comboModel only when relative dates are shown. Overridden options take priority for
	 * any type, and WEEKDAY and any type not listed get an empty model, which configureUI treats
	 * the same as having no relative entries.
	 */
	private void loadRelativeDates() {
		if (showRelativeDates) {
			comboModel = new DefaultComboBoxModel();
			
			if (overiddenOptions != null) {
				Iterator iterator = overiddenOptions.iterator();
				while (iterator.hasNext()) {
					comboModel.addElement(iterator.next());
				}
			} else if (type == DateTypes.DATE) {
				// Items are rebuilt on each rebuild, so counts typed into earlier N items do not
				// carry over; setValue after the rebuild restores the count from the value
				// instead.
				comboModel.addElement(getRelativeValue(TODAY, timezone, getLocale()));
				comboModel.addElement(getRelativeValue(YESTERDAY, timezone, getLocale()));
				comboModel.addElement(getRelativeValue(TOMORROW, timezone, getLocale()));
				comboModel.addElement(getRelativeValue(CURRENT_DAY_LAST_YEAR, timezone, getLocale()));
				comboModel.addElement(getRelativeValue(CURRENT_DAY_LAST_MONTH, timezone, getLocale()));
				comboModel.addElement(getRelativeValue(CURRENT_DAY_NEXT_YEAR, timezone, getLocale()));
				comboModel.addElement(getRelativeValue(CURRENT_DAY_NEXT_MONTH, timezone, getLocale()));
				comboModel.addElement(getRelativeValue(N_DAYS_AGO, timezone, getLocale()));
				comboModel.addElement(getRelativeValue(N_DAYS_FROM_NOW, timezone, getLocale()));
			} else if (type == DateTypes.WEEKDAY) {
				// no relative dates for weekdays
			} else if (type == DateTypes.WEEK) {
				comboModel.addElement(getRelativeValue(CURRENT_WEEK, timezone, getLocale()));
				comboModel.addElement(getRelativeValue(PREVIOUS_WEEK, timezone, getLocale()));
				comboModel.addElement(getRelativeValue(NEXT_WEEK, timezone, getLocale()));
				comboModel.addElement(getRelativeValue(CURRENT_WEEK_PREVIOUS_YEAR, timezone, getLocale()));
				comboModel.addElement(getRelativeValue(CURRENT_WEEK_NEXT_YEAR, timezone, getLocale()));
				comboModel.addElement(getRelativeValue(N_WEEKS_AGO, timezone, getLocale()));
				comboModel.addElement(getRelativeValue(N_WEEKS_FROM_NOW, timezone, getLocale()));
			} else if (type == DateTypes.MONTH) {
				comboModel.addElement(getRelativeValue(CURRENT_MONTH, timezone, getLocale()));
				comboModel.addElement(getRelativeValue(PREVIOUS_MONTH, timezone, getLocale()));
				comboModel.addElement(getRelativeValue(NEXT_MONTH, timezone, getLocale()));
				comboModel.addElement(getRelativeValue(CURRENT_MONTH_PREVIOUS_YEAR, timezone, getLocale()));
				comboModel.addElement(getRelativeValue(CURRENT_MONTH_NEXT_YEAR, timezone, getLocale()));
				comboModel.addElement(getRelativeValue(N_MONTHS_AGO, timezone, getLocale()));
				comboModel.addElement(getRelativeValue(N_MONTHS_FROM_NOW, timezone, getLocale()));
			} else if (type == DateTypes.QUARTER) {
				comboModel.addElement(getRelativeValue(CURRENT_QUARTER, timezone, getLocale()));
				comboModel.addElement(getRelativeValue(PREVIOUS_QUARTER, timezone, getLocale()));
				comboModel.addElement(getRelativeValue(NEXT_QUARTER, timezone, getLocale()));
				comboModel.addElement(getRelativeValue(CURRENT_QUARTER_PREVIOUS_YEAR, timezone, getLocale()));
				comboModel.addElement(getRelativeValue(CURRENT_QUARTER_NEXT_YEAR, timezone, getLocale()));
				comboModel.addElement(getRelativeValue(N_QUARTERS_AGO, timezone, getLocale()));
				comboModel.addElement(getRelativeValue(N_QUARTERS_FROM_NOW, timezone, getLocale()));
			} else if (type == DateTypes.TIMESTAMP) {
				comboModel.addElement(getRelativeValue(CURRENT_DATE_AND_TIME, timezone, getLocale()));
				comboModel.addElement(getRelativeValue(CURRENT_DATE_AND_TIME_PREVIOUS_YEAR, timezone, getLocale()));
				comboModel.addElement(getRelativeValue(CURRENT_DATE_AND_TIME_NEXT_YEAR, timezone, getLocale()));
				comboModel.addElement(getRelativeValue(CURRENT_HOUR, timezone, getLocale()));
				comboModel.addElement(getRelativeValue(PREVIOUS_HOUR, timezone, getLocale()));
				comboModel.addElement(getRelativeValue(NEXT_HOUR, timezone, getLocale()));
				comboModel.addElement(getRelativeValue(CURRENT_MINUTE, timezone, getLocale()));
				comboModel.addElement(getRelativeValue(PREVIOUS_MINUTE, timezone, getLocale()));
				comboModel.addElement(getRelativeValue(NEXT_MINUTE, timezone, getLocale()));
				comboModel.addElement(getRelativeValue(CURRENT_DATE_AND_TIME_N_HOURS_AGO, timezone, getLocale()));
				comboModel.addElement(getRelativeValue(CURRENT_DATE_AND_TIME_N_HOURS_FROM_NOW, timezone, getLocale()));
				comboModel.addElement(getRelativeValue(CURRENT_DATE_AND_TIME_N_MINUTES_AGO, timezone, getLocale()));
				comboModel.addElement(getRelativeValue(CURRENT_DATE_AND_TIME_N_MINUTES_FROM_NOW, timezone, getLocale()));
			} else if (type == DateTypes.TIME) {
				// The TIME list reuses the hour and minute keys, whose periods are of HOUR and
				// MINUTE type rather than TIME.
				comboModel.addElement(getRelativeValue(CURRENT_TIME, timezone, getLocale()));
				comboModel.addElement(getRelativeValue(CURRENT_HOUR, timezone, getLocale()));
				comboModel.addElement(getRelativeValue(PREVIOUS_HOUR, timezone, getLocale()));
				comboModel.addElement(getRelativeValue(NEXT_HOUR, timezone, getLocale()));
				comboModel.addElement(getRelativeValue(CURRENT_MINUTE, timezone, getLocale()));
				comboModel.addElement(getRelativeValue(PREVIOUS_MINUTE, timezone, getLocale()));
				comboModel.addElement(getRelativeValue(NEXT_MINUTE, timezone, getLocale()));
				comboModel.addElement(getRelativeValue(N_HOURS_AGO, timezone, getLocale()));
				comboModel.addElement(getRelativeValue(N_HOURS_FROM_NOW, timezone, getLocale()));
				comboModel.addElement(getRelativeValue(N_MINUTES_AGO, timezone, getLocale()));
				comboModel.addElement(getRelativeValue(N_MINUTES_FROM_NOW, timezone, getLocale()));
			} else if (type == DateTypes.YEAR) {
				comboModel.addElement(getRelativeValue(CURRENT_YEAR, timezone, getLocale()));
				comboModel.addElement(getRelativeValue(PREVIOUS_YEAR, timezone, getLocale()));
				comboModel.addElement(getRelativeValue(NEXT_YEAR, timezone, getLocale()));
				comboModel.addElement(getRelativeValue(N_YEARS_AGO, timezone, getLocale()));
				comboModel.addElement(getRelativeValue(N_YEARS_FROM_NOW, timezone, getLocale()));
			}
		}		
	}
	
	/**
	 * Lists are compared with Util.equal, so passing an equal list does nothing. The value is read
	 * before teardown because getValue reads the widgets about to be discarded. A relative
	 * DatePeriod is written back only while relative dates are shown; otherwise the rebuilt editor
	 * is left without it.
	 */
	public void setRelativeOptions(List options) {
		if (!Util.equal(options, overiddenOptions)) {
			overiddenOptions = options;
			Object value = getValue();
			removeAll();
			removeListeners();
			comboField = null;
			comboModel = null;
			textField = null;
			configureUI();
			addListeners();
			if (showRelativeDates || !(value instanceof DatePeriod) || !((DatePeriod) value).isRelativeDate()) {
				setValue(value);
			}
			revalidate();
		}
	}
	
	/**
	 * Returns a new list copied from comboModel. Besides the relative entries it includes any
	 * separator, special values and available values added after them. It returns an empty
	 * immutable list when relative dates are off or there is no model.
	 */
	public List getRelativeOptions() {
		if (showRelativeDates && comboModel != null) {
			int size = comboModel.getSize();
			List values = new ArrayList();
			for (int i = 0; i < size; i++) {
				values.add(comboModel.getElementAt(i));
			}
			return values;
		}
		return Collections.EMPTY_LIST;		
	}
	
	/**
	 * Appends ALL, OTHER and the dot missing value in that order, each when supported; the missing
	 * value is skipped when marked hidden. A separator goes first only if the model already has
	 * entries, so a model of special values alone has no leading separator.
	 */
	private void loadSpecialValues() {
		if (specialValues != null &&
			(specialValues.isAllSupported() ||
			 specialValues.isOtherSupported() ||
			 (specialValues.isMissingValuesSupported() && !specialValues.isMissingValuesHiddenIfSupported())))
		{
			// If there is no combo model then create it
			if (comboModel == null) {
				comboModel = new DefaultComboBoxModel();
			} else if (comboModel.getSize() > 0) {
				comboModel.addElement(ComboBox.SEPARATOR);
			}
			if (specialValues.isAllSupported()) {
				comboModel.addElement(new ValueItem(SpecialValues.toDisplayString(SpecialValues.ALL, getLocale()), SpecialValues.ALL));
			}
			if (specialValues.isOtherSupported()) {
				comboModel.addElement(new ValueItem(SpecialValues.toDisplayString(SpecialValues.OTHER, getLocale()), SpecialValues.OTHER));
			}
			if (specialValues.isMissingValuesSupported() && !specialValues.isMissingValuesHiddenIfSupported()) {
				comboModel.addElement(new ValueItem(MissingValues.toDisplayString(MissingValues.Dot, getLocale()), MissingValues.Dot));
			}
		}
	}
	
	/**
	 * Appends the available values after a separator. If there is no model yet, the model is built
	 * directly from the list's array. A null or empty list adds nothing.
	 */
	private void loadAvailableValues() {
		if (availableValues != null && !availableValues.isEmpty()) {
			// If there is no combo model then create it
			if (comboModel == null) {
				comboModel = new DefaultComboBoxModel(availableValues.toArray());
			} else {
				// If there is already elements in the list then add a separator
				if (comboModel.getSize() > 0) {
					comboModel.addElement(ComboBox.SEPARATOR);
				}
	
				// Iterate through all the available values and add them to the model
				Iterator iter = availableValues.iterator();
				while (iter.hasNext()) {
					comboModel.addElement(iter.next());
				}
			}
		}		
	}

	/**
	 * This method returns the DateTypes type used to pick the date.
	 */
	public DateTypes getType() {
		return type;
	}

	/**
	 * This method can be used to change the Type. 
	 */
	public void setType(DateTypes type) {
		// Accepts eight types. Any other type, such as HOUR or MINUTE, raises
		// IllegalArgumentException with a localized message. Setting the current type again does
		// nothing.
		if (type == DateTypes.DATE || type == DateTypes.TIME || type == DateTypes.TIMESTAMP || 
			type == DateTypes.WEEKDAY ||	type == DateTypes.WEEK || type == DateTypes.MONTH || 
			type == DateTypes.QUARTER || type == DateTypes.YEAR)
		{
			if (this.type != type) {
				// Same rebuild as the other setters, with two additions. The data type and
				// formatter are recreated first because configureUI wraps them. The calendar
				// button and panel are dropped because their icon and selection mode depend on the
				// type. The old value is passed to setValue unchanged.
				Object value = getValue();
				removeAll();
				removeListeners();
				this.type = type;			
				createDataTypeAndFormatter(type, getLocale());
				calendarButton = null;
				calendarPanel = null;
				comboField = null;
				comboModel = null;
				textField = null;
				configureUI();
				addListeners();
				setValue(value);
				revalidate();
			}
		} else {
			throw new IllegalArgumentException(RB.getStringResource(RB_KEY, "invalidType.ex.txt", getLocale()));
		}
	}
	
	/**
	 * Creates the data type and the formatter of the type.
	 */
	private void createDataTypeAndFormatter(DateTypes type, Locale locale) {
		// Picks the data type class for the type, then takes its DateFormat for the locale and
		// forces the picker's time zone and Monday-first, four-day-minimum weeks onto that
		// format's calendar.
		if (type == DateTypes.DATE) {
			dataType = new DateType(timezone);
		} else if (type == DateTypes.WEEKDAY) {
			dataType = new WeekdayType(timezone);
		} else if (type == DateTypes.WEEK) {
			dataType = new WeekType(timezone);
		} else if (type == DateTypes.MONTH) {
			dataType = new MonthType(timezone);
		} else if (type == DateTypes.QUARTER) {
			dataType = new QuarterType(timezone);
		} else if (type == DateTypes.TIMESTAMP) {
			dataType = new TimeStampType(timezone);
		} else if (type == DateTypes.TIME) {
			dataType = new TimeType(timezone);
		} else if (type == DateTypes.YEAR) {
			dataType = new YearType(timezone);
		}
		
		DateFormat format = ((BaseDateType) dataType).getDateFormatter(null, locale);
		format.setTimeZone(timezone);
		Calendar cal = format.getCalendar();
		setWeekDefaults(cal);
		format.setCalendar(cal);
		// The formatter neither commits on each valid keystroke nor rejects invalid text while
		// typing. Parsing therefore happens on commit or in getValue. It receives the current
		// special values, which are null during construction.
		formatter = new DateFormatter(format, dataType, getSupportedSpecialValues(), locale);
		formatter.setCommitsOnValidEdit(false);
		formatter.setAllowsInvalid(true);
	}
	
	/**
	 * This method returns the calendar button that is next to the
	 * date/time field.  It is null for types that have no calendar.
	 */
	public JButton getCalendarButton() {
		return calendarButton;
	}
	

	/**
	 * This method returns the main editor component for selecting the
	 * date/time field.  This value might change from a JFormattedTextField
	 * to a ComboBox object depending on the options that need to be
	 * displayed.
	 */
	public JComponent getEditor() {
		if (showRelativeDates) {
			return comboField;
		} else {
			return textField;
		}
	}
	
	
	/**
	 * This method can be used for validation.  This method gets
	 * the last date that was set in the field.  It may be the same
	 * as what the value is as you are editing the field.
	 */
	public Object getDate() {
		return dateSet;
	}
	

	/**
	 * This method sets the date.  If it is changed, then a value changed event
	 * and a property change event for the date are fired. The text can be null.
	 * 
	 * @param date The value to set
	 * @param stringValue A String for display representing the date parameter.
	 * 
	 */
	public void setDate(Object date, String stringValue) {
		// A refused value is reported through handleError and leaves both dateSet and the widgets
		// untouched.
		if (!isValueAllowed(date)) {
			handleError(new IllegalArgumentException(Message.format(RB.getStringResource("notPermittedValue.fmt.txt", getLocale()), date)));
			return;
		}

		Object oldDate = dateSet;
		// dateSet changes before the widgets are synced, so anything triggered during the sync
		// sees the new value through getDate.
		dateSet = date;
		
		if (comboField != null) {
			Object selectedItem = comboField.getSelectedItem();
			if (selectedItem instanceof ValueItem) {
				selectedItem = ((ValueItem) selectedItem).getValue();
			}
			// Nothing needs selecting when the selected entry, or the value it wraps, already
			// equals the value.
			if (!Util.equal(selectedItem, date)) {
				boolean found = false;
				
				// Try to find a relative date match
				if (date instanceof DatePeriod && ((DatePeriod) date).isRelativeDate()) {
				
					// For a relative period, first look for a fixed relative entry holding an
					// equal period. N entries are skipped because their stored periods carry
					// whatever count was typed last.
					ComboBoxModel model = comboField.getModel();
					int size = model.getSize();
					for (int i = 0; i < size; i++) {
						Object item = model.getElementAt(i);
						if (item instanceof ValueItem) {
							Object relativeType = ((ValueItem) item).getAttribute(RELATIVE_TYPE);
							if (relativeType != N_AGO && relativeType != N_FROM_NOW && Util.equal(((ValueItem) item).getValue(), date)) {
								comboField.setSelectedItem(item);
								found = true;
								break;							
							}							
						} else if (Util.equal(item, date)) {
							comboField.setSelectedItem(item);
							found = true;
							break;
						}
					}
					
					if (!found) {
						// try to find only a singular part that differs

						DatePeriod dp = (DatePeriod) date;
						// Counts the non-zero offsets. Example: a period whose only offset is days
						// -3 gives nFields 1. The N_AGO entry tagged DATE then accepts it, is
						// selected, and shows 3 in nField.
						int nFields = 0;
						nFields += dp.getNYears() != 0 ? 1 : 0; 
						nFields += dp.getNQuarters() != 0 ? 1 : 0;
						nFields += dp.getNMonths() != 0 ? 1 : 0;
						nFields += dp.getNWeeks() != 0 ? 1 : 0;
						nFields += dp.getNDays() != 0 ? 1 : 0;
						nFields += dp.getNHours() != 0 ? 1 : 0;							
						nFields += dp.getNMinutes() != 0 ? 1 : 0;
												
						if (nFields == 1) {
							for (int i = 0; i < size; i++) {
								Object item = model.getElementAt(i);
								
								if (item instanceof ValueItem) {
									if (updateNFieldIfPossible(dp, item)) {
										found = true;
										break;
									}
								}								
							}
						}
					}
				}
				
				if (!found) {
					// Fallbacks tried in order: an entry equal by equals, then one equal under
					// ValuePicker.areValuesEqual for the data type and locale, and finally the
					// value itself placed into the editable combo.
					ComboBoxModel dataModel = comboField.getModel();
					if (dataModel instanceof DefaultComboBoxModel) {
						int index = ((DefaultComboBoxModel) dataModel).getIndexOf(date);
						if (index >= 0) {
							comboField.setSelectedIndex(index);
							found = true;
						}
					}
					if (!found) {
						Locale locale = getLocale();
						int size = dataModel.getSize();
						for (int i = 0; i < size; i++) {
							Object element = dataModel.getElementAt(i);
							if (ValuePicker.areValuesEqual(date, element, dataType, locale)) {
								try {
									// The index change fires a combo action; muting it keeps
									// updateForSelectedItem from calling setDate again in the
									// middle of this one.
									ignoreActionEventOnCombo = true;
									comboField.setSelectedIndex(i);
								} finally {
									ignoreActionEventOnCombo = false;
								}
								found = true;
								break;
							}
						}
					}					
					if (!found) {
						comboField.setSelectedItem(date);
					}
				}
			} else if (comboField.isEditable()) { 
				// The number could have changed.  Update if that is the case
				Object selItem = comboField.getSelectedItem();				
				// An N entry stays selected while only its count changes, so just nField is
				// refreshed from dateSet. Otherwise the editor text is rewritten, except for the
				// MORE_VALUES marker.
				if (selItem != null	&& selItem instanceof ValueItem && 
					(((ValueItem) selItem).getAttribute(RELATIVE_TYPE) == N_AGO || ((ValueItem) selItem).getAttribute(RELATIVE_TYPE) == N_FROM_NOW))
				{
					if (dateSet instanceof DatePeriod) {
						updateNFieldIfPossible((DatePeriod) dateSet, selItem);
					}
				} else if (selItem != ValueProviderModelAdapter.MORE_VALUES) {
					// Set the editor item because the item that is selected might be equivalent 
					// but still have a different reference and/or a different text representation.
					comboField.getEditor().setItem(dateSet);
				}
			}
		} else if (editorComponent != null) {
			// With no display string given, a Date is formatted by the formatter and stays null if
			// that throws ParseException. A MissingValues goes through the default missing-value
			// transform. Any other value leaves the text null.
			if (stringValue == null) {
				if (date instanceof Date) {
					try {
						stringValue = formatter.valueToString(date);
					} catch (ParseException e) {
						// field not formatted correctly
					}
				} else if (date instanceof MissingValues) {
					stringValue = (String) MissingValuesToStringTransform.defaultInstance.transform(date);
				}
			}
			if (editorComponent instanceof JTextComponent) {
				((JTextComponent) editorComponent).setText(stringValue);
			} else if (editorComponent instanceof JComboBox) {
				((JComboBox) editorComponent).setSelectedItem(stringValue);
			}
		}
		
		// The relative label is refreshed on every call, even when the value did not change.
		updateRelativeFieldValue();
		
		// Events fire only when the value actually changed by Util.equal; fireValueChanged also
		// clears valueModified.
		if (!Util.equal(oldDate, dateSet)) {
			fireValueChanged();
			firePropertyChange("date", oldDate, dateSet);
		}
	}
	
	/**
	 * The item is accepted only when the sign fits. N_AGO needs a negative offset in the
	 * PERIOD_TYPE unit and shows it as a positive count, so -3 becomes "3". N_FROM_NOW needs a
	 * positive offset. A zero or wrong sign returns false and leaves the selection alone.
	 */
	private boolean updateNFieldIfPossible(DatePeriod dp, Object item) {
		Object relativeType = ((ValueItem) item).getAttribute(RELATIVE_TYPE);
		if (relativeType == N_AGO) {							
			DateTypes periodType = (DateTypes) ((ValueItem) item).getAttribute(PERIOD_TYPE);
			if (periodType != null) {								
				int value = getNValue(dp, periodType);
				if (value < 0) {
					if (comboField.getSelectedItem() != item) {
						comboField.setSelectedItem(item);
					}
					nField.setText(String.valueOf(-value));
					nField.setVisible(true);
					return true;
				}
			}
		} else if (relativeType == N_FROM_NOW) {									
			DateTypes periodType = (DateTypes) ((ValueItem) item).getAttribute(PERIOD_TYPE);
			if (periodType != null) {								
				int value = getNValue(dp, periodType);
				if (value > 0) {
					if (comboField.getSelectedItem() != item) {
						comboField.setSelectedItem(item);
					}
					nField.setText(String.valueOf(value));
					nField.setVisible(true);
					return true;
				}
			}
		}										
		return false;
	}
	
	/**
	 * This method is used to see if a specific date is allowed.  By default all dates are allowed.
	 */
	protected boolean isValueAllowed(Object value) {
		// Hook for subclasses; setDate refuses any value for which this returns false.
		return true;
	}

	
	/**
	 * For a relative DatePeriod, shows the start of the resolved period in the data type's display
	 * form, wrapped in parentheses. Any other value hides the label.
	 */
	private void updateRelativeFieldValue() {
		if (dateSet instanceof DatePeriod && ((DatePeriod) dateSet).isRelativeDate()) {
			String text = "";
			Locale locale = getLocale();
			Date val = ((DatePeriod) dateSet).getStartOfPeriod();
			text = dataType.getDisplayString(val, locale);
			relativeValue.setText("(" + text + ")");
			relativeValue.setVisible(true);
		} else {
			relativeValue.setVisible(false);
		}
	}
			

	/**
	 * Fills the background only when opaque. The constructor makes the picker non-opaque, so by
	 * default the parent shows through.
	 */
	protected void paintComponent(Graphics g){
		super.paintComponent(g);
		if (isOpaque()) {
			g.setColor(getBackground());
			g.fillRect(0, 0, getBounds().width, getBounds().height);
		}
	}

	
	
	/**
	 * Reuses the CalendarPanel across openings but creates a new CalendarPopupDialog each time.
	 * The dialog is owned by the given Frame or Dialog, or has no owner for anything else.
	 */
	public void showCalendarDialog(Object owner) {
		if (calendarPanel == null) {
			calendarPanel = new CalendarPanel(timezone);
			calendarPanel.setShowWeekdayHeaders(true);
			calendarPanel.setShowSeconds(true);
			calendarPanel.setBorder(BorderFactory.createLineBorder(Color.black));
			calendarPanel.showOKButton(true);
		}
		
		calendarPanel.setWeekStartingDay(GregorianCalendar.MONDAY);
		calendarPanel.setMinimalDaysInFirstWeek(4);

		// Limits become calendars in the picker's zone with the ISO week rules. A null limit
		// passes null, which clears any earlier limit on the reused panel.
		GregorianCalendar maxCal = null;
		if (maximum != null) {
			maxCal = new GregorianCalendar(getLocale()); // maintain time zone
			maxCal.setTimeZone(timezone);
			maxCal.setTime(maximum);
			setWeekDefaults(maxCal);
		}
		calendarPanel.setMaxDate(maxCal);

		GregorianCalendar minCal = null;
		if (minimum != null) {
			minCal = new GregorianCalendar(getLocale()); // maintain time zone
			minCal.setTimeZone(timezone);
			minCal.setTime(minimum);
			setWeekDefaults(minCal);
		}
		calendarPanel.setMinDate(minCal);
		
		// selection modes: 10 day, 20 week, 30 month, 40 quarter, 50 time, 60 weekday
		if (type == DateTypes.TIMESTAMP) {
			calendarPanel.showTimePanel(true);
		} else if (type == DateTypes.TIME) {
			calendarPanel.setSelectionMode(50);
		} else if (type == DateTypes.WEEK) {
			calendarPanel.setSelectionMode(20);
		} else if (type == DateTypes.MONTH) {
			calendarPanel.setSelectionMode(30);
		} else if (type == DateTypes.QUARTER) {
			calendarPanel.setSelectionMode(40);
		} else if (type == DateTypes.WEEKDAY) {
			calendarPanel.setSelectionMode(60);
		}
		
		int day = -1;
		int week = -1;
		
		GregorianCalendar gregCal = null;
		// A Date in dateSet supplies both the shown month and the selection. Anything that is not
		// a Date shows the current time in the picker's zone with nothing selected.
		if (dateSet instanceof Date) {
			// Treat the date as if it is in the current time zone
			gregCal = new GregorianCalendar(getLocale());
			gregCal.setTimeZone(timezone);
			Date convert = (Date) dateSet;
			gregCal.setTime(convert);
			setWeekDefaults(gregCal);
		}
		
		if (gregCal != null) {
			calendarPanel.setCurrentDate(gregCal);

			if (calendarPanel.getSelectionMode() == 20) {
				calendarPanel.setSelectedWeek(gregCal);
			} else {
				calendarPanel.setSelectedDate(gregCal);
			}
		} else {
			gregCal = new GregorianCalendar(getLocale());
			// Convert the UTC time to the current time zone
			Date convert = DataTypeUtil.convertDateToTimeZone(gregCal.getTime(), null, timezone, getLocale());
			gregCal.setTimeZone(timezone);
			gregCal.setTime(convert);
			setWeekDefaults(gregCal);
			calendarPanel.setCurrentDate(gregCal);
			if (calendarPanel.getSelectionMode() == 20) {
				calendarPanel.setSelectedWeek(null);
			} else {
				calendarPanel.setSelectedDate(null);
			}
		}
		
		// Day of month and week of year from the shown calendar, used after the popup appears to
		// focus the matching button.
		day = gregCal.get(Calendar.DAY_OF_MONTH);
		week = gregCal.get(Calendar.WEEK_OF_YEAR);

		int wid = getWidth();
		Dimension prefSize = calendarPanel.getPreferredSize();
		calendarPanel.setMinimumSize(prefSize);
		// The popup is at least as wide as the picker and as tall as the panel prefers.
		calendarPanel.setPreferredSize(new Dimension(Math.max(wid, prefSize.width), prefSize.height));
		
		int x = 0;
		int y = 0;
		// The start position is the picker's bottom-left corner on screen. When the picker is not
		// showing, it stays at 0,0.
		if (isShowing()) {
			Double dX = new Double(getLocationOnScreen().getX());
			Integer h = new Integer(getHeight());
			Double dY = new Double(getLocationOnScreen().getY() + h.doubleValue());
			x = dX.intValue();
			y = dY.intValue();
		}
		
		if (owner instanceof Frame) {
			dialog = new CalendarPopupDialog((Frame) owner, "Calendar", calendarPanel);
		} else if (owner instanceof Dialog) {
			dialog = new CalendarPopupDialog((Dialog) owner, "Calendar", calendarPanel);	
		} else {
			dialog = new CalendarPopupDialog((Frame) null, "Calendar", calendarPanel);
		}
		Point p = computePopupMenuLocation(x, y, dialog.getSize().width, dialog.getSize().height, this);
		
		dialog.setLocation(p.x, p.y);
		
		// The picker listens to the panel only while this dialog lives; closing the window
		// detaches it and clears the dialog field.
		calendarPanel.addPropertyChangeListener(this);
		dialog.addWindowListener(new WindowAdapter() {
			public void windowClosed(WindowEvent e) {
				if (calendarPanel != null)
					calendarPanel.removePropertyChangeListener(DatePicker.this);
				dialog = null;
			}
		});
		
		
		dialog.setVisible(true);
		
		// We want the button associated with the current date
		// to have focus.
		AbstractButton button = null;
		// Mode 10 focuses the day button and mode 20 the week button; other modes focus nothing.
		if (calendarPanel.getSelectionMode() == 10) {
			if (day != -1) {
				button = calendarPanel.getButtonForDay(day);
			}
		} else if (calendarPanel.getSelectionMode() == 20) {
			if (week != -1) {
				button = calendarPanel.getButtonForWeek(week);
			}
		}
		if (button != null) {
			button.requestFocus();
		}
	}
	
	/**
	 * Keeps the popup inside the screen minus its insets by flipping it left or above the picker.
	 * Example: screen height 1080 with a bottom inset of 40 gives scrMaxY 1040. A popup at y=1000
	 * with height 200 ends at 1200, so yDiff is 160. With a picker height of 25, the popup moves
	 * to y=1000-200-25=775 and ends at the picker's top.
	 */
	private Point computePopupMenuLocation(int x, int y, int width, int height, Component comp) {
		Point p = new Point(0, 0);
		Dimension scrSize = Toolkit.getDefaultToolkit().getScreenSize();
		Insets screenInsets = Toolkit.getDefaultToolkit().getScreenInsets(comp.getGraphicsConfiguration());
	
		Rectangle scrBounds = new Rectangle();
		scrBounds.x = p.x + screenInsets.left;
		scrBounds.y = p.y + screenInsets.top;
		scrBounds.width = scrSize.width - screenInsets.left - screenInsets.right;
		scrBounds.height = scrSize.height - screenInsets.top - screenInsets.bottom;
	
		int scrMaxX = (int) scrBounds.getMaxX();
		int scrMaxY = (int) scrBounds.getMaxY();
	
		Rectangle popRect = new Rectangle(x, y, width, height);
		int popMaxX = (int) popRect.getMaxX();
		int popMaxY = (int) popRect.getMaxY();
	
		int xDiff = popMaxX - scrMaxX;
		int yDiff = popMaxY - scrMaxY;
	
		if ((xDiff > 0) && (yDiff <= 0)) {
			return new Point(x - width + getSize().width, y);
		} else if ((yDiff > 0) && (xDiff <= 0)) {
			return new Point(x, y - height - getSize().height);
		} else if ((xDiff > 0) && (yDiff > 0)) {
			return new Point(x - width + getSize().width,
							 y - height - getSize().height);
		} else {
			return new Point(x, y);
		}
	}

	
	/**
	 * Handles the calendar button, combo selections and count-field commits.
	 */
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if (source == calendarButton) {
			// The popup was open when the pointer arrived, so this press closes it instead of
			// opening another.
			if (isDialogShowing) {
				if (dialog != null) {
					dialog.dispose();
				}
				dialog = null;
				isDialogShowing = false;
				return;
			}
			
			// Lets listeners know that the calendar popup is being launched.
			launchingCalendarPopup = true;
						
			// Typed text is committed first, so the calendar opens on the date the user typed.
			if (comboField != null) {
				String text = ((JTextComponent) comboField.getEditor().getEditorComponent()).getText();
				setDate(getValue(), text);
			} else if (editorComponent != null && editorComponent instanceof JTextField) {
				String text = ((JTextField) editorComponent).getText();
				try {
					setDate(formatter.stringToValue(text), text);
				} catch (ParseException ex) {
					handleError(ex);
				}
			}
			
			// The nearest Dialog ancestor is preferred over a Frame as the popup owner.
			Object owner = SwingUtilities.getAncestorOfClass(Dialog.class, this);
			if (owner == null)
				owner = SwingUtilities.getAncestorOfClass(Frame.class, this);
			showCalendarDialog(owner);

			launchingCalendarPopup = false;						
			// Marks the popup as open so the next press on the button closes it.
			isDialogShowing = true;
		} else if (source == comboField) {
			// While the list is open the selection is only noted; the popup listener applies it
			// after the list closes.
			if (comboField.isPopupVisible()) {
				selectionChanged = true;
				return;
			}
			if (!ignoreActionEventOnCombo) {
				updateForSelectedItem();
			}
		} else if (source == nField) {
			// Skipped while getValue commits the count field itself, because getValue calls
			// validateNField directly afterwards.
			if (!ignoreNField) {
				validateNField();
			}
		}
	}
	
	/**
	 * A fixed entry hides nField and sets its value, using its label as display text. An N entry
	 * resets lastNValue, hides the relative label, puts 1 in nField with placeholder text, and
	 * focuses and selects that text so typing replaces it. Any other object is set directly.
	 */
	private void updateForSelectedItem() {
		selectionChanged = false;
		Object selectedItem = comboField.getSelectedItem();
		if (selectedItem instanceof ValueItem) {
			Object type = ((ValueItem) selectedItem).getAttribute(RELATIVE_TYPE);
			if (type != N_AGO && type != N_FROM_NOW) {
				nField.setVisible(false);
				setDate(((ValueItem) selectedItem).getValue(), ((ValueItem) selectedItem).getLabel());
			} else {
				lastNValue = null;
				relativeValue.setVisible(false);
				nField.setValue(new Integer(1));
				nField.setText(RB.getStringResource(RB_KEY, "nValue.txt", getLocale()));
				nField.setVisible(true);
				nField.requestFocus();
				revalidate();
				nField.selectAll();
			}
		} else {
			nField.setVisible(false);
			setDate(selectedItem, null);
		}
		revalidate();
	}
	
	/**
	 * Writes the offset for one unit and returns true only if it changed; an unknown unit changes
	 * nothing.
	 */
	private boolean setNValue(DatePeriod dp, DateTypes periodType, int nValue) {
		if (periodType == DateTypes.YEAR) {
			if (dp.getNYears() != nValue) {
				dp.setNYears(nValue);
				return true;
			}
		} else if (periodType == DateTypes.QUARTER) {
			if (dp.getNQuarters() != nValue) {
				dp.setNQuarters(nValue);
				return true;
			}
		} else if (periodType == DateTypes.MONTH) {
			if (dp.getNMonths() != nValue) {
				dp.setNMonths(nValue);
				return true;
			}
		} else if (periodType == DateTypes.WEEK) {
			if (dp.getNWeeks() != nValue) {
				dp.setNWeeks(nValue);
				return true;
			}
		} else if (periodType == DateTypes.DATE) {
			if (dp.getNDays() != nValue) {
				dp.setNDays(nValue);
				return true;
			}
		} else if (periodType == DateTypes.HOUR) {
			if (dp.getNHours() != nValue) {
				dp.setNHours(nValue);
				return true;
			}
		} else if (periodType == DateTypes.MINUTE) {
			if (dp.getNMinutes() != nValue) {
				dp.setNMinutes(nValue);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Reads the offset for one unit; an unknown unit gives 0.
	 */
	public static int getNValue(DatePeriod dp, DateTypes periodType) {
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
		}
		return 0;
	}
	
	/**
	 * Turns the committed count into a new period. Example: typing 3 on an N_AGO entry tagged WEEK
	 * clones the entry's period, sets its weeks offset to -3, stores the clone back into the entry
	 * and passes it to setDate. An IllegalArgumentException on the way is reported through
	 * handleError.
	 */
	private void validateNField() {
		int nValue = 0;
		try {
			Object text = nField.getValue();
			if (text instanceof Number && !Util.equal(text, lastNValue)) {
				lastNValue = text;
				nValue = ((Number) text).intValue();
				Object selectedItem = comboField.getSelectedItem();
				if (selectedItem instanceof ValueItem && ((ValueItem) selectedItem).getValue() instanceof DatePeriod) {
					ValueItem item = (ValueItem) selectedItem;
					DatePeriod dp = (DatePeriod) item.getValue();
					boolean changed = false;
					DateTypes periodType = (DateTypes) item.getAttribute(PERIOD_TYPE);
					// The entry's period is cloned first, so the comparison with dateSet below is
					// made against an untouched copy.
					DatePeriod d = (DatePeriod) dp.clone();
					if (periodType != null) {
						Object type = item.getAttribute(RELATIVE_TYPE);
						if (type == N_AGO) {							
							changed = setNValue(d, periodType, -nValue);
						} else if (type == N_FROM_NOW) {									
							changed = setNValue(d, periodType, nValue);
						}
					}
					// When the offset is unchanged, the count is non-zero and the period already
					// equals dateSet, only the resolved-date label is refreshed.
					if (!changed && nValue != 0 && d.equals(dateSet)) {
						// value has not changed, only refresh the relative label
						updateRelativeFieldValue();
					} else {
						item.setValue(d);
						setDate((Date) item.getValue(), item.getLabel());
					}
				} 
			}
		} catch (IllegalArgumentException ex) {
			handleError(ex);
		}
	}
	
	/**
	 * Reacts only to "valueChanged" from a CalendarPanel. It reads the selected week in mode 20
	 * and the selected date otherwise, and refreshes isDialogShowing because a selection may close
	 * the popup.
	 */
	public void propertyChange(PropertyChangeEvent e) {
		if (e.getSource() instanceof CalendarPanel &&
			"valueChanged".equalsIgnoreCase(e.getPropertyName()))
		{
			CalendarPanel calPanel = (CalendarPanel) e.getSource();
			Calendar cal = null;
			if (calPanel.getSelectionMode() == 20) {
				cal = calPanel.getSelectedWeek();
			} else {
				cal = calPanel.getSelectedDate();
			}
					
			if (dialog != null) {
				isDialogShowing = dialog.isShowing();
			}
			if (cal != null) {
				Object time = cal.getTime();
				if (!(time instanceof com.ralnoro.util.DatePeriod)) {
					// A plain Date from the calendar is wrapped in a DatePeriod of the picker's
					// type, zone and locale before setDate.
					if (type == DateTypes.YEAR) {
						time = new DatePeriod((Date) time, DateTypes.YEAR, timezone, getLocale());
					} else if (type == DateTypes.QUARTER) {
						time = new DatePeriod((Date) time, DateTypes.QUARTER, timezone, getLocale());
					} else if (type == DateTypes.MONTH) {
						time = new DatePeriod((Date) time, DateTypes.MONTH, timezone, getLocale());
					} else if (type == DateTypes.WEEK) {
						time = new DatePeriod((Date) time, DateTypes.WEEK, timezone, getLocale());
					} else if (type == DateTypes.DATE) {
						time = new DatePeriod((Date) time, DateTypes.DATE, timezone, getLocale());
					} else if (type == DateTypes.WEEKDAY) {
						time = new DatePeriod((Date) time, DateTypes.WEEKDAY, timezone, getLocale());
					} else if (type == DateTypes.HOUR) {
						time = new DatePeriod((Date) time, DateTypes.HOUR, timezone, getLocale());
					} else if (type == DateTypes.MINUTE) {
						time = new DatePeriod((Date) time, DateTypes.MINUTE, timezone, getLocale());
					} else if (type == DateTypes.TIMESTAMP) {
						time = new DatePeriod((Date) time, DateTypes.TIMESTAMP, timezone, getLocale());
					} else if (type == DateTypes.TIME) {
						time = new DatePeriod((Date) time, DateTypes.TIME, timezone, getLocale());
					}
				}
				setDate(time, null);
			}
		}
	}

	/**
	 * This method gets the maximum date allowed.
	 * @return the maximum
	 */
	public Date getMaximum() {
		return maximum;
	}

	/**
	 * This method sets the maximum date offered by the calendar popup.
	 * By default the date is unlimited.
	 * 
	 * @param maximum the maximum to set
	 */
	public void setMaximum(Date maximum) {
		// Takes effect the next time the calendar popup opens.
		this.maximum = maximum;
	}

	/**
	 * This method gets the minimum date.
	 * @return the minimum
	 */
	public Date getMinimum() {
		return minimum;
	}

	/**
	 * This method sets the minimum date offered by the calendar popup.
	 * By default the date is unlimited.
	 * 
	 * @param minimum the minimum to set
	 */
	public void setMinimum(Date minimum) {
		// Takes effect the next time the calendar popup opens.
		this.minimum = minimum;
	}

	/**
	 * This is an helper method for action listeners to know if the
	 * calendar popup is being launched.
	 */
	public boolean isLaunchingCalendarPopup() {
		// True only during the button's actionPerformed, from just before the editor text is
		// committed until showCalendarDialog returns.
		return launchingCalendarPopup;
	}


	/**
	 * This method gets the entire component in charge of editing the
	 * data. It is not just the part of the component used for editing. 
	 */
	public Component getEditorComponent() {
		// Returns the whole picker rather than the inner editor.
		return this;
	}

	/**
	 * This method gets the editor's component as long as it is valid and there isn't
	 * a problem when getting the value.
	 * 
	 * @return Either the newly changed value or the last value set that wasn't problematic
	 */
	public Object getValue() {
		
		// While the error handler runs, the last good value is returned without touching the text,
		// so nothing is parsed or reported again.
		if (handlingError) { 
			return dateSet;
		}
		
		String text = null;
		if (comboField != null) {
			Object selectedItem = comboField.getSelectedItem();
			// An unmodified Date selection is returned as it stands.
			if ((selectedItem instanceof Date) && !valueModified) {
				return selectedItem;
			}
			text = ((JTextComponent) comboField.getEditor().getEditorComponent()).getText();
			ComboBoxModel model = comboField.getModel();
			int size = model.getSize();
			for (int i = 0; i < size; i++) {
				Object item = model.getElementAt(i);
				if (item instanceof ValueItem) {
					// Editor text equal to an entry's label means that entry was chosen. If nField
					// is showing, its text is committed and validated first, so an N entry returns
					// its period with the typed count.
					if (Util.equal(((ValueItem) item).getLabel(), text)) {
						if (nField.isVisible()) {
							try {
								ignoreNField = true;
								nField.commitEdit();
							} catch (Exception e) {
								// the nField is invalid
							} finally {
								ignoreNField = false;
							}
							validateNField();
						}
						Object value = ((ValueItem) item).getValue();
						return value;
					}
				} else {
					if (Util.equal(item, text)) {
						return item;
					}
				}
			}
		} else {
			text = textField.getText();
		}

		// Text is parsed only when a document event marked it modified; otherwise dateSet is
		// returned. A parse failure is reported, the editor text is reset to dateSet's display
		// form, and dateSet is returned.
		Object value = dateSet;
		try {
			if (valueModified) {
				//Construct a date period object from the current text.
				value = formatter.stringToValue(text);
			}
		} catch (ParseException ex) {
			// don't crash if user enters an illegal date/time value
			handleError(ex);
			if (comboField != null) {
				if (comboField.isEditable()) {
					((JTextComponent) comboField.getEditor().getEditorComponent()).setText(dataType.getDisplayString(dateSet, getLocale()));
				}
			} else {
				textField.setText(dataType.getDisplayString(dateSet, getLocale()));
			}			
		}

		return value;
		
	}

	/**
	 * A null exception or message still reaches the handler, just with a null message.
	 */
	private void handleError(Exception ex) {
		String msg = null;
		if (ex != null) {
			msg = ex.getMessage();
		}
		handleError(msg);
	}
	
	private void handleError(String msg) {
		handleError(this, new Message(Strings.padSingleQuotesForMessage(msg)), null);
	}
	
	/**
	 * handlingError stays true for the whole handler call and is cleared even if the handler
	 * throws. This makes getValue and the focus listener stand aside meanwhile.
	 */
	public void handleError(Object object, Message message, String messageCode) {
		if (getGenericErrorHandler() != null) {
			try {
				handlingError = true;
				getGenericErrorHandler().handleError(object, message, messageCode);
			} finally { 
				handlingError = false;
			}
		}
	}
	
	/**
	 * Lets subclasses check whether handleError is running.
	 */
	protected boolean isHandlingError() {
		return handlingError;
	}
	
	/**
	 * This method sets the object to allow for editing.
	 */
	public void setValue(Object anObject) {
		// Same as setDate with no display string, so the text is produced by the formatter or the
		// missing-value transform.
		setDate(anObject, null);
	}

	public void addEditorListener(EditorListener listener) {
		listenerList.add(com.ralnoro.swing.visuals.EditorListener.class, listener);
	}

	public void removeEditorListener(EditorListener listener) {
		listenerList.remove(com.ralnoro.swing.visuals.EditorListener.class, listener);
	}

	public EditorListener[] getEditorListeners() { 
		return (com.ralnoro.swing.visuals.EditorListener[]) listenerList.getListeners(EditorListener.class);
	}

	/**
	 * Every fire method walks the EventListenerList pairs from last to first and shares one lazily
	 * created ChangeEvent whose source is this picker.
	 */
	protected void fireEditingStopped() {
		// Guaranteed to return a non-null array
		Object[] listeners = listenerList.getListenerList();
		// Process the listeners last to first, notifying
		// those that are interested in this event
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == EditorListener.class) {
				// Lazily create the event:
				if (changeEvent == null)
					changeEvent = new ChangeEvent(this);
				((EditorListener) listeners[i + 1]).editingStopped(changeEvent);
			}
		}
	}

	protected void fireEditingStarted() {
		// Guaranteed to return a non-null array
		Object[] listeners = listenerList.getListenerList();
		// Process the listeners last to first, notifying
		// those that are interested in this event
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == EditorListener.class) {
				// Lazily create the event:
				if (changeEvent == null)
					changeEvent = new ChangeEvent(this);
				((EditorListener) listeners[i + 1]).editingStarted(changeEvent);
			}
		}
	}

	protected void fireValueModified() {
		// Guaranteed to return a non-null array
		Object[] listeners = listenerList.getListenerList();
		// Process the listeners last to first, notifying
		// those that are interested in this event
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == EditorListener.class) {
				// Lazily create the event:
				if (changeEvent == null)
					changeEvent = new ChangeEvent(this);
				((EditorListener) listeners[i + 1]).valueModified(changeEvent);
			}
		}
	}

	protected void fireValueChanged() {

		// Clearing the flag here means the next keystroke after any value change fires
		// valueModified again.
		valueModified = false;
		
		// Guaranteed to return a non-null array
		Object[] listeners = listenerList.getListenerList();
		// Process the listeners last to first, notifying
		// those that are interested in this event
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == EditorListener.class) {
				// Lazily create the event:
				if (changeEvent == null)
					changeEvent = new ChangeEvent(this);
				((EditorListener) listeners[i + 1]).valueChanged(changeEvent);
			}
		}
	}
	
	/**
	 * This method returns whether or not this editor is currently editing.
	 * 
	 * @return true if currently editing, false if not
	 */
	public boolean isEditing() {
		return isEditing;
	}

	/**
	 * This override just makes the editor component request the focus
	 */
	public void requestFocus() {
		// For an editable combo, focus goes to its text editor, since that is where typing
		// happens.
		if (editorComponent instanceof JComboBox && ((JComboBox) editorComponent).isEditable()) {
			Component editor = ((JComboBox) editorComponent).getEditor().getEditorComponent();
			if (editor != null) {
				editor.requestFocus();
			}
		} else {
			editorComponent.requestFocus();
		}
	}

	/**
	 * Same forwarding as requestFocus; it falls back to the combo itself when its editor is
	 * missing or is not a JComponent.
	 */
	public boolean requestFocus(boolean temporary) {
		if (editorComponent instanceof JComboBox && ((JComboBox) editorComponent).isEditable()) {
			Component editor = ((JComboBox) editorComponent).getEditor().getEditorComponent();
			if (editor != null && editor instanceof JComponent) {
				return ((JComponent) editor).requestFocus(temporary);
			}
		} 
		return editorComponent.requestFocus(temporary);
	}

	/**
	 * Same forwarding, limited to the current window.
	 */
	public boolean requestFocusInWindow() {
		if (editorComponent instanceof JComboBox && ((JComboBox) editorComponent).isEditable()) {
			Component editor = ((JComboBox) editorComponent).getEditor().getEditorComponent();
			if (editor != null) {
				return editor.requestFocusInWindow();
			}
		} 
		return editorComponent.requestFocusInWindow();
	}
	
	/**
	 * @return Returns whether to show relative dates or not.  The default is false.
	 */
	public boolean isShowRelativeDates() {
		return showRelativeDates;
	}

	/**
	 * This method can turn on or off the relative dates
	 * @param showRelativeDates
	 */
	public void setShowRelativeDates(boolean showRelativeDates) {
		// Same rebuild sequence as setRelativeOptions, followed by a "showRelativeDates" property
		// event with the old and new flag.
		if (this.showRelativeDates != showRelativeDates) {
			boolean oldValue = this.showRelativeDates;
			this.showRelativeDates = showRelativeDates;
			Object value = getValue();
			removeAll();
			removeListeners();
			comboField = null;
			comboModel = null;
			textField = null;
			configureUI();
			addListeners();
			if (showRelativeDates || !(value instanceof DatePeriod) || !((DatePeriod) value).isRelativeDate()) {
				setValue(value);
			}
			revalidate();
			firePropertyChange("showRelativeDates", oldValue, this.showRelativeDates);
		}
	}
	
	/**
	 * Builds the children for the current settings. A plain text field is used when there are no
	 * relative entries to show, no available values, and no ALL, OTHER or visible missing value.
	 * Otherwise an editable combo with a count field is used. The children are then added in
	 * order: editor, count field, calendar button, relative label.
	 */
	private void configureUI() {
		
		loadRelativeDates();
		
		if ((!showRelativeDates || comboModel == null || comboModel.getSize() == 0) &&
			(availableValues == null || availableValues.isEmpty()) &&
			(
			 specialValues == null ||
			 (!specialValues.isAllSupported() && !specialValues.isOtherSupported() &&
			  (!specialValues.isMissingValuesSupported() || specialValues.isMissingValuesHiddenIfSupported()))
			)
		   )
		{
			// Commit flow: parse with the formatter, refuse special values not allowed by
			// getSupportedSpecialValues, then setDate. On failure it reports the error, restores
			// dateSet's text and rethrows, so the field's own commit-or-revert handling still sees
			// the failure.
			textField = new JFormattedTextField(formatter) {
				protected void invalidEdit() {
					// Suppress the default feedback on an invalid edit
				}
				public void commitEdit() throws java.text.ParseException {
					
					if (listenersRemoved) {
						return;
					}
					
					try {
						super.commitEdit();
						
						Object val = getValue(); 
						
						if (!PromptUtil.isValueAllowedIfSpecial(getSupportedSpecialValues(), val)) {
							throw new ParseException(Message.format(RB.getStringResource("notPermittedValue.fmt.txt", DatePicker.this.getLocale()), val), 0);
						}
						
						setDate(val, null);
					} catch (ParseException ex) {
						handleError(ex);
						setValue(dateSet);
						throw ex;
					}
				}
			};
			textField.setColumns(10);
			// Losing focus commits a valid entry or reverts an invalid one, which in turn runs the
			// commitEdit override above.
			textField.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
			editorComponent = textField;
		} else {
			// The combo model is built in order: relative entries, special values, then available
			// values.
			loadSpecialValues();
			loadAvailableValues();
			NumberFormat nf = NumberFormat.getIntegerInstance(getLocale());
			NumberFormatter numberFormatter = new NumberFormatter(nf);
			// Only whole numbers from 0 upward are accepted, held as Integer values.
			numberFormatter.setMinimum(new Integer(0));
			numberFormatter.setValueClass(Integer.class);
			nField = new JFormattedTextField(numberFormatter) {
				// Localized placeholder shown when an N entry is picked; committing it unchanged
				// counts as 1.
				private String nValue = RB.getStringResource(RB_KEY, "nValue.txt", getLocale());
				
				protected void invalidEdit() {
					// Suppress the default feedback on an invalid edit
				}
				public void commitEdit() throws ParseException {

					if (listenersRemoved) {
						return;
					}
					
					Object oldValue = getValue();
					if (nValue.equals(getText())) {
						setValue(new Integer(1));
						fireActionPerformed();
						return;
					}
					try {
						super.commitEdit();
						// Each character of the text must belong to a formatted field. A character
						// reporting no field raises ParseException at its offset.
						int length = nField.getText().length();
						for (int j = 0; j < length; j++) {
							Object[] fields = ((NumberFormatter) nField.getFormatter()).getFields(j);
							if (fields == null || fields.length == 0) {
								String message = new Message(Strings.padSingleQuotesForMessage(RB.getStringResource(RB_KEY, "invalidNValue.ex.txt", getLocale()))).toString();								
								throw new ParseException(message, j);
							}						
						}						
						fireActionPerformed();
					} catch (ParseException ex) {
						// Reports a localized invalid-count message, restores the previous count
						// and rethrows.
						handleError(RB.getStringResource(RB_KEY, "invalidNValue.ex.txt", getLocale()));
						setValue(oldValue);
						throw ex;
					} 
				}
			};
			nField.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
			nField.setColumns(3);
			nField.setVisible(false);
			
			comboField = new WideComboBox();
			((WideComboBox) comboField).setPopupStyle(5);
			comboField.setName("Date Field");
			comboField.setEditable(true);
			// The combo editor parses with the same formatter and sends its errors to this picker.
			FormattedComboBoxEditor editor = new FormattedComboBoxEditor(formatter);		
			editor.setGenericErrorHandler(this);						
			(((JTextField) editor.getEditorComponent())).setColumns(10);
			comboField.setEditor(editor);

			comboField.setModel(comboModel);
			// Starts with no entry selected, so setDate decides what is shown.
			comboField.setSelectedIndex(-1);
			editorComponent = comboField;
		}
		
		add(editorComponent);
		// The count field is added only with relative dates on and a non-WEEKDAY type. In every
		// other case nField either does not exist or stays out of the layout.
		if (showRelativeDates && type != DateTypes.WEEKDAY) {
			add(nField);
		}
		addCalendarButton();
		add(relativeValue);
		
	}
	

	public GenericErrorHandlerInterface getGenericErrorHandler() {
		return errorHandler;
	}
	

	/**
	 * The property event fires only when a different handler object is set.
	 */
	public void setGenericErrorHandler(GenericErrorHandlerInterface errorHandler) {
		if (this.errorHandler != errorHandler) {
			Object oldValue = this.errorHandler;
			this.errorHandler = errorHandler;
			firePropertyChange("genericErrorHandler", oldValue, this.errorHandler);
		}
	}


	/**
	 * Attribute changes always mark the text modified, even inside the focus-change window that
	 * insertUpdate and removeUpdate ignore.
	 */
	public void changedUpdate(DocumentEvent e) {
		if (!valueModified) {
			valueModified = true;
			fireValueModified();
		}
	}

	
	/**
	 * Only the first edit after a value change fires valueModified.
	 */
	public void insertUpdate(DocumentEvent e) {
		if (!ignoreRemoveEvent) {
			if (!valueModified) {
				valueModified = true;
				fireValueModified();
			}
		}
	}

	
	public void removeUpdate(DocumentEvent e) {
		if (!ignoreRemoveEvent) {
			if (!valueModified) {
				valueModified = true;
				fireValueModified();
			}
		}
	}

	public SupportedSpecialValues getSupportedSpecialValues() {
		return specialValues;
	}


	/**
	 * The formatter is updated first, so the value read next is parsed under the new set. After
	 * the rebuild the old value is restored only if the new set permits it. The change ends with a
	 * "specialValues" property event.
	 */
	public void setSupportedSpecialValues(SupportedSpecialValues specialValues) {
		if (this.specialValues != specialValues) {
			Object oldValue = this.specialValues;
			this.specialValues = specialValues;
			formatter.setSupportedSpecialValues(specialValues);
			Object value = getValue();
			removeAll();
			removeListeners();
			comboField = null;
			comboModel = null;
			textField = null;
			configureUI();
			addListeners();
			if (PromptUtil.isValueAllowedIfSpecial(specialValues, value)) {
				setValue(value);
			}
			revalidate();
			firePropertyChange("specialValues", oldValue, this.specialValues);
		}
	}


	/**
	 * @return the availableValues
	 */
	public List getAvailableValues() {
		return availableValues;
	}


	/**
	 * @param availableValues the availableValues to set
	 */
	public void setAvailableValues(List availableValues) {
		// Compared by reference, so passing the same list after changing its contents does not
		// rebuild. Unlike the other rebuild setters, the value is always written back.
		if (this.availableValues != availableValues) {
			Object oldValue = this.availableValues;
			this.availableValues = availableValues;
			Object value = getValue();
			removeAll();
			removeListeners();
			comboField = null;
			comboModel = null;
			textField = null;
			configureUI();
			addListeners();
			setValue(value);
			revalidate();
			firePropertyChange("availableValues", oldValue, this.availableValues);
		}
	}


	/**
	 * @return the showExampleLabel
	 */
	public boolean isShowExampleLabel() {
		return showExampleLabel;
	}


	/**
	 * @param showExampleLabel the showExampleLabel to set
	 */
	public void setShowExampleLabel(boolean showExampleLabel) {
		// Only stores the flag and fires "showExampleLabel"; no rebuild happens here.
		if (this.showExampleLabel != showExampleLabel) {
			boolean oldValue = this.showExampleLabel;
			this.showExampleLabel = showExampleLabel;
			firePropertyChange("showExampleLabel", oldValue, this.showExampleLabel);
		}
	}



}
