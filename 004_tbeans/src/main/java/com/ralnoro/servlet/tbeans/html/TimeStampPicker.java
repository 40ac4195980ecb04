package com.ralnoro.servlet.tbeans.html;

import com.ralnoro.MissingValues;
import com.ralnoro.SpecialValues;
import com.ralnoro.datatypes.BaseDateType;
import com.ralnoro.datatypes.DataTypeInterface;
import com.ralnoro.datatypes.TimeStampType;
import com.ralnoro.servlet.tbeans.BaseCompositeTransformation;
import com.ralnoro.servlet.tbeans.ImmutableStyleInfo;
import com.ralnoro.servlet.tbeans.JavaScriptEventHandlerInterface;
import com.ralnoro.servlet.tbeans.TemplateSupport;
import com.ralnoro.servlet.tbeans.TransformationInterface;
import com.ralnoro.servlet.tbeans.form.html.ComboBoxView;
import com.ralnoro.servlet.tbeans.form.html.TextEntry;
import com.ralnoro.servlet.tbeans.models.JavaScriptNode;
import com.ralnoro.servlet.tbeans.util.validators.DateTimeStringValidator;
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
 * A class that displays a combo box containing common relative time values and a text area so the user can
 *enter in a valid date/time. If the launch image is selected the user is presented
 *with a dynamic palette that allows them to select a date and a time. The OK or Cancel buttons in the palette
 *close the palette.
 *
 * <p>The following properties are specific to this bean:
 * <ul>
 * <li>The ID property should not be changed</li>
 * <li><code>title</code>: String representing title of calendar used by the screen reader</li>
 * </ul>
 *
 * <p>Restrictions on properties (These properties use the setter and getter methods)
 * <ul>
 * <li>The <code>initialValue</code> property will be used as the initial value of the text entry field</li>
 * </ul>
 *
 * <p>In order to be written out by a servlet, this bean must be
 * presented an HttpServletRequest object.  To accomplish this by using
 * <code><BR>bean.setRequest(request);</code><BR>
 */
public class  TimeStampPicker extends BaseCompositeTransformation implements JavaScriptEventHandlerInterface {

    // ResourceBundle
    private ResourceBundle bundle;
    private static final String RB_KEY = "TimeStampPicker.";

	static {
        JavaScriptIncludeHandler.addAlias(TimeStampPicker.class, "TIMESTAMPPICKER");
    }

    public static final String DEFAULT_AJAX_PALETTE_URL_TEMPLATE = "%BASE_AJAX_URL(%BASE_AJAX_URL)%AJAX_URL_SUFFIX(%AJAX_URL_SUFFIX)CLASS_PARAMETER="
											+ TimeStampPicker.class.getName()
                                            + "&id=%id";

    public static final String TIMESTAMPPICKER_CONTAINER_STYLE = "TIMESTAMPPICKER_CONTAINER";
	public static final String TIMESTAMPPICKER_COMBO_STYLE = "TIMESTAMPPICKER_COMBO";
    public static final String TIMESTAMPPICKER_LABEL_STYLE = "TIMESTAMPPICKER_LABEL";
	public static final String TIMESTAMPPICKER_NTIMELABEL_STYLE = "TIMESTAMPPICKER_NTIMELABEL";
	public static final String TIMESTAMPPICKER_TEXTENTRY_STYLE = "TIMESTAMPPICKER_TEXTENTRY";
	public static final String TIMESTAMPPICKER_N_TEXTENTRY_STYLE = "TIMESTAMPPICKER_N_TEXTENTRY";
    public static final String TIMESTAMPPICKER_BUTTON_STYLE = "TIMESTAMPPICKER_BUTTON";
    public static final String TIMESTAMPPICKER_LAUNCH_IMAGE_CELL_STYLE = "TIMESTAMPPICKER_LAUNCH_IMAGE_CELL";

    private static final String DEFAULT_TEMPLATE_FILE_NAME = "TimeStampPicker.html";
    
    public static final String 
		TIMESTAMP_COMPONENT =
				"TIMESTAMP_COMPONENT",
		LAUNCH_TIMESTAMP_COMPONENT =
				"LAUNCH_TIMESTAMP_COMPONENT",
		COMBOBOX_COMPONENT = 
				"COMBOBOX_COMPONENT",
		COMBO_LABEL_COMPONENT =
                "COMBO_LABEL_COMPONENT",
		N_TIME_LABEL_COMPONENT =
				"N_TIME_LABEL_COMPONENT",
		TEXTENTRY_COMPONENT =
				"TEXTENTRY_COMPONENT",
		N_TEXTENTRY_COMPONENT	=
				"N_TEXTENTRY_COMPONENT",
		TIMESTAMP_OK_BUTTON =
				"TIMESTAMP_OK_BUTTON",
		TIMESTAMP_CANCEL_BUTTON	=
				"TIMESTAMP_CANCEL_BUTTON";
		
    private static HashMap defaultStyleMap = null;

    private MapWithDefaults componentStyleMap = null;
	private boolean enabled = true;
    private boolean relativeValuesIncluded = false;
    private boolean labelsVisible = false;
	private String title;
    private String onChange = null;
    private String onFocus = null;
    private String onBlur = null;
	private TimeStamp timeStamp = null;
    private com.ralnoro.servlet.tbeans.form.html.Image launchImage = null;
	private ComboBoxView combo;
    private Label comboLabel;
	private Label nTimeLabel;
    private TextEntry nTextEntry = null;
    private TextEntry textEntry = null;
	private Date date = null;
	private ComboBoxModel comboModel = null;
	private Button okbtn;
	private Button cancelbtn;
	private TimeZone timezone = null;
	private SimpleDateFormat dateFormat = null;
	// default date style pattern is long
	private int defaultDateStylePattern = DateFormat.LONG;
	
    private Object initialValue;

	private DateTimeStringValidator validator = null;
	private boolean validationEnabled = false;
    private boolean isRelativeValuesAddedToModel = false;
    
    // Models used to render AJAX-based values
    private SimpleTemplate ajaxURLTemplate;
    private SimpleTemplate ajaxPaletteURLTemplate;

