package com.ralnoro.servlet.tbeans.olapgraphics.html;

import com.ralnoro.codepolicy.SASScope;
import com.ralnoro.graphics.components.esrimap.ESRIMapOLAPDataModel;
import com.ralnoro.servlet.tbeans.ImmutableStyleInfo;
import com.ralnoro.servlet.tbeans.StyleInfo;
import com.ralnoro.servlet.tbeans.dataselectors.html.ActionProviderMenuBar;
import com.ralnoro.servlet.tbeans.form.BaseChoiceBox;
import com.ralnoro.servlet.tbeans.form.html.ChoiceBox;
import com.ralnoro.servlet.tbeans.form.html.Form;
import com.ralnoro.servlet.tbeans.form.html.FormViewInterface;
import com.ralnoro.servlet.tbeans.form.html.Image;
import com.ralnoro.servlet.tbeans.html.Label;
import com.ralnoro.servlet.tbeans.models.JavaScriptNode;
import com.ralnoro.servlet.tbeans.olaptableview.html.OLAPDrillState;
import com.ralnoro.servlet.util.BaseUtil;
import com.ralnoro.storage.olap.OLAPDataSetInterface;
import com.ralnoro.storage.olap.OLAPException;
import com.ralnoro.storage.olap.TupleElementInterface;
import com.ralnoro.storage.olap.TupleElementType;
import com.ralnoro.util.MapWithDefaults;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.awt.Dimension;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.DefaultComboBoxModel;

 /**
 * <P>
 * OLAPESRIMapComposite class is a Java Bean that is a composite
 * pane that contains the following:
 * <ul>
 * <li>A Map component.  See the MapChart class for more details.
 * <li>A Measure ComboBox that lists all measures in the underlying
 *   data model
 * <li>A Legend Label that describes the current selected measure.
 * </ul>
 *
 * To use a MapComposite follow these three steps:
 *
 * <p>1. <b>Create the OLAPESRIMapComposite component.</b><br>
 * <pre>
 * OLAPESRIMapComposite map = new OLAPESRIMapComposite()
 * </pre>
 *
 * <p>2. <b>Set up the OLAP connection.</b><br>
 * <pre>
 * String cubeName = "sample.cube";
 * try {
 *   Session session = Session.createSession("Profiles:Default");
 *   Cube cube = session.getCube(cubeName,true);
 *   BXRCubeDataSetInterface dataModel = (BXRCubeDataSetInterface)cube.getDataSet(false);
 *   map.setModel(dataModel);
 * } catch (OLAPException ex) { }
 * </pre>
 *
 * <p>3. <b>Write out the HTML page.</b><br>
 * <pre>
 * try {
 *  PrintWriter writer = response.getWriter();
 *  map.write(writer);
 * } catch (Exception ex) {  }
 * </pre>
 */
@SASScope("ALL")
public class OLAPESRIMapComposite extends OLAPGraphComposite implements FormViewInterface {

//************************************************
// CONSTANTS
//************************************************

  /**
   * @sas constant used to specify the style name for the map composite
   */
  @SASScope
  public static final String MAPCOMPOSITE_CONTAINER_STYLE = "MAPCOMPOSITE_CONTAINER_STYLE";
  /**
   * @sas constant used to specify that the component is the menu's measure drop-down
   */
  public static final String MAPCOMPOSITE_MEASURE_DROPDOWN = "MAPCOMPOSITE_MEASURE_DROPDOWN";
   /**
   * @sas constant used to specify that the component is the Map's legend
   */
  public static final String MAPCOMPOSITE_LEGEND = "MAPCOMPOSITE_LEGEND";
   /**
   * @sas constant used to specify that the component is the Map's drill state
   */
  public static final String MAPCOMPOSITE_DRILLSTATE = "MAPCOMPOSITE_DRILLSTATE";
   /**
   * @sas constant used to specify that the component is the crossing label
   */
  public static final String MAPCOMPOSITE_CROSSING_LABEL = "MAPCOMPOSITE_CROSSING_LABEL";
   /**
   * @sas constant used to specify that the component is the crossing title label
   */
  public static final String MAPCOMPOSITE_CROSSING_TITLE_LABEL = "MAPCOMPOSITE_CROSSING_TITLE_LABEL";
   /**
   * @sas constant used to specify the style name for the map crossing label
   */
  @SASScope
  public static final String MAPCOMPOSITE_CROSSING_LABEL_STYLE = "MAPCOMPOSITE_CROSSING_LABEL_STYLE";
   /**
   * @sas constant used to specify the style name for the map crossing label title
   */
  @SASScope
  public static final String MAPCOMPOSITE_CROSSING_TITLE_LABEL_STYLE = "MAPCOMPOSITE_CROSSING_TITLE_LABEL_STYLE";


//************************************************
// PRIVATE/INSTANCE MEMBERS
//************************************************

