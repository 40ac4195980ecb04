package com.ralnoro.servlet.tbeans.graphics.html;

import com.ralnoro.graphics.components.esrimap.ESRIMapTableDataModel;
import com.ralnoro.servlet.tbeans.ImmutableStyleInfo;
import com.ralnoro.servlet.tbeans.StyleInfo;
import com.ralnoro.servlet.tbeans.TransformationInterface;
import com.ralnoro.servlet.tbeans.dataselectors.html.ActionProviderMenuBar;
import com.ralnoro.servlet.tbeans.form.html.ChoiceBox;
import com.ralnoro.servlet.tbeans.form.html.Form;
import com.ralnoro.servlet.tbeans.form.html.FormViewInterface;
import com.ralnoro.servlet.tbeans.form.html.Image;
import com.ralnoro.servlet.util.BaseUtil;
import com.ralnoro.util.MapWithDefaults;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.awt.Dimension;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.swing.table.TableModel;

public class ESRIMapComposite extends GraphComposite implements FormViewInterface {
	public static final String MAPCOMPOSITE_CONTAINER_STYLE = "MAPCOMPOSITE_CONTAINER_STYLE";
	public static final String MAPCOMPOSITE_MENUBAR_CONTAINER = "MAPCOMPOSITE_MENUBAR_CONTAINER";
	public static final String MAPCOMPOSITE_LEGEND = "MAPCOMPOSITE_LEGEND";

	private javax.swing.table.TableModel dataModel = null;
	private ESRIMapChart mapComponent;
	private ESRIMapMenu mapMenu;
	private ChoiceBox choiceBox = null;
	private Image legendImage = null;
	private Form formObject;
	
	private boolean formEnabled;
	private java.util.HashMap additionalParameters;
	private static final Map defaultStyleMap = new HashMap();
	private boolean useSession = true;
	
	public ESRIMapComposite() {
		this(null);
	}
	
	/**
	 * Constructor for ESRIMapComposite.
	 *
	 */
	public ESRIMapComposite(javax.swing.table.TableModel dataModel) {
		this(dataModel, null, null);
	}
	
	
	/**
	 * Constructor for ESRIMapComposite.
	 * @param dataModel javax.swing.table.TableModel for MapComposite to display
	 * @param request the HttpServletRequest current the MapComposite TBean
	 * @param response the HttpServletResponse current the MapComposite TBean
	 */
	public ESRIMapComposite(TableModel dataModel, HttpServletRequest request, HttpServletResponse response) {
		super(request, response);	
		setupDefaultStyleMap();
		((MapWithDefaults)getStyleMap()).setDefaultMap(defaultStyleMap);
		
		setActionSupportType("ESRIMAP_SUPPORT");
		
		mapComponent = new ESRIMapChart();					
		
		choiceBox = new ChoiceBox();
		StyleInfo si = choiceBox.getStyleInfo();
		si.setStyle("Width: 150px; Height: 40px;");
		choiceBox.setStyleInfo(si);
		choiceBox.setOnChange(mapComponent.getId() + "ESRIMap.setMeasure()");
		
		legendImage = new Image();
		legendImage.setEnabled(false);			
				
		setModel(dataModel);		
		setComponent("GRAPH_CHART", mapComponent);
		setComponent(MAPCOMPOSITE_LEGEND, legendImage);	
				
		Object o = getComponent("GRAPH_MENUBAR");
		if(o != null && o instanceof ActionProviderMenuBar)
			((ActionProviderMenuBar) o).setViewer(mapComponent);
		
		// set the action provider on the underlying map component
		mapComponent.setActionProvider(getActionProvider());		
		
		mapMenu = new ESRIMapMenu();
		mapMenu.setMap(mapComponent);
		mapComponent.setMenuBar(mapMenu);
		setComponent("GRAPH_MENUBAR", mapMenu);
		setTemplateFileName("MapComposite.html");
	}
	