    /**
     * Default constructor.
     */
    public TimeStampPicker() {
        this(null);
    }

    /**
     * Constructor taking an ID string as argument.
     * @param Id the id for this object.
     */
    public TimeStampPicker(String Id) {
        if (Id == null) {
            setId(Util.getName("timeStamp_picker"));
        } else {
            setId(Id);
        }
        setObjectDataProperty("initialValue");
        setTemplateKey("Time_Stamp_Picker");
        componentStyleMap = new MapWithDefaults(getDefaultStyleMap());

        // Setup AJAX URL template
        ajaxURLTemplate = new SimpleTemplate();
        ajaxURLTemplate.setTemplate(DateUtil.DEFAULT_AJAX_URL_RELATIVE_VALUE_TEMPLATE);
        ajaxURLTemplate.setValueDictionary(new HashMap());
        
        // Setup AJAX Palette URL template
        ajaxPaletteURLTemplate = new SimpleTemplate();
        ajaxPaletteURLTemplate.setTemplate(DEFAULT_AJAX_PALETTE_URL_TEMPLATE);
        ajaxPaletteURLTemplate.setValueDictionary(new HashMap());


		// add sub components to parent container
        addComponents();
        _setLocaleDependentProperties(getLocale());
    }

    // ResourceBundle init code
    protected void setLocaleDependentProperties(Locale locale) {
        super.setLocaleDependentProperties(locale);
        _setLocaleDependentProperties(locale);
    }

    // ResourceBundle set properties code
    private void _setLocaleDependentProperties(Locale locale) {
        bundle = ResourceBundle.getBundle("com.ralnoro.servlet.tbeans.html.Resources",locale);
        Button okbtn = (Button)getComponent(TIMESTAMP_OK_BUTTON);
		okbtn.setLabel(bundle.getString(RB_KEY + "ok.txt"));
        Button cancelbtn = (Button)getComponent(TIMESTAMP_CANCEL_BUTTON );
		cancelbtn.setLabel(bundle.getString(RB_KEY + "cancel.txt"));
        setDescription(bundle.getString(RB_KEY + "description.txt"));
    }
	
	/**
	 * Utility routine that defines the default styles used by this bean if styles
	 * are not selected by the user.
	 * @return The default styles in a map, StyleInfo_Store -> StyleInfo
	 */
    private static Map getDefaultStyleMap() {
        if (defaultStyleMap == null) {
            defaultStyleMap = new HashMap();
           
            // TimePicker Container Styles
            ImmutableStyleInfo timeStampPickerContainerStyle = new ImmutableStyleInfo("timePickerContainer");
            defaultStyleMap.put(TIMESTAMPPICKER_CONTAINER_STYLE,timeStampPickerContainerStyle);
			
			// TimePicker Combo Styles
			ImmutableStyleInfo timeStampPickerComboStyle = new ImmutableStyleInfo("timePickerCombo");
            defaultStyleMap.put(TIMESTAMPPICKER_COMBO_STYLE,timeStampPickerComboStyle);

            // TimePicker Label Styles
            ImmutableStyleInfo timeStampPickerLabelStyle = new ImmutableStyleInfo("timePickerLabel");
            defaultStyleMap.put(TIMESTAMPPICKER_LABEL_STYLE,timeStampPickerLabelStyle);
			// TimePicker nTimeLabel Styles
            ImmutableStyleInfo timeStampPickerNTimeLabelStyle = new ImmutableStyleInfo("timePickerNTimeLabel");
            defaultStyleMap.put(TIMESTAMPPICKER_NTIMELABEL_STYLE,timeStampPickerNTimeLabelStyle);
			// TimePicker N Text Entry Styles
            ImmutableStyleInfo timeStampPickerNTextEntryStyle = new ImmutableStyleInfo("timePickerNTextEntry");
            defaultStyleMap.put(TIMESTAMPPICKER_N_TEXTENTRY_STYLE,timeStampPickerNTextEntryStyle);
			// TimePicker Text Entry Styles
            ImmutableStyleInfo timeStampPickerTextEntryStyle = new ImmutableStyleInfo("timePickerTextEntry");
            defaultStyleMap.put(TIMESTAMPPICKER_TEXTENTRY_STYLE,timeStampPickerTextEntryStyle);
			// TimePicker Button Styles
			ImmutableStyleInfo timeStampButtonStyle = new ImmutableStyleInfo("timePickerButton");
            defaultStyleMap.put(TIMESTAMPPICKER_BUTTON_STYLE,timeStampButtonStyle);
			// TimePicker Launch Image Cell Style
            ImmutableStyleInfo timeStampPickerLaunchImageCellStyle = new ImmutableStyleInfo("timeStampPickerLaunchImageCell");
            defaultStyleMap.put(TIMESTAMPPICKER_LAUNCH_IMAGE_CELL_STYLE, timeStampPickerLaunchImageCellStyle);

        }
        return defaultStyleMap;
    }



	/**
	 * Returns the associated style map which maps style ids to style info's
	 * @return Map The Style Map
	 */

	public Map getStyleMap() {
        return componentStyleMap;
    }