  private static final String INTERNAL_RB_KEY = "MapComposite.";
  @SASScope
  private OLAPDataSetInterface dataModel = null;
  @SASScope
  private OLAPESRIMapChart mapComponent;
  @SASScope
  private OLAPESRIMapMenu mapMenu;
  @SASScope
  private ChoiceBox choiceBox = null;
  @SASScope
  private Image legendImage = null;
  @SASScope
  private Label crossingTitleLabel = null;
  @SASScope
  private Label crossingLabel = null;
  @SASScope
  private Form formObject;
  @SASScope
  private boolean formEnabled;
  @SASScope
  private HashMap additionalParameters;
  @SASScope
  private static final Map defaultStyleMap;

  static {
    defaultStyleMap=new HashMap();
  }

  /**
   * Used to determine if the measure list in the component should be
   * cleared when a characteristic that requires new measures is
   * selected.
   */
  @SASScope
  private boolean resetMeasureModelAllowed = true;

  /**
   * Used to determine if the generated images should be passed from
   * the processing servlet to other components using HttpSession
   * objects.
   */
  @SASScope
  private boolean useSession = true;


//************************************************
// PUBLIC CONSTRUCTORS
//************************************************

  /**
   * Create a new MapComposite with no data model.
   */
  public OLAPESRIMapComposite() { this((OLAPDataSetInterface)null); }

  /**
   * Create a new MapComposite
   * @param dataModel the model containing the current data to be presented
   */
  public OLAPESRIMapComposite(OLAPDataSetInterface dataModel) {
    this(dataModel, null, null);
  }

  public OLAPESRIMapComposite(OLAPDataSetInterface dataModel, HttpServletRequest request, HttpServletResponse response) {
    super(request, response);
    // Fills the shared default style map before it is attached as this instance's defaults. The
    // map is static, so every composite shares the same entries.
    setupDefaultStyleMap();
    ((MapWithDefaults) getStyleMap()).setDefaultMap(defaultStyleMap);
    setActionSupportType("ESRIMAP_SUPPORT");
    mapComponent = new OLAPESRIMapChart();
    choiceBox = new ChoiceBox();
    StyleInfo si = choiceBox.getStyleInfo();
    si.setStyle("Width: 150px;");
    choiceBox.setStyleInfo(si);
    // The handler name is built from the chart's id, so the chart must be created first. write()
    // may blank this handler but puts it back before returning.
    choiceBox.setOnChange(mapComponent.getId() + "ESRIMap.setMeasure()");
    legendImage = new Image();
    legendImage.setEnabled(false);
    crossingTitleLabel = new Label();
    crossingLabel = new Label();
    // setModel needs mapComponent to exist, because it casts the chart's data model to
    // ESRIMapOLAPDataModel and passes the model on.
    setModel(dataModel);
    setComponent("OLAPGRAPH_CHART", mapComponent);
    setComponent(MAPCOMPOSITE_MEASURE_DROPDOWN, choiceBox);
    setComponent(MAPCOMPOSITE_CROSSING_TITLE_LABEL, crossingTitleLabel);
    setComponent(MAPCOMPOSITE_CROSSING_LABEL, crossingLabel);
    setComponent(MAPCOMPOSITE_LEGEND, legendImage);
    // Any menu bar already registered is pointed at this chart, then replaced by mapMenu below.
    Object o = getComponent("OLAPGRAPH_MENUBAR");
    if (o != null && o instanceof ActionProviderMenuBar) {
      ((ActionProviderMenuBar)o).setViewer(mapComponent);
    }
    // The chart gets the composite's action provider before the menu is wired, so both act through
    // the same provider.
    mapComponent.setActionProvider(getActionProvider());
    mapMenu = new OLAPESRIMapMenu();
    mapMenu.setMap(mapComponent);
    mapComponent.setMenuBar(mapMenu);
    setComponent("OLAPGRAPH_MENUBAR", mapMenu);
    setTemplateFileName("MapComposite.html");
  }

