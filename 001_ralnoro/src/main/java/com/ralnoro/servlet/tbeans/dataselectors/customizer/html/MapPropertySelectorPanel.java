/*
 * Builds and renders an HTML dialog for editing an ESRI map chart's title, size, region colouring,
 * selection colour, layer visibility and, for OLAP maps, data crossing. The constructor creates
 * every child component once, registers each under a template key, and sets localized labels. A
 * caller must hand in the chart through setMapComponent before write, because write,
 * setDefaultValues, updateLayersListModel and writeJavaScript all read size, categorization,
 * layers and selection colour from it. On each visible write the panel rebuilds the localized
 * combo models, seeds them from the chart, registers width and height for form validation, emits
 * hidden fields, the template and a JavaScript controller object, then cleans up its resources.
 */
package com.ralnoro.servlet.tbeans.dataselectors.customizer.html;

import com.ralnoro.graphics.components.CategorizationModel;
import com.ralnoro.graphics.components.esrimap.ESRIMapOLAPDataModel;
import com.ralnoro.graphics.components.esrimap.ESRIMapTableDataModel;
import com.ralnoro.servlet.tbeans.ImmutableStyleInfo;
import com.ralnoro.servlet.tbeans.TransformationInterface;
import com.ralnoro.servlet.tbeans.dataselectors.crossing.html.MapCrossingSelector;
import com.ralnoro.servlet.tbeans.dataselectors.html.SelectorPanel;
import com.ralnoro.servlet.tbeans.dualselector.html.TreeListSelector;
import com.ralnoro.servlet.tbeans.form.html.CheckBox;
import com.ralnoro.servlet.tbeans.form.html.CheckBoxList;
import com.ralnoro.servlet.tbeans.form.html.ChoiceBox;
import com.ralnoro.servlet.tbeans.form.html.Form;
import com.ralnoro.servlet.tbeans.form.html.TextEntry;
import com.ralnoro.servlet.tbeans.graphics.BaseESRIMapChart;
import com.ralnoro.servlet.tbeans.graphics.html.ESRIMapChart;
import com.ralnoro.servlet.tbeans.html.ColorPicker;
import com.ralnoro.servlet.tbeans.html.Label;
import com.ralnoro.servlet.tbeans.html.TabButton;
import com.ralnoro.servlet.tbeans.html.TabMenu;
import com.ralnoro.servlet.tbeans.models.Item;
import com.ralnoro.servlet.tbeans.models.JavaScriptNode;
import com.ralnoro.servlet.tbeans.olapgraphics.html.OLAPESRIMapChart;
import com.ralnoro.servlet.util.JavaScriptIncludeHandler;
import com.ralnoro.text.Message;
import com.ralnoro.util.MapWithDefaults;
import com.ralnoro.util.Util;

import java.awt.Color;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;

/**
 * The MapPropertySelectorPanel is an HTML dialog that helps the user change ESRI map properties
 */

