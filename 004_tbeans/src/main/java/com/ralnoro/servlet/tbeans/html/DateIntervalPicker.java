/*
 * Renders a date-interval picker as a composite HTML component and answers the AJAX requests that
 * come back from its page. The constructor builds the child components once. write() configures
 * them for the current DateTypes value, fills the template dictionary, writes the markup and then
 * the client script, and stores the picker in the session under its id. The two static servlet
 * methods look the picker up by that id: one parses a posted date into a small script object, and
 * one renders the popup palette from the picker's own components. For this reason, write() must
 * run before either AJAX call can find the picker.
 */
package com.ralnoro.servlet.tbeans.html;

import com.ralnoro.MissingValues;
import com.ralnoro.SpecialValues;
import com.ralnoro.datatypes.BaseDateType;
import com.ralnoro.datatypes.DataTypeInterface;
import com.ralnoro.datatypes.DateType;
import com.ralnoro.datatypes.MonthType;
import com.ralnoro.datatypes.QuarterType;
import com.ralnoro.datatypes.WeekType;
import com.ralnoro.datatypes.YearType;
import com.ralnoro.servlet.tbeans.BaseCompositeTransformation;
import com.ralnoro.servlet.tbeans.ImmutableStyleInfo;
import com.ralnoro.servlet.tbeans.JavaScriptEventHandlerInterface;
import com.ralnoro.servlet.tbeans.TemplateSupport;
import com.ralnoro.servlet.tbeans.TransformationInterface;
import com.ralnoro.servlet.tbeans.form.html.ChoiceBox;
import com.ralnoro.servlet.tbeans.form.html.ComboBoxView;
import com.ralnoro.servlet.tbeans.form.html.TextEntry;
import com.ralnoro.servlet.tbeans.models.JavaScriptNode;
import com.ralnoro.servlet.tbeans.util.validators.DateIntervalStringValidator;
import com.ralnoro.servlet.util.BaseUtil;
import com.ralnoro.servlet.util.ComponentSessionManager;
import com.ralnoro.servlet.util.DateUtil;
import com.ralnoro.servlet.util.JavaScriptIncludeHandler;
import com.ralnoro.text.Message;
import com.ralnoro.util.DatePeriod;
import com.ralnoro.util.DateTypes;
import com.ralnoro.util.MapWithDefaults;
import com.ralnoro.util.SimpleTemplate;
import com.ralnoro.util.Strings;
import com.ralnoro.util.Util;
import com.ralnoro.util.ValueItem;
import com.ralnoro.util.log.LoggerRepository;
import com.ralnoro.util.validators.ValidationInterface;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import jakarta.servlet.ServletException;
import jakarta.servlet.ServletOutputStream;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.MutableComboBoxModel;

/**
 * Child components are keyed by the *_COMPONENT and *_BUTTON constants, and their styles by the
 * *_STYLE constants. The comboModel field serves two roles: it holds the caller's model, and
 * getComboModel inserts the generated relative entries into it.
 */