  /**
   * Synchronized, and the size check means the map is filled once per class. Entries are
   * ImmutableStyleInfo because every instance reads the same objects.
   */
  @SASScope
  private static synchronized void setupDefaultStyleMap() {
    if (defaultStyleMap.size() == 0){
      defaultStyleMap.put(MAPCOMPOSITE_CONTAINER_STYLE, new ImmutableStyleInfo("ESRIMapContainer"));
      defaultStyleMap.put("OLAPGRAPH_TITLE_STYLE", new ImmutableStyleInfo("OLAPGraphTitle"));
      defaultStyleMap.put("OLAPGRAPH_FOOTER_STYLE", new ImmutableStyleInfo("OLAPGraphFooter"));
      defaultStyleMap.put("OLAPGRAPH_TOOLBAR_STYLE", new ImmutableStyleInfo("OLAPGraphToolBar"));
      defaultStyleMap.put(MAPCOMPOSITE_CROSSING_LABEL_STYLE, new ImmutableStyleInfo("ESRIMapCrossingLabel"));
      defaultStyleMap.put(MAPCOMPOSITE_CROSSING_TITLE_LABEL_STYLE, new ImmutableStyleInfo("ESRIMapCrossingLabelTitle"));
    }
  }

//************************************************
// PUBLIC METHODS
//************************************************

  /**
   * Set the active model for the composite.
   * @param dataModel the new data model
   */
  public void setModel(OLAPDataSetInterface dataModel) {
    super.setModel(dataModel);
    ESRIMapOLAPDataModel model;
    // Identity comparison. Passing the current model again does not reload the chart; it only
    // clears the crossing, and any OLAPException from that is ignored.
    if (this.dataModel != dataModel) {
      this.dataModel = dataModel;
      model = (ESRIMapOLAPDataModel)mapComponent.getDataModel() ;
      model.setModel(dataModel) ;
    }
    else{
      try {
        mapComponent.setCrossing(null);
      } catch (OLAPException e) {
        // do nothing
      }
    }
    BaseChoiceBox measureChoiceBox = (BaseChoiceBox)(Object)getComponent(MAPCOMPOSITE_MEASURE_DROPDOWN);
    // Clearing the measure list makes write() rebuild it, because resetMeasureComboBoxModel
    // rebuilds when the list has no model.
    if (resetMeasureModelAllowed && measureChoiceBox != null){
      measureChoiceBox.setModel(null);
    }
  }

  /**
   * Get the active model for the composite.
   * @return the current data model
   */
  public OLAPDataSetInterface getModel(){
    return dataModel;
  }