    /**
	 * Add subcomponents to the hashmap if the hashmap is empty.
	 * Called by the constructor
     */
    protected void addComponents() {

		if(getComponents().isEmpty()) {
			
			 // Create the TimeStamp
            timeStamp = new TimeStamp(getId() + "_TimeStamp");
            setComponent(TIMESTAMP_COMPONENT, timeStamp);
            
            // Create the Launch Image
            launchImage = new com.ralnoro.servlet.tbeans.form.html.Image();
            launchImage.setId( getId() + "_LaunchImage" );
			// For Assistive Technology
			
             launchImage.setStyle("cursor: pointer;");
			 launchImage.setUseAsFormElement(false);          
		     //set request for populating image properties
             launchImage.setRequest(getRequest());
             launchImage.setTabIndex("0");
			
            setComponent(LAUNCH_TIMESTAMP_COMPONENT, launchImage);

			// Create the text entry
			validator = new DateTimeStringValidator();
			textEntry = new TextEntry();
            textEntry.setId(getId());
            textEntry.setStyleInfo((ImmutableStyleInfo)getStyleMap().get( TIMESTAMPPICKER_TEXTENTRY_STYLE ));
            textEntry.setRequest(getRequest());
            setComponent(TEXTENTRY_COMPONENT, textEntry);
        										
			// Create the Combo Box
            combo = new ComboBoxView();
			combo.setId(getId() + "_combo");
			combo.setStyleInfo((ImmutableStyleInfo)getStyleMap().get( TIMESTAMPPICKER_COMBO_STYLE ));
            combo.setEditable(true);
			combo.setRenderUsingIFrame(true);
			//set request for populating combo properties
            combo.setRequest(getRequest());
			// need to this style map for IFrame combobox to accept the style.
            combo.getStyleMap().put("COMBOBOXVIEW_FRAME_SELECT", (ImmutableStyleInfo)getStyleMap().get( TIMESTAMPPICKER_COMBO_STYLE ) );
            setComponent(COMBOBOX_COMPONENT, combo);
			
			// Create OK button				
			okbtn = new Button();
			okbtn.setId( getId() + "_okbtn" );
			okbtn.setRequest(getRequest());
            okbtn.getStyleMap().put( "BUTTON_STYLE", (ImmutableStyleInfo)getStyleMap().get( TIMESTAMPPICKER_BUTTON_STYLE ) );
            setComponent(TIMESTAMP_OK_BUTTON, okbtn);

			// Create Cancel button				
			cancelbtn = new Button();
			cancelbtn.setId( getId() + "_cancelbtn" );
			cancelbtn.setRequest(getRequest());
            cancelbtn.getStyleMap().put( "BUTTON_STYLE",  (ImmutableStyleInfo)getStyleMap().get( TIMESTAMPPICKER_BUTTON_STYLE ));
            setComponent(TIMESTAMP_CANCEL_BUTTON, cancelbtn);
		}
    }
	
	public void enableValidation(){
		validationEnabled = true;
	}
    
    public ValidationInterface getValidator() {
        return validator;
    }

	/**
	 * Add N components to the hashmap.
	 * Called by the write method
     */
    protected void addNComponents() {

            // Create the nTimelabel bean
			nTimeLabel = new Label();
            nTimeLabel.setId(getId() + "_nTimeLabel");
            nTimeLabel.setStyleInfo((ImmutableStyleInfo)getStyleMap().get( TIMESTAMPPICKER_NTIMELABEL_STYLE ));
            nTimeLabel.setRequest(getRequest());			
            setComponent(N_TIME_LABEL_COMPONENT, nTimeLabel);			

			nTextEntry = new TextEntry();
            nTextEntry.setId(getId() + "_te");
            nTextEntry.setStyleInfo((ImmutableStyleInfo)getStyleMap().get( TIMESTAMPPICKER_N_TEXTENTRY_STYLE ));  
			nTextEntry.setRequest(getRequest());	// Set request for populating textEntry properties
            nTextEntry.setCustomAttributes("autocomplete=\"OFF\"");//Setting AutoComplete=OFF in an input
			setComponent(N_TEXTENTRY_COMPONENT, nTextEntry);		
    }

    /**
     * Add the labels to the component list - these are needed for
     * a screen reader.
     */
    protected void addLabelComponents() {
        comboLabel = new Label();
        comboLabel.setId( getId() + "_comboLabel" );

        String text = RB.getStringResource(RB_KEY,"comboLabel.txt", getLocale());
        comboLabel.setText( text );
        comboLabel.setStyleInfo( (ImmutableStyleInfo)getStyleMap().get( TIMESTAMPPICKER_LABEL_STYLE ) );
        comboLabel.setRequest(getRequest());
        setComponent(COMBO_LABEL_COMPONENT, comboLabel);
    }
    