	private static synchronized void setupDefaultStyleMap() {		
		if(defaultStyleMap.size() == 0) {
			defaultStyleMap.put(MAPCOMPOSITE_CONTAINER_STYLE, new ImmutableStyleInfo("ESRIMapContainer"));
			defaultStyleMap.put("GRAPH_TITLE_STYLE", new ImmutableStyleInfo("OLAPGraphTitle"));
			defaultStyleMap.put("GRAPH_FOOTER_STYLE", new ImmutableStyleInfo("OLAPGraphFooter"));
			defaultStyleMap.put("GRAPH_TOOLBAR_STYLE", new ImmutableStyleInfo("OLAPGraphToolBar"));
		}
	}
	
	
	
	/**
	 * Sets the table model and, if it changed, passes it on to the map component.
	 */
	public void setModel(TableModel dataModel) {		
		super.setModel(dataModel);		
		
		// check to see if we need to change models
		if(this.dataModel != dataModel) {
			this.dataModel = dataModel;			
			mapComponent.setDataModel(new ESRIMapTableDataModel(dataModel));
		}
	}
	
	/**
	 * Return the underlying table model for the ESRIMapComposite
	 * @return model object
	 */
	public TableModel getModel() {
		return dataModel;
	}	
	
	
	/**
	 * Method implementing to write the composite.
	 * @param out The output stream that the composite is written to
	 * @throws IOException
	 */
	public void write(PrintWriter out) 
		throws IOException {
		mapMenu.setLocale(getLocale());
		HttpServletRequest request = getRequest();
		HttpSession session = null;
		if(useSession && request != null)
			session = request.getSession();
		
		if(useSession && session != null) {
			session.setAttribute("ESRIMap", getComponent("GRAPH_CHART"));
			session.setAttribute("ESRIMenuBar", getComponent("ESRIMAP_TOOLBAR"));
		}
		
		mapComponent = (ESRIMapChart) getComponent("GRAPH_CHART");
		HashMap m = new HashMap();
		m.put("MAP_ID", mapComponent.getId());
		m.put("MAP_CONTAINER_ID", this.getId());
		m.put(MAPCOMPOSITE_MENUBAR_CONTAINER, mapComponent.getId() + "MENUBAR_CONTAINER");
		
		byte[] mimeData = null;  
		if(this.mapComponent.isRedrawComponent() && this.mapComponent.isRedrawMap()) {
			mapComponent.performAction(true);
			mimeData = this.mapComponent.getLegendImageMimeData(); 
		} else {	
			// get mimeData from session
			if(useSession && session != null) {
				mimeData = (byte[]) session.getAttribute("sas_StreamContentServlet_ContentBytes" + this.getId());
			} else {
				// regenerate mimeData
				mapComponent.performAction(true);
				mimeData = this.mapComponent.getLegendImageMimeData();
			}
		}
		
		String legendURL = null;
		if(useSession && session != null) {
			String contentServletURL = request.getScheme() + "://"
			+ request.getServerName() + ":"
			+ request.getServerPort() + request.getContextPath() + "/StreamContentServlet"
			+ "?" 
			+ "CONTENT_KEY"
			+ "=" + this.getId() + "&SRCID=" + Math.round(Math.random() * 100000)
			+ BaseUtil.getRemoteSessionParameters(request, false);
			
			HttpServletResponse response = getResponse();
			if(response != null) 
				contentServletURL = response.encodeURL(contentServletURL);
			
			legendURL = contentServletURL;
			session.setAttribute("sas_StreamContentServlet_ContentBytes" + getId(), mimeData);
			session.setAttribute("sas_StreamContentServlet_ContentType" + getId(), "image/gif");
			session.setAttribute("sas_StreamContentServlet_ContentDisposition" + getId(), "inline;filename=" + getId());
			session.setAttribute("sas_StreamContentServlet_DisposeContents" + getId(), "false");    // force no disposal
		} else {
			legendURL = mapComponent.getLegendImage();
		}		
		
		// set the image url in the legend image
		legendImage.setImage(legendURL);		
		
		// map styling prep
		Dimension size = this.mapComponent.getMapSize();
		this.mapComponent.getLegendSize();
		String style = "width: " + (size.width) + "px; height: " + size.height + "px;";
		m.put("MAP_STYLE", style);
		
		if(mapComponent.isAllActionsVisible()) {		
			String mouseout = "sas_mapMouseOut(this, event, '" + this.mapComponent.getId() + "ESRIMap')";
			m.put("MAP_MOUSEOUT", mouseout);
		}
				
		String gallery = "yes";
		if(!mapComponent.isGalleryImageVisible())
			gallery = "no";
		legendImage.setCustomAttributes("galleryimg=\"" + gallery + "\"");
		
		setTemplateDictionary(m);
		
		ActionProviderMenuBar b = (ActionProviderMenuBar) getComponent("GRAPH_MENUBAR");
		if(b != null)
			mapComponent.setMenuBar(b);
		
				
		// initialize form.  
		getFormObject().setName(mapComponent.getId() + "_form");
		getFormObject().setId(mapComponent.getId() + "_form");
		getFormObject().writeHeader(out);
		writeTemplate(this, null, out);
		getFormObject().writeFooter(out);
		
		// clean up the resources			
		this.cleanUpResources();
	}
	