  /**
   * Writes the HTML used to render the composite on an html page.
   * @param out the writer that receives the HTML.
   */
  public void write(PrintWriter out) throws IOException {
    // The drill state is given the current model on every write, so it cannot fall out of step
    // with setModel.
    if ((OLAPDrillState)(Object)getComponent("OLAPGRAPH_DRILLSTATE") != null){
      ((OLAPDrillState)(Object)getComponent("OLAPGRAPH_DRILLSTATE")).setModel(dataModel);
    }
    // The combo box takes its width from the legend, minus 20. For example, a 200px-wide legend
    // gives a 180px combo box. Only the width is used.
    Dimension d = mapComponent.getLegendSize();
    d.height = 40;
    d.width = d.width - 20;
    setMeasureComboBoxSize(d);
    // The id carries the action provider's parameter prefix, so the posted measure value arrives
    // under the name the provider reads.
    choiceBox.setId(getActionProvider().getParameterPrefix() + "measure");
    // The handler is saved so it can be restored at the end of write(). It is blanked only for
    // this render when actions are hidden.
    String comboOnChange = choiceBox.getOnChange();
    legendImage.setUseAsFormElement(false);
    if (!mapComponent.isAllActionsVisible()){
      choiceBox.setOnChange("");
    }
    mapMenu.setLocale(getLocale());
    StyleInfo si = (StyleInfo)getStyleMap().get(MAPCOMPOSITE_CROSSING_TITLE_LABEL_STYLE);
    crossingTitleLabel.setStyleInfo(si);
    StyleInfo si2 = (StyleInfo)getStyleMap().get(MAPCOMPOSITE_CROSSING_LABEL_STYLE);
    crossingLabel.setStyleInfo(si2);
    HttpServletRequest request = getRequest();
    HttpSession session = null;
    // getSession() creates a session if none exists.
    if (useSession && request != null){
      session = request.getSession();
    }
    if (useSession && session != null){
      // Puts the chart and menu bar into the session so other components can reach them.
      session.setAttribute("ESRIMap",getComponent("OLAPGRAPH_CHART"));
      session.setAttribute("ESRIMenuBar",this.getComponent("OLAPGRAPH_MENUBAR"));
    }
    // Reads the chart back from the component map, because it may have been replaced through
    // setComponent.
    mapComponent = (OLAPESRIMapChart)getComponent("OLAPGRAPH_CHART");
    HashMap m = new HashMap();
    m.put("MAP_ID",mapComponent.getId());
    m.put("MAP_CONTAINER_ID",getId());
    byte[] mimeData = null;
    // Legend bytes come from one of three places: a fresh render when a redraw is due, the bytes
    // stored in the session by the previous write, or the chart's cached image, rendered only if
    // that is null.
    if (mapComponent.isRedrawComponent() && mapComponent.isRedrawMap()){
      mapComponent.performAction(true);
      mimeData = mapComponent.getLegendImageMimeData();
    }
    else if (useSession && session != null){
      mimeData = (byte[])session.getAttribute("sas_StreamContentServlet_ContentBytes" + getId());
    }
    else {
      mimeData = mapComponent.getLegendImageMimeData();
      if (mimeData == null){
        mapComponent.performAction(true);
        mimeData = mapComponent.getLegendImageMimeData();
      }
    }
    // Runs after the legend is produced, so the crossing label reflects the chart's state for this
    // render.
    resetCrossingLabel();
    String legendURL = null;
    if((useSession) &&(session != null)){
      // Points at StreamContentServlet using this composite's id as the content key. SRCID is a
      // random number from 0 to 100000, so the URL differs between writes.
      String contentServletURL = request.getScheme()+"://"+request.getServerName() + ":" +
        request.getServerPort()+request.getContextPath() + "/StreamContentServlet?"+"CONTENT_KEY"+"="+
        getId()+"&SRCID="+Math.round(Math.random()*100000)+BaseUtil.getRemoteSessionParameters(request, false);

      HttpServletResponse response = getResponse();
      if (response != null) {
        // encodeURL can append the session id when cookies are not available, so the servlet still
        // finds the session attributes.
        contentServletURL = response.encodeURL(contentServletURL);
      }
      legendURL = contentServletURL;
      // Every key ends in getId(), so several composites can share one session without overwriting
      // each other's legend. The bytes stay in the session and are reused by the next write when
      // no redraw is due.
      session.setAttribute("sas_StreamContentServlet_ContentBytes" + getId(), mimeData);
      session.setAttribute("sas_StreamContentServlet_ContentType" + getId(),"image/gif");
      session.setAttribute("sas_StreamContentServlet_ContentDisposition" + getId(), "inline;filename=" + getId());
      session.setAttribute("sas_StreamContentServlet_DisposeContents" + getId(), "false");
    }
    else{
       // Without a session, the legend URL comes straight from the chart.
       legendURL = mapComponent.getLegendImage();
    }
    legendImage.setImage(legendURL);
    Dimension size = null;
    if (mapComponent.isUseTotalSizeForWrite()){
      size = mapComponent.getSize();
    }
    else{
      size = mapComponent.getMapSize();
    }
    mapComponent.getLegendSize();
    // For example, a 400x300 map gives "width: 400px; height: 300px;".
    String style = "width: " + size.width + "px; height: " + size.height +"px;";
    m.put("MAP_STYLE",style);
    if (mapComponent.isAllActionsVisible()){
      // The mouse-out handler is added only when actions are visible, matching the blanked combo
      // handler above.
      String mouseout= "sas_mapMouseOut(this, event, '" + mapComponent.getId() + "ESRIMap')";
      m.put("MAP_MOUSEOUT",mouseout);
    }
    String gallery = "yes";
    if (!mapComponent.isGalleryImageVisible()){
      gallery="no";
    }
    legendImage.setCustomAttributes("galleryimg=\"" + gallery + "\"");
    setTemplateDictionary(m);
    if (resetMeasureModelAllowed){
      // The measure list is rebuilt when a crossing is set or the chart asks for new measures.
      // Otherwise it is rebuilt only if the list has no model.
      resetMeasureComboBoxModel(mapComponent.isCrossingSet() || mapComponent.isUpdateMeasures() ? true : false);
    }
    // Form name and id come from the chart id; for example, chart "map1" gives "map1_form".
    getFormObject().setName(mapComponent.getId() + "_form");
    getFormObject().setId(mapComponent.getId() + "_form");
    // The header, template and footer must be written in this order so the template's controls sit
    // inside the form.
    getFormObject().writeHeader(out);
    writeTemplate(this, null, out);
    getFormObject().writeFooter(out);
    cleanUpResources();
    // Puts back the handler saved before rendering, so blanking it lasts for this write only.
    choiceBox.setOnChange(comboOnChange);
  }

