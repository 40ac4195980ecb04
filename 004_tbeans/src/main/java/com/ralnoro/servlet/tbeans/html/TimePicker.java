package com.ralnoro.servlet.tbeans.html;

import com.ralnoro.MissingValues;
import com.ralnoro.SpecialValues;
import com.ralnoro.datatypes.BaseDateType;
import com.ralnoro.datatypes.DataTypeInterface;
import com.ralnoro.datatypes.TimeType;
import com.ralnoro.servlet.tbeans.BaseCompositeTransformation;
import com.ralnoro.servlet.tbeans.ImmutableStyleInfo;
import com.ralnoro.servlet.tbeans.JavaScriptEventHandlerInterface;
import com.ralnoro.servlet.tbeans.TemplateSupport;
import com.ralnoro.servlet.tbeans.TransformationInterface;
import com.ralnoro.servlet.tbeans.form.html.ComboBoxView;
import com.ralnoro.servlet.tbeans.form.html.TextEntry;
import com.ralnoro.servlet.tbeans.models.JavaScriptNode;
import com.ralnoro.servlet.tbeans.util.validators.TimeStringValidator;
import com.ralnoro.servlet.util.BaseUtil;
import com.ralnoro.servlet.util.ComponentPropertyManager;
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
import com.ralnoro.util.log.LoggerRepository;
import com.ralnoro.util.validators.ValidationInterface;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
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
 * Represents an Html TimePicker. 
 * <p>Clicking on the TimePicker icon will display the time palette.
 * <p>If no model is set and relative values are not included, the time is shown in a
 * text entry. Otherwise the time is shown in an editable combobox using the model; when
 * relative values are included, a list of relative times (e.g. current hour,
 * N hours ago) is added to the model and an additional text entry is used for the N value.</p>
 * <p>To ensure the visibility and appearance of TimePicker labels, apply styles to the classes specified in the example below.
 * Note that TimePicker overrides the style of the button class.
 * <pre><code>&lt;style&gt;
 * .timePickerContainer {text-align: left; vertical-align: middle}
 * .timePickerCombo {visibility: visible; display: inline; }
 * .timePickerTextEntry {visibility: visible; display: inline; }
 * .timePickerLabel {visibility: hidden; display: none; }
 * .timePickerNTimeLabel {visibility: hidden; display: none; }
 * .timePickerNTextEntry {visibility: hidden; display: none; }
 * &lt;/style&gt;</code></pre></p>
 * <p>The table below outlines customizable classes associated with the 
 * TimePicker component. If necessary, corresponding styles can be customized
 * by applying style properties to these classes.
 * <table border="1" summary="Style table for html.TimePicker">
 * <tr><th>Component</th><th>Style Class Storage Key</th><th>CSS Class Name</th></tr>
 * <tr><td>container div</td><td>TIMEPICKER_CONTAINER</td><td>timePickerContainer</td></tr>
 * <tr><td>combo</td><td>TIMEPICKER_COMBO</td><td>timePickerCombo</td></tr>
 * <tr><td>label</td><td>TIMEPICKER_LABEL</td><td>timePickerLabel</td></tr>
 * <tr><td>n label</td><td>TIMEPICKER_NTIMELABEL</td><td>timePickerNTimeLabel</td></tr>
 * <tr><td>text entry</td><td>TIMEPICKER_TEXTENTRY</td><td>timePickerTextEntry</td></tr>
 * <tr><td>n text entry</td><td>TIMEPICKER_N_TEXTENTRY</td><td>timePickerNTextEntry</td></tr>
 * <tr><td>clock button</td><td>TIMEPICKER_BUTTON</td><td>timePickerButton</td></tr>
 * <tr><td>launch image cell</td><td>TIMEPICKER_LAUNCH_IMAGE_CELL</td><td>timePickerLaunchImageCell</td></tr>
 * </table>
 *
 * @see com.ralnoro.servlet.tbeans.models.JavaScriptNode
 * @see com.ralnoro.util.DatePeriod
 */

