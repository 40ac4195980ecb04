package com.ralnoro.servlet.tbeans.html;

import com.ralnoro.MissingValues;
import com.ralnoro.SpecialValues;
import com.ralnoro.datatypes.BaseDateType;
import com.ralnoro.datatypes.DataTypeInterface;
import com.ralnoro.datatypes.DateType;
import com.ralnoro.servlet.tbeans.BaseCompositeTransformation;
import com.ralnoro.servlet.tbeans.ImmutableStyleInfo;
import com.ralnoro.servlet.tbeans.JavaScriptEventHandlerInterface;
import com.ralnoro.servlet.tbeans.StyleInfo;
import com.ralnoro.servlet.tbeans.TemplateSupport;
import com.ralnoro.servlet.tbeans.TransformationInterface;
import com.ralnoro.servlet.tbeans.form.html.ComboBoxView;
import com.ralnoro.servlet.tbeans.form.html.TextEntry;
import com.ralnoro.servlet.tbeans.models.JavaScriptNode;
import com.ralnoro.servlet.tbeans.util.validators.DateStringValidator;
import com.ralnoro.servlet.util.BaseUtil;
import com.ralnoro.servlet.util.ComponentPropertyManager;
import com.ralnoro.servlet.util.ComponentSessionManager;
import com.ralnoro.servlet.util.DateUtil;
import com.ralnoro.servlet.util.JavaScriptIncludeHandler;
import com.ralnoro.text.Message;
import com.ralnoro.text.NLFormats;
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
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
 * <P>The DatePicker is a composite component that includes a text entry for
 * date input and an ability to launch a calendar popup &#151 the calendar lets
 * users click on the desired date to insert a value into the text entry.</P>.
 *
 */