  /**
   * Loops through any of the subcomponents and causes the
   * cleanup of any resources used by that component.
   */
  public void cleanUpResources(){
    super.cleanUpResources();
    mapComponent = (OLAPESRIMapChart)getComponent("OLAPGRAPH_CHART");
    if (mapComponent != null){
      mapComponent.cleanUpResources();
    }
  }

  /**
   * Set the size of the measure combo-box
   * @param d size for the combo-box
   */
  public void setMeasureComboBoxSize(Dimension d) {
    if (choiceBox != null) {
      StyleInfo si = choiceBox.getStyleInfo();
      si.setStyle("Width: " + d.width + "px;");
      choiceBox.setStyleInfo(si);
    }
  }

//************************************************
// PRIVATE METHODS
//************************************************

  /**
   * Adds the measures to the Measure Combo Box.
   */
  @SASScope private void resetMeasureComboBoxModel(boolean resetModel) {
    BaseChoiceBox measureChoiceBox = (BaseChoiceBox)(Object)getComponent(MAPCOMPOSITE_MEASURE_DROPDOWN);
    if (measureChoiceBox == null){
      return;
    }
    // Each measure whose value equals any crossing entry is selected, so the last match wins. An
    // element whose comparison throws is skipped.
    if (resetModel || measureChoiceBox.getModel() == null){
      ArrayList measures = mapComponent.getMeasureList();
      DefaultComboBoxModel model = new DefaultComboBoxModel();
      for (int i = 0; i < measures.size(); i++){
        model.addElement(measures.get(i));
      }
      measureChoiceBox.setModel(model);
      try{
        String[] crossingInformation = mapComponent.getCrossing();
        for (int i = 0; i < model.getSize(); i++){
          for (int j = 0; j < crossingInformation.length; j++){
            try{
              if (model.getElementAt(i) instanceof JavaScriptNode){
                JavaScriptNode node = (JavaScriptNode)model.getElementAt(i);
                if (node.getValue().equals(crossingInformation[j])  ){
                  measureChoiceBox.setSelectedIndex(i);
                }
              }
            }
            catch (Exception ex){}
          }
        }
      }
      catch (OLAPException e) {
        // do nothing
      }
    }
  }

  /**
   * The main method to print out the crossing information to the
   * map.
   */
  @SASScope private void resetCrossingLabel() {
    // With crossing display off, both labels are emptied so text from an earlier render does not
    // reappear.
    if (!mapComponent.isShowCrossing()){
      crossingTitleLabel.setText("");
      crossingLabel.setText("");
      return;
    }
    String str = RB.getStringResource(INTERNAL_RB_KEY,"CrossingTitle.txt",getLocale());
    crossingTitleLabel.setText(str);
    // Encoding is turned off because the label text is built as HTML with bold and line-break
    // tags.
    crossingLabel.setEncodeText(false);
    String s = "";
    MapOLAPUtil olapUtil = mapComponent.getOLAPUtil();
    try{
      Map crossingTuples =  olapUtil.getCrossingTuples();
      if (crossingTuples == null || crossingTuples.size() <= 0){
        crossingLabel.setText("");
        return;
      }
      // names[i] labels tuples[i]. This relies on values() and keySet() iterating the map in the
      // same order.
      Object[] tuples = crossingTuples.values().toArray();
      Object[] names = crossingTuples.keySet().toArray();
      if (tuples != null){
        for (int i = 0; i < tuples.length; i++){
          // Measures are left out; only non-measure members are listed, and members with an empty
          // label are skipped. For example: "<b>Region:</b> East<br><b>Product:</b> Tables".
          if (tuples[i] != null && ((TupleElementInterface)tuples[i]).getType() != TupleElementType.MEASURE){
            String label = olapUtil.getLabel(((TupleElementInterface)tuples[i]).getName());
            if (label.length() >0){
              s = s + "<b>" + names[i] + ":</b> " + label;
              if (i != tuples.length -1){
                s = s + "<br>";
              }
            }
          }
        }
        crossingLabel.setText(s);
        crossingTitleLabel.setVisible(true);
        crossingLabel.setVisible(true);
        // Reference comparison. It is true only when nothing was appended, because s then still
        // refers to the initial literal. In that case both labels are hidden.
        if (s == ""){
          crossingLabel.setText(null);
          crossingTitleLabel.setText(null);
          crossingTitleLabel.setVisible(false);
          crossingLabel.setVisible(false);
        }
      }
    }
    catch (OLAPException e) {
      // do nothing
    }
  }
  /**
   * Sets the form object to be used for writing the header and footer for this component.
   * @param form form object for this component.
   */
  public void setFormObject(Form form){
    formObject = form;
  }