public class MapPropertySelectorPanel
  extends SelectorPanel
  implements MapPropertySelectorKeysInterface, MapPropertySelectorStyleKeysInterface
{
  /**
   * Prefix passed with a short key such as "map.txt" to every RB.getStringResource call in this
   * class.
   */
  protected String RB_KEY  = "MapPropertySelectorPanel.";

  /**
   * Default panel template file name convention is <class name>.html
   */
  public static final String DEFAULT_TEMPLATE_FILE_NAME = "MapPropertySelectorPanel.html";
  /**
   * Stays null until setMapComponent is called; every method that reads chart state dereferences
   * it without a check.
   */
  private BaseESRIMapChart mapComponent;

  /**
   * Registers the JavaScript include alias with the JavaScriptIncludeHandler
   */
  static
  {
    // Runs once when the class loads; "MAPPROPERTYSELECTOR" is the same alias writeJSIncludes
    // later asks the handler to write.
    JavaScriptIncludeHandler.addAlias(MapPropertySelectorPanel.class,"MAPPROPERTYSELECTOR");
  }

  /**
   * Style Keys for the panel, default styles if they are not specified
   */
  protected static final HashMap defaultStyleMap = new HashMap();

  /**
   * The default text style for text in the panel, if not specified.
   */
  protected static final ImmutableStyleInfo SelectorTextStyle =
    new ImmutableStyleInfo("selectorText");

  /**
   * The default container Style
   */
  protected static final ImmutableStyleInfo SelectorContainerStyle =
    new ImmutableStyleInfo("mapPropertyContainer");

  /**
   * Tab menu
   */
  protected TabMenu tabMenu;
  
  /**
   * Main Tab
   */
  protected TabButton mapTab;
  protected TabButton layerTab;
  protected TabButton dataCrossingTab;
  /**
   * Remembers whether dataCrossingTab is already in tabMenu, so repeated setMapComponent calls
   * with OLAP charts add it only once.
   */
  protected boolean tabMenuAdded = false;
  
  /**
   * Panel Title text and label
   */
  protected Label titleTextLabel;
  protected TextEntry titleText;
  
  /**
   * Size components
   */
  protected ChoiceBox sizeComboBox;
  protected Label sizeLabel;
  protected Label widthLabel;
  protected TextEntry widthTextEntry;
  protected Label wpixelsLabel;
  protected Label heightLabel;
  protected TextEntry heightTextEntry;
  protected Label hpixelsLabel;
  
  /**
   * Colors components
   */
  protected Label colorRegionsLabel;
  protected ChoiceBox colorRegionsCombo;
  protected Label numberOfColorsLabel;
  protected ChoiceBox numberOfColors;
  protected Label selectedRegionLabel;
  protected ColorPicker selectedRegionColor;
  
  /**
   * Layers component
   */
  protected CheckBoxList layersList;
  protected Label layersLabel;
  protected Label layersNoteLabel;

  /**
   * Data crossing component
   */
  protected MapCrossingSelector crossingSelector;
  protected CheckBox displayCrossingCheckBox;
  
  /**
   * HTML form
   */
  protected Form form;
  
  /**
   * Creates the default style map with the label and container styles
   */
  protected static synchronized void setupDefaultStyleMap()
  {
    // The map is static and shared by all instances; the emptiness check plus synchronized keeps
    // concurrent or repeated constructors from filling it twice.
    if (defaultStyleMap.size()==0)
    {
      defaultStyleMap.put("MAPPROPERTY_LABEL_STYLE", SelectorTextStyle);
      defaultStyleMap.put("MAPPROPERTY_CONTAINER_STYLE",SelectorContainerStyle);
    }
  }

  /**
   * Creates a default map property selector panel
   */
  public MapPropertySelectorPanel()
  {
    // The no-argument form derives its id from MapPropertySelector.DEFAULT_ID plus "_panel",
    // passed through Util.getName.
    this(Util.getName(MapPropertySelector.DEFAULT_ID+"_panel"));
  }

  /**
   * Creates a Map Property Selector panel with the given id.
   * @param name the id
   */
  public MapPropertySelectorPanel(String name)
  {
    setId(name);
    setTemplateFileName(DEFAULT_TEMPLATE_FILE_NAME);
    addComponents();
    setupDefaultStyleMap();
    //only defaults if these are not set
    ((MapWithDefaults)getStyleMap()).setDefaultMap(defaultStyleMap);
    // Must follow addComponents, since the label setters below dereference the fields that the
    // create methods assign.
    super.setLocaleDependentProperties(getLocale());
    _setLocaleDependentProperties(getLocale());
  }


/* (non-Javadoc)
 * @see com.ralnoro.servlet.tbeans.BaseHTMLPanel#setLocaleDependentProperties()
 */
  protected void setLocaleDependentProperties(Locale locale)
  {
    // On a locale change the base panel relabels first, then this panel's tabs, labels and
    // checkbox get their texts for the new locale.
    super.setLocaleDependentProperties(locale);
    _setLocaleDependentProperties(locale);
  }

  /**
   * Set the resource bundle properties for the components in this class
   * @param locale
   */
  protected void _setLocaleDependentProperties( Locale locale)
  {
    // Uses the fields assigned by the create methods; "pixels.txt" serves both the width and the
    // height unit labels.
    mapTab.setLabel(RB.getStringResource(RB_KEY,"map.txt",locale));
    layerTab.setLabel(RB.getStringResource(RB_KEY,"layer.txt",locale));
    dataCrossingTab.setLabel(RB.getStringResource(RB_KEY,"crossingTab.txt",locale));
    titleTextLabel.setText(RB.getStringResource(RB_KEY,"text.txt", locale));
    sizeLabel.setText(RB.getStringResource(RB_KEY,"size.txt", locale));
    widthLabel.setText(RB.getStringResource(RB_KEY,"width.txt", locale));
    wpixelsLabel.setText(RB.getStringResource(RB_KEY,"pixels.txt", locale));
    heightLabel.setText(RB.getStringResource(RB_KEY,"height.txt", locale));
    hpixelsLabel.setText(RB.getStringResource(RB_KEY,"pixels.txt", locale));
    colorRegionsLabel.setText(RB.getStringResource(RB_KEY,"colorRegion.txt", locale));
    numberOfColorsLabel.setText(RB.getStringResource(RB_KEY,"numberOfColors.txt", locale));
    selectedRegionLabel.setText(RB.getStringResource(RB_KEY,"selectedRegion.txt", locale));
    layersLabel.setText(RB.getStringResource(RB_KEY,"layersLabel.txt", locale));
    layersNoteLabel.setText(RB.getStringResource(RB_KEY,"layersNoteLabel.txt", locale));
    displayCrossingCheckBox.setText(RB.getStringResource(RB_KEY,"showCrossing.txt", locale));
  }

  /**
   * Add components and set their styles, if no components exist yet.
   */
  protected void addComponents()
  {
    // Building only on an empty component set keeps a second call from creating and registering a
    // duplicate set of children.
    if (getComponents().isEmpty())
    {
      createTabComponents();
      createTitleComponents();
      createSizeComponents();
      createColorsComponents();
      createLayersComponent();
      createLayersLabels();
      createCrossingSelector();
     }
  }

  /**
   * Data crossing selector and its display checkbox
   */
  protected void createCrossingSelector()
  {
    crossingSelector = new MapCrossingSelector();
    // The selector's own form object is hidden; it is registered as a component of this panel
    // under MAPPROPERTY_CROSSING_SELECTOR instead.
    crossingSelector.getFormObject().setVisible(false);
    crossingSelector.setId(getId()+"CrossingSelector");
    setComponent("MAPPROPERTY_CROSSING_SELECTOR", crossingSelector);
    
    displayCrossingCheckBox = new CheckBox();
    displayCrossingCheckBox.setStyleInfo(SelectorTextStyle);
    // Id follows the panel-id-underscore-suffix pattern; setActionComponentIds later replaces it
    // with the action provider prefix plus "showCrossingCheckbox".
    StringBuffer name=new StringBuffer(getId()).append("_").append("displayCrossingCheckBox");
    displayCrossingCheckBox.setId(name.toString());
    displayCrossingCheckBox.setSubmitUncheckedValue(true);
    setComponent("MAPPROPERTY_DISPLAY_CROSSING_CHECKBOX",displayCrossingCheckBox);
  }

  /**
   * Tabs for this panel: Map, Layer and Data crossing. The data crossing tab
   * is only added to the menu for OLAP map components.
   */
  protected void createTabComponents()
  {

    StringBuffer name=null;
    tabMenu = new TabMenu();
    // Each tab id is the panel id plus an underscore suffix, and each onClick calls a
    // sas_mapPropertySelector_ function from the included script.
    name=new StringBuffer(getId()).append("_").append("TabMenu");
    tabMenu.setId(name.toString());
    
    mapTab = new TabButton();
    name=new StringBuffer(getId()).append("_").append("MapTab");
    mapTab.setId(name.toString());
    mapTab.setOnClick("sas_mapPropertySelector_showMap();");
    tabMenu.add(mapTab);

    layerTab = new TabButton();
    name=new StringBuffer(getId()).append("_").append("LayerTab");
    layerTab.setId(name.toString());
    layerTab.setOnClick("sas_mapPropertySelector_showLayer();");
    tabMenu.add(layerTab);
    
    // Created and wired here but deliberately not added to tabMenu; setMapComponent adds it only
    // when the chart is an OLAPESRIMapChart.
    dataCrossingTab = new TabButton();
    name=new StringBuffer(getId()).append("_").append("DataCrossingTab");
    dataCrossingTab.setId(name.toString());
    dataCrossingTab.setOnClick("sas_mapPropertySelector_showCrossing();");
   
    // The Map tab starts active, so the dialog opens on the map settings.
    tabMenu.setActiveTab(mapTab);
    setComponent("EHS_TAB_MENU", tabMenu);
  }

  /**
   * Layers labels
   */
  protected void createLayersLabels()
  {
    StringBuffer name=null;
      
    layersLabel = new Label();
    layersLabel.setStyleInfo(SelectorTextStyle);
    name=new StringBuffer(getId()).append("_").append("LayersLabel");
    layersLabel.setId(name.toString());
    setComponent("MAPPROPERTY_LAYERS_LABEL", layersLabel);
    
    layersNoteLabel = new Label();
    layersNoteLabel.setStyleInfo(SelectorTextStyle);
    name=new StringBuffer(getId()).append("_").append("LayersNoteLabel");
    layersNoteLabel.setId(name.toString());
    setComponent("MAPPROPERTY_LAYERS_NOTE_LABEL", layersNoteLabel);    
  }

  /**
   * Title components
   */
  protected void createTitleComponents()
  {
    titleTextLabel = new Label();
    titleTextLabel.setStyleInfo(SelectorTextStyle);
    setComponent("MAPPROPERTY_TITLE_TEXT_LABEL", titleTextLabel);

    titleText = new TextEntry();
    titleText.setStyleInfo(SelectorTextStyle);
    setComponent("MAPPROPERTY_TITLE_TEXT", titleText);
  }
  
  /**
   * Size components
   */
  protected void createSizeComponents()
  {
    sizeLabel = new Label();
    sizeLabel.setStyleInfo(SelectorTextStyle);
    setComponent("MAPPROPERTY_SIZE_LABEL", sizeLabel);

    sizeComboBox = new ChoiceBox();
    setComponent("MAPPROPERTY_SIZE_COMBOBOX",sizeComboBox);
    
    widthLabel = new Label();
    widthLabel.setStyleInfo(SelectorTextStyle);
    setComponent("MAPPROPERTY_WIDTH_LABEL", widthLabel);

    widthTextEntry = new TextEntry();
    widthTextEntry.setStyleInfo(SelectorTextStyle);
    // Width and height fields hold three characters and start disabled; setDefaultValues enables
    // them only when the size resolves to CUSTOM.
    widthTextEntry.setSize(3);
    widthTextEntry.setEnabled(false);
    setComponent("MAPPROPERTY_WIDTH_TEXT", widthTextEntry);
    
    wpixelsLabel = new Label();
    wpixelsLabel.setStyleInfo(SelectorTextStyle);
    setComponent("MAPPROPERTY_WIDTH_PIXELS", wpixelsLabel);
   
    heightLabel = new Label();
    heightLabel.setStyleInfo(SelectorTextStyle);
    setComponent("MAPPROPERTY_HEIGHT_LABEL", heightLabel);

    heightTextEntry = new TextEntry();
    heightTextEntry.setStyleInfo(SelectorTextStyle);
    heightTextEntry.setEnabled(false);
    heightTextEntry.setSize(3);
    setComponent("MAPPROPERTY_HEIGHT_TEXT", heightTextEntry);
    
    hpixelsLabel = new Label();
    hpixelsLabel.setStyleInfo(SelectorTextStyle);
    setComponent("MAPPROPERTY_HEIGHT_PIXELS", hpixelsLabel);    

  }
 
  /**
   * Color components
   */
  protected void createColorsComponents()
  {
    colorRegionsLabel = new Label();
    colorRegionsLabel.setStyleInfo(SelectorTextStyle);
    setComponent("MAPPROPERTY_COLOR_REGIONS_LABEL", colorRegionsLabel);
    
    colorRegionsCombo = new ChoiceBox();
    setComponent("MAPPROPERTY_COLOR_REGIONS_COMBOBOX",colorRegionsCombo);
    
    numberOfColorsLabel = new Label();
    numberOfColorsLabel.setStyleInfo(SelectorTextStyle);
    setComponent("MAPPROPERTY_NUMBER_OF_COLORS_LABEL", numberOfColorsLabel);
   
    numberOfColors = new ChoiceBox();
    setComponent("MAPPROPERTY_NUMBER_OF_COLORS_COMBOBOX",numberOfColors);
    
    selectedRegionLabel = new Label();
    selectedRegionLabel.setStyleInfo(SelectorTextStyle);
    setComponent("MAPPROPERTY_SELECTED_REGION_COLORS_LABEL", selectedRegionLabel);
    
    selectedRegionColor = new ColorPicker();
    selectedRegionColor.setId(getId()+"_selectedRegion");
    setComponent("MAPPROPERTY_SELECTED_REGION_COLORS", selectedRegionColor);
  }
 
  /**
   * Layers checkbox list
   */
  protected void createLayersComponent()
  {
    layersList = new CheckBoxList();
    layersList.setId(getId()+"layers");
    // The layer list shows ten rows.
    layersList.setSize(10);
    setComponent("MAPPROPERTY_LAYERS_LIST", layersList);
  }

  /**
   * Check box list of layers
   * 
   * @param layersList
   */
  protected void updateLayersListModel(CheckBoxList layersList)
  {
    // Every layer key becomes one JavaScriptNode in layerModel; the same node object also goes
    // into layerSelectedModel when its visibility value equals "UseMapServiceRules" or "AlwaysOn",
    // so those layers render checked.
    BaseESRIMapChart mc = getMapComponent();
    DefaultListModel layerModel = new DefaultListModel();
    DefaultListModel layerSelectedModel = new DefaultListModel();
    Map layersMap = mc.getLayerVisibilities();
    // With no visibility map the method returns before setModel, leaving the list with whatever
    // model it already had.
    if(layersMap==null)
      return;
    Set keys = layersMap.keySet();
    Iterator iterator = keys.iterator();
    while(iterator.hasNext())
    {
      Object key = iterator.next();
      Object value = layersMap.get(key);
      JavaScriptNode node = new JavaScriptNode();
      node.setText(key.toString());
      node.setValue(key.toString());
      // Example: {"Roads"="AlwaysOn", "Parcels"=any other value} lists both layers but checks only
      // Roads.
      if(value.equals("UseMapServiceRules")||
         value.equals("AlwaysOn"))
        layerSelectedModel.addElement(node);
      layerModel.addElement(node);
    }
    layersList.setModel(layerModel);
    try{
      layersList.setSelectedItems(layerSelectedModel);
    }
    catch(IOException e)
    {
      // A failure while selecting is only printed; the list keeps the full model already set on
      // it.
      e.printStackTrace();
    }
  }

  /**
   * Model for the size combo box in the select size area.
   * @return the model
   */
  protected DefaultComboBoxModel getLocalizedSizeModel()
  {
    // The values SMALL, MEDIUM, LARGE and CUSTOM are what setDefaultValues passes to
    // setSelectedItem; the MEDIUM entry is a JavaScriptNode, which is assignable to Item.
    DefaultComboBoxModel sizeModel = new DefaultComboBoxModel();
    Item item = new Item();
    item.setText(RB.getStringResource(RB_KEY,"small.txt",getLocale()));
    item.setValue("SMALL");
    sizeModel.addElement(item);

    item = new JavaScriptNode();
    item.setText(RB.getStringResource(RB_KEY,"medium.txt",getLocale()));
    item.setValue("MEDIUM");
    sizeModel.addElement(item);

    item = new Item();
    item.setText(RB.getStringResource(RB_KEY,"large.txt",getLocale()));
    item.setValue("LARGE");
    sizeModel.addElement(item);

    item = new Item();
    item.setText(RB.getStringResource(RB_KEY,"custom.txt",getLocale()));
    item.setValue("CUSTOM");
    sizeModel.addElement(item);

    return sizeModel;
  }

  /**
   * Item values are integer codes as strings, compared in setDefaultValues against
   * Integer.toString of the chart's categorization type; list order is 12001, 12002, 12000, 12003,
   * not numeric order.
   */
  protected DefaultComboBoxModel getLocalizedColorRegions()
  {
    DefaultComboBoxModel colorRegionModel = new DefaultComboBoxModel();
    Item item = new Item();
    item.setText(RB.getStringResource(RB_KEY,"colorRegionIntervals.txt",getLocale()));
    item.setValue(Integer.toString(12001));
    colorRegionModel.addElement(item);

    item = new Item();
    item.setText(RB.getStringResource(RB_KEY,"naturalBreaks.txt",getLocale()));
    item.setValue(Integer.toString(12002));
    colorRegionModel.addElement(item);

    item = new Item();
    item.setText(RB.getStringResource(RB_KEY,"quantiles.txt",getLocale()));
    item.setValue(Integer.toString(12000));
    colorRegionModel.addElement(item);

    item = new Item();
    item.setText(RB.getStringResource(RB_KEY,"standardDeviations.txt",getLocale()));
    item.setValue(Integer.toString(12003));  
    colorRegionModel.addElement(item);

    return colorRegionModel;
  }
  
  protected DefaultComboBoxModel getLocalizedNumberOfColors()
  {
    // Twelve plain string choices, "1" through "12", matched against Integer.toString of the
    // categorization parameter in setDefaultValues.
    DefaultComboBoxModel numberOfColors = new DefaultComboBoxModel();
    numberOfColors.addElement("1");
    numberOfColors.addElement("2");
    numberOfColors.addElement("3");
    numberOfColors.addElement("4");
    numberOfColors.addElement("5");
    numberOfColors.addElement("6");
    numberOfColors.addElement("7");
    numberOfColors.addElement("8");
    numberOfColors.addElement("9");
    numberOfColors.addElement("10");
    numberOfColors.addElement("11");
    numberOfColors.addElement("12");
    return numberOfColors;
  }

  /**
   * Prefixing with the action provider's parameter prefix makes these fields submit under names
   * the provider reads, so it needs a non-null action provider and must run before the template
   * writes the fields.
   */
  protected void setActionComponentIds()
  {
    String prefix = getActionProvider().getParameterPrefix();
    sizeComboBox.setId(prefix+"size");
    widthTextEntry.setId(prefix+"width");
    heightTextEntry.setId(prefix+"height");
    colorRegionsCombo.setId(prefix+"colorRegions");
    numberOfColors.setId(prefix+"numberOfColors");
    displayCrossingCheckBox.setId(prefix+"showCrossingCheckbox");
  }

  /**
   * Formats one colour channel as exactly two lowercase hex digits by left-padding with zeros and
   * keeping the last two characters: 10 gives "a", then "00a", then "0a"; 255 gives "00ff", then
   * "ff".
   */
  private String valueOf(int num)
  {
    String hex = Integer.toHexString(num);
    hex = "00"+hex;
    int len = hex.length();
    hex = hex.substring(len-2,len);
    return hex;
  }

  /**
   * Escapes a value for use inside a double-quoted HTML attribute.
   */
  private static String escapeAttribute(String value)
  {
    // Null passes through unchanged; otherwise each of the five HTML-significant characters
    // becomes its entity and every other character is copied as is.
    if (value == null)
      return null;
    StringBuffer escaped = new StringBuffer(value.length());
    for (int i = 0; i < value.length(); i++)
    {
      char c = value.charAt(i);
      switch (c)
      {
        case '&': escaped.append("&amp;"); break;
        case '<': escaped.append("&lt;"); break;
        case '>': escaped.append("&gt;"); break;
        case '"': escaped.append("&quot;"); break;
        case '\'': escaped.append("&#39;"); break;
        default: escaped.append(c);
      }
    }
    return escaped.toString();
  }
  
  protected void setDefaultValues()
  {
    BaseESRIMapChart mc = getMapComponent();   
    // A dimension of -1 falls back to 300 high by 800 wide, which is exactly the MEDIUM preset
    // below, so a chart without an explicit size shows MEDIUM.
    int height = mc.getHeight()==-1?300:mc.getHeight();
    int width = mc.getWidth()==-1?800:mc.getWidth();
    CategorizationModel cm = null;
    // The categorization model comes from the OLAP data model for OLAP charts, or from the table
    // data model's choropleth variable for ESRIMapChart; for any other chart type cm stays null.
    if(mc instanceof OLAPESRIMapChart)
    {
      cm = ((ESRIMapOLAPDataModel)mc.getDataModel()).getCategorizationModel();
    }
    else if(mc instanceof ESRIMapChart)
    {
      cm = ((ESRIMapTableDataModel)mc.getDataModel()).getChoroVariable().
                    getCategorizationModel();      
    }
    
    // The parameter selects the number-of-colors entry and the categorization type selects the
    // colour-region method.
    int interval = cm.getParameter();
    int algorithm = cm.getCategorizationType();
    boolean showCrossing = false;
    if(mc instanceof OLAPESRIMapChart)
    {
      // Only OLAP charts carry a crossing flag; for other charts the checkbox is set unchecked.
      showCrossing = ((OLAPESRIMapChart)mc).isShowCrossing();
    }
    
    try{
      colorRegionsCombo.setSelectedItem(Integer.toString(algorithm));
      numberOfColors.setSelectedItem(Integer.toString(interval));
      // the number of colors does not apply to standard deviations
      if(algorithm==12003)
      {
        // 12003 is the value paired with the standardDeviations.txt entry in
        // getLocalizedColorRegions.
        numberOfColors.setEnabled(false);
      }
    }
    catch(IOException e)
    {
      e.printStackTrace();
    }
    
    displayCrossingCheckBox.setSelected(showCrossing);
    widthTextEntry.setText(Integer.toString(width));
    heightTextEntry.setText(Integer.toString(height));
    // Presets are 250x400 SMALL, 300x800 MEDIUM and 600x800 LARGE (height x width); anything else,
    // such as 300x400, selects CUSTOM and is the only case that enables the width and height
    // fields.
    try{
      // Set size combobox
      if ( height == 300 && width == 800 )
        sizeComboBox.setSelectedItem("MEDIUM");
      else if ( height == 250 && width == 400 )
        sizeComboBox.setSelectedItem("SMALL");
      else if ( height == 600 && width == 800 )
         sizeComboBox.setSelectedItem("LARGE");
      else
      {
        sizeComboBox.setSelectedItem("CUSTOM");
        widthTextEntry.setEnabled(true);
        heightTextEntry.setEnabled(true);
      }
    }
    catch(IOException e)
    {
      e.printStackTrace();
    }
    // set region color change handler
    String name = getId()+".regionColorChanged(this)";
    // The handler calls regionColorChanged on the JavaScript object that writeJavaScript declares
    // under a variable named after the panel id, so the two names must match.
    colorRegionsCombo.setOnChange(name);
    
    Color selectedColor = mc.getGraphModel().getSelectionColor();
    StringBuffer color = new StringBuffer();
    // Builds a "#rrggbb" string from the selection colour; for example red 255, green 0, blue 10
    // gives "#ff000a".
    color = color.append("#").append(
      valueOf(selectedColor.getRed())).append(
      valueOf(selectedColor.getGreen())).append(
      valueOf(selectedColor.getBlue()));

    selectedRegionColor.setDefaultColor(color.toString()); 
    
    // set size change handler
    name = getId()+".sizeChanged(this)";
    sizeComboBox.setOnChange(name);
  }


  /**
   * (non-Javadoc)
   * 
   * @see com.ralnoro.servlet.tbeans.BaseHTMLPanel#write(java.io.PrintWriter)
   */
  public void write(PrintWriter out)
  {
    // Hidden panels write nothing and release their resources.
    if ( !isVisible() )
    {
      // If the panel is not visible, then it will be rebuilt the next time it
      // is used, so clean up the resources it requires.
      cleanUpResources();
      return;
    }
    try{
      writeJSIncludes(out);
    }
    catch(IOException ie)
    {
      ie.printStackTrace();
    }

    // Ids must carry the prefix before the template renders the fields; the crossing selector
    // shares the same action provider.
    setActionComponentIds();
    crossingSelector.setActionProvider(getActionProvider());

    // The dictionary is created on first use and stored back, so later writes reuse it; the three
    // label keys are refreshed each time.
    HashMap dictionary = getTemplateDictionary();
    if ( dictionary == null )
    {
      dictionary = new HashMap();
      setTemplateDictionary(dictionary);
    }
    getTemplateDictionary().put("MP_TITLE_LABEL", RB.getStringResource(RB_KEY,"title.txt",getLocale()));
    getTemplateDictionary().put("MP_SIZE_LABEL", RB.getStringResource(RB_KEY,"size.txt",getLocale()));
    getTemplateDictionary().put("MP_COLOR_LABEL", RB.getStringResource(RB_KEY,"colors.txt",getLocale()));

    // Set combo box models so they are localized
    sizeComboBox = (ChoiceBox)getComponent("MAPPROPERTY_SIZE_COMBOBOX");
    // Models are rebuilt on every write with the current locale, which discards earlier
    // selections; that is why setDefaultValues runs after all models are in place.
    sizeComboBox.setModel(getLocalizedSizeModel());
    colorRegionsCombo = (ChoiceBox)getComponent("MAPPROPERTY_COLOR_REGIONS_COMBOBOX");
    colorRegionsCombo.setModel(getLocalizedColorRegions());
    numberOfColors = (ChoiceBox)getComponent("MAPPROPERTY_NUMBER_OF_COLORS_COMBOBOX");
    numberOfColors.setModel(getLocalizedNumberOfColors());
    layersList = (CheckBoxList)getComponent("MAPPROPERTY_LAYERS_LIST");
    // The layer list is refreshed from the chart on each write and allows checking several layers.
    updateLayersListModel(layersList);
    layersList.setMultipleSelections(true);
    // Set default values of the components from the map component
    setDefaultValues();
  
    // The form's name and id are both the panel id plus "_Form"; writeJavaScript passes this name
    // to the script object.
    form = getFormObject();
    form.setName(getId() + "_Form");
    form.setId(getId() + "_Form");

    form.setRequest(getRequest());
    form.setResponse(getResponse());
    form.setLocale(getLocale());
    form.setValidationEnabled(true);
    TransformationInterface validationComponent =
      getComponent("MAPPROPERTY_WIDTH_TEXT");
    // The contains checks keep repeated writes from adding the width and height fields to the
    // validated form more than once.
    if ( !form.getComponents().contains(validationComponent) )
    {
      form.addComponent(validationComponent);
    }
    validationComponent = getComponent("MAPPROPERTY_HEIGHT_TEXT");
    if ( !form.getComponents().contains(validationComponent) )
    {
      form.addComponent(validationComponent);
    }
    
    try{

      writeSelectorPanelHeader(out);

      String apName = "";
      String commandId = "";
      String apPrefix = "";
      // Without an action provider the name, command id and prefix stay empty strings.
      if (getActionProvider() != null )
      {
        apName = getActionProvider().getName();
        commandId = getCommandId();
        apPrefix = getActionProvider().getParameterPrefix();
      }
      
      // If the command id is null, derives it from request parameters.
      if ( commandId == null )
      {
        // A missing command id is taken from the request's CMDID parameter, then attribute-escaped
        // when written.
        commandId = getRequest().getParameter("CMDID");
      }

      out.println("<input type=hidden name=\"APNAME\" value=\"" + apName + "\">");
      out.println("<input type=hidden name=\"CMDID\" value=\"" + escapeAttribute(commandId) + "\">");
      // The mode field always submits COMMIT; the selectedRegionColor and showCrossing fields are
      // written with empty values here.
      out.println("<input type=hidden name=\"" + apPrefix + "mode\" value=\"COMMIT\">");
      out.println("<input type=hidden name=\"" + apPrefix + 
          "selectedRegionColor\" value=\"\">");
      out.println("<input type=hidden name=\"" + apPrefix + 
          "showCrossing\" value=\"\">");
      out.println("<input type=hidden name=\"" + apPrefix + 
          "referringURI\" value=\""+getActionProvider().getControllerURL()+"\">");
      
      // The template, footer and controller script are written in that order.
      writeTemplate(this, null, out);   
      writeSelectorPanelFooter(out);  
      
      writeJavaScript(out);
      
    }
    catch(IOException ie)
    {
      ie.printStackTrace();
    }
    // Resources are released after every visible write as well, so the next request rebuilds what
    // it needs.
    cleanUpResources();
  }
  
  /**
   * The customizer uses javascript to control the validation for height and widths
   * 
   * @param out
   * @throws IOException
   */
  protected void writeJavaScript(PrintWriter out)throws IOException
  {
    out.println("<script>");
    String panelId=getId();
    BaseESRIMapChart mc = getMapComponent();
  
    // Declares a global variable named after the panel id holding the script controller, built
    // from the id, the parameter prefix and the form name; the onChange handlers set in
    // setDefaultValues call methods on this variable.
    out.println(new StringBuffer("var ").append(panelId).append(
      "= new sas_MapPropertySelectorPanel('"+getId()+"','"+
      getActionProvider().getParameterPrefix()+"','" + 
      getFormObject().getName() + "');"));
           
    // Same -1 fallback as setDefaultValues, so the script's defaults agree with the initial field
    // values.
    int height = mc.getHeight()==-1?300:mc.getHeight();
    int width = mc.getWidth()==-1?800:mc.getWidth();
    
    // Allowed size range comes from the graph's maximum and minimum sizes, truncated to int.
    int maxHeight = (int)mc.getGraph().getMaximumSize().getHeight();
    int maxWidth = (int)mc.getGraph().getMaximumSize().getWidth();
    int minHeight = (int)mc.getGraph().getMinimumSize().getHeight();
    int minWidth = (int)mc.getGraph().getMinimumSize().getWidth();
    out.println(new StringBuffer(panelId).append(".defaultWidth = "+width+";"));
    out.println(new StringBuffer(panelId).append(".defaultHeight = "+height+";"));
    // The range messages fill the localized format with the minimum and maximum, for example 100
    // and 2000 for width.
    String message = Message.format(RB.getStringResource(RB_KEY,"widthRange.fmt.txt",getLocale()),
      new Integer(minWidth),new Integer(maxWidth));   
    out.println(new StringBuffer(panelId).append(
            ".widthErrorMessage = \""+message+"\";"));
    message = Message.format(RB.getStringResource(RB_KEY,"heightRange.fmt.txt",getLocale()), 
      new Integer(minHeight),new Integer(maxHeight)); 
    out.println(new StringBuffer(panelId).append(
            ".heightErrorMessage = \""+message+"\";"));
    
    // The crossing selector's data panel must hold a TreeListSelector under
    // MAPPROPERTIESDATA_TREE_LIST; its id is written as a bare script identifier.
    TreeListSelector tls= (TreeListSelector)crossingSelector.
      getDataSelectorPanel().getComponent("MAPPROPERTIESDATA_TREE_LIST");
    out.println(new StringBuffer(panelId).append(
            ".crossingList = "+tls.getId()+";"));
    
    out.println(new StringBuffer(panelId).append(
            ".maximumHeight = "+maxHeight+";"));
    out.println(new StringBuffer(panelId).append(
            ".maximumWidth = "+maxWidth+";"));
    out.println(new StringBuffer(panelId).append(
            ".minimumHeight = "+minHeight+";"));
    out.println(new StringBuffer(panelId).append(
            ".minimumWidth = "+minWidth+";"));

    out.println("</script>");
  }

  /**
   * @param out
   * @throws IOException
   */
  protected void writeJSIncludes(PrintWriter out) throws IOException
  {
    // Writes the script includes registered under the alias set in the static block.
    JavaScriptIncludeHandler.writeIncludes(out,"MAPPROPERTYSELECTOR", getRequest());
  }

/**
 * @return the map component whose properties are edited
 */
public BaseESRIMapChart getMapComponent()
{
  return mapComponent;
}

/**
 * Sets the map component; OLAP map components also get the data crossing tab.
 * @param mc
 */
public void setMapComponent(BaseESRIMapChart mc)
{
  // The data crossing tab joins the menu only the first time an OLAP chart is set; non-OLAP charts
  // never add it, and the tab stays once added.
  this.mapComponent = mc;
  if(mc instanceof OLAPESRIMapChart)
  {
    if(!tabMenuAdded)
    {
      tabMenu.add(dataCrossingTab);    
    }
    tabMenuAdded=true;
  }
}
}