    /**
     * Sets the flag determining whether the relative values have already been added to the combo model or not.
     * 
     * @param relativeValuesAdded
     */
    public void setRelativeValuesAddedToModel(boolean  relativeValuesAdded) {
        isRelativeValuesAddedToModel= relativeValuesAdded;
    }
    /**
     * Get the model for the combo box.
     * If a model is not already defined, an empty one is created. If relative values are included, the model items
     * are added in the order of current dateTime, year, hour, minute and the N hours/minutes entries.
     * 
     */
	public ComboBoxModel getComboModel() {
        //Retrieves the Locale
        Locale locale = getLocale();
        
        //Retrieves the TimeZone set on this bean
        TimeZone tz = getTimeZone();
        if(null == tz ) {
            //Fall backs onto machines Default TimeZone if no TimeZone is set
            tz = TimeZone.getDefault();
        }
        
        if (comboModel == null) {
            comboModel = new DefaultComboBoxModel();
        }
        
        if ((isRelativeValuesIncluded()) && (!isRelativeValuesAddedToModel)){
            // Current date and time node
            JavaScriptNode curDateTimeNode = new JavaScriptNode();
            curDateTimeNode.setValue(new DatePeriod(DateTypes.TIMESTAMP, tz, locale).toString());
            curDateTimeNode.setText(RB.getStringResource(RB_KEY, "currentDateAndTime.txt", locale));
            
            // Current date and time previous year node
            JavaScriptNode prevYearNode = new JavaScriptNode();
            prevYearNode.setValue(new DatePeriod(DateTypes.TIMESTAMP, -1, 0, 0, 0, 0, 0, 0, tz, locale).toString());
            prevYearNode.setText(RB.getStringResource(RB_KEY, "currentDateAndTimePreviousYear.txt", locale));
            
            // Current date and time next year node
            JavaScriptNode nxtYearNode = new JavaScriptNode();
            nxtYearNode.setValue(new DatePeriod(DateTypes.TIMESTAMP, 1, 0, 0, 0, 0, 0, 0, tz, locale).toString());
            nxtYearNode.setText(RB.getStringResource(RB_KEY, "currentDateAndTimeNextYear.txt", locale));
            
            // current date and time current hour node
            JavaScriptNode curHourNode = new JavaScriptNode();
            curHourNode.setValue(new DatePeriod(DateTypes.HOUR, tz, locale).toString());
            curHourNode.setText(RB.getStringResource(RB_KEY, "currentHour.txt", locale));

            // current date and time previous hour node
            JavaScriptNode prevHourNode = new JavaScriptNode();
            prevHourNode.setValue(new DatePeriod(DateTypes.HOUR, 0, 0, 0, 0, 0, -1, 0, tz, locale).toString());
            prevHourNode.setText(RB.getStringResource(RB_KEY, "previousHour.txt", locale));

            // current date and time next hour node
            JavaScriptNode nxtHourNode = new JavaScriptNode();
            nxtHourNode.setValue(new DatePeriod(DateTypes.HOUR, 0, 0, 0, 0, 0, 1, 0, tz, locale).toString());
            nxtHourNode.setText(RB.getStringResource(RB_KEY, "nextHour.txt", locale));

            // current date and time current minute node
            JavaScriptNode curMinNode = new JavaScriptNode();
            curMinNode.setValue(new DatePeriod(DateTypes.MINUTE, tz, locale).toString());
            curMinNode.setText(RB.getStringResource(RB_KEY, "currentMinute.txt", locale));

            // current date and time previous minute node
            JavaScriptNode prevMinNode = new JavaScriptNode();
            prevMinNode.setValue(new DatePeriod(DateTypes.MINUTE, 0, 0, 0, 0, 0, 0, -1, tz, locale).toString());
            prevMinNode.setText(RB.getStringResource(RB_KEY, "previousMinute.txt", locale));

            // current date and time next minute  node
            JavaScriptNode nxtMinNode = new JavaScriptNode();
            nxtMinNode.setValue(new DatePeriod(DateTypes.MINUTE, 0, 0, 0, 0, 0, 0, 1, tz, locale).toString());
            nxtMinNode.setText(RB.getStringResource(RB_KEY, "nextMinute.txt", locale));

            JavaScriptNode nHoursAgoNode = new JavaScriptNode();
			nHoursAgoNode.setValue("T-NH");
			nHoursAgoNode.setText(RB.getStringResource(RB_KEY,"nHoursAgo.txt",locale));	

			JavaScriptNode nHoursFromNowNode = new JavaScriptNode();
            nHoursFromNowNode.setValue("TNH");
            nHoursFromNowNode.setText(RB.getStringResource(RB_KEY,"nHoursFromNow.txt",locale));

			JavaScriptNode nMinutesAgoNode = new JavaScriptNode();
			nMinutesAgoNode.setValue("T-Nm");
			nMinutesAgoNode.setText(RB.getStringResource(RB_KEY,"nMinutesAgo.txt",locale));	

			JavaScriptNode nMinutesFromNowNode = new JavaScriptNode();
            nMinutesFromNowNode.setValue("TNm");
            nMinutesFromNowNode.setText(RB.getStringResource(RB_KEY,"nMinutesFromNow.txt",locale));	
			         
            //Model items are inserted into combo box model in the following order as list
            ((MutableComboBoxModel)comboModel).insertElementAt(curDateTimeNode,0);
            ((MutableComboBoxModel)comboModel).insertElementAt(prevYearNode,1);	
            ((MutableComboBoxModel)comboModel).insertElementAt(nxtYearNode,2);	
            ((MutableComboBoxModel)comboModel).insertElementAt(curHourNode,3);			
            ((MutableComboBoxModel)comboModel).insertElementAt(prevHourNode,4);	
            ((MutableComboBoxModel)comboModel).insertElementAt(nxtHourNode,5);	
            ((MutableComboBoxModel)comboModel).insertElementAt(curMinNode,6);	
            ((MutableComboBoxModel)comboModel).insertElementAt(prevMinNode,7);	
            ((MutableComboBoxModel)comboModel).insertElementAt(nxtMinNode,8);
            ((MutableComboBoxModel)comboModel).insertElementAt(nHoursAgoNode,9);
            ((MutableComboBoxModel)comboModel).insertElementAt(nHoursFromNowNode,10);
            ((MutableComboBoxModel)comboModel).insertElementAt(nMinutesAgoNode,11);
            ((MutableComboBoxModel)comboModel).insertElementAt(nMinutesFromNowNode,12);
            isRelativeValuesAddedToModel=true;
	    }
        return comboModel;
    }