  /**
   * Returns the form object for this component.
   * @return Form object for this component.
   */
  public Form getFormObject(){
    // Created lazily on first use, so a form set through setFormObject is never overwritten.
    if (formObject == null){
      formObject = getDefaultFormObject();
    }
    return formObject;
  }

  /**
   * Returns a default Form object for this component.
   * @return Default Form object for this component.
   */
  public Form getDefaultFormObject(){
    return BaseUtil.getDefaultFormObject(this,getRequest(),getResponse());
  }

  /**
   * Returns any additional parameters sent to the form object.
   * @return Additional parameters sent to form.
   */
  public HashMap getAdditionalParameters(){
    return additionalParameters;
  }

  /**
   * Sets any additional parameters sent to the form object.
   * @param  parameters  Additional parameters sent to form.
   */
  public void setAdditionalParameters(HashMap parameters){
    additionalParameters = parameters;
  }

  /**
   * Sets individual additional parameter to be sent to the form object.
   * @param  name  Name for the additional parameter.
   * @param  value Value for the additional parameter.
   */
  public void setAdditionalParameter(String name, String value){
    // The map is created on first use. Putting a name that already exists replaces its value.
    if (additionalParameters == null){
      additionalParameters = new HashMap();
    }
    additionalParameters.put(name,value);
  }

  /**
   * Sets the flag that determines if a form tag should be written out for this component.
   * @param enable Determines if a form should be generated for this component
   */
  public void setFormEnabled(boolean enable){
    formEnabled = enable;
  }
  /**
   * Returns a flag that indicates if a form tag  should be written out for this component.
   * @return True if this component is enabled.
   */
  public boolean isFormEnabled(){
    return formEnabled;
  }


  /**
   * Gets the bytes of the map print image as provided by the map component.
   * @return The print image bytes of the map component.
   */
  public byte[] getPrintImage(){
    return mapComponent.getPrintImage();
  }

  /**
   * @sas Specifies if the measure list in the component should be cleared
   * when a characteristic that requires new measures is selected.
   */
  @SASScope
  public boolean isResetMeasureModelAllowed() {
    return resetMeasureModelAllowed;
  }

  /**
   * @sas Specifies if the measure list in the component should be cleared
   * when a characteristic that requires new measures is selected.
   */
  @SASScope
  public void setResetMeasureModelAllowed(boolean resetMeasureModelAllowed) {
    this.resetMeasureModelAllowed = resetMeasureModelAllowed;
  }

  /**
   * Returns a flag indicating if the UseSession switch is turned on
   * allowing images to be passed via a session object to the StreamContentServlet
   * for rendering on the webpage (versus regenerating images locally inside the map chart
   * object).
   *
   * @return UseSession switch for component.
   */
  public boolean isUseSession() {
    return useSession;
  }

  /**
   * Sets the UseSession property for the component
   * allowing images to be passed via a session object.
   * @param useSession new UseSession switch for component
   */
  public void setUseSession(boolean useSession) {
    this.useSession = useSession;
    // Passed on to the chart so it follows the same session rule.
    if (mapComponent != null){
      mapComponent.setUseSession(useSession);
    }
  }

}