	public void cleanUpResources() {
		super.cleanUpResources();
		mapComponent = (ESRIMapChart) getComponent("GRAPH_CHART");
		if (mapComponent != null) mapComponent.cleanUpResources();
	}
	
	
	/* FORM RELATED METHODS */
	public void setFormObject(Form form) {
		formObject = form;
	}

	public Form getFormObject() {
		if (formObject == null) {
			formObject = getDefaultFormObject();
		}
		return formObject;
	}

	
	/**
	 * creates a default form object for this composite
	 * @return form
	 */
	public Form getDefaultFormObject() {
		return BaseUtil.getDefaultFormObject(this, getRequest(), getResponse());
		
	}

	/**
	 * Returns an hash map of any additional parameters to be included in the form export.
	 */
	public java.util.HashMap getAdditionalParameters() {
		return additionalParameters;
	}

	/**
	 * Sets an hash map of any additional parameters to be included in the form export.
	 */
	public void setAdditionalParameters(java.util.HashMap hashMap) {
		additionalParameters = hashMap;
	}

	/**
	 * set a specific additional parameter
	 * @param name
	 * @param value
	 */
	public void setAdditionalParameter(String name, String value) {
		if (additionalParameters == null) {
			additionalParameters = new java.util.HashMap();
		}
		additionalParameters.put(name, value);
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.ralnoro.servlet.tbeans.form.html.FormViewInterface#setFormEnabled(boolean)
	 */
	public void setFormEnabled(boolean enable) {
		formEnabled = enable;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ralnoro.servlet.tbeans.form.html.FormViewInterface#isFormEnabled()
	 */
	public boolean isFormEnabled() {
		return formEnabled;
	}	
	
	/**
	 * Generates the image that is applied when the map is in the print state.
	 * @return byte Byte array of Image. 
	 */
	  
	public byte[] getPrintImage(){
		return this.mapComponent.getPrintImage();
	}


	/**
	 * @return whether the session is used to hold the map and legend content
	 */
	public boolean isUseSession() {
		return useSession;
	}

	/**
	 * @param useSession whether the session is used to hold the map and legend content
	 */
	public void setUseSession(boolean useSession) {
		this.useSession = useSession;
		if(mapComponent != null) {
			mapComponent.setUseSession(useSession);
		}
	}
	public TransformationInterface setComponent(java.lang.String componentKey, TransformationInterface tbean) {
		return super.setComponent(componentKey, tbean);
	}
}