public class DatePicker
   extends BaseCompositeTransformation
   implements JavaScriptEventHandlerInterface {
  /*
   * Id of the resource bundle
   */
  private static final String RB_KEY = "DatePicker.";

  /**
   * URL Template of the servlet to create DatePicker palette.
   */
  public static final String DEFAULT_AJAX_PALETTE_URL_TEMPLATE ="%BASE_AJAX_URL(%BASE_AJAX_URL)%AJAX_URL_SUFFIX(%AJAX_URL_SUFFIX)CLASS_PARAMETER="+DatePicker.class.getName()+"&id=%id";

  /**
   * The container DIV style for the component. 
   */
  public static final String DATEPICKER_CONTAINER_STYLE =
          "DATEPICKER_CONTAINER";
  /**
   * The text entry style for the component.
   */
  public static final String DATEPICKER_TEXTENTRY_STYLE =
          "DATEPICKER_TEXTENTRY";
  /**
   * The text entry TD style for the component.
   */
  public static final String DATEPICKER_TEXTENTRY_TD_STYLE =
          "DATEPICKER_TEXTENTRY_TD";
  /**
   * The N(days ago) message label style for the component.
   */
  public static final String DATEPICKER_NDATELABEL_STYLE =
          "DATEPICKER_NDATELABEL";
  /**
   * The N(days ago) N box style for the component.
   */
  public static final String DATEPICKER_N_TEXTENTRY_STYLE =
          "DATEPICKER_N_TEXTENTRY";
  /**
   * The hint label style for the component.
   */
  public static final String DATEPICKER_HINT_LABEL_STYLE =
          "DATEPICKER_HINT_LABEL";
  /**
   * The combo view style for the component.
   */
  public static final String DATEPICKER_COMBO_STYLE =
          "DATEPICKER_COMBO";
  /**
   * The last access label style for the component.
   */
  public static final String DATEPICKER_LAST_ACCESS_LABEL_STYLE =
          "DATEPICKER_LAST_ACCESS_LABEL";
  /**
   * The style of the cell holding the calendar launcher image.
   */
  public static final String DATEPICKER_LAUNCH_IMAGE_CELL_STYLE =
          "DATEPICKER_LAUNCH_IMAGE_CELL";

  /** The name of the template used to render a DatePicker. */
  private static final String DEFAULT_TEMPLATE_FILE_NAME = "DatePicker.html";

  /** The key that is used to save the calendar component. */
  public static final String CALENDAR_COMPONENT = "CALENDAR_COMPONENT";

  /** The key for the image that is used to launch the calendar component. */
  public static final String LAUNCH_CALENDAR_COMPONENT =
          "LAUNCH_CALENDAR_COMPONENT";

  /** The key that is used to save the text entry component. */
  public static final String TEXT_ENTRY_COMPONENT = "TEXT_ENTRY_COMPONENT";

  /** The key that is used to save the combo view component. */
  public static final String COMBO_COMPONENT = "COMBO_COMPONENT";

  /** The key that is used to save the N date label. */
  public static final String N_DATE_LABEL_COMPONENT = "N_DATE_LABEL_COMPONENT";

  /** The key that is used to save the N text entry. */
  public static final String N_TEXTENTRY_COMPONENT = "N_TEXTENTRY_COMPONENT";

  /** The key for the static hint label component. */
  public static final String HINT_LABEL_COMPONENT = "HINT_LABEL_COMPONENT";

  /** The key for the static "Last accessed:" label. */
  public static final String LAST_ACCESS_LABEL_COMPONENT =
          "LAST_ACCESS_LABEL_COMPONENT";

  /** The map of default styles */
  private static HashMap defaultStyleMap;

  //static block to register the JavaScript alias for the date picker
  static {
    //mark the JavaScript files as needing inclusion if the component is used
    JavaScriptIncludeHandler.addAlias(DatePicker.class, "DATEPICKER");
  }

  /** The map of styles to provide to the transformation */
  private MapWithDefaults componentStyleMap;

  /** Flag to indicate if the date picker is enabled or not */
  private boolean enabled = true;

  /** Flag to indicate if relative values are included or not */
  private boolean relativeValuesIncluded = false;

  /** Flag to indicate if the labels are visible or not */
  private boolean labelsVisible = false;

  /** Title */
  private String title;

  /** JavaScript onChange event handler. */
  private String onChange = null;

  /** JavaScript onFocus event handler. */
  private String onFocus = null;

  /** JavaScript onBlur event handler. */
  private String onBlur = null;

  /** The calendar component. */
  private Calendar calendar = null;

  /** The image used to launch the calendar component. */
  private com.ralnoro.servlet.tbeans.form.html.Image launchImage = null;

  /** The text entry component that allows direct date input. */
  private TextEntry textEntry;

  /** The date to set for the text entry component initially. */
  private Date date = null;

  /** The timezone to use for date processing. */
  private TimeZone timezone = null;

  /** The combo view dropdown */
  private ComboBoxView combo;

  /** The N(days ago) message label */
  private Label nDateLabel;

  /** The hint label */
  private Label hintLabel;

  /** the last access label */
  private Label lastAccessLabel;

  /** The text entry component that allows direct N day input. */
  private TextEntry nTextEntry = null;

  /** Combo model object. Contains relative values */
  private ComboBoxModel comboModel = null;

  /** Initial value for the date picker */
  private Object initialValue;

  /**
   * Used to store custom date formatting information for the
   * dates displayed by the DatePicker.  If <CODE>null</CODE>,
   * a default format for the Locale returned by <CODE>getLocale()</CODE>
   * will be used.
   */
  private SimpleDateFormat dateFormat = null;

  /**
   * The style pattern to use for formatting dates.
   * @see java.text.DateFormat#getDateInstance(int)
   */
  private int defaultDateStylePattern = DateFormat.LONG;

  /** Flag indicating whether validation was enabled for this component. **/
  private boolean validationEnabled = false;

  /** Validator for the date entry and combo components **/
  private DateStringValidator validator = null;

  /** Flag to check if relative values are added to the combo model **/
  private boolean isRelativeValuesAddedToModel = false;

    /** The AJAX URL Template for getting relative date values in the dropdown box.*/
    private SimpleTemplate ajaxURLTemplate;

    /** The AJAX URL Template to create the palette for the DatePicker.*/
    private SimpleTemplate ajaxPaletteURLTemplate;

  /**
   * Default constructor. Creates a date picker with a newly generated
   * component ID.
   */
  public DatePicker() {
    // A null id makes the next constructor generate one.
    this(null);
  }

  /**
   * Creates a Date Picker with a given component ID. If the ID is <CODE>null
   * </CODE>, a new ID is generated automatically.
   *
   * @param Id The component ID to use.
   */
  public DatePicker(String Id) {
    super();
    //generate an id if none was given
    if (Id == null) {
      this.setId(Util.getName("date_picker"));
    }
    else {
      this.setId(Id);
    }
    //set the template key
    setTemplateKey("Date_Picker");

    //set the object data property
    setObjectDataProperty("initialValue");

    //add default styles
    componentStyleMap = new MapWithDefaults(getDefaultStyleMap());
    
    //set the AJAX URL Template used to return relative values of the current date
    ajaxURLTemplate = new SimpleTemplate();
    // Each template gets its own value dictionary. writeJavaScript fills the base URL, separator
    // and id just before formatting.
    ajaxURLTemplate.setTemplate(DateUtil.DEFAULT_AJAX_URL_RELATIVE_VALUE_TEMPLATE);
    ajaxURLTemplate.setValueDictionary(new HashMap());
    
    //set the AJAX URL template to create DatePicker palette
    ajaxPaletteURLTemplate =new SimpleTemplate();
    // The class name is fixed into this template, so the AJAX controller routes palette requests
    // back to this class.
    ajaxPaletteURLTemplate.setTemplate(DEFAULT_AJAX_PALETTE_URL_TEMPLATE);
    ajaxPaletteURLTemplate.setValueDictionary(new HashMap());
    

    //add the sub components
    addComponents();
    
    
  }

  /**
   * Switch internationalized property data for this transformation to the
   * specified locale.
   *
   * @param locale The Locale to set (<CODE>null</CODE> will set the default
   * Locale).
   */
  protected void setLocaleDependentProperties(Locale locale) {
    // The description also fills the invalid-value message written in writeJavaScript.
    this.setDescription(RB.getStringResource(RB_KEY + "description.txt", locale));
  }
  
  /**
   * Gets a control map with default values and a key representing each
   * style setting.
   * @return map of style objects used by the display.
   */
  private static Map getDefaultStyleMap() {
    // Built once and shared by every DatePicker through each instance's MapWithDefaults. There is
    // no entry for DATEPICKER_TEXTENTRY_TD_STYLE, so write() null-checks that lookup.
    if (defaultStyleMap == null) {
      defaultStyleMap = new HashMap();
      
      ImmutableStyleInfo tempStyle = new StyleInfo(
        "DatePickerContainer");
      defaultStyleMap.put(DATEPICKER_CONTAINER_STYLE, tempStyle);
      
      tempStyle = new StyleInfo(
        "DatePickerTextEntry");
      defaultStyleMap.put(DATEPICKER_TEXTENTRY_STYLE, tempStyle);

      tempStyle = new StyleInfo(
        "datePickerCombo");
      defaultStyleMap.put(DATEPICKER_COMBO_STYLE, tempStyle);

      tempStyle = new StyleInfo(
        "datePickerHintLabel");
      defaultStyleMap.put(DATEPICKER_HINT_LABEL_STYLE, tempStyle);

      tempStyle = new StyleInfo(
        "datePickerDateLabel");
      defaultStyleMap.put(DATEPICKER_NDATELABEL_STYLE, tempStyle);

      tempStyle = new StyleInfo(
        "datePickerNTextEntry");
      defaultStyleMap.put(DATEPICKER_N_TEXTENTRY_STYLE, tempStyle);

      tempStyle = new StyleInfo(
        "datePickerLastAccessLabel");
      defaultStyleMap.put(DATEPICKER_LAST_ACCESS_LABEL_STYLE, tempStyle);

      // This entry alone is an ImmutableStyleInfo, and write() casts it to that type. Casting it
      // to StyleInfo like the other entries would throw ClassCastException.
      tempStyle = new ImmutableStyleInfo(
        "datePickerLaunchImageCell");
      defaultStyleMap.put(DATEPICKER_LAUNCH_IMAGE_CELL_STYLE, tempStyle);
      
    }
    return defaultStyleMap;
  }
  
  /**
   * Returns the map of the style objects used by the component.
   *
   * @return The StyleInfo objects used by the component.
   */
  public Map getStyleMap() {
    return componentStyleMap;
  }
  
  /**
   * Add the calendar and the text entry components.
   */
  protected void addComponents() {
    //don't add components more than once
    if (this.getComponents().isEmpty()) {
      //add the calendar component
      calendar = new Calendar(this.getId() + "_Calendar");
      // Sub-components are only built while none are registered. Repeated calls keep the existing
      // calendar, text entry and combo along with their fields.
      setComponent(CALENDAR_COMPONENT, calendar);
  
      //create the image that will be used to launch the calendar
      launchImage = new com.ralnoro.servlet.tbeans.form.html.Image();
      launchImage.setId(this.getId() + "_LaunchImage");
      launchImage.setUseAsFormElement(false);
      // Tab index 0 makes the image focusable, which the Enter-key handler set in write() relies
      // on.
      launchImage.setTabIndex("0");
      setComponent(LAUNCH_CALENDAR_COMPONENT, launchImage);
  
      // Create a DateStringValidator to use in this DatePicker
      validator = new DateStringValidator();
  
      //add the text entry
      textEntry = new TextEntry();
      // The text entry carries the picker's own id, so in the text-entry layout the field is
      // submitted under the picker id. The combo layout gets the same name through
      // hiddenComponent.name in writeJavaScript.
      textEntry.setId(this.getId());
      textEntry.setStyleInfo(
              (StyleInfo) this.getStyleMap().get(DATEPICKER_TEXTENTRY_STYLE));
      setComponent(TEXT_ENTRY_COMPONENT, textEntry);
  
      //add the combo view
      combo = new ComboBoxView();
      combo.setId(this.getId() + "_combo");
      combo.setStyleInfo(
              (StyleInfo) this.getStyleMap().get(DATEPICKER_COMBO_STYLE));
      combo.setEditable(true);     //default state is editable
      // The combo's select styling is taken from the picker's combo style, so both share one style
      // object.
      combo.setRenderUsingIFrame(true);
      //adding the request on the component so that it
      //can be used to get custom rendering JavaScript
      combo.setRequest(this.getRequest());
  
      //add hidden style for combo elements
      combo.getStyleMap().put("COMBOBOXVIEW_FRAME_SELECT",
          (StyleInfo) this.getStyleMap().get(DATEPICKER_COMBO_STYLE)
          );
      setComponent(COMBO_COMPONENT, combo);
    }
  }

  /**
   * Enable validation for this DatePicker
   *
   */
  public void enableValidation() {
    // Read only inside write(), so it must be called before the component is rendered.
    validationEnabled=true;
  }

  /**
   * Return the Validator associated with this DatePicker.
   * @return ValidationInterface the DateStringValidator object for the DatePicker
   * @see com.ralnoro.servlet.tbeans.util.validators.DateStringValidator
   */
  public ValidationInterface getValidator() {
    return this.validator;
  }

  /**
   * Adds the N label, message and N text entry Components if relative
   * values are included as part of the model.
   */
  protected void addNComponents() {
    //add the ndays ago label..
    nDateLabel = new Label();
    nDateLabel.setId(this.getId() + "_nDateLabel");
    nDateLabel.setStyleInfo(
        (StyleInfo)this.getStyleMap().get(DATEPICKER_NDATELABEL_STYLE));
    nDateLabel.setRequest(this.getRequest());
    setComponent(N_DATE_LABEL_COMPONENT, nDateLabel);

    //add n text entry
    nTextEntry = new TextEntry();
    // The "_nte" suffix is also looked up by a hard-coded element id in the combo onChange script
    // built in write(). Both must change together.
    nTextEntry.setId(this.getId() + "_nte");
    nTextEntry.setStyleInfo(
        (StyleInfo)this.getStyleMap().get(DATEPICKER_N_TEXTENTRY_STYLE));
    nTextEntry.setRequest(this.getRequest());
    nTextEntry.setCustomAttributes("autocomplete=\"OFF\"");
    setComponent(N_TEXTENTRY_COMPONENT, nTextEntry);
  }

  /**
   * Adds the hint Label and last access Label Components if the
   * "labelsVisible" flag has been set to <CODE>true</CODE>.
   */
  protected void addLabelComponents() {
    //add the lastAccessLabel
    lastAccessLabel = new Label();
    lastAccessLabel.setId(this.getId() + "_lastAccessLabel");
    lastAccessLabel.setText(
        RB.getStringResource(RB_KEY, "lastAccessLabel.txt", this.getLocale()));
    lastAccessLabel.setStyleInfo(
        (StyleInfo)this.getStyleMap().get(DATEPICKER_LAST_ACCESS_LABEL_STYLE));
    lastAccessLabel.setRequest(this.getRequest());
    setComponent(LAST_ACCESS_LABEL_COMPONENT, lastAccessLabel);

    //add the hint Label
    hintLabel = new Label();
    hintLabel.setId(this.getId() + "_hintLabel");
    hintLabel.setText(
        RB.getStringResource(RB_KEY, "hintLabel.txt", this.getLocale()));
    hintLabel.setStyleInfo(
        (StyleInfo)this.getStyleMap().get(DATEPICKER_HINT_LABEL_STYLE));
    hintLabel.setRequest(this.getRequest());
    setComponent(HINT_LABEL_COMPONENT, hintLabel);
  }

  /**
   * Gets the combo model and initializes it. If relative values are included in
   * the combomodel, those values are also added to the combo model.
   * @return the combo model
   */
  public ComboBoxModel getComboModel() {
    JavaScriptNode node;
    Locale locale = this.getLocale();
    if (comboModel == null) {
      // A model created here also makes getModel() non-null, which switches later renders to the
      // combo layout.
      comboModel = new DefaultComboBoxModel();
    }

    //insert relative values into the combo model
    if(isRelativeValuesIncluded() && !isRelativeValuesAddedToModel) {
      node = new JavaScriptNode();
      DatePeriod datePeriod = new DatePeriod(DateTypes.DATE, locale);
      node.setValue(datePeriod.toString());
      node.setText(RB.getStringResource(RB_KEY, "today.txt", this.getLocale()));

      JavaScriptNode node2 = new JavaScriptNode();
      DatePeriod datePeriod2 = new DatePeriod(DateTypes.DATE, 0,0,0,0,-1,0,0,
          locale);
      node2.setValue(datePeriod2.toString());
      node2.setText(
            RB.getStringResource(RB_KEY, "yesterday.txt", this.getLocale()));

      JavaScriptNode node3 = new JavaScriptNode();
      DatePeriod datePeriod3 = new DatePeriod(DateTypes.DATE, 0,0,0,0,1,0,0,
          locale);
      node3.setValue(datePeriod3.toString());
      node3.setText(
            RB.getStringResource(RB_KEY, "tomorrow.txt", this.getLocale()));

      JavaScriptNode node4 = new JavaScriptNode();
      DatePeriod datePeriod4 = new DatePeriod(DateTypes.DATE, -1,0,0,0,0,0,0,
          locale);
      node4.setValue(datePeriod4.toString());
      node4.setText(
            RB.getStringResource(RB_KEY, "currentDayLastYear.txt",
                                 this.getLocale()));

      JavaScriptNode node5 = new JavaScriptNode();
      DatePeriod datePeriod5 = new DatePeriod(DateTypes.DATE, 0,0,-1,0,0,0,0,
          locale);
      node5.setValue(datePeriod5.toString());
      node5.setText(
          RB.getStringResource(RB_KEY, "currentDayLastMonth.txt",
                               this.getLocale()));

      JavaScriptNode nDaysAgoNode = new JavaScriptNode();
      nDaysAgoNode.setValue("D-ND");
      nDaysAgoNode.setText(
            RB.getStringResource(RB_KEY, "nDaysAgo.txt", this.getLocale()));

      JavaScriptNode nDaysFromNowNode = new JavaScriptNode();
      nDaysFromNowNode.setValue("DND");
      nDaysFromNowNode.setText(
            RB.getStringResource(RB_KEY, "nDaysFromNow.txt", this.getLocale()));

      ( (MutableComboBoxModel) comboModel).insertElementAt(node, 0);
      ( (MutableComboBoxModel) comboModel).insertElementAt(node2, 1);
      ( (MutableComboBoxModel) comboModel).insertElementAt(node3, 2);
      ( (MutableComboBoxModel) comboModel).insertElementAt(node4, 3);
      ( (MutableComboBoxModel) comboModel).insertElementAt(node5, 4);
      ( (MutableComboBoxModel) comboModel).insertElementAt(nDaysAgoNode, 5);
      ( (MutableComboBoxModel) comboModel).insertElementAt(
              nDaysFromNowNode, 6);
      isRelativeValuesAddedToModel = true;
    }
    return comboModel;
  }

  /**
   * Write the HTML for this component to the given PrintWriter
   *
   * @param out The PrintWriter to render to.
   * @throws IOException If an I/O error happens.
   */
    public void write(PrintWriter out)
      throws IOException {
    //call super class before doing anything.
    super.write(out);
    // make sure the DatePicker JavaScript library files are included.
    JavaScriptIncludeHandler.writeIncludes(out, "DATEPICKER", getRequest());
    //add this to the component session manager so the
    //ajax request can find it later.
    ComponentSessionManager.getSessionManager(this.getRequest()).put(
            this.getId(), this);
    // Without a custom format, the default DateType format for the component locale is used. The
    // same pattern is rebuilt in writeJavaScript and must stay identical.
    SimpleDateFormat tempFormat;
    if (this.getFormat() != null) {
      tempFormat = this.getFormat();
    }
    else {
      tempFormat =
              new SimpleDateFormat(NLFormats.getPattern(
              DateType.DEFAULT_INSTANCE.getDefaultFormatName(),
              this.getLocale()), this.getLocale());
    }

    this.validator.setFormat(tempFormat);
    //render the dropdown if a model is set or if relative values are included
    if ((this.getModel() != null) || isRelativeValuesIncluded()) {
      // Asking for the model here is what inserts the relative entries. The combo then replaces
      // the text entry as the input.
      combo.setModel(this.getComboModel());
      textEntry.setVisible(false);
      if(validationEnabled) {
        combo.setValidator(this.validator);
      }
    } //otherwise, render the text entry
    else {
      combo.setVisible(false);
      if(validationEnabled) {
        // Only the text-entry layout validates on each change. The combo layout just receives the
        // validator.
        this.validator.setValidationOnChange(true);
        textEntry.setValidator(this.validator); //uses a DateStringValidator
      }
    }


    // Set the container id in the validator.
    if ( validator instanceof DateStringValidator) {
        // The validator is always a DateStringValidator, so this always runs. The container id
        // must match the one the template renders.
        validator.setContainerId("container_" + this.getId());
    }

    //render the labels if they are visible
    if (isLabelsVisible()) {
      // Labels are recreated and re-registered on every write. This has to happen before the
      // template and the script are written, since writeJavaScript reads their ids.
      this.addLabelComponents();
    }

    //render the N components if relative values are included
    if (isRelativeValuesIncluded()) {
      // This must run before writeJavaScript, which reads nDateLabel and nTextEntry ids when
      // relative values are included. Without it those fields stay null on the first render.
      this.addNComponents();
    }
    //use the template to render
    HashMap dictionary = this.getTemplateDictionary();
    // The dictionary is created once and kept, so values put on earlier renders stay unless
    // overwritten.
    if (dictionary == null) {
      dictionary = new HashMap();
      this.setTemplateDictionary(dictionary);
    }
    //add the id
    dictionary.put("DATEPICKER_ID", this.getId());
    //add the style for the container element
    StyleInfo containerStyle =
            (StyleInfo) this.getStyleMap().get(DATEPICKER_CONTAINER_STYLE);
    // The container and launch-image-cell styles are assumed present, since the default map
    // supplies both. A style map lacking them throws NullPointerException here.
    if (containerStyle.getClassid() != null) {
      dictionary.put("DATEPICKER_CONTAINER_CLASS", containerStyle.getClassid());
    }
    //add the style for the text entry TD element
    StyleInfo textEntryContainerStyle =
            (StyleInfo) this.getStyleMap().get(DATEPICKER_TEXTENTRY_TD_STYLE);
    // No default exists for this key, so it is only set when a caller adds it to the style map.
    if ( (textEntryContainerStyle != null)
        && (textEntryContainerStyle.getClassid() != null)) {
      dictionary.put("DATEPICKER_TEXTENTRY_TD_CLASS",
                     textEntryContainerStyle.getClassid());
    }
    //add the style for the launch image TD element
    ImmutableStyleInfo launchImageCellStyle =
            (ImmutableStyleInfo) this.getStyleMap().get(
                    DATEPICKER_LAUNCH_IMAGE_CELL_STYLE);
    if (launchImageCellStyle.getClassid() != null) {
      dictionary.put("DATEPICKER_LAUNCH_IMAGE_CELL_CLASS",
                     launchImageCellStyle.getClassid());
    }
    //set the launch image
    ComponentPropertyManager cpm =
            ComponentPropertyManager.getInstance(this.
            getRequest());
    if (this.isEnabled()) {
      launchImage.setImage(cpm.getImageURI("Calendar"));
    }
    else {
      launchImage.setImage(cpm.getImageURI("Calendar_Disabled"));
    }

    //set the title
    if (this.getTitle() != null) {
      dictionary.put("DATEPICKER_TITLE", this.getTitle());
    }

    //set onclick attribute
    launchImage.setOnClick("if(" + this.getId()
                           + "_Obj.enabled==true) {" + this.getId()
                           + "_Obj.toggleCalendarVisibility(event);}");

    //set onkeydown attribute so the calendar can be toggled with 'enter'
    launchImage.setOnKeyDown("if((" + this.getId()
                             + "_Obj.enabled==true) && event.keyCode==13){"
                             + this.getId()
                             + "_Obj.toggleCalendarVisibility(event);}");

    // Alt plus down arrow in the text entry toggles the calendar, but only while the picker is
    // enabled.
    textEntry.setOnKeyDown("if(" + this.getId()
                           + "_Obj.enabled==true) {sas_DatePicker_checkAltDownArrow(event, '"
                           + this.getId()
                           + "_Obj.toggleCalendarVisibility(event);');}");

    //set onchange event handler if applicable
    if (this.getOnChange() != null) {
      textEntry.setOnChange(this.getOnChange());
      //default JS onChange for the combo component
      combo.setOnChange("sas_DatePicker_checkForNSelection(event, '" +
                        this.getId() + "', '" + combo.getId() + "'); if(" +
                        this.getId() +
                        "_Obj.comboComponent.getSelectedIndex()==-1){" +
                        this.getId() + "_Obj.hideNSelection();}" +
                        " if(document.getElementById('" + this.getId() +
                        "_nte')==null){" +
                        this.getOnChange() + ";}" +
                        " else if(" +
                        this.getId() +
                        "_Obj.comboComponent.getSelectedIndex()< 5 || " +
                        this.getId() +
                        "_Obj.comboComponent.getSelectedIndex() > 6){" +
                        this.getOnChange() + ";}" );
    }else{
        combo.setOnChange("sas_DatePicker_checkForNSelection(event, '" +
            this.getId() + "', '" + combo.getId() + "'); if(" +
            this.getId() +
            "_Obj.comboComponent.getSelectedIndex()==-1){" +
            this.getId() + "_Obj.hideNSelection();}");
    }
    if(this.getOnFocus() != null){
      textEntry.setOnFocus(this.getOnFocus());
      combo.setOnFocus(this.getOnFocus());
      launchImage.setOnFocus(this.getOnFocus());
      launchImage.setTabIndex("0");
    }
    if(this.getOnBlur() != null){
      textEntry.setOnBlur(this.getOnBlur());
      combo.setOnBlur(this.getOnBlur());
      launchImage.setOnBlur(this.getOnBlur());
      launchImage.setTabIndex("0");
    }

    // write out the html template
    TemplateSupport.writeTemplate(this, null, out);

    // write out the javascript initialization code
    this.writeJavaScript(out);

  }

  /**
   * Adds properties to the JavaScript wrapper object corresponding to the
   * <CODE>DatePicker</CODE>.
   * @param out The PrintWriter to render to.
   */
  private void writeJavaScript(PrintWriter out) {
      

      //set the ajaxURLTemplate
      Map map = ajaxURLTemplate.getValueDictionary();
      // A '?' starts a query string when the controller URL has none, and '&' extends an existing
      // one. This assumes getAJAXControllerURL() is non-null.
      map.put("BASE_AJAX_URL" , this.getAJAXControllerURL());
      if (this.getAJAXControllerURL().indexOf("?") == -1)
          map.put("AJAX_URL_SUFFIX" , "?");
      else
          map.put("AJAX_URL_SUFFIX" , "&");

      map.put("id" , this.getId());
      
      //set the AJAX Palette Template
      Map paletteMap = ajaxPaletteURLTemplate.getValueDictionary();
      paletteMap.put("BASE_AJAX_URL", this.getAJAXControllerURL());
      if (this.getAJAXControllerURL().indexOf("?") == -1) 
          paletteMap.put("AJAX_URL_SUFFIX", "?");
      else
          paletteMap.put("AJAX_URL_SUFFIX", "&");
      
      paletteMap.put("id", this.getId());
      
      
      ComponentPropertyManager cpm =
              ComponentPropertyManager.getInstance(this.
              getRequest());
      // write out javascript initialization for this object
      out.println(com.ralnoro.servlet.util.JavaScriptIncludeHandler.getStartScript());

      // The inline handlers set on the launch image, text entry and combo call this global
      // <id>_Obj by name. Its name must follow the same id scheme.
      out.println(this.getId() + "_Obj = new sas_DatePicker('" + this.getId() + "');");
      out.println(this.getId() + "_Obj.setLaunchImage('"
                  + cpm.getImageURI("Calendar") + "');\n");
      out.println(this.getId() + "_Obj.setLaunchImageDisabled('" +
                  cpm.getImageURI("Calendar_Disabled") + "');\n");
      //set the url and palette url
      out.println(this.getId()+"_Obj.url = '" + ajaxURLTemplate.format() + "';\n");
      // Each render starts without a palette. The browser object fetches it from palette_url.
      out.println(this.getId() +"_Obj.paletteCreated = false;\n");
      out.println(this.getId() +"_Obj.palette_url = '" + ajaxPaletteURLTemplate.format() + "';\n");
      
      // This is the same fallback format as in write(), so the validator and the browser-side
      // pattern agree.
      if (this.getFormat() != null) {
          out.println(this.getId() +
                      "_Obj.date_pattern = '" +
                      Strings.escapeForJavaScript(
                              this.getFormat().toPattern()) + "';\n");
      }
      else {
          SimpleDateFormat tempFormat =
                  new SimpleDateFormat(NLFormats.getPattern(
                          DateType.DEFAULT_INSTANCE.
                          getDefaultFormatName(),
                          this.getLocale()), this.getLocale());
          out.println(this.getId() +
                      "_Obj.date_pattern= '" +
                      Strings.escapeForJavaScript(
                              tempFormat.toPattern()) + "';\n");
      }

      DataTypeInterface dataType = null;
      dataType = new DateType (timezone);
      DateFormat dateFormat = ((BaseDateType)dataType).getDateFormatter(null, this.getLocale());
      // This pattern comes from DateType with the picker's timezone and is separate from
      // date_pattern above. The cast requires getDateFormatter to return a SimpleDateFormat.
      out.println(this.getId() + "_Obj.date_patternString"
              +" = \""+ Strings.escapeForJavaScript(((SimpleDateFormat)dateFormat).toPattern())+"\";\n");

      //set the onChange event handler
      if (getOnChange()!= null){
          out.println (this.getId() + "_Obj.onChange=\"" + getOnChange() + "\";");
      }

      //set the isValidationEnabled flag
      out.println (this.getId() + "_Obj.isValidationEnabled=" + validationEnabled  + ";");

      //give the window.*_Obj a reference to the combo view or the text entry
      //that is used for date data entry in the DatePicker.
      if ((this.getModel() != null) || isRelativeValuesIncluded()) {// add dropdown to UI
      //give the window.*_Obj a reference to the combo view
      out.println(
          this.getId() +
          "_Obj.setComboComponent(sas_getJavaScriptObject('"  +
          combo.getId() + "'));");

      // The hidden field is named after the picker id, so the form posts the value under the same
      // parameter name as in the text-entry layout.
      out.println(this.getId()+"_Obj.comboComponent.hiddenComponent.name=\""+this.getId()+"\";");

      //set additional properties if relative values are included
      if (isRelativeValuesIncluded()) {
        out.println(
            this.getId() +
            "_Obj.setNDateLabel(document.getElementById('" + nDateLabel.getId() +
            "'), " + combo.getSelectedIndex() + ", null, '" + this.getId() + "');");

        //give the window.*_Obj a reference to the n text entry
        out.println(
            this.getId() +
            "_Obj.setNComponent(document.getElementById('" + nTextEntry.getId() + "'));");

        //set invalidValueMessage property
        out.println(this.getId() +
                    "_Obj.invalidValueMessage = \"" +
                    Message.format(RB.getStringResource(RB_KEY,
            "invalidValue.txt", this.getLocale()), this.getDescription()) +
                    "\";");

        //set yearsAgoErrorMessage property
        out.println(this.getId() + "_Obj.yearsAgoErrorMessage = \"" +
                    RB.getStringResource(RB_KEY,
            "yearsAgoError.txt", this.getLocale()) +
                    "\";");

        //set yearsFromNowErrorMessage property
        out.println(this.getId() + "_Obj.yearsFromNowErrorMessage = \"" +
                    RB.getStringResource(RB_KEY,
            "yearsFromNowError.txt", this.getLocale()) +
                    "\";");

      }
      } else {
     //give the window.*_Obj a reference to the text entry
       out.println(this.getId() +
                    "_Obj.setComboComponent(document.getElementById('" + textEntry.getId() +"'));");
      }

      //initialize the initial value for the n day dropdown option
      out.println(this.getId() +
                  "_Obj.initialNValue = \"" +
                  RB.getStringResource(RB_KEY, "initialNValue.txt",
          this.getLocale()) +
                  "\";");

      //give the window.*_Obj a reference to the last access label
      //and the hint label if labels are visible
      if (isLabelsVisible()) {
        out.println(this.getId() +
                    "_Obj.setLastAccessLabel(document.getElementById('" +
                    lastAccessLabel.getId() + "'));");

        out.println(this.getId() +
                    "_Obj.setHintLabel(document.getElementById('" +
                    hintLabel.getId() + "'));");
      }
      if (this.isEnabled()) {
        out.println(this.getId() + "_Obj.enable();\n");
      }
      else {
        out.println(this.getId() + "_Obj.disable();\n");
      }
      // An explicit date wins over initialValue. initialValue is only consulted when getDate() is
      // null.
      if ( (this.getDate() != null) || (this.getInitialValue() != null)) {
        SimpleDateFormat tempFormat;
        if (this.getFormat() != null) {
          tempFormat = this.getFormat();
        }
        else {
          tempFormat =
                  new SimpleDateFormat(NLFormats.getPattern(
                          DateType.DEFAULT_INSTANCE.getDefaultFormatName(),
                          this.getLocale()), this.getLocale());
        }
        // When a custom format was set, this sets the time zone on that same SimpleDateFormat
        // object. Any later use of getFormat() sees the change.
        if (timezone != null) {
          tempFormat.setTimeZone(timezone);
        }
        if (this.getDate() != null) {
          out.println(this.getId() + "_Obj.setInitialDate('" +
                      tempFormat.format(this.getDate()) +
                      "');\n");

        } //handle N Day values in the picker
        else {
          // DatePeriod must be tested before Date, since a parsed DatePeriod may also be a Date,
          // as the check in servletInvocationMethod allows.
          Object initVal = getInitialValue();
          if (initVal instanceof DatePeriod) {
            String initValueString = ( (DatePeriod) initVal).toString(null,
                this.getLocale());
            int nvalue = ( (DatePeriod) initVal).getNDays();
            // Offsets of -1, 0 and 1 days are passed through as the period's own string. Any
            // larger offset is shown through the N-day entry instead. There, every run of digits
            // such as "12" becomes "N", and the magnitude is passed separately, so -12 and 12 both
            // send '12'.
            if (nvalue >= -1 && nvalue <= 1) {
              out.println(this.getId() + "_Obj.setInitialDate('" +
                          initValueString + "');\n");
              out.println("sas_DatePicker_checkForNSelection(null, " +
                          this.getId() + "_Obj.id" + ", " +
                          this.getId() + "_Obj.comboComponent.id" + ")");
            }
            else {
              try {
                String replacementValue = "N";
                String patternStr = "[0-9]{1,}";
                Pattern pattern = Pattern.compile(patternStr);
                Matcher matcher = pattern.matcher(initValueString);
                initValueString = matcher.replaceAll(replacementValue);
              }
              catch (PatternSyntaxException pse) {
              }
              out.println(this.getId() + "_Obj.showNSelection('" +
                          initValueString + "', '" + Math.abs(nvalue) + "');\n");
            }
          } //handle special values in the picker
          else if (initVal instanceof SpecialValues) {
            String initValueString = ( (SpecialValues) initVal).getName();
            out.println(this.getId() + "_Obj.setInitialDate('" +
                        initValueString + "');\n");
          }
          //handle missing values in the picker
          else if (initVal instanceof MissingValues) {
            String initValueString = MissingValues.toQueryString(
                ( (MissingValues) initVal));
            out.println(this.getId() + "_Obj.setInitialDate('" +
                        initValueString + "');\n");
          }
          //if it is a Date Object
          else if (initVal instanceof Date) {
            out.println(this.getId() + "_Obj.setInitialDate('" +
                        tempFormat.format(initVal) + "');\n");
          }
          //String values and text values
          else {
            // Other values are sent as their toString text, escaped for a JavaScript string
            // literal.
            out.println(this.getId() + "_Obj.setInitialDate('" +
                        Strings.escapeForJavaScript(initVal.toString()) + "');\n");
          }
        }
      }
      //end
      out.println(com.ralnoro.servlet.util.JavaScriptIncludeHandler.getEndScript(null));
  }

  /**
   * Returns the title associated with the date picker.
   *
   * @return the title.
   */
  public String getTitle() {
    return title;
  }

  /**
   * Sets the title for the date picker
   *
   * @param title the title to set.
   */
  public void setTitle(String title) {
    this.title = title;
  }

  /**
   * Determine if the Date Picker is enabled.
   *
   * @return <CODE>true</CODE> if the date picker is enabled.
   */
  public boolean isEnabled() {
    return enabled;
  }

  /**
   * Set the enabled flag. If enabled, the calendar launcher image and the
   * comboxView and dropdown text entry will both be clickable, otherwise they
   * will be disabled.
   *
   * @param enabled Should be <CODE>true</CODE> if the DatePicker is enabled.
   */
  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  /**
   * Determine if relative values are added to the date picker
   *
   * @return <CODE>true</CODE> if relative values are added to the date picker
   */
  public boolean isRelativeValuesIncluded() {
    return relativeValuesIncluded;
  }

  /**
   * Set the relative values included flag. If the flag is set to <CODE>true</CODE>
   * then extra dropdown options such as TODAY, YESTERDAY ND etc are included as
   * part of the dropdown model. Else relative values are not added to the combo model.
   *
   * @param state Should be <CODE>true</CODE> if relative values are included.
   */
  public void setRelativeValuesIncluded(boolean state) {
    this.relativeValuesIncluded = state;
  }

  /**
   * Returns <CODE>true</CODE> if the "hint" and "accessed" labels have
   * been enabled.
   *
   * @return <CODE>true</CODE> if the labels are visible.
   */
  public boolean isLabelsVisible() {
    return labelsVisible;
  }

  /**
   * Determines whether or not the "hint" and "accessed" labels have been
   * enabled. By default, they are hidden.
   *
   * @param state Should be <CODE>true</CODE> if the static labels should be
   * displayed in the component.
   */
  public void setLabelsVisible(boolean state) {
    this.labelsVisible = state;
  }

  /**
   * Get the value of the date.
   *
   * @return The value of the date.
   */
  public Date getDate() {
    return this.date;
  }

  /**
   * Set the date for the DatePicker to display.
   *
   * @param date The date to set.
   */
  public void setDate(Date date) {
    // A non-null date overrides initialValue when the initial script is written.
    this.date = date;
  }

  /**
   * Assigns the timezone to use for date processing.
   *
   * @see #getDate
   * @param timezone The timezone to set.
   *
   */
  public void setTimeZone(TimeZone timezone) {
    this.timezone = timezone;
  }

  /**
   * Sets the format to use for the date string displayed
   * by this DatePicker.  If set to <CODE>null</CODE>, a default format
   * for the current Locale will be used.
   *
   * @param newFormat the SimpleDateFormat to use.
   */
  public void setFormat(SimpleDateFormat newFormat) {
    // This format is used for the validator, the client pattern, the initial value, and parsing in
    // servletInvocationMethod.
    this.dateFormat = newFormat;
  }

  /**
   * Returns the SimpleDateFormat specified for use by this DatePicker.
   *
   * @return the SimpleDateFormat to use.
   */
  public SimpleDateFormat getFormat() {
    return this.dateFormat;
  }

  /**
   * This method is invoked by a servlet when this component is the target of an
   * AJAX call. It parses the given date and returns its parts in
   * JavaScript format. It sets the content type of the response as text plain,
   * and writes the response of the form
   * <PRE>
   *  var return_Obj = {
   *    month : "&lt;monthvalue&gt;",
   *    date : "&lt;date&gt;",
   *    year : "&lt;year&gt;",
   *    relativeString : "&lt;displaystring&gt;"
   *  }
   * </PRE>
   * to the response stream.
   *
   * @param request The HttpServletRequest being handled.
   * @param response The HttpServletResponse to write to.
   * @exception ServletException If there is a problem in using the method
   * @exception IOException If there is a problem in using the method
   */
  public static void servletInvocationMethod
          (HttpServletRequest request, HttpServletResponse response)
          throws ServletException, IOException {
    //set the response to text/plain
    response.setContentType(BaseUtil.TEXT_PLAIN_MIME_TYPE);

    //gather the parameters
    String pickerID = request.getParameter("pickerid");
    String date = request.getParameter("date");
    DateFormat dateFormat = null; //the date format for the DatePicker
    DatePeriod datePeriod = null;
    TimeZone tz = TimeZone.getDefault();
    DataTypeInterface dataType = new DateType(tz);
    int dateStylePattern = DateFormat.LONG;

    ServletOutputStream out = response.getOutputStream();
    PrintWriter writer = new PrintWriter(out);
    writer.println(com.ralnoro.servlet.util.JavaScriptIncludeHandler.getStartScript());
    writer.print("var return_Obj = {");

    //pull out format from component
    TransformationInterface ti =
            (TransformationInterface)
            com.ralnoro.servlet.util.ComponentSessionManager.getSessionManager(
            request).get(pickerID);
    // A missing id or a component of another type falls back to the locale default format.
    if ( (ti != null) && (ti instanceof DatePicker)) {
      DatePicker picker = (DatePicker) ti;
      //get the date format and decide whether to format return date with
      //the date format or with default date style pattern
      dateFormat = picker.getFormat();
      dateStylePattern = picker.getDefaultDateStylePattern();
    }
    // The picker's format wins. Failing that, the picker's style pattern is used with the request
    // locale, and LONG when no picker is registered.
    if (dateFormat == null) {
      dateFormat = DateFormat.getDateInstance(dateStylePattern,
                                              request.getLocale());
    }

    Date parsedDate = null;
    try {
      // On a ParseException, datePeriod stays null, so the returned object holds only the error
      // member and no date parts.
      parsedDate = dateFormat.parse(date);
      if (parsedDate instanceof DatePeriod) {
        datePeriod = (DatePeriod)parsedDate;
      }
      else if (parsedDate instanceof Date) {
        datePeriod = new DatePeriod(parsedDate, DateTypes.DATE,
                                    request.getLocale());
      }
    }
    catch (ParseException e){
      LoggerRepository.getLogger(DatePicker.class.getPackage()
          .getName(), null).error(e.getMessage(), e);
      writer.print("error : \"" + Strings.escapeForJavaScript(e.getLocalizedMessage(), true) + "\"");
    }

    if ( (dataType != null) && (datePeriod != null)) {
      // Base 00 so add 1900 to this
      int year = datePeriod.getYear() + 1900;
      writer.print("month : \"" + datePeriod.getMonth() + "\",");
      writer.print("date : \"" + datePeriod.getDate() + "\",");

      writer.print("year : \"" + year + "\"");

      // The display string uses the server's default time zone, not the picker's timezone.
      String relativeString = "";
      relativeString =
              dataType.getDisplayString(datePeriod.getStartOfPeriod(),
                                        request.getLocale());

      writer.print(",");
      writer.print("relativeString : \"" + relativeString + "\"");
    }
    writer.print("}");
    writer.println(com.ralnoro.servlet.util.JavaScriptIncludeHandler.getEndScript(null));
    writer.flush();
  }

  /**
   * Returns the combo box model for the DatePicker.
     @return the combo box model
   */
  public ComboBoxModel getModel() {
    return comboModel;
  }

  /**
   * Set method for the combo box model
   * @param comboBoxModel the combo model
   */
  public void setModel(ComboBoxModel comboBoxModel) {
    // A new model has no relative entries yet, so they must be inserted again on the next render.
    this.comboModel = comboBoxModel;
    //relative values still have to be added to the new model
    isRelativeValuesAddedToModel = false;
  }

  /**
   * <H1>Javascript change event handler</H1>
   *
   * <p>Sets up a Javascript change event handler.  This is slightly
   * tricky, since we need to catch both the change event on the text entry
   * and on the combo view.  It must hide the N day data entry component, if
   * an N day value is not selected in the combo view, but then fall through
   * to process the change event if a proper N day value is selected in the
   * view.  This has to do with the fact that the Javascript event handler
   * chain is terminated if and only if the event handler is terminated by
   * the keyword "return".</p>
   *
   * @param value a String containing Javascript code.
   * @see JavaScriptEventHandlerInterface
   */
  public void setOnChange(String value) {
    this.onChange = value;
  }

  /**
   * Returns the onChange event handler.
   *
   * @return The Javascript change event handler.
   * @see JavaScriptEventHandlerInterface
   */
  public String getOnChange() {
    return this.onChange;
  }

  /**
   * Set the onFocus event handler on the Date picker. Registered events
   * will occur on focus of the text entry, the dropdown and the launch image.
   *
   * @param value a String containing Javascript code.
   * @see JavaScriptEventHandlerInterface
   */
  public void setOnFocus(String value){
    this.onFocus = value;
  }

  /**
   * Returns the onFocus event handler.
   *
   * @return The Javascript focus event handler.
   * @see JavaScriptEventHandlerInterface
   */
  public String getOnFocus(){
    return this.onFocus;
  }

  /**
   * Set the onBlur event handler on the Date picker. Registered events
   * will occur on the text, combo and launch image components.
   *
   * @param value a String containing Javascript code.
   * @see JavaScriptEventHandlerInterface
   */
  public void setOnBlur(String value){
    this.onBlur = value;
  }

  /**
   * Returns the onBlur event handler.
   *
   * @return The Javascript blur event handler.
   * @see JavaScriptEventHandlerInterface
   */
  public String getOnBlur(){
    return this.onBlur;
  }

  /**
   * Gets the initial value for the date picker.
   * @return the Initial value of the date picker.
   */
  public Object getInitialValue() {
    return initialValue;
  }

  /**
   * Sets the initial value for the date picker.
   * The date picker can be initialized with a string, date,
   * missing values, special values or date period objects.
   * @param initialValue the initialvalue to set on the date picker.
   */
  public void setInitialValue(Object initialValue) {
    this.initialValue = initialValue;
  }

  /**
   * Returns the style to use for formatting dates displayed by this
   * DatePicker.
   *
   * @return An int indicating the DateFormat style pattern used in this
   * DatePicker
   * @see java.text.DateFormat#getDateInstance(int)
   */
  public int getDefaultDateStylePattern() {
    return defaultDateStylePattern;
  }

  /**
   * Sets the style to use for formatting dates displayed by this
   * DatePicker.  This style will be used if getFormat() has not been
   * set.  This will also be used as the default style pattern for the
   * definition of the Calendar date picker.
   *
   * @param defaultDateStylePattern the int value for
   * DateFormat.(SHORT|MEDIUM|LONG|FULL).
   * @see java.text.DateFormat#getDateInstance(int)
   */
  public void setDefaultDateStylePattern(int
                                         defaultDateStylePattern) {


    this.defaultDateStylePattern = defaultDateStylePattern;

    // The calendar always exists after construction, since the constructor calls addComponents.
    // Its style pattern is kept in step with the picker's.
    calendar.setDefaultDateStylePattern(defaultDateStylePattern);

  }

  /**
   * Called by Ajax calls to this servlet, that in turn translates JavaScript day, month,
   * year into a date value to be used by the DatePickerPopupWindow component.
   *
   * @param request HttpServletRequest
   * @param response HttpServletResponse
   * @throws IOException
   */
  public static void createDatePickerPalette(HttpServletRequest request, HttpServletResponse response) throws IOException {
      response.setContentType(BaseUtil.TEXT_PLAIN_MIME_TYPE);
      PrintWriter out = response.getWriter();

      String pickerID = request.getParameter("pickerid");

      // Integer.parseInt throws NumberFormatException when day, month or year is missing or not
      // numeric, so no palette is written for such a request.
      int day = Integer.parseInt(request.getParameter("day"));
      int month = Integer.parseInt(request.getParameter("month"));
      int year = Integer.parseInt(request.getParameter("year"));


      TransformationInterface ti =
      (TransformationInterface)
      com.ralnoro.servlet.util.ComponentSessionManager.getSessionManager(
            request).get(pickerID);
      // The picker is only found if it was written earlier in this session, since write()
      // registers it under its id. Otherwise the response body stays empty.
      if (ti instanceof DatePicker) {
          DatePicker picker = (DatePicker)ti;

          DatePickerPopupWindow popDialog = new DatePickerPopupWindow(picker.getId());
          popDialog.setRequest(request);

          // The picker's own Calendar sub-component is reused and rebound to the current request,
          // so it picks up the request's locale and resources.
          Calendar cal = (Calendar) picker.getComponent(DatePicker.CALENDAR_COMPONENT);
          cal.setRequest(request);
          popDialog.setComponent(DatePicker.CALENDAR_COMPONENT, cal);

          popDialog.write(out);

          //setup calendar information using javascript.
          SimpleDateFormat tempFormat =
                                 new SimpleDateFormat(NLFormats.getPattern(DateType.DEFAULT_INSTANCE.getDefaultFormatName(),
                                                                           request.getLocale()),request.getLocale() );

          java.util.Calendar calendar = java.util.Calendar.getInstance();
          // java.util.Calendar months count from 0, so the month parameter must be 0-based. The
          // calendar is lenient by default, so out-of-range parts roll over: month 1, day 30 in a
          // 365-day year lands on day 2 of month 2. Hour, minute and second keep the current time
          // of day.
          calendar.set(year, month, day);
          Date d = calendar.getTime();

          out.println(com.ralnoro.servlet.util.JavaScriptIncludeHandler.getStartScript());
          // This uses the request locale's default date pattern, not the picker's custom format.
          out.println(cal.getId() + "_Obj.todayFormattedDate = '"+
                      Strings.escapeForJavaScript(tempFormat.format(d))+"';");

          out.println("var " + pickerID + "_Obj = sas_getJavaScriptObject('" + pickerID +"');");
          //now register the setTextEntryToCalendarDate() function of the textentry with the
          //setTextEntryToCalendarDate() function of the new palette instance
          out.println(cal.getId() + "_Obj.setSelectDateCallBack('" + pickerID + "_Obj.setTextEntryToCalendarDate();');");

          out.println(com.ralnoro.servlet.util.JavaScriptIncludeHandler.getEndScript(null));
      }
  }
}