    /**
     * Writes out the TimeStampPicker bean.
     *
     * If the <code>enabled</code> property is false, the resulting TimeStampPicker
     * will be disabled.
     *
     *
     * @param out the output writer
     */
    public void write(PrintWriter out) throws IOException {
		super.write(out);

        JavaScriptIncludeHandler.writeIncludes(out, "TIMESTAMPPICKER", getRequest());
        JavaScriptIncludeHandler.writeIncludes(out, "MODALSELECTOR", getRequest());
		//Writes out JavaScript for Fast Clicks prevention(Block repeated HTTP posts)
		writeFastClickProtection(out);
        // Add selector to session
        ComponentSessionManager.getSessionManager(getRequest()).put(getId(), this);
		if(getFormat() != null) validator.setFormat(getFormat());

		if(getModel() == null && isRelativeValuesIncluded() == false) {
			if(validationEnabled) {
				validator.setValidationOnChange(true);
				textEntry.setValidator(validator);
			}
			combo.setVisible(false);
		} else {
			combo.setModel(getComboModel());
			textEntry.setVisible(false);
			if(validationEnabled) {
				combo.setValidator(validator);
			}
		}
		
		if(validator instanceof DateTimeStringValidator) {
			validator.setContainerId("container_" + getId());
		}

        // Add Labels to the bean
        if( isLabelsVisible() ) {
            addLabelComponents();
        }

        // If the relative values are requested, then
        // the bean needs to be able to process and display
        // the N Components - including the text entry
        // field and the N Time label.
		if(isRelativeValuesIncluded()) {
			addNComponents();
		}

        //Code for setting config with Styles.
        HashMap dictionary = getTemplateDictionary();
        if (dictionary == null) {
            dictionary = new HashMap();
            setTemplateDictionary(dictionary);
        }

        dictionary.put("TIMESTAMPPICKER_ID", getId());

        // Get Container Style
        ImmutableStyleInfo containerStyle = (ImmutableStyleInfo)getStyleMap().get(TIMESTAMPPICKER_CONTAINER_STYLE);
        if( containerStyle.getClassid() != null) {
            dictionary.put("TIMESTAMPPICKER_CONTAINER_CLASS", containerStyle.getClassid());
        }

        //Get Launch-Image Cell Style
        ImmutableStyleInfo launchImageCellStyle = (ImmutableStyleInfo)getStyleMap().get(TIMESTAMPPICKER_LAUNCH_IMAGE_CELL_STYLE);
        if (launchImageCellStyle.getClassid() != null) {
            dictionary.put("TIMESTAMPPICKER_LAUNCH_IMAGE_CELL_CLASS", launchImageCellStyle.getClassid());
        }

        // Set the image property of Launch Image component
		ComponentPropertyManager cpm = ComponentPropertyManager.getInstance(getRequest());
        if(isEnabled()) {
            launchImage.setImage(cpm.getImageURI("Time_Stamp"));
        } else {
            launchImage.setImage(cpm.getImageURI("Time_Stamp_Disabled"));
        }

		// Get title
        if (getTitle() != null) {
            dictionary.put("TIMESTAMPPICKER_TITLE", getTitle());
        }

        //Adding onclick and onkeydown events for Launch Image
        launchImage.setOnClick("if(" + getId() + "_Obj.enabled==true) {" + getId() + "_Obj.toggleTimeStampVisibility();}");

        launchImage.setOnKeyDown("if((" + getId() + "_Obj.enabled==true)&& event.keyCode==13) {" + getId() + "_Obj.toggleTimeStampVisibility();}");

        // For keyboard input shortcut
		textEntry.setOnKeyDown("if(" + getId() + "_Obj.enabled==true) {sas_TimeStampPicker_checkAltDownArrow(event, '"+getId()+"_Obj.toggleTimeStampVisibility();');}");

        // Checks for n selection from user
        if (getOnChange()!= null){
            textEntry.setOnChange("sas_TimeStampPicker_checkForNSelection(event, '"+getId()+"', '"+combo.getId()+"');"+getOnChange());
            combo.setOnChange("sas_TimeStampPicker_checkForNSelection(event, '"+getId()+"', '"+combo.getId()+"'); if("+getId()+"_Obj.comboComponent.getSelectedIndex()==-1){" + getId() + "_Obj.hideNSelection();} if(document.getElementById('" + getId() + "_te')==null){"+getOnChange()+";} else if(" + getId() + "_Obj.comboComponent.getSelectedIndex()< 9 || " + getId()+"_Obj.comboComponent.getSelectedIndex()> 12){"+getOnChange()+";}");
        }
        else {
            combo.setOnChange("sas_TimeStampPicker_checkForNSelection(event, '"+getId()+"', '"+combo.getId()+"'); if(" + getId() + "_Obj.comboComponent.getSelectedIndex()==-1){" + getId() + "_Obj.hideNSelection();}");
            textEntry.setOnChange("sas_TimeStampPicker_checkForNSelection(event, '"+getId()+"', '"+combo.getId()+"');");
        }

        //For assistive Technology
        if(getOnFocus()!= null) {
            launchImage.setOnFocus(getOnFocus());
            launchImage.setTabIndex("0");
			combo.setOnFocus(getOnFocus());
			textEntry.setOnFocus(getOnFocus());		
        }

        if(getOnBlur()!= null) {
            launchImage.setOnBlur(getOnBlur());
            launchImage.setTabIndex("0");
			combo.setOnBlur(getOnBlur());
			textEntry.setOnBlur(getOnBlur());		
        }       

		// Add onClick for button "ok"
		okbtn.setOnClick(getId() + "_Obj.setTextEntryToDateAndTime();" + getId() + "_Obj.hideTime();");
        cancelbtn.setOnClick(getId() + "_Obj.hideTime();");


        TemplateSupport.writeTemplate(this, null, out);
        
        writeJavaScript(out);

    }