public class DateIntervalPicker extends BaseCompositeTransformation
		implements JavaScriptEventHandlerInterface {

	/**
	 * Prefix put in front of every resource key this class reads. Examples are the bundle lookups
	 * for the OK and Cancel labels and every RB.getStringResource call, which takes the prefix as
	 * its own argument.
	 */
	private static final String RB_KEY = "DateIntervalPicker.";
	/**
	 * Reloaded on each locale change. Only the OK and Cancel labels and the description are read
	 * from it; every other text goes through RB.getStringResource.
	 */
	private ResourceBundle bundle;

	/**
	 * The %BASE_AJAX_URL, %AJAX_URL_SUFFIX and %id placeholders are filled in writeJavaScript. The
	 * query always carries this class's fully qualified name as CLASS_PARAMETER, followed by the
	 * picker id.
	 */
	public static final String DEFAULT_AJAX_PALETTE_URL_TEMPLATE = "%BASE_AJAX_URL(%BASE_AJAX_URL)%AJAX_URL_SUFFIX(%AJAX_URL_SUFFIX)CLASS_PARAMETER="
			+ DateIntervalPicker.class.getName()
			+ "&id=%id";

	// Style map keys
	public static final String DATEINTERVALPICKER_CONTAINER_STYLE = "DATEINTERVALPICKER_CONTAINER";
	public static final String DATEINTERVALPICKER_COMBO_STYLE = "DATEINTERVALPICKER_COMBO";
	public static final String DATEINTERVALPICKER_CHOICE_STYLE = "DATEINTERVALPICKER_CHOICE";
	public static final String DATEINTERVALPICKER_LABEL_STYLE = "DATEINTERVALPICKER_LABEL";
	public static final String DATEINTERVALPICKER_HELP_LABEL_STYLE = "DATEINTERVALPICKER_HELP_LABEL";
	public static final String DATEINTERVALPICKER_NINTERVALLABEL_STYLE = "DATEINTERVALPICKER_NINTERVALLABEL";
	public static final String DATEINTERVALPICKER_TEXTENTRY_STYLE = "DATEINTERVALPICKER_TEXTENTRY";
	public static final String DATEINTERVALPICKER_N_TEXTENTRY_STYLE = "DATEINTERVALPICKER_N_TEXTENTRY";
	public static final String DATEINTERVALPICKER_BUTTON_STYLE = "DATEINTERVALPICKER_BUTTON";
	public static final String DATEINTERVALPICKER_LAUNCH_BUTTON_STYLE = "DATEINTERVALPICKER_LAUNCH_BUTTON";
	/**
	 * Unlike the other style keys, this one is not applied to a child component. write() copies
	 * its class id into the template dictionary as DATEINTERVALPICKER_LAUNCH_IMAGE_CELL_CLASS.
	 */
	public static final String DATEINTERVALPICKER_LAUNCH_IMAGE_CELL_STYLE = "DATEINTERVALPICKER_LAUNCH_IMAGE_CELL";

	private static final String DEFAULT_TEMPLATE_FILE_NAME = "DateIntervalPicker.html";

	/**
	 * createDatePickerPalette copies components into the popup window under these same keys, so a
	 * key used here must match the key looked up there.
	 */
	public final static String CALENDAR_COMPONENT = "CALENDAR_COMPONENT";

	public final static String DATEINTERVAL_COMPONENT = "DATEINTERVAL_COMPONENT";
	public final static String COMBOBOX_COMPONENT = "COMBOBOX_COMPONENT";
	public final static String CHOICEBOX_COMPONENT = "CHOICEBOX_COMPONENT";
	public final static String COMBO_LABEL_COMPONENT = "COMBO_LABEL_COMPONENT";
	public final static String CHOICE_LABEL_COMPONENT = "CHOICE_LABEL_COMPONENT";
	public final static String YEAR_LABEL_COMPONENT = "YEAR_LABEL_COMPONENT";
	public final static String CHOICE_HELP_LABEL_COMPONENT = "CHOICE_HELP_LABEL_COMPONENT";
	public final static String YEAR_HELP_LABEL_COMPONENT = "YEAR_HELP_LABEL_COMPONENT";
	public final static String N_DATEINTERVAL_LABEL_COMPONENT = "N_DATEINTERVAL_LABEL_COMPONENT";
	public final static String TEXTENTRY_COMPONENT = "TEXTENTRY_COMPONENT";
	public final static String N_TEXTENTRY_COMPONENT = "N_TEXTENTRY_COMPONENT";
	public final static String YEAR_TEXTENTRY_COMPONENT = "YEAR_TEXTENTRY_COMPONENT";
	public final static String DATEINTERVAL_LAUNCH_BUTTON = "DATEINTERVAL_LAUNCH_BUTTON";
	public final static String DATEINTERVAL_OK_BUTTON = "DATEINTERVAL_OK_BUTTON";
	public final static String DATEINTERVAL_CANCEL_BUTTON = "DATEINTERVAL_CANCEL_BUTTON";

	/**
	 * Built once by getDefaultStyleMap and shared by every instance. Each instance wraps it in its
	 * own MapWithDefaults instead of changing it.
	 */
	private static HashMap defaultStyleMap = null; // initialized on demand
	private MapWithDefaults componentStyleMap;

	private boolean enabled = true;
	/**
	 * When true, three things change: getComboModel inserts the relative-period entries, write()
	 * adds the N label and N text entry, and the combo is rendered even if no model was set.
	 */
	private boolean relativeValuesIncluded = false;
	/**
	 * comboLabel stays null until write() sees this flag set and calls addLabelComponents. Every
	 * later use of comboLabel is guarded by the same flag.
	 */
	private boolean labelsVisible = false;
	private String title;
	private String onChange = null;
	private String onFocus = null;
	private String onBlur = null;
	/**
	 * write() shows exactly one of combo and textEntry and hides the other, depending on whether a
	 * model or relative values are present.
	 */
	private ComboBoxView combo;
	private ChoiceBox choice;
	private Label comboLabel, choiceLabel, yearLabel, choiceHelpLabel, yearHelpLabel,
			nDateIntervalLabel;
	private TextEntry textEntry = null;
	private TextEntry nTextEntry, yearTextEntry;
	/**
	 * If both this and initialValue are set, writeJavaScript uses this one and ignores
	 * initialValue.
	 */
	private Date date = null;
	private DateTypes type;
	/**
	 * Holds the caller's model from setModel. getComboModel may also create it lazily and insert
	 * generated entries into it, so getModel can be non-null after a write even when no model was
	 * set.
	 */
	private ComboBoxModel comboModel = null;
	private Button launchButton, okbtn, cancelbtn;
	/**
	 * Stored as a SimpleDateFormat. When set, it also takes precedence over the per-type formatter
	 * in writeJavaScript and servletInvocationMethod.
	 */
	private SimpleDateFormat dateFormat = null;
	private Calendar calendar = null;
	private Object initialValue;
	/**
	 * Used only when writeJavaScript formats the initial date. servletInvocationMethod uses
	 * TimeZone.getDefault() instead.
	 */
	private TimeZone timezone = null;
	/**
	 * When false, the validator is not attached to a component. writeJavaScript still emits
	 * isValid and validate functions built from it.
	 */
	private boolean validationEnabled = false;
	private DateIntervalStringValidator validator = null;
	/**
	 * Keeps getComboModel from inserting the relative entries a second time. Only setModel clears
	 * it.
	 */
	private boolean isRelativeValuesAddedToModel = false;
	private SimpleTemplate ajaxURLTemplate;

	private SimpleTemplate ajaxPaletteURLTemplate;

	static {

		// Lets write() request this component's script includes by the alias DATEINTERVALPICKER.
		JavaScriptIncludeHandler.addAlias(DateIntervalPicker.class, "DATEINTERVALPICKER");

	}

	public DateIntervalPicker() {

		// A null id makes the other constructor generate a name.
		this(null);

	}

	public DateIntervalPicker(String Id) {

		// The id must be set first, because addComponents derives every child id from getId().
		if (Id == null) {
			setId(Util.getName("dateInterval_picker"));
		} else {
			setId(Id);
		}

		// WEEK is the type used until setType is called.
		setType(DateTypes.WEEK); // set default type

		setObjectDataProperty("initialValue"); // allow the model to set
											   // initialValue for the component
		setTemplateKey("Date_Interval_Picker");
		// Must be created before addComponents, which reads every child style from getStyleMap().
		componentStyleMap = new MapWithDefaults(getDefaultStyleMap());

		// Set ajax url for relative values
		ajaxURLTemplate = new SimpleTemplate();
		// The relative-value URL template comes from DateUtil. Its dictionary is filled in
		// writeJavaScript.
		ajaxURLTemplate.setTemplate(DateUtil.DEFAULT_AJAX_URL_RELATIVE_VALUE_TEMPLATE);
		ajaxURLTemplate.setValueDictionary(new HashMap());

		// Set ajax url for palette
		ajaxPaletteURLTemplate = new SimpleTemplate();
		ajaxPaletteURLTemplate.setTemplate(DEFAULT_AJAX_PALETTE_URL_TEMPLATE);
		// Each template gets its own dictionary, so the base URL and id written for one do not
		// leak into the other.
		ajaxPaletteURLTemplate.setValueDictionary(new HashMap());

		// Must come before the locale setup that follows. That setup fetches the OK and Cancel
		// buttons with getComponent and would get null if they did not exist yet.
		addComponents();

		// set the locale to the same as the params to set stringdata labels
		// correctly.
		_setLocaleDependentProperties(getLocale());
	}

	/**
	 * {@inheritDoc}
	 */
	protected void setLocaleDependentProperties(Locale locale) {
		// The superclass handles the locale change first; then this component's bundle and
		// localized labels are refreshed for the new locale.
		super.setLocaleDependentProperties(locale);
		_setLocaleDependentProperties(locale);
	}

	private void _setLocaleDependentProperties(Locale locale) {
		// The bundle base name is this package plus ".Resources". ResourceBundle.getString throws
		// MissingResourceException if any of the three keys is absent.
		bundle = ResourceBundle.getBundle(DateIntervalPicker.class.getPackage().getName()
				+ ".Resources", locale);
		Button okbtn = (Button) getComponent(DATEINTERVAL_OK_BUTTON);
		okbtn.setLabel(bundle.getString(RB_KEY + "ok.txt"));
		Button cancelbtn = (Button) getComponent(DATEINTERVAL_CANCEL_BUTTON);
		cancelbtn.setLabel(bundle.getString(RB_KEY + "cancel.txt"));
		setDescription(bundle.getString(RB_KEY + "description.txt"));
	}

	/**
	 * Lazily fills the shared map with one ImmutableStyleInfo per style key. Each style's class
	 * name is the key written in camel case, for example DATEINTERVALPICKER_COMBO becomes
	 * dateIntervalPickerCombo.
	 */
	private static Map getDefaultStyleMap() {
		if (defaultStyleMap == null) {
			defaultStyleMap = new HashMap();

			// Container declaration
			ImmutableStyleInfo dateIntervalPickerContainerStyle = new ImmutableStyleInfo(
					"dateIntervalPickerContainer");
			defaultStyleMap.put(DATEINTERVALPICKER_CONTAINER_STYLE,
					dateIntervalPickerContainerStyle);

			// Combo and choice declaration
			ImmutableStyleInfo dateIntervalPickerComboStyle = new ImmutableStyleInfo(
					"dateIntervalPickerCombo");
			defaultStyleMap.put(DATEINTERVALPICKER_COMBO_STYLE, dateIntervalPickerComboStyle);

			ImmutableStyleInfo dateIntervalPickerChoiceStyle = new ImmutableStyleInfo(
					"dateIntervalPickerChoice");
			defaultStyleMap.put(DATEINTERVALPICKER_CHOICE_STYLE, dateIntervalPickerChoiceStyle);

			// Label declaration
			ImmutableStyleInfo dateIntervalPickerLabelStyle = new ImmutableStyleInfo(
					"dateIntervalPickerLabel");
			defaultStyleMap.put(DATEINTERVALPICKER_LABEL_STYLE, dateIntervalPickerLabelStyle);

			ImmutableStyleInfo dateIntervalPickerHelpLabelStyle = new ImmutableStyleInfo(
					"dateIntervalPickerHelpLabel");
			defaultStyleMap.put(DATEINTERVALPICKER_HELP_LABEL_STYLE, dateIntervalPickerHelpLabelStyle);

			ImmutableStyleInfo dateIntervalPickerNIntervalLabelStyle = new ImmutableStyleInfo(
					"dateIntervalPickerNIntervalLabel");
			defaultStyleMap.put(DATEINTERVALPICKER_NINTERVALLABEL_STYLE, dateIntervalPickerNIntervalLabelStyle);

			// Textentry declaration
			ImmutableStyleInfo dateIntervalPickerNTextEntryStyle = new ImmutableStyleInfo(
					"dateIntervalPickerNTextEntry");
			defaultStyleMap.put(DATEINTERVALPICKER_N_TEXTENTRY_STYLE,
					dateIntervalPickerNTextEntryStyle);

			ImmutableStyleInfo dateIntervalPickerTextEntryStyle = new ImmutableStyleInfo(
					"dateIntervalPickerTextEntry");
			defaultStyleMap.put(DATEINTERVALPICKER_TEXTENTRY_STYLE, dateIntervalPickerTextEntryStyle);

			// Button declaration
			ImmutableStyleInfo dateIntervalButtonStyle = new ImmutableStyleInfo(
					"dateIntervalButton");
			defaultStyleMap.put(DATEINTERVALPICKER_BUTTON_STYLE, dateIntervalButtonStyle);

			ImmutableStyleInfo dateIntervalLaunchButtonStyle = new ImmutableStyleInfo(
					"dateIntervalLaunchButton");
			defaultStyleMap.put(DATEINTERVALPICKER_LAUNCH_BUTTON_STYLE, dateIntervalLaunchButtonStyle);

			// Table Cell declaration
			ImmutableStyleInfo dateIntervalPickerLaunchImageCellStyle = new ImmutableStyleInfo(
					"dateIntervalPickerLaunchImageCell");
			defaultStyleMap.put(DATEINTERVALPICKER_LAUNCH_IMAGE_CELL_STYLE,
					dateIntervalPickerLaunchImageCellStyle);
		}
		return defaultStyleMap;
	}

	/**
	 * Returns the per-instance map. Any key not set on this instance falls back to the shared
	 * defaults.
	 */
	public Map getStyleMap() {
		return componentStyleMap;
	}

	/**
	 * The isEmpty guard creates the children only once. A later call on an already populated
	 * picker leaves the existing components and fields untouched. Each child id is the picker id
	 * plus a suffix, except textEntry, which takes the picker id itself.
	 */
	protected void addComponents() {

		if (getComponents().isEmpty()) {
			calendar = new Calendar(getId() + "_Calendar");

			setComponent(CALENDAR_COMPONENT, calendar);
			choice = new ChoiceBox();
			choice.setId(getId() + "_choice");
			choice.setRequest(getRequest());
			choice
					.setStyleInfo((ImmutableStyleInfo) getStyleMap()
							.get(DATEINTERVALPICKER_CHOICE_STYLE));

			setComponent(CHOICEBOX_COMPONENT, choice);

			choiceLabel = new Label();
			choiceLabel.setId(getId() + "_choiceLabel");
			choiceLabel.setStyleInfo((ImmutableStyleInfo) getStyleMap().get(
					DATEINTERVALPICKER_LABEL_STYLE));

			choiceLabel.setRequest(getRequest());
			setComponent(CHOICE_LABEL_COMPONENT, choiceLabel);

			yearLabel = new Label();
			yearLabel.setId(getId() + "_yearLabel");
			yearLabel.setStyleInfo((ImmutableStyleInfo) getStyleMap().get(
					DATEINTERVALPICKER_LABEL_STYLE));

			yearLabel.setRequest(getRequest());
			setComponent(YEAR_LABEL_COMPONENT, yearLabel);

			choiceHelpLabel = new Label();
			choiceHelpLabel.setId(getId() + "_choiceHelpLabel");
			choiceHelpLabel.setStyleInfo((ImmutableStyleInfo) getStyleMap().get(
					DATEINTERVALPICKER_HELP_LABEL_STYLE));

			choiceHelpLabel.setRequest(getRequest());
			// Both help labels are written with a disabled attribute. Their text is set later in
			// write().
			choiceHelpLabel.setCustomAttributes("disabled=\"disabled\"");
			setComponent(CHOICE_HELP_LABEL_COMPONENT, choiceHelpLabel);

			yearHelpLabel = new Label();
			yearHelpLabel.setId(getId() + "_yearHelpLabel");
			yearHelpLabel.setStyleInfo((ImmutableStyleInfo) getStyleMap().get(
					DATEINTERVALPICKER_HELP_LABEL_STYLE));

			yearHelpLabel.setRequest(getRequest());
			yearHelpLabel.setCustomAttributes("disabled=\"disabled\"");
			setComponent(YEAR_HELP_LABEL_COMPONENT, yearHelpLabel);

			yearTextEntry = new TextEntry();
			yearTextEntry.setId(getId() + "_yte");
			yearTextEntry
					.setStyleInfo((ImmutableStyleInfo) getStyleMap()
							.get(DATEINTERVALPICKER_TEXTENTRY_STYLE));

			yearTextEntry.setRequest(getRequest());
			setComponent(YEAR_TEXTENTRY_COMPONENT, yearTextEntry);

			launchButton = new Button();
			launchButton.setId(getId() + "_LaunchButton");
			// The launch button's label is a literal "...". The OK and Cancel labels instead come
			// from the bundle in _setLocaleDependentProperties.
			launchButton.setLabel("...");
			launchButton.setRequest(getRequest());
			// Buttons take their style through their own style map under BUTTON_STYLE, not through
			// setStyleInfo as labels and text entries do.
			launchButton.getStyleMap().put("BUTTON_STYLE",
					(ImmutableStyleInfo) getStyleMap()
							.get(DATEINTERVALPICKER_LAUNCH_BUTTON_STYLE));

			setComponent(DATEINTERVAL_LAUNCH_BUTTON, launchButton);

			okbtn = new Button();
			okbtn.setId(getId() + "_okbtn");
			okbtn.setRequest(getRequest());
			okbtn.getStyleMap().put("BUTTON_STYLE", (ImmutableStyleInfo) getStyleMap().get(DATEINTERVALPICKER_BUTTON_STYLE));
			setComponent(DATEINTERVAL_OK_BUTTON, okbtn);

			cancelbtn = new Button();
			cancelbtn.setId(getId() + "_cancelbtn");
			cancelbtn.setRequest(getRequest());
			cancelbtn.getStyleMap().put("BUTTON_STYLE", (ImmutableStyleInfo) getStyleMap().get(DATEINTERVALPICKER_BUTTON_STYLE));
			setComponent(DATEINTERVAL_CANCEL_BUTTON, cancelbtn);

			// Add DateIntervalValidator
			validator = new DateIntervalStringValidator();

			// Add comboBox
			combo = new ComboBoxView();
			// The validator created just above is not stored as a component. write() attaches it
			// to textEntry or combo only when validation is enabled.
			combo.setId(getId() + "_combo");
			combo.setStyleInfo((ImmutableStyleInfo) getStyleMap()
					.get(DATEINTERVALPICKER_COMBO_STYLE));
			// The combo is editable, so a typed value is possible as well as a listed entry. The
			// same combo style is also used for its iframe select.
			combo.setEditable(true);
			combo.setRenderUsingIFrame(true);
			combo.setRequest(getRequest());
			combo.getStyleMap().put("COMBOBOXVIEW_FRAME_SELECT",
					(ImmutableStyleInfo) getStyleMap()
							.get(DATEINTERVALPICKER_COMBO_STYLE));

			setComponent(COMBOBOX_COMPONENT, combo);

			// Add TextEntry
			textEntry = new TextEntry();
			// Sharing the picker's id makes this the element that writeJavaScript finds with
			// document.getElementById when the plain text entry is shown.
			textEntry.setId(getId());
			textEntry.setStyleInfo((ImmutableStyleInfo) getStyleMap().get(
					DATEINTERVALPICKER_TEXTENTRY_STYLE));

			textEntry.setRequest(getRequest());
			setComponent(TEXTENTRY_COMPONENT, textEntry);
		}
	}

	/* Enables validation on this DateIntervalPicker */
	public void enableValidation() {
		// There is no matching disable call; once set, validation stays on for this instance.
		validationEnabled = true;
	}

	/* returns the validator for this DateIntervalPicker */
	public ValidationInterface getValidator() {
		return validator;
	}

	/**
	 * Called from write() on every render while relative values are included, and each call
	 * replaces the N label and N text entry. The N text entry gets autocomplete turned off.
	 */
	protected void addNComponents() {
		nDateIntervalLabel = new Label();
		nDateIntervalLabel.setId(getId() + "_nDateIntervalLabel");
		nDateIntervalLabel.setStyleInfo((ImmutableStyleInfo) getStyleMap().get(
				DATEINTERVALPICKER_NINTERVALLABEL_STYLE));

		nDateIntervalLabel.setRequest(getRequest());
		setComponent(N_DATEINTERVAL_LABEL_COMPONENT, nDateIntervalLabel);

		nTextEntry = new TextEntry();
		nTextEntry.setId(getId() + "_nte");
		nTextEntry
				.setStyleInfo((ImmutableStyleInfo) getStyleMap()
						.get(DATEINTERVALPICKER_N_TEXTENTRY_STYLE));

		nTextEntry.setRequest(getRequest());
		nTextEntry.setCustomAttributes("autocomplete=\"OFF\"");
		setComponent(N_TEXTENTRY_COMPONENT, nTextEntry);
	}

	/**
	 * Called from write() only when labelsVisible is set; until then comboLabel is null.
	 */
	protected void addLabelComponents() {
		comboLabel = new Label();
		comboLabel.setId(getId() + "_comboLabel");
		comboLabel.setStyleInfo((ImmutableStyleInfo) getStyleMap().get(
				DATEINTERVALPICKER_LABEL_STYLE));

		comboLabel.setRequest(getRequest());
		setComponent(COMBO_LABEL_COMPONENT, comboLabel);
	}

	/* sets the date interval type of this component */
	public void setType(DateTypes type) {
		// Changing the type does not clear isRelativeValuesAddedToModel, so relative entries
		// already inserted for an earlier type stay in the model until setModel is called.
		this.type = type;
	}

	public DateTypes getType() {
		return type;
	}

	/**
	 * Returns comboModel, creating an empty default model if none exists. When relative values are
	 * included and not yet added, it inserts the entries for the current type at the front. With a
	 * caller model of three entries and type WEEK, the seven relative entries take indexes 0 to 6
	 * and the caller's entries move to 7 to 9. The two N entries sit at indexes 5 and 6, or 3 and
	 * 4 for YEAR, which are the ranges the onChange script in write() tests.
	 */
	private ComboBoxModel getComboModel() {
		Locale locale = getLocale();
		if (comboModel == null) {
			comboModel = new DefaultComboBoxModel();
		}
		if (isRelativeValuesIncluded()) {
			if (!isRelativeValuesAddedToModel) {
				DateTypes dateIntervalType = getType();
				if (dateIntervalType == DateTypes.WEEK) {
					JavaScriptNode currentWeek = new JavaScriptNode();
					// With only a type and a locale, the DatePeriod stands for the current period;
					// its toString becomes the option value.
					currentWeek.setValue(new DatePeriod(DateTypes.WEEK, locale)
							.toString());
					currentWeek.setText(RB.getStringResource(RB_KEY,
							"currentWeek.txt", locale));

					JavaScriptNode previousWeek = new JavaScriptNode();
					// The offset goes in the slot the code uses for each unit: first for years,
					// second for quarters, third for months and fourth for weeks. Here the fourth
					// slot is -1 for the previous week.
					previousWeek.setValue(new DatePeriod(DateTypes.WEEK, 0, 0,
							0, -1, 0, 0, 0, locale).toString());
					previousWeek.setText(RB.getStringResource(RB_KEY,
							"previousWeek.txt", locale));

					JavaScriptNode nextWeek = new JavaScriptNode();
					nextWeek.setValue(new DatePeriod(DateTypes.WEEK, 0, 0, 0, 1,
							0, 0, 0, locale).toString());
					nextWeek.setText(RB.getStringResource(RB_KEY, "nextWeek.txt",
							locale));

					JavaScriptNode currentWeekPreviousYear = new JavaScriptNode();
					currentWeekPreviousYear.setValue(new DatePeriod(
							DateTypes.WEEK, -1, 0, 0, 0, 0, 0, 0, locale)
							.toString());
					currentWeekPreviousYear.setText(RB.getStringResource(RB_KEY,
							"currentWeekPreviousYear.txt", locale));

					JavaScriptNode currentWeekNextYear = new JavaScriptNode();
					currentWeekNextYear.setValue(new DatePeriod(DateTypes.WEEK,
							1, 0, 0, 0, 0, 0, 0, locale).toString());
					currentWeekNextYear.setText(RB.getStringResource(RB_KEY,
							"currentWeekNextYear.txt", locale));

					JavaScriptNode nWeeksAgo = new JavaScriptNode();
					// The two N entries carry fixed literal values instead of computed periods.
					// The client script recognises them by their combo index.
					nWeeksAgo.setValue("W-NW");
					nWeeksAgo.setText(RB.getStringResource(RB_KEY,
							"nWeeksAgo.txt", locale));

					JavaScriptNode nWeeksFromNow = new JavaScriptNode();
					nWeeksFromNow.setValue("WNW");
					nWeeksFromNow.setText(RB.getStringResource(RB_KEY,
							"nWeeksFromNow.txt", locale));

					((MutableComboBoxModel) comboModel).insertElementAt(currentWeek, 0); //  Current Week
					((MutableComboBoxModel) comboModel).insertElementAt(previousWeek, 1); // Previous Week
					((MutableComboBoxModel) comboModel).insertElementAt(nextWeek, 2); // Next Week
					((MutableComboBoxModel) comboModel).insertElementAt(currentWeekPreviousYear, 3); // Current (same period) one year ago
					((MutableComboBoxModel) comboModel).insertElementAt(currentWeekNextYear, 4); // Current (same period) next year
					((MutableComboBoxModel) comboModel).insertElementAt(nWeeksAgo, 5); // N Weeks Ago
					((MutableComboBoxModel) comboModel).insertElementAt(nWeeksFromNow, 6); // N Weeks From Now
				} else if (dateIntervalType == DateTypes.MONTH) {
					// Same seven-entry layout as WEEK, with month offsets in the third slot of the
					// DatePeriod constructor.
					JavaScriptNode currentMonth = new JavaScriptNode();
					currentMonth.setValue(new DatePeriod(DateTypes.MONTH, locale)
							.toString());
					currentMonth.setText(RB.getStringResource(RB_KEY,
							"currentMonth.txt", locale));

					JavaScriptNode previousMonth = new JavaScriptNode();
					previousMonth.setValue(new DatePeriod(DateTypes.MONTH, 0, 0,
							-1, 0, 0, 0, 0, locale).toString());
					previousMonth.setText(RB.getStringResource(RB_KEY,
							"previousMonth.txt", locale));

					JavaScriptNode nextMonth = new JavaScriptNode();
					nextMonth.setValue(new DatePeriod(DateTypes.MONTH, 0, 0, 1,
							0, 0, 0, 0, locale).toString());
					nextMonth.setText(RB.getStringResource(RB_KEY,
							"nextMonth.txt", locale));

					JavaScriptNode currentMonthPreviousYear = new JavaScriptNode();
					currentMonthPreviousYear
							.setValue(new DatePeriod(DateTypes.MONTH, -1, 0, 0, 0,
									0, 0, 0, locale).toString());
					currentMonthPreviousYear.setText(RB.getStringResource(RB_KEY,
							"currentMonthPreviousYear.txt", locale));

					JavaScriptNode currentMonthNextYear = new JavaScriptNode();
					currentMonthNextYear.setValue(new DatePeriod(DateTypes.MONTH,
							1, 0, 0, 0, 0, 0, 0, locale).toString());
					currentMonthNextYear.setText(RB.getStringResource(RB_KEY,
							"currentMonthNextYear.txt", locale));

					JavaScriptNode nMonthsAgo = new JavaScriptNode();
					nMonthsAgo.setValue("M-NM");
					nMonthsAgo.setText(RB.getStringResource(RB_KEY,
							"nMonthsAgo.txt", locale));

					JavaScriptNode nMonthsFromNow = new JavaScriptNode();
					nMonthsFromNow.setValue("MNM");
					nMonthsFromNow.setText(RB.getStringResource(RB_KEY,
							"nMonthsFromNow.txt", locale));

					((MutableComboBoxModel) comboModel).insertElementAt(
							currentMonth, 0); // Current Month
					((MutableComboBoxModel) comboModel).insertElementAt(
							previousMonth, 1); // Previous Month
					((MutableComboBoxModel) comboModel).insertElementAt(nextMonth,
							2); // Next Month
					((MutableComboBoxModel) comboModel)
							.insertElementAt(currentMonthPreviousYear, 3); // Current
																		   // (same
																		   // period)
																		   // one
																		   // year
																		   // ago
					((MutableComboBoxModel) comboModel).insertElementAt(
							currentMonthNextYear, 4); // Current (same period)
													  // next year
					((MutableComboBoxModel) comboModel).insertElementAt(
							nMonthsAgo, 5); // N Months Ago
					((MutableComboBoxModel) comboModel).insertElementAt(
							nMonthsFromNow, 6); // N Months From Now
				} else if (dateIntervalType == DateTypes.QUARTER) {
					// Same seven-entry layout again, with quarter offsets in the second slot.
					JavaScriptNode currentQuarter = new JavaScriptNode();
					currentQuarter.setValue(new DatePeriod(DateTypes.QUARTER,
							locale).toString());
					currentQuarter.setText(RB.getStringResource(RB_KEY,
							"currentQuarter.txt", locale));

					JavaScriptNode previousQuarter = new JavaScriptNode();
					previousQuarter.setValue(new DatePeriod(DateTypes.QUARTER, 0,
							-1, 0, 0, 0, 0, 0, locale).toString());
					previousQuarter.setText(RB.getStringResource(RB_KEY,
							"previousQuarter.txt", locale));

					JavaScriptNode nextQuarter = new JavaScriptNode();
					nextQuarter.setValue(new DatePeriod(DateTypes.QUARTER, 0, 1,
							0, 0, 0, 0, 0, locale).toString());
					nextQuarter.setText(RB.getStringResource(RB_KEY,
							"nextQuarter.txt", locale));

					JavaScriptNode currentQuarterPreviousYear = new JavaScriptNode();
					currentQuarterPreviousYear.setValue(new DatePeriod(
							DateTypes.QUARTER, -1, 0, 0, 0, 0, 0, 0, locale)
							.toString());
					currentQuarterPreviousYear.setText(RB.getStringResource(RB_KEY,
							"currentQuarterPreviousYear.txt", locale));

					JavaScriptNode currentQuarterNextYear = new JavaScriptNode();
					currentQuarterNextYear.setValue(new DatePeriod(
							DateTypes.QUARTER, 1, 0, 0, 0, 0, 0, 0, locale)
							.toString());
					currentQuarterNextYear.setText(RB.getStringResource(RB_KEY,
							"currentQuarterNextYear.txt", locale));

					JavaScriptNode nQuartersAgo = new JavaScriptNode();
					nQuartersAgo.setValue("Q-NQ");
					nQuartersAgo.setText(RB.getStringResource(RB_KEY,
							"nQuartersAgo.txt", locale));

					JavaScriptNode nQuartersFromNow = new JavaScriptNode();
					nQuartersFromNow.setValue("QNQ");
					nQuartersFromNow.setText(RB.getStringResource(RB_KEY,
							"nQuartersFromNow.txt", locale));

					((MutableComboBoxModel) comboModel).insertElementAt(
							currentQuarter, 0); // Current Quarter
					((MutableComboBoxModel) comboModel).insertElementAt(
							previousQuarter, 1); // Previous Quarter
					((MutableComboBoxModel) comboModel).insertElementAt(
							nextQuarter, 2); // Next Quarter
					((MutableComboBoxModel) comboModel).insertElementAt(
							currentQuarterPreviousYear, 3); // Current (same
															// period) one year
															// ago
					((MutableComboBoxModel) comboModel).insertElementAt(
							currentQuarterNextYear, 4); // Current (same period)
														// next year
					((MutableComboBoxModel) comboModel).insertElementAt(
							nQuartersAgo, 5); // N Quarters Ago
					((MutableComboBoxModel) comboModel).insertElementAt(
							nQuartersFromNow, 6); // N Quarters From Now
				} else if (dateIntervalType == DateTypes.YEAR) {
					// YEAR has only five entries and no same-period-other-year pair, so its N
					// entries land at indexes 3 and 4 instead of 5 and 6.
					JavaScriptNode currentYear = new JavaScriptNode();
					currentYear
							.setValue(new DatePeriod(DateTypes.YEAR, locale).toString());
					currentYear.setText(RB.getStringResource(RB_KEY,
							"currentYear.txt", locale));

					JavaScriptNode previousYear = new JavaScriptNode();
					previousYear.setValue(new DatePeriod(DateTypes.YEAR, -1, 0, 0,
							0, 0, 0, 0, locale).toString());
					previousYear.setText(RB.getStringResource(RB_KEY,
							"previousYear.txt", locale));

					JavaScriptNode nextYear = new JavaScriptNode();
					nextYear.setValue(new DatePeriod(DateTypes.YEAR, 1, 0, 0, 0,
							0, 0, 0, locale).toString());
					nextYear.setText(RB.getStringResource(RB_KEY, "nextYear.txt",
							locale));

					JavaScriptNode nYearsAgo = new JavaScriptNode();
					nYearsAgo.setValue("Y-NY");
					nYearsAgo.setText(RB.getStringResource(RB_KEY,
							"nYearsAgo.txt", locale));

					JavaScriptNode nYearsFromNow = new JavaScriptNode();
					nYearsFromNow.setValue("YNY");
					nYearsFromNow.setText(RB.getStringResource(RB_KEY,
							"nYearsFromNow.txt", locale));

					((MutableComboBoxModel) comboModel).insertElementAt(
							currentYear, 0); // Current Year
					((MutableComboBoxModel) comboModel).insertElementAt(
							previousYear, 1); // Previous Year
					((MutableComboBoxModel) comboModel).insertElementAt(nextYear,
							2); // Next Year
					((MutableComboBoxModel) comboModel).insertElementAt(
							nYearsAgo, 3); // N Years Ago
					((MutableComboBoxModel) comboModel).insertElementAt(
							nYearsFromNow, 4); // N Years From Now
				}
				// Set whenever this block runs, even for WEEKDAY, which matches no branch and
				// inserts nothing.
				isRelativeValuesAddedToModel = true;
			}
		}
		return comboModel;
	}

	/**
	 * Builds a new model on every call. WEEK gets 52 strings, each the localized week symbol
	 * followed by 1 to 52. MONTH gets 12 ValueItems pairing each full month name with its short
	 * name. QUARTER gets the quarter symbol followed by 1 to 4. WEEKDAY and YEAR get an empty
	 * model.
	 */
	private ComboBoxModel getChoiceModel() {
		Locale locale = getLocale();
		DefaultComboBoxModel comboModel = new DefaultComboBoxModel();
		DateTypes dateIntervalType = getType();
		if (dateIntervalType == DateTypes.WEEK) {
			for (int i = 1; i <= 52; i++) {
				comboModel.addElement(RB.getStringResource(RB_KEY, "weekSymbol.txt",
						locale)
						+ i);
			}
		} else if (dateIntervalType == DateTypes.MONTH) {
			comboModel.addElement(new ValueItem(RB.getStringResource(RB_KEY,
					"january.txt", locale), RB.getStringResource(RB_KEY, "jan.txt",
					locale)));
			comboModel.addElement(new ValueItem(RB.getStringResource(RB_KEY,
					"february.txt", locale), RB.getStringResource(RB_KEY,
					"feb.txt", locale)));
			comboModel.addElement(new ValueItem(RB.getStringResource(RB_KEY,
					"march.txt", locale), RB.getStringResource(RB_KEY, "mar.txt",
					locale)));
			comboModel.addElement(new ValueItem(RB.getStringResource(RB_KEY,
					"april.txt", locale), RB.getStringResource(RB_KEY, "apr.txt",
					locale)));
			// May is the one month whose full and short names use the same resource key.
			comboModel.addElement(new ValueItem(RB.getStringResource(RB_KEY,
					"may.txt", locale), RB.getStringResource(RB_KEY, "may.txt",
					locale)));
			comboModel.addElement(new ValueItem(RB.getStringResource(RB_KEY,
					"june.txt", locale), RB.getStringResource(RB_KEY, "jun.txt",
					locale)));
			comboModel.addElement(new ValueItem(RB.getStringResource(RB_KEY,
					"july.txt", locale), RB.getStringResource(RB_KEY, "jul.txt",
					locale)));
			comboModel.addElement(new ValueItem(RB.getStringResource(RB_KEY,
					"august.txt", locale), RB.getStringResource(RB_KEY, "aug.txt",
					locale)));
			comboModel.addElement(new ValueItem(RB.getStringResource(RB_KEY,
					"september.txt", locale), RB.getStringResource(RB_KEY,
					"sep.txt", locale)));
			comboModel.addElement(new ValueItem(RB.getStringResource(RB_KEY,
					"october.txt", locale), RB.getStringResource(RB_KEY, "oct.txt",
					locale)));
			comboModel.addElement(new ValueItem(RB.getStringResource(RB_KEY,
					"november.txt", locale), RB.getStringResource(RB_KEY,
					"nov.txt", locale)));
			comboModel.addElement(new ValueItem(RB.getStringResource(RB_KEY,
					"december.txt", locale), RB.getStringResource(RB_KEY,
					"dec.txt", locale)));
		} else if (dateIntervalType == DateTypes.QUARTER) {
			for (int i = 1; i <= 4; i++) {
				comboModel.addElement(RB.getStringResource(RB_KEY,
						"quarterSymbol.txt", locale)
						+ i);
			}
		}
		return comboModel;
	}

	/**
	 * The order is: script includes and the click guard; storing this picker in the session so the
	 * static servlet methods can find it by id; template dictionary entries; choosing combo or
	 * text entry and attaching the validator; per-type labels and calendar mode; event handler
	 * strings; then the template, then the client script. The script goes last because it looks up
	 * the rendered elements by id.
	 */
	public void write(PrintWriter out) throws IOException {
		super.write(out);

		JavaScriptIncludeHandler.writeIncludes(out, "DATEINTERVALPICKER",
				getRequest());
		JavaScriptIncludeHandler.writeIncludes(out, "MODALSELECTOR", getRequest());
		writeFastClickProtection(out);

		// Save this transformation so the servlet methods can look it up
		ComponentSessionManager.getSessionManager(getRequest()).put(getId(),
				this);

		// A dictionary already set on this transformation is reused, so entries from an earlier
		// write or from the caller remain in it.
		HashMap dictionary = getTemplateDictionary();
		if (dictionary == null) {
			dictionary = new HashMap();
			setTemplateDictionary(dictionary);
		}

		dictionary.put("DATEINTERVALPICKER_ID", getId());

		ImmutableStyleInfo containerStyle = (ImmutableStyleInfo) getStyleMap()
				.get(DATEINTERVALPICKER_CONTAINER_STYLE);
		// The container and launch cell classes are added only when a class id is set; otherwise
		// the template keys are left out.
		if (containerStyle.getClassid() != null) {
			dictionary.put("DATEINTERVALPICKER_CONTAINER_CLASS",
					containerStyle.getClassid());
		}

		ImmutableStyleInfo launchImageCellStyle = (ImmutableStyleInfo) getStyleMap()
				.get(DATEINTERVALPICKER_LAUNCH_IMAGE_CELL_STYLE);
		if (launchImageCellStyle.getClassid() != null) {
			dictionary.put("DATEINTERVALPICKER_LAUNCH_IMAGE_CELL_CLASS",
					launchImageCellStyle.getClassid());
		}

		if (getTitle() != null)
			dictionary.put("DATEINTERVALPICKER_TITLE", getTitle());

		// With no model and no relative values, the plain text entry is shown and the combo
		// hidden. Otherwise getComboModel fills the combo, which may create the model, and the
		// text entry is hidden.
		if ((getModel() == null) && (!isRelativeValuesIncluded())) {
			combo.setVisible(false);
			if (validationEnabled) {
				// The text-entry path turns on validation-on-change before attaching the
				// validator. The combo path attaches the validator without changing that setting.
				validator.setValidationOnChange(true);
				textEntry.setValidator(validator);
			}
		} else {
			combo.setModel(getComboModel());
			textEntry.setVisible(false);
			if (validationEnabled) {
				combo.setValidator(validator);
			}
		}

		// The field is declared as DateIntervalStringValidator, so this test passes whenever the
		// validator is not null.
		if (validator instanceof DateIntervalStringValidator) {
			validator.setContainerId("container_" + getId());
		}

		if (isLabelsVisible())
			addLabelComponents();

		if (isRelativeValuesIncluded())
			addNComponents();

		DateTypes dateIntervalType = getType();

		// Each type sets the validator's type name and the combo label text. WEEK and WEEKDAY also
		// pick a calendar selection mode, 3 and 1 respectively. MONTH and QUARTER set the choice
		// label and its help text. YEAR sets the choice label and removes the launch button
		// component.
		if (dateIntervalType == DateTypes.WEEK) {
			if (validator instanceof DateIntervalStringValidator) {
				validator.setType("WEEK");
			}
			if (isLabelsVisible())
				comboLabel.setText(RB.getStringResource(RB_KEY, "weekLabel.txt",
						getLocale()));
			calendar.setSelectionMode(3);
		} else if (dateIntervalType == DateTypes.WEEKDAY) {
			if (validator instanceof DateIntervalStringValidator) {
				validator.setType("WEEKDAY");
			}
			if (isLabelsVisible())
				comboLabel.setText(RB.getStringResource(RB_KEY,
						"weekdayLabel.txt", getLocale()));
			calendar.setSelectionMode(1);
		} else if (dateIntervalType == DateTypes.MONTH) {
			if (validator instanceof DateIntervalStringValidator) {
				validator.setType("MONTH");
			}
			// The choice label is set whatever labelsVisible is, because it appears in the popup
			// palette and not beside the combo.
			choiceLabel.setText(RB.getStringResource(RB_KEY, "monthLabel.txt",
					 getLocale()));
			if (isLabelsVisible()) {
				comboLabel.setText(RB.getStringResource(RB_KEY, "monthLabel.txt",
						getLocale()));
			}
			choiceHelpLabel.setText(RB.getStringResource(RB_KEY,
					"monthHelpLabel.txt", getLocale()));
		} else if (dateIntervalType == DateTypes.QUARTER) {
			if (validator instanceof DateIntervalStringValidator) {
				validator.setType("QUARTER");
			}
			choiceLabel.setText(RB.getStringResource(RB_KEY, "quarterLabel.txt",
					getLocale()));
			if (isLabelsVisible()) {
				comboLabel.setText(RB.getStringResource(RB_KEY,
						"quarterLabel.txt", getLocale()));
			}
			choiceHelpLabel.setText(RB.getStringResource(RB_KEY,
					"quarterHelpLabel.txt", getLocale()));
		} else if (dateIntervalType == DateTypes.YEAR) {
			if (validator instanceof DateIntervalStringValidator) {
				validator.setType("YEAR");
			}
			choiceLabel
					.setText(RB.getStringResource(RB_KEY, "yearLabel.txt", getLocale()));
			if (isLabelsVisible()) {
				comboLabel.setText(RB.getStringResource(RB_KEY, "yearLabel.txt",
						getLocale()));
			}
			// For YEAR this removes the launch button, so the launch button is never rendered for
			// that type.
			removeComponent(DATEINTERVAL_LAUNCH_BUTTON);
		}

		// Both the year help text and the prefilled year entry use the current year from the
		// server's default calendar, read at render time.
		java.util.Calendar currDate = java.util.Calendar.getInstance();
		yearHelpLabel.setText(RB.getStringResource(RB_KEY, "yearHelpLabel.txt",
				getLocale())
				+ currDate.get(java.util.Calendar.YEAR));
		yearLabel
				.setText(RB.getStringResource(RB_KEY, "yearLabel.txt", getLocale()));
		yearTextEntry.setText(currDate.get(java.util.Calendar.YEAR) + "");

		// The choice model is rebuilt on every write, so it always matches the type set at render
		// time.
		choice.setModel(getChoiceModel());

		// Without a caller handler, the combo runs the N-selection check and hides the N controls
		// when nothing is selected (index -1). The text entry only runs the check.
		if (getOnChange() == null) {
			combo.setOnChange("sas_DateIntervalPicker_checkForNSelection(event, '"
					+ getId()
					+ "', '"
					+ combo.getId()
					+ "'); if("
					+ getId()
					+ "_Obj.comboComponent.getSelectedIndex()==-1){"
					+ getId() + "_Obj.hideNSelection();}");
			textEntry
					.setOnChange("sas_DateIntervalPicker_checkForNSelection(event, '"
							+ getId() + "', '" + textEntry.getId() + "');");

		} else {
			// With a caller handler, the combo runs it only when the N text entry element is
			// absent or the selected index is not an N entry. For YEAR, indexes 3 and 4 skip the
			// handler; for other types, 5 and 6 skip it. For example, for WEEK index 2 runs the
			// handler and index 5 does not.
			combo
					.setOnChange("sas_DateIntervalPicker_checkForNSelection(event, '"
							+ getId()
							+ "', '"
							+ combo.getId()
							+ "'); if("
							+ getId()
							+ "_Obj.comboComponent.getSelectedIndex()==-1){"
							+ getId() + "_Obj.hideNSelection();} if("
							+ "document.getElementById('" + getId()
							+ "_nte')==null){" + getOnChange() + ";} "
							+ "else if((" + getId()
							+ "_Obj.type == \"YEAR\" && (" + getId()
							+ "_Obj.comboComponent.getSelectedIndex()< 3 || "
							+ getId()
							+ "_Obj.comboComponent.getSelectedIndex()> 4)) || ("
							+ getId()
							+ "_Obj.type != \"YEAR\" && ("
							+ getId()
							+ "_Obj.comboComponent.getSelectedIndex()< 5 || "
							+ getId()
							+ "_Obj.comboComponent.getSelectedIndex()> 6))){"
							+ getOnChange() + ";}");

			// The text entry has no N entries, so it always runs the caller handler after the
			// check.
			textEntry
					.setOnChange("sas_DateIntervalPicker_checkForNSelection(event, '"
							+ getId()
							+ "', '"
							+ textEntry.getId()
							+ "'); "
							+ getOnChange());

		}
		// Focus and blur handlers go to both combo and text entry, since either may be the visible
		// one.
		if (getOnFocus() != null) {
			combo.setOnFocus(getOnFocus());
			textEntry.setOnFocus(getOnFocus());
		}

		if (getOnBlur() != null) {
			combo.setOnBlur(getOnBlur());
			textEntry.setOnBlur(getOnBlur());
		}

		launchButton.setOnClick(getId() + "_Obj.toggleDateIntervalVisibility();");
		// OK first copies the chosen interval into the text entry and then hides the popup; Cancel
		// only hides it.
		okbtn.setOnClick(getId() + "_Obj.setTextEntryToDateInterval();"
				+ getId() + "_Obj.hideDateInterval();");
		cancelbtn.setOnClick(getId() + "_Obj.hideDateInterval();");

		// TAGS
		TemplateSupport.writeTemplate(this, null, out);

		// JAVASCRIPT
		writeJavaScript(out);

	}

	/**
	 * Writes the client script that creates a global object named after the picker id plus "_Obj".
	 * The script sets the AJAX URLs, the type, the visible input, localized strings, the enabled
	 * state, the initial value, the validation functions and the validation flag.
	 */
	private void writeJavaScript(PrintWriter out) {

		Map map = ajaxURLTemplate.getValueDictionary();
		map.put("BASE_AJAX_URL", getAJAXControllerURL());
		// The separator depends on the controller URL. A URL without "?" gets "?", and one that
		// already has a query gets "&". So a base of /ajax gives /ajax?CLASS_PARAMETER=…, and a
		// base of /ajax?x=1 gives /ajax?x=1&CLASS_PARAMETER=….
		if (getAJAXControllerURL().indexOf("?") == -1) {
			map.put("AJAX_URL_SUFFIX", "?");
		} else {
			map.put("AJAX_URL_SUFFIX", "&");
		}

		map.put("id", getId());
		// We have to set map BASE_AJAX_URL;
		Map paletteMap = ajaxPaletteURLTemplate.getValueDictionary();
		// The palette template needs the same base URL, suffix and id as the relative-value
		// template, filled into its own dictionary.
		paletteMap.put("BASE_AJAX_URL", getAJAXControllerURL());

		if (getAJAXControllerURL().indexOf("?") == -1) {
			paletteMap.put("AJAX_URL_SUFFIX", "?");
		} else {
			paletteMap.put("AJAX_URL_SUFFIX", "&");
		}

		paletteMap.put("id", getId());

		out.println(JavaScriptIncludeHandler.getStartScript());

		out.println(getId() + "_Obj = new sas_DateIntervalPicker('" + getId()
				+ "');");
		out.println(getId() + "_Obj.url = '" + ajaxURLTemplate.format()
				+ "';\n");
		out.println(getId() + "_Obj.paletteCreated = false;\n");
		out.println(getId() + "_Obj.palette_url = '"
				+ ajaxPaletteURLTemplate.format() + "';\n");
		// WEEK is tested by its own if, and the remaining types by an else-if chain. Because the
		// types are distinct, at most one type line is printed.
		if (getType() == DateTypes.WEEK) {
			out.println(getId() + "_Obj.type = \"WEEK\";");
		}
		if (getType() == DateTypes.WEEKDAY) {
			out.println(getId() + "_Obj.type = \"WEEKDAY\";");
		} else if (getType() == DateTypes.MONTH) {
			out.println(getId() + "_Obj.type = \"MONTH\";");
		} else if (getType() == DateTypes.QUARTER) {
			out.println(getId() + "_Obj.type = \"QUARTER\";");
		} else if (getType() == DateTypes.YEAR) {
			out.println(getId() + "_Obj.type = \"YEAR\";");
		}

		// The caller's handler is also stored on the client object as a string, in addition to
		// being built into the combo and text entry handlers.
		if (getOnChange() != null) {
			out
					.println(getId() + "_Obj.onChange=\"" + getOnChange()
							+ "\";");
		}

		// Uses the same test as write(), so the client object is bound to whichever input write()
		// left visible.
		if ((getModel() == null) && (!isRelativeValuesIncluded())) {
			out.println(getId() + "_Obj.setComboComponent(document.getElementById('" + textEntry.getId() + "'));");
		} else {
			out.println(getId() + "_Obj.setComboComponent(sas_getJavaScriptObject('" + combo.getId() + "'));");
			// Gives the combo's hidden field the picker id as its name, so the submitted value
			// carries the picker id as its field name.
			out.println(getId() + "_Obj.comboComponent.hiddenComponent.name=\"" + getId() + "\";");
			if (isRelativeValuesIncluded()) {
				// Passes the combo's server-side selected index, so the client can decide whether
				// the N label starts visible.
				out.println(getId() + "_Obj.setNDateIntervalLabel(document.getElementById('" + nDateIntervalLabel.getId() + "'), " + combo.getSelectedIndex() + ", null, '" + getId() + "');");
				out.println(getId() + "_Obj.setNComponent(document.getElementById('" + nTextEntry.getId() + "'));");
				// Message.format inserts the component description into the localized
				// invalid-value text.
				out.println(getId() + "_Obj.invalidValueMessage = \"" + Message.format(RB.getStringResource(RB_KEY, "invalidValue.txt", getLocale()), getDescription()) + "\";");
				out.println(getId() + "_Obj.yearsAgoErrorMessage = \"" + RB.getStringResource(RB_KEY, "yearsAgoError.txt", getLocale()) + "\";");
				out.println(getId() + "_Obj.yearsFromNowErrorMessage = \"" + RB.getStringResource(RB_KEY, "yearsFromNowError.txt", getLocale()) + "\";");
			}
		}
		// These four localized strings are written for every type and mode.
		out.println(getId()
				+ "_Obj.initialNValue = \""
				+ RB
						.getStringResource(RB_KEY, "initialNValue.txt",
								getLocale()) + "\";");
		out
				.println(getId()
						+ "_Obj.quarterSymbol = \""
						+ RB.getStringResource(RB_KEY, "quarterSymbol.txt",
								getLocale()) + "\";");
		out.println(getId() + "_Obj.weekSymbol = \""
				+ RB.getStringResource(RB_KEY, "weekSymbol.txt", getLocale())
				+ "\";");
		out.println(getId() + "_Obj.localizedMonthsString = \""
				+ RB.getStringResource(RB_KEY, "fullMonthArr.txt", getLocale())
				+ "\";");
		DateTypes dateIntervalType = getType();
		if (isEnabled()) {
			out.println(getId() + "_Obj.enable();\n");
		} else {
			out.println(getId() + "_Obj.disable();\n");
		}

		// A set date takes precedence over initialValue; initialValue is used only when the date
		// is null.
		if (getDate() != null || getInitialValue() != null)

		{

			if (getDate() != null) {
				DatePeriod datePeriod = null;
				Object dateTypeObject = null;

				DateFormat tempFormat;

				// With a caller format, datePeriod stays null and the raw date is printed through
				// that format. Otherwise a DatePeriod of the current type is built, and the
				// display string of its start is printed.
				if (getFormat() != null) {
					tempFormat = getFormat();
				} else if (getType() == DateTypes.WEEK) {
					datePeriod = new DatePeriod(getDate(), DateTypes
							.valueOf("WEEK"), getLocale());
					// WEEK formats through WeekType; WEEKDAY, MONTH, QUARTER and the final branch
					// all use DateType.
					dateTypeObject = new WeekType(timezone);
					tempFormat = ((BaseDateType) dateTypeObject)
							.getDateFormatter(null, getLocale());

				} else if (getType() == DateTypes.WEEKDAY) {
					datePeriod = new DatePeriod(getDate(), DateTypes
							.valueOf("WEEKDAY"), getLocale());
					dateTypeObject = new DateType(timezone);
					tempFormat = ((BaseDateType) dateTypeObject)
							.getDateFormatter(null, getLocale());
				} else if (getType() == DateTypes.MONTH) {
					datePeriod = new DatePeriod(getDate(), DateTypes
							.valueOf("MONTH"), getLocale());
					dateTypeObject = new DateType(timezone);
					tempFormat = ((BaseDateType) dateTypeObject)
							.getDateFormatter(null, getLocale());
				} else if (getType() == DateTypes.QUARTER) {
					datePeriod = new DatePeriod(getDate(), DateTypes
							.valueOf("QUARTER"), getLocale());
					dateTypeObject = new DateType(timezone);
					tempFormat = ((BaseDateType) dateTypeObject)
							.getDateFormatter(null, getLocale());
				} else {
					// The final branch covers YEAR and any type not tested above.
					datePeriod = new DatePeriod(getDate(),
							DateTypes.valueOf("YEAR"), getLocale());
					dateTypeObject = new DateType(timezone);
					tempFormat = ((BaseDateType) dateTypeObject)
							.getDateFormatter(null, getLocale());
				}

				// The time zone is applied to whichever formatter was chosen, including a
				// caller-supplied format.
				if (timezone != null) {
					tempFormat.setTimeZone(timezone);
				}

				if (datePeriod != null) {
					out.println(getId() + "_Obj.setInitialDate('"
							+ ((DataTypeInterface) dateTypeObject)
									.getDisplayString(datePeriod
											.getStartOfPeriod(),  getLocale())
							+ "');\n");
				} else {
					out.println(getId() + "_Obj.setInitialDate('"
							+ tempFormat.format(getDate()) + "');\n");
				}
			} else {
				Object initVal = getInitialValue();
				// A DatePeriod initial value reads its count for the current type. If the count is
				// outside -1 to 1, the client is told to show the N selection. Otherwise it is set
				// as an ordinary value and the N check is run.
				if (initVal instanceof DatePeriod) {
					String initValueString = ((DatePeriod) initVal).toString(
							null, getLocale());

					int nvalue = 0;
					if (dateIntervalType == DateTypes.WEEK) {
						nvalue = ((DatePeriod) initVal).getNWeeks();
					} else if (getType() == DateTypes.WEEKDAY) {
						nvalue = ((DatePeriod) initVal).getNDays();
					} else if (getType() == DateTypes.MONTH) {
						nvalue = ((DatePeriod) initVal).getNMonths();
					} else if (getType() == DateTypes.QUARTER) {
						nvalue = ((DatePeriod) initVal).getNQuarters();
					} else if (getType() == DateTypes.YEAR) {
						nvalue = ((DatePeriod) initVal).getNYears();
					}

					// -1, 0 and 1 are the previous, current and next entries. For example, a count
					// of -3 shows the N selection with 3, while -1 sets the value directly.
					if (nvalue < -1 || nvalue > 1) {
						try {
							// Every run of one or more digits in the period string becomes a
							// single N, so a string such as X12Y3 becomes XNYN.
							String replacementValue = "N";
							String patternStr = "[0-9]{1,}";

							Pattern pattern = Pattern.compile(patternStr);
							Matcher matcher = pattern.matcher(initValueString);
							initValueString = matcher
									.replaceAll(replacementValue);
						} catch (PatternSyntaxException pse) {
						}

						// The sign is dropped here, so the client receives only the magnitude.
						out.println(getId() + "_Obj.showNSelection('"
								+ initValueString + "', '" + Math.abs(nvalue)
								+ "');\n");

					} else {

						out.println(getId() + "_Obj.setInitialDate('"
								+ initValueString + "');\n");
						out
								.println("sas_DateIntervalPicker_checkForNSelection"
										+ "(null, "
										+ getId()
										+ "_Obj.id, "
										+ getId()
										+ "_Obj.comboComponent.id)");
					}

				}

				else if (initVal instanceof SpecialValues) {
					// A SpecialValues instance is written by its name, and a MissingValues
					// instance by its query-string form.
					String initValueString = ((SpecialValues) initVal).getName();
					out.println(getId() + "_Obj.setInitialDate('"
							+ initValueString + "');\n");
				}

				else if (initVal instanceof MissingValues) {
					String initValueString = MissingValues
							.toQueryString((MissingValues) initVal);

					out.println(getId() + "_Obj.setInitialDate('"
							+ initValueString + "');\n");

				}

				else {
					// Any other value is written through its toString, escaped for a JavaScript
					// string literal.
					out.println(getId() + "_Obj.setInitialDate('"
							+ Strings.escapeForJavaScript(initVal.toString()) + "');\n");

				}
			}
		}

		// By default validation is on Change
		// We need to write a default validate method,

		if (!validationEnabled) {
			// When validation is off, isValid and validate functions are still emitted, bound to
			// whichever input is visible. The two function bodies differ only in the
			// validation-on-change setting in force when each call text is generated. The setting
			// is left false afterwards.
			TransformationInterface bean = null;

			if ((getModel() == null) && (!isRelativeValuesIncluded()))
				bean = textEntry;
			else
				bean = combo;

			validator.setValidationOnChange(false);

			out
					.println(getId()
							+ "_Obj.isValid=function(){return "
							+ validator.createValidationFunctionCall(bean)
							+ ";}");
			validator.setValidationOnChange(true);
			out
					.println(getId()
							+ "_Obj.validate=function(){return "
							+ validator.createValidationFunctionCall(bean)
							+ ";}");
			validator.setValidationOnChange(false);
		}

		// Tells the client whether enableValidation was called.
		out.println(getId() + "_Obj.isValidationEnabled=" + validationEnabled
				+ ";");

		out.println(JavaScriptIncludeHandler.getEndScript(null));

	}

	/**
	 * Writes a script block that creates the fast-click manager with a fixed English status text,
	 * guarded by null and typeof checks on the manager function.
	 */
	private void writeFastClickProtection(PrintWriter out) throws IOException {
		out.println(JavaScriptIncludeHandler.getStartScript());
		String processText = "Awaiting confirmation";
		out
				.println(" if ( sas_FastClick_createFastClickManager != null && typeof sas_FastClick_createFastClickManager == 'function' ) ");
		out.println(" { ");
		out.println(" sas_FastClick_createFastClickManager(null,\""
				+ processText + "\");");
		out.println(" } ");

		out.println(JavaScriptIncludeHandler.getEndScript(null));

	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/** Determines if this DateIntervalPicker will be enable or disabled. */
	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Read only when the client script is written, where it picks enable() or disable().
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isRelativeValuesIncluded() {
		return relativeValuesIncluded;
	}

	/**
	 * Must be set before write() to take effect. It changes the combo model, adds the N components
	 * and forces the combo to be shown.
	 */
	public void setRelativeValuesIncluded(boolean state) {
		relativeValuesIncluded = state;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	/**
	 * Affects only how writeJavaScript formats the initial date.
	 */
	public void setTimeZone(TimeZone timezone) {
		this.timezone = timezone;
	}

	/**
	 * Sets the format of this DateIntervalPicker.
	 * @param newFormat The format to be set for this DateIntervalPicker.
	 */
	public void setFormat(DateFormat newFormat) {
		// The cast means a DateFormat that is not a SimpleDateFormat fails here with
		// ClassCastException.
		this.dateFormat = (SimpleDateFormat) newFormat;
	}

	public DateFormat getFormat() {
		return dateFormat;
	}

	/**
	 * May include relative entries that getComboModel inserted during a write.
	 */
	public ComboBoxModel getModel() {
		return comboModel;
	}

	public void setModel(ComboBoxModel comboBoxModel) {
		this.comboModel = comboBoxModel;
		// Clearing the flag lets the next write insert relative entries into the new model.
		isRelativeValuesAddedToModel = false;
	}

	public void setOnChange(String value) {
		onChange = value;
	}

	public String getOnChange() {
		return onChange;
	}

	public void setOnFocus(String value) {
		onFocus = value;
	}

	public String getOnFocus() {
		return onFocus;
	}

	public void setOnBlur(String value) {
		onBlur = value;
	}

	public String getOnBlur() {
		return onBlur;
	}

	public boolean isLabelsVisible() {
		return labelsVisible;
	}

	public void setLabelsVisible(boolean state) {
		labelsVisible = state;
	}

	public Object getInitialValue() {
		return initialValue;
	}

	/**
	 * A value here is used only when no date was set.
	 */
	public void setInitialValue(Object initialValue) {
		this.initialValue = initialValue;
	}

	/**
	 * Handles the AJAX date lookup. It reads the pickerid and date parameters and finds the picker
	 * in the session. It chooses a data type and formatter for the picker's type, parses the date,
	 * and writes a script declaring return_Obj with the period's fields and a relativeString, or
	 * with an error field if parsing fails.
	 */
	public static void servletInvocationMethod(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		response.setContentType(BaseUtil.TEXT_PLAIN_MIME_TYPE);
		// get the datepicker ID
		String pickerID = (String) request.getParameter("pickerid");
		String date = (String) request.getParameter("date");
		DateFormat dateFormat = null;
		DatePeriod datePeriod = null;
		TimeZone tz = TimeZone.getDefault();
		Object dateTypeObject = null;
		DateTypes dateIntervalType = null;
		// The response is written through a PrintWriter over the raw output stream; flush at the
		// end sends it.
		ServletOutputStream out = response.getOutputStream();
		PrintWriter writer = new PrintWriter(out);
		writer.println(JavaScriptIncludeHandler.getStartScript());

		writer.print("var " + "return_Obj = {"); // open the return object
		TransformationInterface ti = ((TransformationInterface) ComponentSessionManager
				.getSessionManager(request).get(pickerID));
		// The instanceof test is already false for null, so with no stored picker the type object
		// stays null and both fallbacks below apply.
		if (ti != null && ti instanceof DateIntervalPicker) {
			DateIntervalPicker picker = ((DateIntervalPicker) ti);
			dateFormat = picker.getFormat();
			dateIntervalType = picker.getType();
			if (dateIntervalType != null
					&& dateIntervalType == DateTypes.WEEKDAY) {
				dateTypeObject = new DateType(tz);
			} else if (dateIntervalType != null
					&& dateIntervalType == DateTypes.YEAR) {
				dateTypeObject = new YearType(tz);
			} else if (dateIntervalType != null
					&& dateIntervalType == DateTypes.QUARTER) {
				dateTypeObject = new QuarterType(tz);
			} else if (dateIntervalType != null
					&& dateIntervalType == DateTypes.MONTH) {
				dateTypeObject = new MonthType(tz);
			} else if (dateIntervalType != null
					&& dateIntervalType == DateTypes.WEEK) {
				dateTypeObject = new WeekType(tz);
			}

		}

		// The picker's own format wins. Otherwise the type object's formatter is used, or a
		// WeekType's, with the request locale.
		if (dateFormat == null) {
			dateFormat = ((BaseDateType) (dateTypeObject != null ? dateTypeObject : new WeekType(tz)))
					.getDateFormatter(null, request.getLocale());
		}

		// With no picker found, the output fields follow WEEK.
		if (dateTypeObject == null) {
			dateTypeObject = new WeekType(tz);
		}

		Date parsedDate = null;
		try {
			parsedDate = dateFormat.parse(date);
			// A parser returning a DatePeriod is used as is. A plain Date is wrapped as a DATE
			// period.
			if (parsedDate instanceof DatePeriod) {
				datePeriod = (DatePeriod) parsedDate;
			} else if (parsedDate instanceof Date) {
				datePeriod = new DatePeriod(parsedDate, DateTypes.DATE, request
						.getLocale());
			}

		} catch (ParseException e) {
			// The failure is logged and an error field is written. datePeriod stays null, so no
			// other fields follow and the result is {error : "…"}.
			LoggerRepository.getLogger(
					DatePicker.class.getPackage().getName(), null).error(
					e.getMessage(), e);
			writer.print("error : \""
					+ Strings.escapeForJavaScript(e.getLocalizedMessage(),
							true) + "\"");
		}

		if (dateTypeObject != null && datePeriod != null) {
			// The period's year counts from 1900, as java.util.Date does, so adding 1900 gives the
			// full calendar year.
			int year = datePeriod.getYear() + 1900;
			// Fields by type: WEEKDAY writes month, date and year; YEAR writes only year; QUARTER
			// writes quarter and year; MONTH writes month and year; WEEK writes month, week and
			// year. Each list ends without a trailing comma.
			if (dateTypeObject instanceof DateType) {

				writer.print("month : \"" + datePeriod.getMonth() + "\",");
				writer.print("date : \"" + datePeriod.getDate() + "\",");
				writer.print("year : \"" + year + "\"");
			} else if (dateTypeObject instanceof YearType) {
				writer.print("year : \"" + year + "\"");
			} else if (dateTypeObject instanceof QuarterType) {
				writer.print("quarter : \"" + datePeriod.getQuarter() + "\",");
				writer.print("year : \"" + year + "\"");
			} else if (dateTypeObject instanceof MonthType) {
				writer.print("month : \"" + datePeriod.getMonth() + "\",");
				writer.print("year : \"" + year + "\"");
			} else if (dateTypeObject instanceof WeekType) {
				writer.print("month : \"" + datePeriod.getMonth() + "\",");
				writer.print("week : \"" + datePeriod.getWeek() + "\",");
				writer.print("year : \"" + year + "\"");
			}
			String relativeString = "";
			relativeString = ((DataTypeInterface) dateTypeObject)
					.getDisplayString(datePeriod.getStartOfPeriod(), request
							.getLocale());
			// This comma separates relativeString from the type fields, which always end without
			// one.
			writer.print(",");
			writer.print("relativeString : \"" + relativeString + "\"");
		}
		writer.print("}");// close the extra bracket
		writer.println(JavaScriptIncludeHandler.getEndScript(null));
		writer.flush();

	}

	/**
	 * Builds the popup palette for a stored picker. It moves the picker's OK and Cancel buttons,
	 * calendar and choice labels into a new popup window and points each at the current request.
	 * It drops the calendar or the choice box by type, sets a fresh choice model, writes the
	 * window, and then writes a script binding the popup inputs to the picker's client object.
	 * With no stored picker, nothing is written.
	 */
	public static void createDatePickerPalette(HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		response.setContentType(BaseUtil.TEXT_PLAIN_MIME_TYPE);
		PrintWriter out = response.getWriter();
		// Get the id of the requested datepicker
		String pickerID = (String) request.getParameter("pickerid");
		// Get the stored transformation

		TransformationInterface ti = ((TransformationInterface) ComponentSessionManager
				.getSessionManager(request).get(pickerID));
		if (ti != null && ti instanceof DateIntervalPicker) {
			DateIntervalPicker picker = ((DateIntervalPicker) ti);
			// Create the popupwindow
			DateIntervalPickerPopupWindow popDialog = new DateIntervalPickerPopupWindow(picker.getId());
			popDialog.setRequest(request);

			// set his existing components

			// ok button
			Button okbtn = (Button) picker.getComponent(DATEINTERVAL_OK_BUTTON);
			// These components were created under an earlier request, so each is pointed at the
			// current one before rendering.
			okbtn.setRequest(request);
			popDialog.setComponent(DATEINTERVAL_OK_BUTTON, okbtn);

			// cancel button
			Button cancelbtn = (Button) picker
					.getComponent(DATEINTERVAL_CANCEL_BUTTON);
			cancelbtn.setRequest(request);
			popDialog.setComponent(DATEINTERVAL_CANCEL_BUTTON, cancelbtn);

			// calendar and labels
			Calendar calendar = (Calendar) picker.getComponent(CALENDAR_COMPONENT);
			calendar.setRequest(request);
			popDialog.setComponent(CALENDAR_COMPONENT, calendar);

			Label choiceLabel = (Label) picker.getComponent(CHOICE_LABEL_COMPONENT);
			choiceLabel.setRequest(request);
			popDialog.setComponent(CHOICE_LABEL_COMPONENT, choiceLabel);

			Label choiceHelpLabel = (Label) picker.getComponent(CHOICE_HELP_LABEL_COMPONENT);
			choiceHelpLabel.setRequest(request);
			popDialog.setComponent(CHOICE_HELP_LABEL_COMPONENT,
					choiceHelpLabel);

			// WEEK and WEEKDAY pick from the calendar, so the choice box is removed. MONTH,
			// QUARTER and YEAR pick from the choice box, so the calendar is removed.
			DateTypes dateIntervalType = picker.getType();
			if (dateIntervalType == DateTypes.WEEK || dateIntervalType == DateTypes.WEEKDAY) {
				popDialog.removeComponent(CHOICEBOX_COMPONENT);
			} else if (dateIntervalType == DateTypes.MONTH
					|| dateIntervalType == DateTypes.QUARTER
					|| dateIntervalType == DateTypes.YEAR) {
				popDialog.removeComponent(CALENDAR_COMPONENT);

			}

			// set the DateIntervalPicker's model on the popupdialog
			popDialog.setChoiceModel(picker.getChoiceModel());

			// call render on the palette
			popDialog.write(out);
			out.println(JavaScriptIncludeHandler.getStartScript());

			// Re-fetches the client object by id, so the later lines can call its setters inside
			// the returned fragment.
			out.println("var " + pickerID + "_Obj = sas_getJavaScriptObject('" + pickerID + "');");
			if (dateIntervalType == DateTypes.WEEKDAY
					|| dateIntervalType == DateTypes.WEEK) {
				out
						.println(picker.getId()
								+ "_Obj.setCalendarComponent(sas_getJavaScriptObject('"
								+ calendar.getId() + "'));");
			} else {
				// This branch runs for every type other than WEEK and WEEKDAY, where the choice
				// box is looked up on the popup window.
				out
						.println(picker.getId()
								+ "_Obj.setChoiceComponent(document.getElementById('"
								+ popDialog.getComponent(
										CHOICEBOX_COMPONENT)
										.getId() + "'));");
			}

			// The year entry is the popup window's own component; the picker's yearTextEntry is
			// not copied into it.
			out.println(picker.getId()
					+ "_Obj.setYearComponent(document.getElementById('"
					+ popDialog.getComponent(YEAR_TEXTENTRY_COMPONENT).getId()
					+ "'));");

			out.println(JavaScriptIncludeHandler.getEndScript(null));
		}

	}


}