public class TimePicker extends BaseCompositeTransformation
        implements JavaScriptEventHandlerInterface {

    private ResourceBundle bundle;

    private static final String RB_KEY = "TimePicker.";
    public static final String DEFAULT_AJAX_PALETTE_URL_TEMPLATE = "%BASE_AJAX_URL(%BASE_AJAX_URL)%AJAX_URL_SUFFIX(%AJAX_URL_SUFFIX)" +
            "CLASS_PARAMETER=" + TimePicker.class.getName() + "&id=%id";

    // The style map key names
    public static final String TIMEPICKER_CONTAINER_STYLE = "TIMEPICKER_CONTAINER";

    public static final String TIMEPICKER_COMBO_STYLE = "TIMEPICKER_COMBO";

    public static final String TIMEPICKER_LABEL_STYLE = "TIMEPICKER_LABEL";

    public static final String TIMEPICKER_NTIMELABEL_STYLE = "TIMEPICKER_NTIMELABEL";

    public static final String TIMEPICKER_TEXTENTRY_STYLE = "TIMEPICKER_TEXTENTRY";

    public static final String TIMEPICKER_N_TEXTENTRY_STYLE = "TIMEPICKER_N_TEXTENTRY";

    public static final String TIMEPICKER_BUTTON_STYLE = "TIMEPICKER_BUTTON";

    public static final String TIMEPICKER_LAUNCH_IMAGE_CELL_STYLE = "TIMEPICKER_LAUNCH_IMAGE_CELL";

    //Template for html generation of the component
    private static final String DEFAULT_TEMPLATE_FILE_NAME = "TimePicker.html";

    //Keys for inner components
    public static final String TIME_COMPONENT = "TIME_COMPONENT";
    public static final String LAUNCH_TIME_COMPONENT = "LAUNCH_TIME_COMPONENT";
    public static final String COMBOBOX_COMPONENT = "COMBOBOX_COMPONENT";
    public static final String COMBO_LABEL_COMPONENT = "COMBO_LABEL_COMPONENT";
    public static final String N_TIME_LABEL_COMPONENT = "N_TIME_LABEL_COMPONENT";
    public static final String TEXTENTRY_COMPONENT = "TEXTENTRY_COMPONENT";
    public static final String N_TEXTENTRY_COMPONENT = "N_TEXTENTRY_COMPONENT";
    // palette Component
    public static final String TIME_OK_BUTTON = "TIME_OK_BUTTON";
    public static final String TIME_CANCEL_BUTTON = "TIME_CANCEL_BUTTON";

    // Variable to store the default style names for each inner component
    private static HashMap defaultStyleMap;
    private MapWithDefaults componentStyleMap;

    //Indicates whether the time picker is enabled/disabled
    private boolean enabled = true;

    //Indicates whether the relative time combo box is enabled
    private boolean relativeValuesIncluded = false;

    //Indicates whether the time picker and the N time text entry is labled
    private boolean labelsVisible = false;

    //The time picker title
    private String title;

    // Property for JavaScript event handler: onChange
    private String onChange = null;
    private String onFocus = null;
    private String onBlur = null;

    //The Time
    private Time time = null;

    //The launch image
    private com.ralnoro.servlet.tbeans.form.html.Image launchImage = null;

    //The combo box view
    private ComboBoxView combo;

    //Text entry
    private TextEntry textEntry = null;

    //Label to indicate the combobox
    private Label comboLabel;

    //Label to indicate the N times text entry
    private Label nTimeLabel;

    //Textentry to display N times ago/from now
    private TextEntry nTextEntry = null;

    //The comboboxmodel
    private ComboBoxModel comboModel = null;

    private Button okbtn;

    private Button cancelbtn;

    //Holds the current TimePicker date
    private Date date = null;

    //The timezone
    private TimeZone timezone = null;

    //The time format
    private SimpleDateFormat dateFormat = null;

    //The initial value for the time picker
    private Object initialValue;

    //validator for validating the value in enabled textentry
    private TimeStringValidator validator = null;

    //Inidcates whether validation is enabled or not for the TimePicker
    private boolean validationEnabled = false;

    //Indicates whether the relative values of time(i.e last N hours from now) have already been added to the model
    private boolean isRelativeValuesAddedToModel = false;

    private SimpleTemplate ajaxURLTemplate;
    private SimpleTemplate ajaxPaletteURLTemplate;

    static {
        JavaScriptIncludeHandler.addAlias(TimePicker.class, "TIMEPICKER");
    }

    /**
     * Constructs a TimePicker with autogenerated name
     */
    public TimePicker() {
        this(null);
    }

    /**
     * Constructs a TimePicker with specified name
     *
     * @param Id the ID for this component
     */

    public TimePicker(String Id) {
        // A null id is replaced by a generated name.
        if (Id == null)
            setId(Util.getName("time_picker"));
        else
            setId(Id);

        //Sets the object data property to initialValue.
        setObjectDataProperty("initialValue");

        setTemplateKey("Time_Picker");

        //Initializes the named style map
        componentStyleMap = new MapWithDefaults(getDefaultStyleMap());

        //initializes the AJAX URL template for relative time periods
        ajaxURLTemplate = new SimpleTemplate();
        // This template serves the relative value requests. Its dictionary starts empty and is
        // filled in writeJavaScript on each render.
        ajaxURLTemplate.setTemplate(DateUtil.DEFAULT_AJAX_URL_RELATIVE_VALUE_TEMPLATE);
        ajaxURLTemplate.setValueDictionary(new HashMap());
        //initializes the AJAX URL template for time periods
        ajaxPaletteURLTemplate = new SimpleTemplate();
        // The palette template's placeholders are filled in writeJavaScript; its dictionary starts
        // empty.
        ajaxPaletteURLTemplate.setTemplate(DEFAULT_AJAX_PALETTE_URL_TEMPLATE);

        ajaxPaletteURLTemplate.setValueDictionary(new HashMap());

        // Add the subordinate components of this component
        addComponents();
        // This must follow addComponents, because it labels the OK and Cancel buttons fetched from
        // the component table. The private variant is called so that no subclass override runs
        // during construction.
        _setLocaleDependentProperties(getLocale());
    }

    protected void setLocaleDependentProperties(Locale locale) {
        super.setLocaleDependentProperties(locale);
        _setLocaleDependentProperties(locale);
    }

    private void _setLocaleDependentProperties(Locale locale) {
        //Adds the resource bundle for creating localized error messages.
        bundle = ResourceBundle.getBundle(
                "com.ralnoro.servlet.tbeans.html.Resources", locale);

        //locales for the buttons
        Button okbtn = (Button) getComponent(TIME_OK_BUTTON);
        okbtn.setLabel(bundle.getString(RB_KEY + "ok.txt"));

        Button cancelbtn = (Button) getComponent(TIME_CANCEL_BUTTON);
        cancelbtn.setLabel(bundle.getString(RB_KEY + "cancel.txt"));

        setDescription(bundle.getString(RB_KEY + "description.txt"));
    }

    /**
     * Returns the default style map for this component.
     *
     * @return static reference to the default style map
     */
    private static Map getDefaultStyleMap() {
        // The default map is built once on first use and shared by all instances.
        if (defaultStyleMap == null) {
            defaultStyleMap = new HashMap();

            ImmutableStyleInfo timePickerContainerStyle = new ImmutableStyleInfo(
            "timePickerContainer");
            defaultStyleMap.put(TIMEPICKER_CONTAINER_STYLE, timePickerContainerStyle);

            ImmutableStyleInfo timePickerComboStyle = new ImmutableStyleInfo(
            "timePickerCombo");
            defaultStyleMap.put(TIMEPICKER_COMBO_STYLE, timePickerComboStyle);

            ImmutableStyleInfo timePickerLabelStyle = new ImmutableStyleInfo(
            "timePickerLabel");
            defaultStyleMap.put(TIMEPICKER_LABEL_STYLE, timePickerLabelStyle);

            ImmutableStyleInfo timePickerNTimeLabelStyle = new ImmutableStyleInfo(
            "timePickerNTimeLabel");
            defaultStyleMap.put(TIMEPICKER_NTIMELABEL_STYLE,
                timePickerNTimeLabelStyle);

            ImmutableStyleInfo timePickerTextEntryStyle = new ImmutableStyleInfo(
            "timePickerTextEntry");
            defaultStyleMap.put(TIMEPICKER_TEXTENTRY_STYLE,
                timePickerTextEntryStyle);

            ImmutableStyleInfo timePickerNTextEntryStyle = new ImmutableStyleInfo(
            "timePickerNTextEntry");
            defaultStyleMap.put(TIMEPICKER_N_TEXTENTRY_STYLE,
                timePickerNTextEntryStyle);

            ImmutableStyleInfo timeButtonStyle = new ImmutableStyleInfo("timePickerButton");
            defaultStyleMap.put(TIMEPICKER_BUTTON_STYLE, timeButtonStyle);

            ImmutableStyleInfo timePickerLaunchImageCellStyle = new ImmutableStyleInfo(
            "timePickerLaunchImageCell");
            defaultStyleMap.put(TIMEPICKER_LAUNCH_IMAGE_CELL_STYLE,
                timePickerLaunchImageCellStyle);

        }

        return defaultStyleMap;
    }

    /**
     * Returns the style map for this component.
     *
     * @return The style map for this component
     */
    public Map getStyleMap() {
        return componentStyleMap;
    }

    /**
     * Adds all the visual components that add up to this
     * component to this component's component table
     */
    protected void addComponents() {
        // Children are built only when the table is empty, so repeated calls keep the existing
        // instances and the fields that point to them.
        if (getComponents().isEmpty()) {
            //the Time component for displaying time
            time = new Time(getId() + "_Time");
            setComponent(TIME_COMPONENT, time);

            //Launch image
            launchImage = new com.ralnoro.servlet.tbeans.form.html.Image();
            launchImage.setId(getId() + "_LaunchImage");
            launchImage.setStyle("cursor: pointer;");
            launchImage.setUseAsFormElement(false);
            launchImage.setTabIndex("0");
            launchImage.setRequest(getRequest());
            setComponent(LAUNCH_TIME_COMPONENT, launchImage);

            //Ok button (default style class: buttonStyle).
            okbtn = new Button();
            okbtn.setId(getId() + "_okbtn");
            okbtn.setRequest(getRequest());
            // The buttons get the picker's TIMEPICKER_BUTTON style in place of their own, which is
            // why the picker overrides the button class.
            okbtn.getStyleMap().put("BUTTON_STYLE",
                (ImmutableStyleInfo) getStyleMap().get(
                    TIMEPICKER_BUTTON_STYLE));
            setComponent(TIME_OK_BUTTON, okbtn);

            //Cancel button (default style class: buttonStyle).
            cancelbtn = new Button();
            cancelbtn.setId(getId() + "_cancelbtn");
            cancelbtn.setRequest(getRequest());
            cancelbtn.getStyleMap().put("BUTTON_STYLE",
                (ImmutableStyleInfo) getStyleMap().get(
                    TIMEPICKER_BUTTON_STYLE));
            setComponent(TIME_CANCEL_BUTTON, cancelbtn);

            //add the validator
            validator = new TimeStringValidator();

            //Text entry
            textEntry = new TextEntry();
            // The text entry takes the picker id itself, so in text entry mode its value is
            // submitted under that id.
            textEntry.setId(getId());
            textEntry.setStyleInfo((ImmutableStyleInfo) getStyleMap().get(
                    TIMEPICKER_TEXTENTRY_STYLE));
            textEntry.setRequest(getRequest());
            setComponent(TEXTENTRY_COMPONENT, textEntry);

            //ComboView
            combo = new ComboBoxView();
            combo.setId(getId() + "_combo");
            combo.setStyleInfo((ImmutableStyleInfo) getStyleMap().get(
                    TIMEPICKER_COMBO_STYLE));
            combo.setEditable(true);
            // The combo is editable so a typed time can be entered besides the model entries.
            combo.setRenderUsingIFrame(true);
            combo.setRequest(getRequest());
            combo.getStyleMap().put("COMBOBOXVIEW_FRAME_SELECT",
                (ImmutableStyleInfo) getStyleMap().get(TIMEPICKER_COMBO_STYLE));
            setComponent(COMBOBOX_COMPONENT, combo);
        }
    }

    /**
     * Enables validation on the TimePicker's components.
     * @see #getValidator()
     */
    public void enableValidation() {
        // This takes effect on the next write, where the validator is attached to the visible
        // component.
        validationEnabled = true;
    }

    /*
     * Returns the validator used to validate TimePickers text entry component
     * 
     */
    public ValidationInterface getValidator() {
        // This is always the TimeStringValidator created in addComponents.
        return validator;
    }

    /**
     * Adds the two components for displaying last N/next N hours
     * ago in case of relative time selection
     */
    protected void addNComponents() {
        nTimeLabel = new Label();
        nTimeLabel.setId(getId() + "_nTimeLabel");
        nTimeLabel.setStyleInfo(
            (ImmutableStyleInfo) getStyleMap().get(TIMEPICKER_NTIMELABEL_STYLE));
        nTimeLabel.setRequest(getRequest());
        setComponent(N_TIME_LABEL_COMPONENT, nTimeLabel);

        // text entry for N ago/From Now
        nTextEntry = new TextEntry();
        nTextEntry.setId(getId() + "_te");
        nTextEntry.setStyleInfo((ImmutableStyleInfo) getStyleMap().get(
                TIMEPICKER_N_TEXTENTRY_STYLE));
        nTextEntry.setRequest(getRequest());
        nTextEntry.setCustomAttributes("autocomplete=\"OFF\"");
        setComponent(N_TEXTENTRY_COMPONENT, nTextEntry);
    }

    /**
     * Adds the labels for the text entry and combo
     */
    protected void addLabelComponents() {
        //label for the combo
        comboLabel = new Label();
        comboLabel.setId(getId() + "_comboLabel");
        comboLabel.setText(
            RB.getStringResource(RB_KEY, "comboLabel.txt", getLocale()));
        comboLabel.setStyleInfo((ImmutableStyleInfo) getStyleMap().get(TIMEPICKER_LABEL_STYLE));
        comboLabel.setRequest(getRequest());
        setComponent(COMBO_LABEL_COMPONENT, comboLabel);
    }

    /**
     * Sets whether relative times have already been added into models
     * @param relativeValuesAdded true if relative values added; falseotherwise
     */
    public void setRelativeValuesAddedToModel(boolean relativeValuesAdded) {
        this.isRelativeValuesAddedToModel = relativeValuesAdded;
    }

    /**
     * Returns the combobox model, creating an empty one if none is set. If
     * relative values are included and have not been added yet, the following
     * entries are inserted at the top of the model: current time, current hour,
     * previous hour, next hour, current minute, previous minute, next minute,
     * N hours ago, N hours from now, N minutes ago and N minutes from now.
     */
    public ComboBoxModel getComboModel() {
        Locale locale = getLocale();
        TimeZone tz = getTimeZone();
        // Without a zone set, the relative entries use the JVM default zone.
        if (tz == null) {
            tz = TimeZone.getDefault();
        }
        // the first dateperiod combobox model to be rendered
        if (comboModel == null) {
            // The model is created lazily. write tests getModel() == null before calling this, so
            // text entry mode never creates one.
            comboModel = new DefaultComboBoxModel();
        }

        // checks if the relative values have already been added
        if (isRelativeValuesIncluded() && !isRelativeValuesAddedToModel) {
            //The list of interval selections to appear in the
            //period selection list
            JavaScriptNode curTimeNode = new JavaScriptNode();
            // The eleven entries built here go in at indices 0 to 10, ahead of anything already in
            // the model. The combo onChange script in write treats indices 7 to 10 as the four N
            // entries. Reordering these entries, or inserting anything before them, breaks that
            // check.
            curTimeNode.setValue(new DatePeriod(DateTypes.TIME, tz, locale).toString());
            curTimeNode.setText(RB.getStringResource(RB_KEY, "currentTime.txt", locale));

            JavaScriptNode curHourNode = new JavaScriptNode();
            curHourNode.setValue(new DatePeriod(DateTypes.HOUR, tz, locale).toString());
            curHourNode.setText(RB.getStringResource(RB_KEY, "currentHour.txt", locale));

            JavaScriptNode prevHourNode = new JavaScriptNode();
            prevHourNode.setValue(
                new DatePeriod(DateTypes.HOUR, 0, 0, 0, 0, 0, -1, 0, tz, locale).toString());
            prevHourNode.setText(RB.getStringResource(RB_KEY, "previousHour.txt", locale));

            JavaScriptNode nxtHourNode = new JavaScriptNode();
            nxtHourNode.setValue(new DatePeriod(DateTypes.HOUR, 0, 0, 0, 0, 0, 1, 0, tz, locale).toString());
            nxtHourNode.setText(RB.getStringResource(RB_KEY, "nextHour.txt", locale));

            JavaScriptNode curMinNode = new JavaScriptNode();
            curMinNode.setValue(new DatePeriod(DateTypes.MINUTE, tz, locale).toString());
            curMinNode.setText(RB.getStringResource(RB_KEY, "currentMinute.txt", locale));

            JavaScriptNode prevMinNode = new JavaScriptNode();
            prevMinNode.setValue(
                new DatePeriod(DateTypes.MINUTE, 0, 0, 0, 0, 0, 0, -1, tz, locale).toString());
            prevMinNode.setText(RB.getStringResource(RB_KEY, "previousMinute.txt", locale));

            JavaScriptNode nxtMinNode = new JavaScriptNode();
            nxtMinNode.setValue(
                new DatePeriod(DateTypes.MINUTE, 0, 0, 0, 0, 0, 0, 1, tz, locale).toString());
            nxtMinNode.setText(RB.getStringResource(RB_KEY, "nextMinute.txt", locale));

            JavaScriptNode nHoursAgoNode = new JavaScriptNode();
            nHoursAgoNode.setValue("t-NH");
            nHoursAgoNode.setText(RB.getStringResource(RB_KEY, "nHoursAgo.txt", locale));

            JavaScriptNode nHoursFromNowNode = new JavaScriptNode();
            nHoursFromNowNode.setValue("tNH");
            nHoursFromNowNode.setText(RB.getStringResource(RB_KEY, "nHoursFromNow.txt", locale));

            JavaScriptNode nMinutesAgoNode = new JavaScriptNode();
            nMinutesAgoNode.setValue("t-Nm");
            nMinutesAgoNode.setText(RB.getStringResource(RB_KEY, "nMinutesAgo.txt", locale));

            JavaScriptNode nMinutesFromNowNode = new JavaScriptNode();
            nMinutesFromNowNode.setValue("tNm");
            nMinutesFromNowNode.setText(RB.getStringResource(RB_KEY, "nMinutesFromNow.txt", locale));

            //adds the interval selections to be displayed in the
            //relative selection model first
            ((MutableComboBoxModel) comboModel).insertElementAt(curTimeNode, 0);
            ((MutableComboBoxModel) comboModel).insertElementAt(curHourNode, 1);
            ((MutableComboBoxModel) comboModel).insertElementAt(prevHourNode, 2);
            ((MutableComboBoxModel) comboModel).insertElementAt(nxtHourNode, 3);
            ((MutableComboBoxModel) comboModel).insertElementAt(curMinNode, 4);
            ((MutableComboBoxModel) comboModel).insertElementAt(prevMinNode, 5);
            ((MutableComboBoxModel) comboModel).insertElementAt(nxtMinNode, 6);
            ((MutableComboBoxModel) comboModel).insertElementAt(nHoursAgoNode, 7);
            ((MutableComboBoxModel) comboModel).insertElementAt(nHoursFromNowNode, 8);
            ((MutableComboBoxModel) comboModel).insertElementAt(nMinutesAgoNode, 9);
            ((MutableComboBoxModel) comboModel).insertElementAt(nMinutesFromNowNode, 10);
            // Stops later calls, one per write, from inserting the eleven entries again. setModel
            // clears the flag so a new model gets them.
            isRelativeValuesAddedToModel = true;
        }

        return comboModel;
    }

    /**
     * Writes the HTML and JavaScript for this component. The component is also
     * stored in the session under its id so that later AJAX requests can find it.
     *
     * @param out The PrintWriter for writing the HTML
     * @exception IOException Passes along IOException
     */
    public void write(PrintWriter out)
    throws IOException {
        super.write(out);

        JavaScriptIncludeHandler.writeIncludes(out, "TIMEPICKER", getRequest());
        JavaScriptIncludeHandler.writeIncludes(out, "MODALSELECTOR", getRequest());
        //write the fast click protection code if the protection manager is available.
        writeFastClickProtection(out);

        // add this time picker to session
        ComponentSessionManager.getSessionManager(getRequest()).put(getId(), this);

        //No model and no relative values: use the text entry
        if (getModel() == null && !isRelativeValuesIncluded()) {
            //hide combo view
            combo.setVisible(false);
            // Validation on change is attached only when enableValidation was called before this
            // write.
            if (validationEnabled) {
                validator.setValidationOnChange(true);
                textEntry.setValidator(validator);
            }
        }
        // otherwise use the combo view
        else {
            // hide text entry
            combo.setModel(getComboModel());
            // The text entry carries the picker id, so in combo mode writeJavaScript renames the
            // combo's hidden field to that id. The value is then submitted under the same name in
            // both modes.
            textEntry.setVisible(false);
            if (validationEnabled) {
                combo.setValidator(validator);

            }
        }

        if (validator instanceof TimeStringValidator) {
            // The validator is tied to the id "container_" plus the picker id, e.g.
            // "container_tp1" for the id "tp1".
            validator.setContainerId("container_" + getId());
        }

        //Determines what additional components should be added depending on the user
        //config.
        if (isLabelsVisible())
            addLabelComponents();

        // This runs on every write and must come before writeJavaScript, which reads nTimeLabel
        // and nTextEntry. The N text entry's "_te" id suffix is what the combo onChange script
        // tests for.
        if (isRelativeValuesIncluded())
            addNComponents();

        //configure the html template
        HashMap dictionary = getTemplateDictionary();
        // The dictionary is created and stored once, so later writes reuse it and overwrite the
        // keys they set.
        if (dictionary == null) {
            dictionary = new HashMap();
            setTemplateDictionary(dictionary);
        }

        dictionary.put("TIMEPICKER_ID", getId());

        ImmutableStyleInfo containerStyle = (ImmutableStyleInfo) getStyleMap().get(
                TIMEPICKER_CONTAINER_STYLE);
        // The class key is left out of the dictionary when the style has no class id.
        if ((containerStyle.getClassid() != null))
            dictionary.put("TIMEPICKER_CONTAINER_CLASS",
                containerStyle.getClassid());

        ImmutableStyleInfo launchImageCellStyle = (ImmutableStyleInfo) getStyleMap().get(
                TIMEPICKER_LAUNCH_IMAGE_CELL_STYLE);
        if ((launchImageCellStyle.getClassid() != null))
            dictionary.put("TIMEPICKER_LAUNCH_IMAGE_CELL_CLASS",
                launchImageCellStyle.getClassid());

        //configure the image
        ComponentPropertyManager cpm = ComponentPropertyManager.getInstance(
                getRequest());
        //TimePicker is enabled or disabled
        if (isEnabled()) {
            launchImage.setImage(cpm.getImageURI("Clock"));
        } else {
            launchImage.setImage(cpm.getImageURI("Clock_Disabled"));
        }
        //tooltip text
        if (getTitle() != null) {
            dictionary.put("TIMEPICKER_TITLE", getTitle());
        }
        // The handlers test the JavaScript object's enabled flag when the event fires, so a picker
        // written disabled ignores clicks and the Enter key (keyCode 13). The object itself is
        // created later, in writeJavaScript.
        launchImage.setOnClick("if(" + getId()
                + "_Obj.enabled==true) {" + getId()
                + "_Obj.toggleTimeVisibility();}");
        launchImage.setOnKeyDown("if((" + getId() + "_Obj.enabled==true) && event.keyCode==13){" + getId() + "_Obj.toggleTimeVisibility();}");

        //configure Tab order for display line
        if (getOnFocus() != null) {
            // Tab index 0 keeps the launch image in the tab order so its focus handler can fire.
            launchImage.setOnFocus(getOnFocus());
            launchImage.setTabIndex("0");
            combo.setOnFocus(getOnFocus());
            textEntry.setOnFocus(getOnFocus());
        }

        //configure Tab order for display line
        if (getOnBlur() != null) {
            // Tab index 0 keeps the launch image in the tab order so its blur handler can fire.
            launchImage.setOnBlur(getOnBlur());
            launchImage.setTabIndex("0");
            combo.setOnBlur(getOnBlur());
            textEntry.setOnBlur(getOnBlur());
        }
        textEntry.setOnKeyDown("if(" + getId() + "_Obj.enabled==true) {" + "sas_TimePicker_checkAltDownArrow(event, " + "'" + getId() + "_Obj.toggleTimeVisibility();');" + "}");
        if (getOnChange() != null) {

            textEntry.setOnChange(
                "sas_TimePicker_checkForNSelection(event, " + "'"
                    + getId() + "', " + "'" + combo.getId() + "'"
                    + ");" + getOnChange());
            // The caller's onChange runs at once when there is no N text entry (id ending "_te")
            // or the selection is outside indices 7 to 10. For the four N entries it is not run
            // here. The same script is also handed to the JavaScript object's onChange in
            // writeJavaScript.
            combo.setOnChange(
                "sas_TimePicker_checkForNSelection("
                    + "event, " + "'"
                    + getId() + "', " + "'" + combo.getId() + "'"
                    + ");" + " if(" + getId() + "_Obj.comboComponent.getSelectedIndex()==-1){"
                    + getId() + "_Obj.hideNSelection();} if(document.getElementById('" + getId() + "_te')==null){" + getOnChange() + ";} else if(" + getId() + "_Obj.comboComponent.getSelectedIndex()< 7 || " + getId() + "_Obj.comboComponent.getSelectedIndex()> 10){" + getOnChange() + ";}");
        } else {
            combo.setOnChange(
                "sas_TimePicker_checkForNSelection(" + "event, "
                    + "'" + getId() + "', " + "'"
                    + combo.getId() + "'" + "); if(" + getId() + "_Obj.comboComponent.getSelectedIndex()==-1){"
                    + getId() + "_Obj.hideNSelection();}");
            textEntry.setOnChange(
                "sas_TimePicker_checkForNSelection("
                    + "event, " + "'"
                    + getId() + "', " + "'" + combo.getId() + "'" + ");");
        }
        //calls the TimePicker JavaScript object to set the text entry component's value to
        //the time
        okbtn.setOnClick(getId() + "_Obj." + "setTextEntryToTime();"
                + getId() + "_Obj." + "hideTime();");
        //calls the TimePicker JavaScript object to hide the time
        //when the user press cancel
        cancelbtn.setOnClick(getId() + "_Obj." + "hideTime();");

        //generate the html
        TemplateSupport.writeTemplate(this, null, out);
        //generate the js
        writeJavaScript(out);
    }

    /**
     * Generates the TimePicker JavaScript Object
     */
    private void writeJavaScript(PrintWriter out) {
        Map map = ajaxURLTemplate.getValueDictionary();
        map.put("BASE_AJAX_URL", getAJAXControllerURL());
        //check if the AJAX URL contains a ? or not--determine what the 
        //CLASS_PARAMETER prefix for the first argument
        if (getAJAXControllerURL().indexOf("?") == -1) {
            // A base URL that already has a query string gets "&", otherwise "?", so the class
            // parameter always starts a valid query.
            map.put("AJAX_URL_SUFFIX", "?");
        } else {
            map.put("AJAX_URL_SUFFIX", "&");
        }

        map.put("id", getId());
        Map paletteMap = ajaxPaletteURLTemplate.getValueDictionary();
        // This fills the %BASE_AJAX_URL, %AJAX_URL_SUFFIX and %id placeholders of the palette
        // template; the picker id lets the palette request find this picker in the session.
        paletteMap.put("BASE_AJAX_URL", getAJAXControllerURL());
        //check if the AJAX URL contains a ? or not--determine what the 
        //CLASS_PARAMETER prefix for the first argument
        if (getAJAXControllerURL().indexOf("?") == -1)
            paletteMap.put("AJAX_URL_SUFFIX", "?");
        else
            paletteMap.put("AJAX_URL_SUFFIX", "&");

        paletteMap.put("id", getId());

        ComponentPropertyManager cpm = ComponentPropertyManager.getInstance(
                getRequest());
        // Script output comes after the template in write, since the lines below look up the
        // rendered elements with document.getElementById.
        out.println(JavaScriptIncludeHandler.getStartScript());
        out.println(
            "" + getId() + "_Obj = new sas_TimePicker(" + "'" + getId() + "');");
        out.println(
            getId() + "_Obj.setLaunchImage(" + "'"
                + cpm.getImageURI("Clock") + "');\n");
        out.println(
            getId() + "_Obj.setLaunchImageDisabled(" + "'"
                + cpm.getImageURI("Clock_Disabled") + "');\n");

        out.println(getId() + "_Obj.url = '" + ajaxURLTemplate.format() + "';\n");
        out.println(getId() + "_Obj.paletteCreated = false;\n");
        out.println(
            getId() + "_Obj.palette_url = '"
                + ajaxPaletteURLTemplate.format() + "';\n");

        //set the onChange to execute on select of all relative combo components
        if (getOnChange() != null)
            out.println(
                getId() + "_Obj.onChange=" + "\"" + getOnChange() + "\";");

        //generate whether validation is enabled for the TimePicker,
        out.println(getId() + "_Obj.isValidationEnabled=" + validationEnabled + ";");
        // This must stay the same test as in write and below: text entry mode binds the plain
        // input by id, while combo mode binds the combo's script object.
        if (getModel() == null && !isRelativeValuesIncluded()) //text entry
            out.println(
                getId() + "_Obj.setComboComponent(" + "document.getElementById('"
                    + textEntry.getId() + "'));");
        else {
            //combo view
            out.println(
                getId() + "_Obj.setComboComponent(" + "sas_getJavaScriptObject('"
                    + combo.getId() + "'));");
            // The hidden field is renamed only when the combo script object has one.
            out.println("if(" + getId() + "_Obj.comboComponent.hiddenComponent)");
            out.println(getId()+
                    "_Obj.comboComponent.hiddenComponent.name=\""
                        + getId() + "\";");

            if (isRelativeValuesIncluded()) {
                //ntextentry codegen
                out.println(
                    getId() + "_Obj.setNTimeLabel(" + "document.getElementById('"
                        + nTimeLabel.getId() + "'));");
                out.println(
                    getId() + "_Obj.setNComponent(" + "document.getElementById('"
                        + nTextEntry.getId() + "'));");
                // The message is formatted with the description set from the resource bundle in
                // _setLocaleDependentProperties.
                out.println(getId() +
                        "_Obj.invalidValueMessage = \""
                            + Message.format(
                                RB.getStringResource(RB_KEY, "invalidValue.txt",
                                    getLocale()), getDescription()) + "\";");
                out.println(getId() +
                        "_Obj.yearsAgoErrorMessage = \""
                            + RB.getStringResource(RB_KEY, "yearsAgoError.txt",
                                getLocale()) + "\";");
                out.println(
                    getId()
                        + "_Obj.yearsFromNowErrorMessage = \""
                            + RB.getStringResource(RB_KEY, "yearsFromNowError.txt",
                                getLocale()) + "\";");
            }
        }
        out.println(getId() +
                "_Obj." + "initialNValue = \""
                    + RB.getStringResource(RB_KEY, "initialNValue.txt", getLocale()) + "\";");
        // The emitted enable or disable sets the enabled flag that the launch image handlers test.
        if (isEnabled()) {
            out.println(getId()+ "_Obj.enable();\n");
        } else {
            out.println(getId() + "_Obj.disable();\n");
        }

        // A set date wins over initialValue. initialValue is used only while date is null.
        if (getDate() != null || getInitialValue() != null) {
            java.util.Calendar cal = java.util.Calendar.getInstance();
            if (getDate() != null) {
                DatePeriod datePeriod = new DatePeriod(getDate(), DateTypes.valueOf("TIME"), getLocale());
                DataTypeInterface dataType = new TimeType(timezone);

                DateFormat tempFormat;
                // When a format was set, this is the picker's own instance. Setting the time zone
                // below therefore changes it for later renders and for the AJAX parse in
                // servletInvocationMethod.
                if (getFormat() != null) {
                    tempFormat = getFormat();
                } else {
                    tempFormat = ((BaseDateType) dataType).getDateFormatter(null, getLocale());
                }
                cal.setTime(getDate());
                if (timezone != null) {
                    cal.setTimeZone(timezone);
                    tempFormat.setTimeZone(timezone);
                }
                out.println(
                    getId() + "_Obj.setFormattedTime('" + tempFormat.format(datePeriod) + "');\n");
            } else {
                Object initVal = getInitialValue();
                if (initVal instanceof DatePeriod) {
                    String initValueString = ((DatePeriod) initVal).toString(null, getLocale());
                    int nhours = ((DatePeriod) initVal).getNHours();
                    // N-relative values start with "t" and end in "H" or "m", with neither "B" nor
                    // "E" as the second-to-last character. A minute value also needs a nonzero
                    // minute count. All other periods are shown as formatted text.
                    int nminutes = ((DatePeriod) initVal).getNMinutes();
                    //means that a last N hours or minutes have been selected
                    if ((initValueString.indexOf("t") == 0 && initValueString.endsWith("H") && initValueString.indexOf(
                                "B") != initValueString.length() - 2 && initValueString.indexOf(
                                "E") != initValueString.length() - 2) || (initValueString.indexOf(
                                "t") == 0 && initValueString.endsWith("m") && initValueString.indexOf(
                                "B") != initValueString.length() - 2 && initValueString.indexOf(
                                "E") != initValueString.length() - 2 && nminutes != 0)) {
                        // Each run of digits becomes "N", e.g. "t-12H" becomes "t-NH". This
                        // matches the value of the N hours ago model entry, and the count is
                        // passed to showNSelection separately.
                        try {
                            String replacementValue = "N";
                            String patternStr = "[0-9]{1,}";
                            Pattern pattern = Pattern.compile(patternStr);
                            Matcher matcher = pattern.matcher(initValueString);
                            initValueString = matcher.replaceAll(replacementValue);
                        } catch (PatternSyntaxException pse) {
                        }
                        // Hours win when both counts are nonzero. The count is passed as an
                        // absolute value because the direction is already in the string.
                        if (nhours != 0)
                            out.println(
                                getId() + "_Obj.showNSelection('"
                                    + initValueString + "', '" + Math.abs(nhours) + "');\n");
                        else
                            out.println(
                                getId() + "_Obj.showNSelection('"
                                    + initValueString + "', '" + Math.abs(nminutes) + "');\n");
                    } else {

                        // The event is null here; the call re-checks the N selection after the
                        // text is set.
                        out.println(getId()+ "_Obj.setFormattedTime('" + initValueString + "');\n");
                        out.println(
                            "sas_TimePicker_checkForNSelection(null, " + getId()
                                + "_Obj.id, " + getId()
                                + "_Obj.comboComponent.id)");
                    }
                } else if (initVal instanceof SpecialValues) {
                    String initValueString = ((SpecialValues) initVal).getName();
                    out.println(
                        getId() + "_Obj.setFormattedTime('" + initValueString + "');\n");
                } else if (initVal instanceof MissingValues) {
                    String initValueString = MissingValues.toQueryString(
                            (MissingValues) initVal);
                    out.println(
                        getId() + "_Obj.setFormattedTime('" + initValueString + "');\n");
                } else {
                    // Any other object is shown through toString, escaped for JavaScript.
                    out.println(
                        getId() + "_Obj.setFormattedTime('" + Strings.escapeForJavaScript(initVal.toString()) + "');\n");
                }
            }
        }
        // Without server-side validation, isValid and validate are still defined from the
        // validator. isValid is generated with validation on change off, validate with it on, and
        // the flag is left off afterwards.
        if (!validationEnabled) {
            TransformationInterface bean = null;
            // This is the same mode test as in write, so the validator targets the visible
            // component.
            if (getModel() == null && !isRelativeValuesIncluded()) {
                bean = textEntry;
            } else {
                bean = combo;
            }
            //change the validation to clientside execution only
            validator.setValidationOnChange(false);
            //now replace the isValid function
            out.println(
                getId() + "_Obj.isValid=function(){" + "return "
                    + validator.createValidationFunctionCall(bean) + ";"
                + "}");
            //activate onChange events
            validator.setValidationOnChange(true);
            out.println(
                getId() + "_Obj.validate=function(){" + "return "
                    + validator.createValidationFunctionCall(bean) + ";"
                + "}");
            //change it back
            validator.setValidationOnChange(false);

        }
        // These AM/PM strings are fixed literals. The palette response in servletInvocationMethod
        // uses the locale's strings instead.
        out.println(getId() + "_Obj.amString = " + "\""
                + Strings.escapeForJavaScript("AM") + "\""
                + ";");
        out.println(getId() + "_Obj.pmString = " + "\""
                + Strings.escapeForJavaScript("PM") + "\""
                + ";");
        out.println(JavaScriptIncludeHandler.getEndScript(null));
    }
    
    /*
     * If a FastClickManager function is available, creates the fast click manager.
     */
    private void writeFastClickProtection(PrintWriter out) throws IOException {
        out.println( JavaScriptIncludeHandler.getStartScript() );
        String processText = "Awaiting confirmation";
        // The manager is created only when the function exists on the page.
        out.println( " if ( sas_FastClick_createFastClickManager != null && typeof sas_FastClick_createFastClickManager == 'function' ) " );
        out.println( " { " );
        out.println( " sas_FastClick_createFastClickManager(" + "null,\"" +
                processText + "\");" );
        out.println( " } " );
        out.println( JavaScriptIncludeHandler.getEndScript(null) );
    }

    /**
     * Returns the title of this TimePicker
     *
     * @return The title
     */
    public String getTitle() {
        return title;
    }

    /**
     * Sets the TimePicker title
     *
     * @param title The title
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns whether this TimePicker is be enabled.
     *
     * @return true if enabled, false otherwise
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Causes this TimePicker to be enabled.
     *
     * @param enabled true if enabled
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Returns true if relative valus are to be included, false otherwise
     */
    public boolean isRelativeValuesIncluded() {
        return relativeValuesIncluded;
    }

    /**
     * Includes the relative values
     */
    public void setRelativeValuesIncluded(boolean state) {
        this.relativeValuesIncluded = state;
    }

    /**
     * Returns the date set on this TimePicker
     *
     * @return The date
     */

    public Date getDate() {
        return date;
    }

    /**
     * Sets the date on this TimePicker
     *
     * @param date The date
     */
    public void setDate(Date date) {
        this.date = date;
    }

    /**
     * Sets the time format to use.
     *
     * @param format the java.text.SimpleDateFormat format to use
     */
    public void setFormat(DateFormat format) {
        // Anything other than a SimpleDateFormat throws ClassCastException here. null is allowed:
        // renders then use the TimeType formatter, and AJAX parses use the short time style.
        this.dateFormat = (SimpleDateFormat) format;
    }

    /**
     * Gets the time format currently associated with this TimePicker.
     *
     * @return the DateFormat format
     */
    public DateFormat getFormat() {
        return dateFormat;
    }

    /**
     * Specifies the TimeZone to use.
     *
     * @param timezone TimeZone to use for this TimePicker.
     */
    public void setTimeZone(TimeZone timezone) {
        this.timezone = timezone;
    }

    /**
     * Returns the TimeZone used for this TimePicker.
     * 
     * @return the TimeZone associated with this TimePicker.
     */
    public TimeZone getTimeZone() {
        return timezone;
    }

    /**
     * Returns the initial value to which the TimePicker will be set when it is 
     * rendered.
     *
     * @return The initial value's java object
     */
    public Object getInitialValue() {
        return initialValue;
    }

    /**
     * Sets the initial value of the TimePicker
     *
     * @param initialValue The initial value
     */
    public void setInitialValue(Object initialValue) {
        this.initialValue = initialValue;
    }

    /**
     * Returns the dateperiod combobox model representing a List of
     * DatePeriod specified for the TimePicker
     *
     * @return The model
     */
    public ComboBoxModel getModel() {
        return comboModel;
    }

    /**
     * Sets the Model for the TimePicker The model should be a list of  
     * DatePeriod Objects
     *
     * @param comboBoxModel The datePeriod combobox model
     */
    public void setModel(ComboBoxModel comboBoxModel) {
        // When relative values are included, this model must implement MutableComboBoxModel,
        // because getComboModel casts it to insert entries. Otherwise that cast throws
        // ClassCastException.
        this.comboModel = comboBoxModel;
        //the caller has provided his own comboboxmodel so set the flag indicating that its not been added
        this.isRelativeValuesAddedToModel = false;
    }

    /**
     * Applies the given JavaScript to the onChange event. The JavaScript will be
     * invoked every time the value is changed.
     *
     * @param value JavaScript to be invoked when the value is changed.
     */
    public void setOnChange(String value) {
        onChange = value;
    }

    /**
     * Returns the JavaScript that was applied to the onChange event.
     *
     * @return The current onChange value.
     */
    public String getOnChange() {
        return onChange;
    }

    /**
     * Applies the given JavaScript to the onFocus event of the launch image,
     * the combo and the text entry.
     *
     * @param value JavaScript to be invoked when one of these components has focus.
     */
    public void setOnFocus(String value) {
        onFocus = value;
    }

    /**
     * Returns the JavaScript that was applied to the onFocus event.
     *
     * @return The current onFocus value.
     */
    public String getOnFocus() {
        return onFocus;
    }

    /**
     * Applies the given JavaScript to the onBlur event of the launch image,
     * the combo and the text entry.
     *
     * @param value JavaScript to be invoked when one of these components loses focus.
     */
    public void setOnBlur(String value) {
        onBlur = value;
    }

    /**
     * Returns the JavaScript that was applied to the onBlur event.
     *
     * @return The current onBlur value.
     */
    public String getOnBlur() {
        return onBlur;
    }

    /**
     * Returns whether labels are visible for the TimePicker and its components
     * @return true if labels are visible, false otherwise
     */
    public boolean isLabelsVisible() {
        return labelsVisible;
    }

    /**
     * Applies the given boolean value for the labels visible event of the TimePicker component
     * @param state true if labels visible, false otherwise
     */
    public void setLabelsVisible(boolean state) {
        this.labelsVisible = state;
    }

    /**
     * Invoked when an AJAX update of a TimePicker from a palette selection
     * is requested.
     */
    public static void servletInvocationMethod(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException {

        // The body is a script block around "var return_Obj = {...}". On success it has hour,
        // minute, seconds, am_pm and relativeString; on a parse failure it has only error.
        response.setContentType(BaseUtil.TEXT_PLAIN_MIME_TYPE);
        String pickerID = request.getParameter("pickerid");
        String date = request.getParameter("date");

        DateFormat dateFormat = null;
        DatePeriod datePeriod = null;
        // relativeString is rendered in the JVM default zone, not the picker's zone.
        TimeZone tz = TimeZone.getDefault();
        DataTypeInterface dataType = new TimeType(tz);
        ServletOutputStream out = response.getOutputStream();
        PrintWriter writer = new PrintWriter(out);

        writer.println(JavaScriptIncludeHandler.getStartScript());
        writer.print("var return_Obj = {");
        // The picker is found under the id that write stored in the session. If write has not run
        // in this session, ti is null and the request's locale format is used instead.
        TransformationInterface ti = (TransformationInterface) ComponentSessionManager.getSessionManager(request).get(pickerID);

        if (ti != null && ti instanceof TimePicker) {
            TimePicker picker = (TimePicker) ti;
            dateFormat = picker.getFormat();
        }
        //fall back to the medium date format of the request locale
        if (dateFormat == null) {
            // This is the short time style of the request locale. It is used when no picker is
            // found or the picker has no format.
            dateFormat = DateFormat.getTimeInstance(DateFormat.SHORT, request.getLocale());

        }
        Date parsedDate = null;
        try {
            parsedDate = dateFormat.parse(date);
        // A format that yields a DatePeriod is used directly. A plain Date is wrapped as a TIME
        // period in the request locale.
        if (parsedDate instanceof DatePeriod) {
        datePeriod = (DatePeriod) parsedDate;
        } else if (parsedDate instanceof Date) {
        datePeriod = new DatePeriod(parsedDate, DateTypes.TIME, request.getLocale());
        }
        } catch (ParseException e) {
        // datePeriod stays null here, so the block below is skipped and the object holds only the
        // error field, e.g. {error : "..."}.
        LoggerRepository.getLogger(DatePicker.class.getPackage().getName(), null).error(e.getMessage(), e);
            writer.print(
                "error : \"" + Strings.escapeForJavaScript(
                    e.getLocalizedMessage(), true) + "\"");
        }
        if (dataType != null && datePeriod != null) {
            int year = datePeriod.getYear() + 1900;
            // An hour of 0 is printed as "12", e.g. 0 gives "12" and 7 gives "7".
            int hour = datePeriod.getHour() == 0 ? 12 : datePeriod.getHour();
            writer.print("hour : \"" + hour + "\",");
            writer.print("minute : \"" + datePeriod.getMinutes() + "\",");
            writer.print("seconds : \"" + datePeriod.getSeconds() + "\",");
            DateFormatSymbols dfs = new DateFormatSymbols(request.getLocale());
            String[] ampm = dfs.getAmPmStrings();
            // 0 selects the first of the locale's am/pm strings (AM); any other value selects the
            // second.
            String am_pm = datePeriod.getAMPM() == 0 ? ampm[0] : ampm[1];
            writer.print("am_pm : \"" + am_pm + "\"");

            String relativeString = "";
            relativeString = dataType.getDisplayString(
                    datePeriod.getStartOfPeriod(), request.getLocale());
            // am_pm is printed without a trailing comma, so the separator is added here.
            // relativeString is always the last field.
            writer.print(",");
            writer.print("relativeString : \"" + relativeString + "\"");
        }
        writer.print("}");
        writer.println(JavaScriptIncludeHandler.getEndScript(null));
        // The writer wraps the response output stream and is not closed here, so without this
        // flush the body may never be sent.
        writer.flush();

    }

    /**
     * Invoked when an AJAX creation of the TimePicker palette is requested.
     */
    public static void createTimePickerPalette(HttpServletRequest request, HttpServletResponse response)
    throws IOException {
        response.setContentType(BaseUtil.TEXT_PLAIN_MIME_TYPE);
        PrintWriter out = response.getWriter();

        String pickerID = request.getParameter("pickerid");
        TransformationInterface ti = (TransformationInterface) ComponentSessionManager.getSessionManager(request).get(pickerID);
        // instanceof is false for null, so an unknown picker id yields an empty body.
        if (ti instanceof TimePicker) {
            TimePicker picker = (TimePicker) ti;
            TimePickerPopupWindow popDialog = new TimePickerPopupWindow(picker.getId());
            popDialog.setRequest(request);

            // The popup reuses the picker's own Time and buttons, rebound to this request. Their
            // ids and the onClick scripts set in write carry over into the palette.
            Time time = (Time) picker.getComponent(TIME_COMPONENT);
            time.setRequest(request);
            popDialog.setComponent(TIME_COMPONENT, time);
            Button okbtn = (Button) picker.getComponent(TIME_OK_BUTTON);
            okbtn.setRequest(request);
            popDialog.setComponent(TIME_OK_BUTTON, okbtn);
            Button cancelbtn = (Button) picker.getComponent(TIME_CANCEL_BUTTON);
            cancelbtn.setRequest(request);
            popDialog.setComponent(TIME_CANCEL_BUTTON, cancelbtn);

            popDialog.write(out);
            out.println(JavaScriptIncludeHandler.getStartScript());
            // This rebinds the page's picker object and attaches the palette's time and clock
            // script objects to it.
            out.println(
                "var " + pickerID + "_Obj = sas_getJavaScriptObject('"
                    + pickerID + "');");
            out.println(
                pickerID + "_Obj.setTimeComponent(sas_getJavaScriptObject('"
                    + time.getId() + "'));");
            out.println(
                pickerID + "_Obj.setClockComponent(sas_getJavaScriptObject('"
                    + time.getClock().getId() + "'));");
            out.println(JavaScriptIncludeHandler.getEndScript(null));
        }
    }

}