    /**
     * Writes out the JavaScript for the Time Stamp bean.
     *
     */
    private void writeJavaScript(PrintWriter out) {
        // Set up the AJAX URL for relative values
        Map map = ajaxURLTemplate.getValueDictionary();
        map.put("BASE_AJAX_URL", getAJAXControllerURL());
        
        if (getAJAXControllerURL().indexOf("?") == -1) {
            //There is no existing query string
            map.put("AJAX_URL_SUFFIX", "?");
        } else {
            //There is an existing query string
            map.put("AJAX_URL_SUFFIX", "&");
        }

        map.put("id", getId());

        Map paletteMap = ajaxPaletteURLTemplate.getValueDictionary();
        paletteMap.put("BASE_AJAX_URL", getAJAXControllerURL());

        if (getAJAXControllerURL().indexOf("?") == -1) {
            //There is no existing query string
            paletteMap.put("AJAX_URL_SUFFIX", "?");
        } else {
            //There is an existing query string
            paletteMap.put("AJAX_URL_SUFFIX", "&");
        }

        paletteMap.put("id", getId());

        ComponentPropertyManager cpm = ComponentPropertyManager.getInstance(getRequest());

        out.println(JavaScriptIncludeHandler.getStartScript());
        out.println("" + getId() + "_Obj = new sas_TimeStampPicker('" + getId() + "');");
        out.println(getId() + "_Obj.setLaunchImage('" + cpm.getImageURI("Time_Stamp") + "');\n");
        out.println(getId() + "_Obj.setLaunchImageDisabled('" + cpm.getImageURI("Time_Stamp_Disabled") + "');\n");

        out.println(getId() + "_Obj.url = '" + ajaxURLTemplate.format() + "';\n");

        out.println(getId() + "_Obj.paletteCreated = false;\n");
        // Set up the URL used to open the palette window
        // for the Time Stamp bean.
        out.println(getId() + "_Obj.palette_url = '" + ajaxPaletteURLTemplate.format() + "';\n");

        if (getOnChange()!=null){
            out.println(getId() + "_Obj.onChange=\"" + getOnChange() + "\";");
        }

        out.println(getId()+"_Obj.isValidationEnabled="+validationEnabled+";");

        // Set up the component
        if(getModel() == null && isRelativeValuesIncluded() == false) {
            /* Pass the textentry to the timestamp bean */
            out.println(getId()+"_Obj.setComboComponent(document.getElementById('"+textEntry.getId()+"'));");
        } else {
            /* Pass the combo to the timestamp bean */
            out.println(getId()+"_Obj.setComboComponent(sas_getJavaScriptObject('"+combo.getId()+"'));");
            out.println(getId()+"_Obj.comboComponent.hiddenComponent.name=\""+getId()+"\";"); 


            if(isRelativeValuesIncluded()) {
                /* Pass the N components to the timestamp bean */
                out.println(getId()+"_Obj.setNTimeLabel(document.getElementById('"+nTimeLabel.getId()+"'));");
                out.println(getId()+"_Obj.setNComponent(document.getElementById('"+nTextEntry.getId()+"'));");
                out.println(getId() + "_Obj.invalidValueMessage = \"" + Message.format(RB.getStringResource(RB_KEY,"invalidValue.txt", getLocale()),getDescription()) + "\";");
                out.println(getId() +"_Obj.yearsAgoErrorMessage = \"" + RB.getStringResource(RB_KEY,"yearsAgoError.txt", getLocale()) + "\";");
                out.println(getId() + "_Obj.yearsFromNowErrorMessage = \"" + RB.getStringResource(RB_KEY,"yearsFromNowError.txt", getLocale()) + "\";");
            }
        }

        // Pass the initial value to "N" text field in palette
        
        out.println(getId() + "_Obj.initialNValue = \"" + RB.getStringResource(RB_KEY,"initialNValue.txt", getLocale()) + "\";");


        // Enable component if object enabled
        if(isEnabled()) {
            out.println(getId()+"_Obj.enable();\n");
        } else {
            out.println(getId()+"_Obj.disable();\n");
        }

        Object initVal = null;
        if(getDate() != null || getInitialValue() != null) {
            java.util.Calendar cal = java.util.Calendar.getInstance();

			if(getDate() != null) {

				DatePeriod datePeriod = new DatePeriod(getDate(), DateTypes.valueOf("TIMESTAMP"), getRequest().getLocale());
				DataTypeInterface dataType = new TimeStampType(timezone);

				
				SimpleDateFormat tempFormat;
				if(getFormat() != null) {

                    tempFormat = getFormat();

                } else {

					tempFormat = (SimpleDateFormat)((BaseDateType)dataType).getDateFormatter(null, getRequest().getLocale());
				}
				
	          cal.setTime(getDate());
				if(timezone != null) {
					cal.setTimeZone(timezone);
                    // also set the timezone on "tempFormat", otherwise the default
                    // timezone would be used for formatting
                    tempFormat.setTimeZone(timezone);
				} 
				
				out.println(getId() + "_Obj.setInitialDateAndTime('" +  Strings.escapeForJavaScript(tempFormat.format(datePeriod))  + "');\n");
			
			} else {

				initVal = getInitialValue();

				if(initVal instanceof DatePeriod) {
					String initValueString = ((DatePeriod)initVal).toString(null, getRequest().getLocale());
					int nhours = ((DatePeriod)initVal).getNHours();
					int nminutes = ((DatePeriod)initVal).getNMinutes();
					//if initial value is of the form TnH or Tnm, call the showNSelection method.
					//bypass this case if there is a beginning or ending period in the relative time
					//e.g. Tbm, Tnmb, etc.
					if((initValueString.indexOf("T") == 0 && (initValueString.endsWith("H") 
					    && initValueString.indexOf("B") != initValueString.length() - 2 
						&& initValueString.indexOf("E") != initValueString.length() - 2))
                        || (initValueString.indexOf("T") == 0 && (initValueString.endsWith("m")
						&& initValueString.indexOf("B") != initValueString.length() - 2 && initValueString.indexOf("E") != initValueString.length() - 2)
						&& nminutes != 0)
					){
                        //replace the value in javascript i.e Tnm replaced with TNm & Tn-m is replaced with T-Nm
                        //for n Hours: TnH is replaced with TNH & T-nH is replaced with T-NH
                        try {
                            String replacementValue = "N";
                            String patternStr = "[0-9]{1,}";
                            Pattern pattern = Pattern.compile(patternStr);
                            Matcher matcher = pattern.matcher(initValueString);
                            initValueString = matcher.replaceAll(replacementValue);
                        }
                        catch (PatternSyntaxException pse) {
                            // Ignored this exception
                        }
						if(nhours != 0) {			        
						    out.println(getId() + "_Obj.showNSelection('" + Strings.escapeForJavaScript(initValueString) + "', '" + Math.abs(nhours) + "');\n");
                        }else{
                            out.println(getId() + "_Obj.showNSelection('" + Strings.escapeForJavaScript(initValueString) + "', '" + Math.abs(nminutes) + "');\n");
						}
					}else{		        
			            out.println(getId() + "_Obj.setInitialDateAndTime('" +  Strings.escapeForJavaScript(initValueString)  + "');\n");
						out.println("sas_TimeStampPicker_checkForNSelection(null, " 
						                + this.getId() + "_Obj.id, " + this.getId()+ "_Obj.comboComponent.id)");
					}
				} else if(initVal instanceof SpecialValues) {
					String initValueString = ((SpecialValues)initVal).getName();
			        out.println(getId() + "_Obj.setInitialDateAndTime('" +  Strings.escapeForJavaScript(initValueString)  + "');\n");
					} else if(initVal instanceof MissingValues) {
						String initValueString = MissingValues.toQueryString((MissingValues)initVal);
						out.println(getId() + "_Obj.setInitialDateAndTime('" +  Strings.escapeForJavaScript(initValueString)  + "');\n");
						} else {
                    out.println(getId() + "_Obj.setInitialDateAndTime('" +  Strings.escapeForJavaScript(initVal.toString())  + "');\n");
						}

			}

        }

		if(!validationEnabled) {
			TransformationInterface bean = null;

			if(getModel() == null && isRelativeValuesIncluded() == false) {
				bean = textEntry;
			} else {
				bean = combo;
			}

			validator.setValidationOnChange(false);
			out.println(getId()+"_Obj.isValid=function(){return "+validator.createValidationFunctionCall(bean)+";}");
			validator.setValidationOnChange(true);
			out.println(getId()+"_Obj.validate=function(){return "+validator.createValidationFunctionCall(bean)+";}");
			validator.setValidationOnChange(false);
		}
		
		// Pass the AM and PM strings to the Javascript object
		out.println(getId()+"_Obj.amString = "+"\""+Strings.escapeForJavaScript("AM")+"\""+";");
		out.println(getId()+"_Obj.pmString = "+"\""+Strings.escapeForJavaScript("PM")+"\""+";");
        
        out.println(JavaScriptIncludeHandler.getEndScript(null));
    }

    
    /**
     * Writes the JavaScript that creates a fast click manager, if the function
     * sas_FastClick_createFastClickManager is defined on the page, to block repeated posts.
     */
    private void writeFastClickProtection(PrintWriter out) throws IOException {
    
    		out.println( JavaScriptIncludeHandler.getStartScript() );
    		
    		String processText = "Awaiting confirmation";
    		
    		out.println(" if ( sas_FastClick_createFastClickManager != null && typeof sas_FastClick_createFastClickManager == 'function' ) ");
    		out.println(" { ");
    		out.println(" sas_FastClick_createFastClickManager(null,\""+processText+"\");");
    		out.println(" } ");
    		
    	 	out.println( JavaScriptIncludeHandler.getEndScript(null) );

    }

	/**
	 * Gets the title used by the screen reader.
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * Sets the title used by the screen reader.
	 */
	public void setTitle(String title) {
		this.title = title;
	}	  

	/** 
	 * Checks if the TimeStampPicker is enabled
	 * @return boolean Returns false if disabled
	 */
    public boolean isEnabled() {
        return enabled;
    }

	/** 
	 * Sets the TimeStampPicker to enabled or disabled
	 * @param enabled True - sets TimeStampPicker to enabled, False - sets TimeStampPicker to disabled
	 */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Gets the relativeValuesIncluded flag.
     * @return <code>true</code> if relative values will be stored in the timestamp picker.
     *         <code>false</code> if relative values will not be stored in the timestamp picker.
     */
    public boolean isRelativeValuesIncluded() {
        return relativeValuesIncluded;
    }

    /**
     * Sets the relativeValuesIncluded flag.
     * @param state <code>true</code> if relative values will be stored in the timestamp picker.
     *              <code>false</code> if relative values will not be stored in the timestamp picker.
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

	public void setTimeZone(TimeZone timezone) {

		this.timezone = timezone;
	}

	public TimeZone getTimeZone() {

		return timezone;
	}

	public void setFormat(SimpleDateFormat newFormat) {

		dateFormat = newFormat;
	}

	public SimpleDateFormat getFormat() {

		return dateFormat;
	}

    public Object getInitialValue() {
        return initialValue;
    }

    public void setInitialValue(Object initialValue) {
        this.initialValue = initialValue;
    }

	public ComboBoxModel getModel() {
		return comboModel;
	}

	public void setModel(ComboBoxModel comboBoxModel) {
		this.comboModel = comboBoxModel;
        /*
        This will set the flag that relative values are not set in the model.
        1) It might have not had the relative value included in model.
        2) Relative values might have been added to model, but the model is being redefined by the user,
            so all the relative values will have to re-added into this model.
        */
        isRelativeValuesAddedToModel = false;
	}

    public void setOnChange(String value) {
        onChange = value;
    }

    public String getOnChange() {
        return onChange;
    }

	/**
	 * Sets onFocus event for the component.
	 * @param value onFocus event to set
	 */
    public void setOnFocus(String value) {
        onFocus = value;
    }

	/**
	 * Gets onFocus event for the component.
	 * @return onFocus event String
	 */
    public String getOnFocus() {
        return onFocus;
    }

	/**
	 * Sets onBlur event for the component.
	 * @param value onBlur event to set
	 */
    public void setOnBlur(String value) {
        onBlur = value;
    }

	/**
	 * Gets onBlur event for the component.
	 * @return onBlur Blur String
	 */
    public String getOnBlur() {
        return onBlur;
    }

    /**
     * Gets the value that will be set to determine if labels will be added for the component.
     * @return <code>true</code> if labels will be added for screen readers.
     *         <code>false</code> if labels will not be added for screen readers.
     */
    public boolean isLabelsVisible() {
        return labelsVisible;
    }
    
    /**
     * Sets the value that will be set to determine if labels will be added for the component.
     * The label text will default to a value defined in the resource bundle.
     * 
     * @param state <code>true</code> if labels will be added for screen readers.
     *              <code>false</code> if labels will not be added for screen readers.
     */
    public void setLabelsVisible(boolean state) {
        labelsVisible = state;
    }

	/**
     * This method is invoked as an inclusion in AJAX requests coming from the client. It parses the
     * <code>date</code> request parameter and writes its parts as a JavaScript object.
     * <p>
     *
     */
    public static void servletInvocationMethod (HttpServletRequest request, HttpServletResponse response) throws ServletException,
            IOException {
        response.setContentType(BaseUtil.TEXT_PLAIN_MIME_TYPE);

		String pickerID =  request.getParameter("pickerid");
        String date =  request.getParameter("date");
        DateFormat dateFormat = null;
        DatePeriod datePeriod = null;
        TimeZone tz = TimeZone.getDefault();
        DataTypeInterface dataType = new TimeStampType(tz);
        int dateStylePattern = DateFormat.LONG;

        // Create an output stream and a PrintWriter to use
        ServletOutputStream out = response.getOutputStream();
        PrintWriter writer = new PrintWriter(out);

        writer.println(JavaScriptIncludeHandler.getStartScript());
        writer.print("var return_Obj = {");

		TransformationInterface ti = (TransformationInterface)ComponentSessionManager.getSessionManager(request).get(pickerID);

        if( ti != null && ti instanceof TimeStampPicker) {

	        TimeStampPicker picker = (TimeStampPicker)ti;
            dateFormat = picker.getFormat();
            dateStylePattern = picker.getDefaultDateStylePattern();
        }

        if(dateFormat == null) {
            dateFormat = DateFormat.getDateTimeInstance(dateStylePattern, DateFormat.SHORT, request.getLocale());
        }
                
        Date parsedDate = null;
        try {
            parsedDate = dateFormat.parse(date);
            
            // the type returned by parsedDate could be "DatePeriod" if
            // it was able to parse inputted string (date)
            // to a period of time
            // if DatePeriod is returned then it will be used to display
            // hours and minutes on client side JavaScript object
            // otherwise a normal Date object is returned
            
            if(parsedDate instanceof DatePeriod) {
                datePeriod = (DatePeriod)parsedDate;
            }
            else if (parsedDate instanceof Date){
                datePeriod = new DatePeriod(parsedDate, DateTypes.TIMESTAMP, request.getLocale());
            }            
        } catch (ParseException e) {
        	LoggerRepository.getLogger(DatePicker.class.getPackage().getName(), null).error(e.getMessage(), e);
            writer.print("error : \"" + Strings.escapeForJavaScript(e.getLocalizedMessage(), true) + "\"");
        }
        
        if (dataType != null && datePeriod != null) {       


             int year = datePeriod.getYear() + 1900;
             int hour = datePeriod.getHour() == 0 ? 12 : datePeriod.getHour();
             writer.print("month : \"" + datePeriod.getMonth() + "\",");
             writer.print("date : \"" + datePeriod.getDate() + "\",");
             writer.print("year : \"" + year + "\",");
             writer.print("hour : \"" + hour + "\",");
             writer.print("minute : \"" + datePeriod.getMinutes() + "\",");
		    // seconds included
             writer.print("seconds : \"" + datePeriod.getSeconds() + "\",");

            //ap_pm value will be set on the basis of locale as non-numeric values are used in case of certain language.
			//use DateFormatSymbols to get the array of strings of am and pm
			DateFormatSymbols dfs = new DateFormatSymbols(request.getLocale());		
			String []ampm = dfs.getAmPmStrings(); 

			String am_pm = datePeriod.getAMPM() == 0 ? ampm[0] : ampm[1];
            writer.print("am_pm : \"" + Strings.escapeForJavaScript(am_pm, true) + "\"");

            String relativeString = "";

            relativeString = dataType.getDisplayString(datePeriod.getStartOfPeriod(), request.getLocale());

            writer.print(",");
            writer.print("relativeString : \"" + Strings.escapeForJavaScript(relativeString, true) + "\"");
        }

        writer.print("}");
        writer.println(JavaScriptIncludeHandler.getEndScript(null));
        writer.flush();
    }
    
    /**
     * Sets the default date style of this timeStamp
     * Calendar text field is contained in the timeStamp and hence the date style pattern
     * will be set on the calendar bean contained in this timeStamp
     * @param dateStylePattern
     */
    public void setDefaultDateStylePattern(int dateStylePattern) {
        this.defaultDateStylePattern = dateStylePattern;
        Calendar cal = timeStamp.getCalendar();
        if(cal != null) {
            cal.setDefaultDateStylePattern(dateStylePattern);
        }
    }
    
    /**
     * Gets the default date style pattern (long, short etc.)
     * @return the default date style pattern
     */
    public int getDefaultDateStylePattern() {
        return defaultDateStylePattern;
    }

 /**
     * This method is invoked as an inclusion in AJAX requests coming from the client. It is used to render the time stamp
     * palette used to choose the date and the time.
     * <p>
     *
     */
  public static void createTimePickerPalette(HttpServletRequest request, HttpServletResponse response) throws IOException {
	 response.setContentType(BaseUtil.TEXT_PLAIN_MIME_TYPE);
	 PrintWriter out = response.getWriter();

	  String pickerID =  request.getParameter("pickerid");
	  TransformationInterface ti = (TransformationInterface)ComponentSessionManager.getSessionManager(request).get(pickerID);

	  if( ti instanceof TimeStampPicker){

			TimeStampPicker picker = (TimeStampPicker)ti;
     	
            TimeStampPickerPopupWindow popDialog = new TimeStampPickerPopupWindow(picker.getId());
            popDialog.setRequest(request);

            TimeStamp timeStamp = (TimeStamp)picker.getComponent( "TIMESTAMP_COMPONENT" );
            timeStamp.setRequest(request);
            popDialog.setComponent("TIMESTAMP_COMPONENT",  timeStamp);

            Button okbtn = (Button)picker.getComponent( "TIMESTAMP_OK_BUTTON" );
            okbtn.setRequest(request);
            popDialog.setComponent("TIMESTAMP_OK_BUTTON",  okbtn);

            Button cancelbtn = (Button)picker.getComponent( "TIMESTAMP_CANCEL_BUTTON" );
            cancelbtn.setRequest(request);
            popDialog.setComponent("TIMESTAMP_CANCEL_BUTTON",  cancelbtn);

            popDialog.write(out);
			// Modify the result page

			out.println( JavaScriptIncludeHandler.getStartScript() );

			out.println( "var " + pickerID + "_Obj = " + "sas_getJavaScriptObject('" + pickerID + "');");
			
			//Time component
			out.println(pickerID + "_Obj.setTimeComponent(" +"sas_getJavaScriptObject('"+timeStamp.getTime().getId()+"'));");

			//Clock component
			out.println(pickerID + "_Obj.setClockComponent(" +"sas_getJavaScriptObject('"+timeStamp.getTime().getClock().getId()+"'));");

			//Calendar component
			out.println(pickerID + "_Obj.setCalendarComponent(" +"sas_getJavaScriptObject('"+timeStamp.getCalendar().getId()+"'));");
									
		    out.println( JavaScriptIncludeHandler.getEndScript(null) );
		   
	
	  		
	  }

  }
     
}
