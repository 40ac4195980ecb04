package com.ralnoro.servlet.tbeans.graphics;

import com.ralnoro.actionprovider.HttpAction;
import com.ralnoro.actionprovider.commands.MapClearSelectionsCommand;
import com.ralnoro.actionprovider.commands.MapFilterSelectionsCommand;
import com.ralnoro.actionprovider.strategies.BaseMapStrategy;
import com.ralnoro.codepolicy.SASScope;
import com.ralnoro.graphics.components.Graph;
import com.ralnoro.graphics.components.GraphStyle;
import com.ralnoro.graphics.components.esrimap.ESRIMapDataModel;
import com.ralnoro.graphics.components.esrimap.ESRIMapModel;
import com.ralnoro.graphics.components.esrimap.ESRIMapOLAPDataModel;
import com.ralnoro.graphics.map.ESRIException;
import com.ralnoro.graphics.map.ESRIMap;
import com.ralnoro.graphics.map.MapImageUtil;
import com.ralnoro.graphics.util.FontManager;
import com.ralnoro.servlet.tbeans.ImmutableStyleInfo;
import com.ralnoro.servlet.tbeans.StyleMap;
import com.ralnoro.servlet.tbeans.dataselectors.html.ActionProviderMenuBar;
import com.ralnoro.servlet.tbeans.olapgraphics.html.RB;
import com.ralnoro.servlet.util.ComponentPropertyManager;
import com.ralnoro.text.Message;
import com.ralnoro.util.MapWithDefaults;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The base map component class with common features.
 */
@SASScope(value = "ALL")
public abstract class BaseESRIMapChart extends BaseGraph {

  /**
   * A drilldown mode
   */
  @SASScope
  public static final int DRILLDOWN = 0;
  /**
   * A drillup mode
   */
  @SASScope
  public static final int DRILLUP = 1;
  /**
   * A zoomin mode
   */
  @SASScope
  public static final int ZOOMIN = 2;
  /**
   * A zoomout mode
   */
  @SASScope
  public static final int ZOOMOUT = 3;
  /**
   * A pan mode
   */
  @SASScope
  public static final int PAN = 4;
  /**
   * A fullExtent mode
   */
  @SASScope
  public static final int FULLEXTENT = 5;
  /**
   * An identify mode
   */
  @SASScope
  public static final int IDENTIFY = 6;
  /**
   * An expand mode
   */
  @SASScope
  public static final int EXPAND = 7;
  /**
   * A collapse mode
   */
  @SASScope
  public static final int COLLAPSE = 8;
  /**
   * A select mode
   */
  @SASScope
  public static final int SELECT = 9;
  /**
   * A clearselection mode
   */
  @SASScope
  public static final int CLEARSELECTION = 10;
  /**
   * A filter mode
   */
  @SASScope
  public static final int FILTER = 11;
  /**
   * A report linking mode
   */
  @SASScope
  public static final int REPORTLINKING = 12;
  /**
   * A selection by rectangle mode
   */
  @SASScope
  public static final int RECTANGULARSELECT = 13;

  // names of styles that can be set to override default styles

  /**
   * Style for the menu css class
   */
  @SASScope
  public static final String MAPCOMPONENT_MENUSTYLE = "MAPCOMPONENT_MENUSTYLE";
  /**
   * Style for the menu item css class
   */
  @SASScope
  public static final String MAPCOMPONENT_SELECTEDMENUSTYLE = "MAPCOMPONENT_SELECTEDMENUSTYLE";
  /**
   * Style for the map css class
   */
  @SASScope
  public static final String MAPCOMPOSITE_MAPLAYERSTYLE = "MAPCOMPOSITE_MAPLAYERSTYLE";
  /**
   * Style for the background layer css class
   */
  @SASScope
  public static final String MAPCOMPOSITE_BACKGROUNDLAYERSTYLE = "MAPCOMPOSITE_BACKGROUNDLAYERSTYLE";
  /**
   * Style for the zoom layer css class
   */
  @SASScope
  public static final String MAPCOMPOSITE_ZOOMLAYERSTYLE = "MAPCOMPOSITE_ZOOMLAYERSTYLE";
  /**
   * Style for the select layer css class
   */
  @SASScope
  public static final String MAPCOMPOSITE_SELECTLAYERSTYLE = "MAPCOMPOSITE_SELECTLAYERSTYLE";
  /**
   * Style for the identify layer label css class
   */
  @SASScope
  public static final String MAPCOMPOSITE_IDENTIFYLABELSTYLE = "MAPCOMPOSITE_IDENTIFYLABELSTYLE";
  /**
   * Style for the identify layer text css class
   */
  @SASScope
  public static final String MAPCOMPOSITE_IDENTIFYTEXTSTYLE = "MAPCOMPOSITE_IDENTIFYTEXTSTYLE";
  /**
   * Style for the identify layer container css class
   */
  @SASScope
  public static final String MAPCOMPOSITE_IDENTIFYCONTAINERSTYLE = "MAPCOMPOSITE_IDENTIFYCONTAINERSTYLE";

  //  The IR names associated with the styles that can be replaced

  /**
   * The default style name
   */
  @SASScope
  protected static final ImmutableStyleInfo menuStyle =
      new ImmutableStyleInfo("ESRIMenu");
  /**
   * The default style name for the selected menu
   */
  @SASScope
  protected static final ImmutableStyleInfo selectedMenuStyle =
      new ImmutableStyleInfo("");
  /**
   * The default style name
   */
  @SASScope
  protected static final ImmutableStyleInfo mapLayerStyle =
      new ImmutableStyleInfo("ESRIMapLayer");
  /**
   * The default style name
   */
  @SASScope
  protected static final ImmutableStyleInfo backgroundLayerStyle =
      new ImmutableStyleInfo("ESRIBackgroundLayer");
  /**
   * The default style name
   */
  @SASScope
  protected static final ImmutableStyleInfo zoomLayerStyle =
      new ImmutableStyleInfo("ESRIZoomLayer");
  /**
   * The default style name
   */
  @SASScope
  protected static final ImmutableStyleInfo selectLayerStyle =
      new ImmutableStyleInfo("ESRISelectLayer");
  /**
   * The default style name
   */
  @SASScope
  protected static final ImmutableStyleInfo identifyLabelStyle =
      new ImmutableStyleInfo("ESRIIdentifyLabel");
  /**
   * The default style name
   */
  @SASScope
  protected static final ImmutableStyleInfo identifyTextStyle =
      new ImmutableStyleInfo("ESRIIdentifyText");
  /**
   * The default style name
   */
  @SASScope
  protected static final ImmutableStyleInfo identifyContainerStyle =
      new ImmutableStyleInfo("ESRIIdentifyContainer");

  /**
   * The base path for internal components
   */
  @SASScope
  protected static final String INTERNAL_RB_KEY = "MapComponent.";

  /**
   * The default styles, keyed by style name.
   */
    @SASScope
    protected static final Map defaultStyleMap = new HashMap<>();
    
    /**
     * The map style for the click to expand menus
     */
    @SASScope
    private MapWithDefaults styleMap;

    /**
     *
     * The style map property
     */
    public Map getStyleMap() {
      // Returns the live map and not a copy.
      return styleMap;
    }

    /**
     * Setter methods to allow xml load
     * @param styleMap  The styleMap to set
     */
    public void setStyleMap(StyleMap styleMap) {
      // Only a StyleMap is accepted here, although the getter exposes it as a plain Map.
      this.styleMap = styleMap;
    }

  /**
   * boolean for filter active label
   */
  @SASScope
  private boolean showFilter = false;
  /**
   * MapFilterSelectionsCommand to reset label
   */
  @SASScope
  protected MapFilterSelectionsCommand filterCommand = null;

  /**
   * MapClearSelectionsCommand to reset label
   */
  @SASScope
  protected MapClearSelectionsCommand clearSelectionsCommand = null;

    /**
     * This constructor provides the same functionality as the no arg
     * constructor and sets all the attributes to null or equivalent.
     */
    public BaseESRIMapChart() {
      // The base class needs a Graph. MyGraph supplies one whose hooks do nothing and which
      // reports auto-repaint as off.
      super(new MyGraph());
      styleMap=new StyleMap();
    }
    /**
     * This class exist for the instantiation of a Graph - only a dummy graph is
     * needed for initialization
     */
    @SASScope
    private static class MyGraph extends Graph {

      /**
       * @see Graph#applyDataModel()
       */
      protected void applyDataModel() {
      }

      /**
       * @see Graph#prepareToPaint()
       */
      public void prepareToPaint() {
      }

    /**
     * @see Graph#selectionChanged()
     */
    protected void selectionChanged() {
    }

      /**
       * @see Graph#setAutoRepaintEnabled(boolean)
       */
      public void setAutoRepaintEnabled(boolean b) {
      }

      /**
       * @see Graph#isAutoRepaintEnabled
       */
      public boolean isAutoRepaintEnabled() {
        return false;
      }
    
      protected void updateDataModelListeners() {
    	  
      }


    }//end static class MyGraph

    /**
     * Fills the default style values if they have not been set yet.
     */
    @SASScope
    protected static synchronized void setupDefaultStyleMap() {

      // The empty check under the class lock fills the shared table once, however many instances
      // call this.
      if (defaultStyleMap.size() == 0) {

        defaultStyleMap.put(MAPCOMPONENT_MENUSTYLE, menuStyle);
        defaultStyleMap.put(MAPCOMPONENT_SELECTEDMENUSTYLE, selectedMenuStyle);
        defaultStyleMap.put(MAPCOMPOSITE_MAPLAYERSTYLE, mapLayerStyle);
        defaultStyleMap.
            put(MAPCOMPOSITE_BACKGROUNDLAYERSTYLE, backgroundLayerStyle);
        defaultStyleMap.put(MAPCOMPOSITE_ZOOMLAYERSTYLE, zoomLayerStyle);
        defaultStyleMap.put(MAPCOMPOSITE_SELECTLAYERSTYLE, selectLayerStyle);
        defaultStyleMap.
            put(MAPCOMPOSITE_IDENTIFYLABELSTYLE, identifyLabelStyle);
        defaultStyleMap.
            put(MAPCOMPOSITE_IDENTIFYTEXTSTYLE, identifyTextStyle);
        defaultStyleMap.
            put(MAPCOMPOSITE_IDENTIFYCONTAINERSTYLE, identifyContainerStyle);
      }
    }
    /**
     * The mode (one of the completed modes in the constants above, DRILLDOWN
     * by default)
     */
    protected int mode = 0 ;
    /**
     * The mapDescription - retrieved from or placed into the ESRIMap as needed
     */
    @SASScope
    protected String mapDesc = null ;
    /**
     * The imageDescription - retrieved from or placed into the ESRIMap as needed
     */
    @SASScope
    protected String imageDesc = null;

    /**
     * This boolean keeps track of whether or not the dataModel has changed such
     * that the Map needs to be redrawn -- default true.
     */
    @SASScope
    protected boolean redrawMap = true;
    /**
     * This boolean keeps track of whether or not AutoZoom will be performed,
     * default true
     */
    @SASScope
    protected boolean autoZoom = true;
    /**
     * This boolean keeps track of whether or not a session is employed, default true
     */
    @SASScope
    protected boolean useSession = true;
    /**
     * The ESRIMapDataModel - drives the layer content
     */
    @SASScope
    protected ESRIMapDataModel model;
    /**
     * The ESRIMapModel - drives the map representation
     */
    @SASScope
    protected ESRIMapModel graphModel;

    /**
     * The map extents loaded from the model.
     */
    @SASScope
    protected double [] mapExtents = new double[4];
    @SASScope
    protected boolean useSavedMapExtents = false;
    /**
     * The size of the map
     */
    @SASScope
    protected Dimension mapSize = new Dimension(600,300);
    /**
     * The size of the map legend
     */
    protected Dimension legendSize = new Dimension(200,250);

    /**
    * The MapImage MIMEData 
    */
    @SASScope
    protected byte[] mapImageMimeData;
    
    /**
    * The LegendImage MIMEData 
    */
    @SASScope
    protected byte[] legendImageMimeData;
    
    /**
    * The javascript function name called before the onclick handling
    */
    @SASScope
    protected String preOnClickFunctionName = "";
    
    /**
    * The javascript function name called after the onclick handling
    */
    @SASScope
    protected String postOnClickFunctionName = "";
    
    /**
     * The layer visibilities map -- retrieved from or placed into the ESRIMap
     * as needed
     */
    @SASScope
    protected HashMap layerVisMap = null;
    
    /**
     * This variable is used to determine if the clear selections command has been selected
     */
    @SASScope
    protected boolean clearSelectionsFlag = false;
    /**
     * The legend image name
     */
    @SASScope
    private String legendImage = null;
    /**
     * The MenuBar for this map graph
     */
    @SASScope
    protected ActionProviderMenuBar menuBar = null;
    /**
     * The locale property for this component - null if not specifically set
     * by the user, in which case getLocale() should return the
     * requestLocale or default to the servlet Locale.
     */
    @SASScope
    private Locale locale = null;
    
  /**
   * The location of the images
   */
  @SASScope
  private String imageLocation; 
  /**
   * Determine if the image needs to be enabled or disabled
   */
  @SASScope
  private boolean disabledImage=false;
    /**
     * Boolean variable whose value determines whether set Action was called to perform
     * an action on map and takes the value false if not called.
     */
    @SASScope
    protected boolean actionPerformed = false;
  
    /**
     * This boolean keeps track of whether or not the dataModel has changed such
     * that the Component needs to be redrawn -- default: true;
     */
  @SASScope
    protected boolean redrawComponent = true ;

  /**
     * debug boolean
   */
    @SASScope
    protected boolean debug ;
    /**
     * The logger
     */
      @SASScope
      protected Logger logger =LogManager.getLogger(BaseESRIMapChart.class);

    /**
     * The graph style applied to the map
     */
    protected GraphStyle graphStyle;

    /**
     * When true, the next getESRIMap call loads the default map rather than the saved
     * descriptions.
     */
    @SASScope
    protected boolean getNewMap = false;
    
    /**
    * Textmessage info
    */
    @SASScope
    protected String textMessage = null;

    /**
     * Clears the selections on the given map and hides the filter.
     * @param myMap The ESRIMap
     */
    @SASScope
    public void clearSelections(ESRIMap myMap) {
      // A failed clear is ignored, but the filter is still hidden so the menu state stays
      // consistent.
      try {
        myMap.clearSelections();
      } catch (Exception e) {
      }
      setShowFilter(false);
    }

    /**
     * Sets whether the filter is shown and enables the filter and
     * clear selections commands accordingly.
     * @param b true to show the filter
     */
    @SASScope
    public void setShowFilter(boolean b) {
      // The flag and both commands' enabled state are kept in step. Commands that were never
      // assigned are skipped.
      showFilter = b;
      if (filterCommand != null) {
        filterCommand.setFilterEnabled(b);
      }
      if (clearSelectionsCommand != null) {
        clearSelectionsCommand.setFilterEnabled(b);
      }
    }

    /**
     * @return true if the filter is shown
     */
    @SASScope
    public boolean isShowFilter() {
      return showFilter;
    }

  /**
     * @return Returns the mode.
     */
    @SASScope
    public int getMode() {
    return mode;
}
    /**
     * @param mode The mode to set.
     */
    @SASScope
     public void setMode(int mode) {
    this.mode = mode;
}

    /*
     * This method is only called with the event of something such that the map still needs
     * to be regenerated -- not with the selection of various modes or menus
     * @param map
     */
    @SASScope
    public void resetToMap(ESRIMap map) {
         // Only the map description is refreshed, and imageDesc is left as it was.
         mapDesc = map.getMapDescription();
    }


    /**
     * This boolean keeps track of whether or not the dataModel has changed such
   * that the Map needs to be redrawn -- default for reference: true
     * @return Returns the redrawMap.
     */
    public boolean isRedrawMap() {
      return redrawMap;
    }

    /**
     * @param redrawMap The redrawMap to set.
     */
    public void setRedrawMap(boolean redrawMap) {
      this.redrawMap = redrawMap;
    }

    /**
     * This boolean keeps track of whether or not AutoZoom will be performed,
   * default reference: true
     * @return Returns the autoZoom.
     */
    public boolean isAutoZoom() {
      return autoZoom;
    }

    /**
     * @param autoZoom The autoZoom to set.
     */
    public void setAutoZoom(boolean autoZoom) {
      this.autoZoom = autoZoom;
    }

    /**
     * Sets the graphModel wrapping this base object.
     * @param m The graph model
     */
    public void setGraphModel(ESRIMapModel m) {
      graphModel = m;
    }

    /**
     * The graphModel wrapping this base object.
     * @return The ESRI map model.
     */
    public ESRIMapModel getGraphModel() {
        return graphModel;
    }

    /**
     * Sets the dataModel
   * @param model The data model.
     */
    public void setDataModel(ESRIMapDataModel model) {
        this.model = model;
    }

    /**
     * Returns the ESRIMapDataModel to be used
     * @return The ESRI map data model.
     */
    public ESRIMapDataModel getDataModel() {
        return model;
    }

    /**
     * Sets the map Extents of the map.  Can be used if the map
     * is displayed in user selected coordinates.
     * @param xmin The Minimum X coordinate.
     * @param xmax The Maximum X coordinate.
     * @param ymin The Minimum Y coordinate.
     * @param ymax The Maximum Y coordinate.
     */
    public void setMapExtents(double xmin, double xmax, double ymin,
    double ymax) {
      // The slot order is xmin, xmax, ymin, ymax, not the x/y pair order.
      mapExtents[0] = xmin;
      mapExtents[1] = xmax;
      mapExtents[2] = ymin;
      mapExtents[3] = ymax;
    }

    /**
     * Returns the map extents of the map.  Can be used if the map
     * is displayed in user selected coordinates.
     * @return double [] these extents
     */
    public double [] getMapExtents() {
      // Returns a copy, so callers cannot change the stored extents.
      double [] extents = new double[4];
      extents[0] = mapExtents[0];
      extents[1] = mapExtents[1];
      extents[2] = mapExtents[2];
      extents[3] = mapExtents[3];
      return extents;
    }

  /**
   * Sets the map Extent of the map.  This is a extents with xmin, xmax,
   * ymin and ymax order.
   * @param extents extents
   */
    public void setMapExtents(double [] extents) {
      // At least four values are required. Extra values are ignored, and fewer throw
      // ArrayIndexOutOfBoundsException.
      System.arraycopy(extents, 0, mapExtents, 0, 4);
    }

    /**
     * Is the map using previous extents. 
     * @return true if using saved 
     */
    @SASScope
    public boolean isUseSavedMapExtents() {
      return useSavedMapExtents;
    }

    /**
     * Tell the map to use the previous extents.
     * @param useSavedMapExtents true if the saves extents are to be used
     */
    public void setUseSavedMapExtents(boolean useSavedMapExtents) {
      this.useSavedMapExtents = useSavedMapExtents;
    }
   
    /**
     * This method resets the size of the map components(the map itself and the
     * legend) but does not resize respective Images.
     *
     * @param width the width of the map
     * @param height the height of the map
     */

    @Override
    public void setSize(int width, int height) {
      // Both sides are clamped to 50..2000 before anything is sized. The map gets 75% of the
      // width, and the legend gets 25% of the width and the height less 45. For setSize(800, 400)
      // the map is 600x400 and the legend is 200x355. For setSize(3000, 10) the clamped size is
      // 2000x50, the map is 1500x50 and the legend is 500x5.
      width = Math.max(Math.min(width, 2000), 50);
      height = Math.max(Math.min(height, 2000), 50);
      super.setSize(width, height);
      mapSize = new Dimension((int) (width * .75), height);
      legendSize = new Dimension((int)(width * .25), height - 45);
    }

    /**
     * Retrieves the map size.
     *
     * @return The size of the map image.
     */
    public Dimension getMapSize() {
      // A copy is returned so callers cannot resize the map behind setSize.
      return new Dimension(mapSize);
    }

    /**
    * Retreives the size of the legend image
    * @return The size of the legend image.
    */
    public Dimension getLegendSize() {
      // A copy, for the same reason as getMapSize.
      return new Dimension(legendSize);
    }

  /**
   * Retreives the MIME_TYPE =image/png of the legend image
   * Will be set to null if they are reset.
   * @return The byte of mime image.
   */
    public byte[] getLegendImageMimeData() {
      return legendImageMimeData;
    }

    /**
     * Resets the MIMEImage data
     */
    @SASScope
    public void resetMapLegend() {
      // Only the legend bytes are dropped here, and the map image is kept. cleanUpImages drops
      // both.
      legendImageMimeData = null; 
    }
    
  /**
   * Retreives the MIME_TYPE =image/png of the map  image
   * Will be set to null if they are reset.
   * @return The byte of mime image.
   */
    public byte[] getMapImageMimeData() {
      return mapImageMimeData;
    }

    /**
    * Clean up the resources used by this component after a lot of painting.
    */
  @Override
  @SASScope
  public void cleanUpResources() {
    super.cleanUpResources();
    cleanUpImages();
  }

    /**
     * Clean up the images
     */
    @SASScope
    public void cleanUpImages() {
      mapImageMimeData = null;
      legendImageMimeData = null;
    }
    
    /**
     * @return The javascript function name called after the onclick handling
     */
    @SASScope
    public String getPostOnClickFunctionName() {
      return postOnClickFunctionName;
    }
    /**
     * @param postOnClickFunctionName The onclick function name to set.
     */

    @SASScope
    public void setPostOnClickFunctionName(String postOnClickFunctionName) {
      this.postOnClickFunctionName = postOnClickFunctionName;
    }
    
    @SASScope
    public String getPreOnClickFunctionName() {
      return preOnClickFunctionName;
    }
    /**
     * @param preOnClickFunctionName The onclick function name to set.
     */

    @SASScope
    public void setPreOnClickFunctionName(String preOnClickFunctionName) {
      this.preOnClickFunctionName = preOnClickFunctionName;
    }
    
    /**
     * Returns null when the map service cannot report visibilities.
     */
    @SASScope
    private HashMap getLayerVisibilitiesFromESRIMap(ESRIMap esriMap){
      try {
        HashMap map= esriMap.getLayerVisibilities();
        //If it is an OLAPDatamodel remove the overlay layers and their visiblitities
         if(model instanceof ESRIMapOLAPDataModel){
            String[] s = (String[]) ((ESRIMapOLAPDataModel) model).getLevelToLayerMap()
                                                        .values()
                                                        .toArray(new String[0]);
            for (int i = 0; i < s.length; i++) {
                map.remove(s[i]);
            }
        }
        return map;
      } catch (ESRIException e) {
        return null;
      } 
     } 

    /**
     * The currently active LayerVisibilities of the underlying ESRIMap.
     * @return HashMap of layer name to visibility
     */
    public HashMap getLayerVisibilities() {
      // The visibilities are read lazily and cached. If no map can be obtained, the field stays
      // null, null is returned, and the next call tries again.
      if (layerVisMap == null) {
        ESRIMap myMap = getESRIMap();
        if( myMap != null )
        {
            layerVisMap=getLayerVisibilitiesFromESRIMap(myMap);
        }
         
        try {
           if( myMap != null )
           {
               // The map is opened only to read visibilities, so it is disconnected right away. A
               // failure here is only printed.
               myMap.disconnect();   
           }
        
        } catch (Exception e) {
          e.printStackTrace();
        }
         
        return layerVisMap;
      } else {
        return layerVisMap;
      }

    }
    
    /**
     * The default LayerVisibilities of a newly loaded ESRIMap.
     * @return HashMap of layer name to visibility
     */
    public HashMap getDefaultLayerVisibilities() {
      // This local shadows the field, so the default visibilities are returned but not cached.
      HashMap layerVisMap = null;
      // This forces getESRIMap to load the default map, ignoring the saved descriptions.
      getNewMap = true;
      ESRIMap myMap = getESRIMap();
      if (myMap != null) {
        // The fresh map's description replaces the saved one. Later getESRIMap calls therefore
        // start from this default map.
        resetToMap(myMap);
      }
      if (myMap != null) {
        layerVisMap=getLayerVisibilitiesFromESRIMap(myMap);
        if(layerVisMap == null)
            return null; //couldn't connect even for default map 
        // Removing keys already removed by the helper leaves the map unchanged.
        if(model instanceof ESRIMapOLAPDataModel){
            String[] s = (String[]) ((ESRIMapOLAPDataModel) model).getLevelToLayerMap()
                                                        .values()
                                                        .toArray(new String[0]);
            for (int i = 0; i < s.length; i++) {
                layerVisMap.remove(s[i]);
            }
        }
      }
      // The connection is always released, and disconnect failures are ignored.
      try {
         if( myMap != null )
        {
           myMap.disconnect();   
        }
      }catch (Exception e) {
      }
      return layerVisMap;
    }

    /**
    * Method to set the visibility of a layer in the map.
    * ("id", "on") or ("id", "off");
    * @param layer The layer to be turned on or off
    * @param visible The string representing whether to turn it on or off,
    * 		ie  "on" or "true" to turn it on and "off" or "false" to turn it off.
    */

    public void setLayerVisibility(String layer,String visible) {
      // Edits the cached map in place. The change reaches the ESRI map only on the next getESRIMap
      // call.
      HashMap hash = getLayerVisibilities();
      hash.put(layer,visible);
    }

    /**
    * Sets the layerVisibilities of the map; a copy of the given map is kept.
    * @param hash HashMap of layer name to visibility
    */
    public void setLayerVisibilities(HashMap hash) {
      // A shallow copy is kept, so later changes to the caller's HashMap do not leak in. The
      // argument must not be null.
      layerVisMap = (HashMap)hash.clone();
    }

    /**
     * This boolean keeps track of whether or not a session is employed, default reference: true
     * @return Returns the useSession.
     */
     public boolean isUseSession() {
        return useSession;
     }

    /**
     * @param useSession The useSession to set.
     */
     public void setUseSession(boolean useSession) {
       this.useSession = useSession;
     }
    
    /**
     * The image name associated with the legend for this map component.
     * @return Returns the legendimage.
     */
    @SASScope
    public String getLegendImage() {
      return legendImage;
    }
    
    /**
     * Setter method to allow xml load
     * @param legendImage The Legend Image to set.
     */
    @SASScope
    public void setLegendImage(String legendImage) {
      this.legendImage= legendImage;
    }
    
    /**
    * Writes a fast click function to the browser.
    * If the connection is secure the manager is given a no-op servlet URL.
    */
    @SASScope
    protected void writeFastClickProtection( PrintWriter out, boolean isConnectionSecure ) throws IOException
    {
      out.println("<script type='text/javascript'>");
      String processText = "Processing";
      // The manager is created only if the page defines the function.
      out.println(" if ( sas_FastClick_createFastClickManager != null && typeof sas_FastClick_createFastClickManager == 'function' ) ");
      out.println(" { ");  
      
      // Secure connections pass a NOOP StreamContentServlet URL, and others pass null.
      if ( isConnectionSecure ) {
        out.println(" sas_FastClick_createFastClickManager('\\StreamContentServlet?NOOP=true',\"" + processText + "\");");
      } else {
        out.println(" sas_FastClick_createFastClickManager(null,\"" + processText + "\");");     
      }
      
      out.println(" } ");
      out.println("</script>");
    }

    /**
    * 
    * Apply the graphStyle and the selection color of the graph model
    * to the map.
    *@param map The ESRIMap
    * 
    */
    @SASScope
    protected void setStyleOnESRIMap(ESRIMap map) {
      try {
        // The selection color is read from the graph model, so graphModel must be set. Any failure
        // leaves the map with its own style and is not reported. The two-color ramp is always
        // turned off.
        Color selectionColor=graphModel.getSelectionColor();
        map.applyGraphStyle(graphStyle);
        map.setSelectionColor(selectionColor);
        map.setUseTwoColorRamp(false);
      } catch (Exception e) {
      }
    }
    
    /**
   * Apply a graphStyle for this graph.  This be used to set the  default color scheme.
   * @param style The GraphStyle
   */
    public void applyGraphStyle(GraphStyle style) {
  	  graphStyle = style;
    }
    
    /**
    * This functon is retained for compatibility.
    * @param colorScheme The colorscheme which is ignored.
    */
    @SASScope
    public void setColorScheme(String colorScheme) {
      //do not throw an exception just ignore for compatibility.
    }
    
    /**
    * The menu for this map
    */
    @SASScope
    public ActionProviderMenuBar getMenuBar() {
      return menuBar;
    }

    /**
     * The menu for this map.
     * @param menuBar The ActionProviderMenuBar
     */
    @SASScope
     public void setMenuBar(ActionProviderMenuBar menuBar) {
      this.menuBar = menuBar;
    }

    /**
    * Set the locale. If a null locale is passed the locale dependent
    * properties are set from the default locale.
    *
    * @param loc The Locale for To be set.
    */
    public void setLocale(Locale loc) {
      // Nothing happens unless the locale actually changes, with null counted as a distinct value.
      // Locale-dependent properties are refreshed from the new locale, or from the default locale
      // when null is passed.
      if (((loc != null) && (!loc.equals(locale))) || ((locale != null) && (!locale.equals(loc)))) {
        if (loc == null) {
          // Clearing a locale that already equals the default skips the redundant refresh.
          if (!Locale.getDefault().equals(locale)) {
            setLocaleDependentProperties(Locale.getDefault());
          }
        } else {
          setLocaleDependentProperties(loc);
        }
        // Null is stored as given, so getLocale falls back to the request locale first and then
        // the default.
        locale = loc;
      }
    }

    /**
    * Get the locale from this BaseESRIMapChart .  If the locale attribute has
    * not been set explicitly with the user's setLocale method then the
    * currentRequestLocale will be used.  If it is null the default Locale will
    * be used.
    *
    * @return Locale for this bean
    */
    public Locale getLocale() {
      // The order of precedence is the explicit locale, then the request locale, then the JVM
      // default. The result is never null.
      if (locale == null) {
        return (getRequestLocale() == null) ? Locale.getDefault()
                                               : getRequestLocale();
      }
      return locale;
    }

  /**
   * Get the Image Location, if Image Location is not set return
   * the defaultImage Location
   * @return Returns the imageLocation
   */
  public String getImageLocation() {
    if( imageLocation!= null )
    {
      return imageLocation;
    }
    else
    {
      // Without an explicit location, the per-request property manager supplies the default each
      // call.
      return ComponentPropertyManager.getInstance(this.getRequest()).getImageLocation();
    }
  }

  /**
   * @param imageLocation The imageLocation to set.
   */
  public void setImageLocation(String imageLocation) {
    this.imageLocation = imageLocation;
  }

  /**
   * @return Returns the disabledImage.
   */
  public boolean isDisabledImage() {
    return disabledImage;
  }

  /**
   * @param disabledImage The disabledImage to set.
   */
  public void setDisabledImage(boolean disabledImage) {
    this.disabledImage = disabledImage;
  }

   /**
     * This boolean keeps track of whether or not the dataModel has changed such
     * that the Component needs to be redrawn --  default: true
     * @return Returns the redrawComponent.
     */
    @SASScope
    public boolean isRedrawComponent() {
      return redrawComponent;
    }

    /**
     * @param redrawComponent The redrawComponent to set.
     */
    @SASScope
    public void setRedrawComponent(boolean redrawComponent) {
      this.redrawComponent = redrawComponent;
    }


    /**
     * This method will print the ESRIMap debug level info.
     * @param map The ESRIMap, possibly null
     */
    public abstract void printDebugInfo(ESRIMap map);
     
    public boolean isDebug(){
        // Debug state lives in graphModel, which must be set before this is called.
        return graphModel.isDebug();
    }
    
    public void setDebug(boolean debug){
        // graphModel must be set before this is called.
        graphModel.setDebug(debug);
    }
     
    /**
     *
     * Adds to a Bufferd Image a Message indicating No Map
     *
     * @param imageData of map
     * @param note message to display
     * @return Image with message drawn to it
     */
    @SASScope
    protected byte[] addNote(byte[] imageData,String note) {
      // The output is always mapSize, whatever the size of the source image, and it has no alpha
      // channel.
      BufferedImage bimage =
          new BufferedImage(mapSize.width, mapSize.height,
                            BufferedImage.TYPE_INT_RGB);
         
      Graphics g = bimage.createGraphics();
      BufferedImage mi=MapImageUtil.getImageFromByteStream(imageData, mapSize.width, mapSize.height);
      g.drawImage(mi,0,0,null) ;
      //draw the note in a framed box centered on the image
      if (note != null) {
        g.setColor(Color.black);
        Font f = FontManager.getDefaultFont();
        FontMetrics fm = g.getFontMetrics(f);
        char[] footnoteString = (note).toCharArray();
        int ascent = fm.getAscent();
        int descent = fm.getDescent();
        // The box is two text lines tall and centered on the baseline. With ascent 12, descent 3
        // and a map height of 300, centerY is 150, top is 150-12-7=131 and the height is 30, so
        // the box spans 131..161.
        int centerY = mapSize.height / 2;
        int top = centerY - ascent;
        int height = ascent + descent;
        top -= (height / 2);
        height = 2 * height;
            
        Rectangle2D r =
           fm.getStringBounds(footnoteString, 0, footnoteString.length, g);
        int i = mapSize.height / 2 - f.getSize() / 2;
        int xLoc = mapSize.width / 2 - (int) r.getWidth() / 2;
        g.setColor(Color.WHITE);
            
        int x1=(int)(r.getBounds().width*.2);
        int y1=(int)(r.getBounds().width*1.4);
        // The box starts 0.2 of the text width left of the text and is 1.4 text widths wide. Since
        // xLoc is the center minus half the width, the box extends 0.7 width on either side of
        // center.
        g.fillRect(xLoc - (int) (r.getBounds().width * .20), top,
                       (int) (r.getBounds().width * 1.4), height);
        g.setColor(Color.BLACK);
        g.drawString(note, mapSize.width / 2 -
                              (int) r.getWidth() / 2, centerY);
            
        g.drawRect(xLoc - (int) (r.getBounds().width * .20), top,
                       (int) (r.getBounds().width * 1.4), height);

      }
      // Returns null if PNG encoding fails. The note is then lost along with the image.
      byte[] bs=null;
      try {
        bs = MapImageUtil.getPngByteStream(bimage);
      } catch (IOException e) {
       }
      return bs;
    }
    /**
    * Retrieves the selectedImage in the action 
    *@param action The action
    *@return selected The selected image.
    */
    @SASScope 
    protected  String getSelectedImage(HttpAction action){
      // A null action yields null.
      if(action!=null)
        return (String) action.getAttribute(BaseMapStrategy.SELECTED_IMAGE);
      return null;
    }
    
    /**
    * Retrieves the image in the particular action 
    *@param action The action
    *@return image The image.
    */
    @SASScope 
    protected  String getImage(HttpAction action){
      if(action!=null)
        return (String) action.getAttribute("SmallIconName");
      return null;
    }
    
    /**
     * Retrieves the disabledImage in the particular action 
     *@param action The action
     *@return disabled The disabled image.
     */
    @SASScope 
    protected  String getDisabledImage(HttpAction action){
      if(action!=null)
        return (String) action.getAttribute("SmallDisabledIconName");
      return null;
  }
   
    
   /**
    * Retrieves the url in the particular action 
    *@param action The action
    *@return url The url.
    */
   @SASScope 
   protected static String getUrl(HttpAction action){
     // A null action yields null. The value is the action's URL attribute.
     if(action!=null)
       return (String) action.getAttribute("URL");
     return null;
   }

    /**
     * The ESRIMap from the connection
     * @return ESRIMap, or null if the map could not be retrieved
     */
    @SASScope
    public ESRIMap getESRIMap() {
        ESRIMap myMap = null ;
        
        try {
            // Every call opens a new connection. Callers own the returned map and must disconnect
            // it.
            myMap = new ESRIMap(getDataModel().getESRIConnection());
            // Locale and image sizes are set before connect.
            myMap.setLocale(getLocale());
            myMap.setMapImageSize(mapSize) ;
            myMap.setLegendImageSize(legendSize);
            /*
             * The connect does not reapply the layer visibilities or the
             * map and image descriptions, so they are set again below.
             */
            myMap.connect() ;
            // The saved descriptions are reused only when both are set and no fresh map was asked
            // for. Otherwise the service's default map is loaded and the getNewMap request is
            // consumed.
            if (mapDesc != null && imageDesc != null && !getNewMap) {
               myMap.getMap(mapDesc,imageDesc);
            } else {
                myMap.getMap();
                // The flag is cleared only after a default load has gone through. If connect or
                // getMap throws first, the next call tries for a default map again.
                getNewMap = false;
            }
            //bind the styles to the new map
            setStyleOnESRIMap(myMap);
           
           // These visibilities are replayed on every new connection, because connect does not
           // restore them. Cached changes therefore take effect on the next getESRIMap call.
           if (layerVisMap != null && layerVisMap.size() > 0) {
             
             // The two arrays come from the same unchanged HashMap, so index i of the values
             // matches index i of the keys.
             String[] s = (String[])layerVisMap.values().toArray(new String[0]);
             String[] o = (String[])layerVisMap.keySet().toArray(new String[0]);
             // One layer that fails stops the remaining layers from being set, and the map is
             // still returned.
             try {
                 for (int i = 0; i < s.length; i++) {
                     myMap.setLayerVisibility(o[i],s[i]);
                 }
             } catch (Exception e) { }
           }
           return myMap;
        } catch (Exception e) {
           String s =
             Message.format(RB.getStringResource(INTERNAL_RB_KEY,
                                                 "ConnectionError.fmt.txt",
                                                 getLocale()),
               getDataModel().getESRIConnection().getMapServiceName(),
                 getDataModel().getESRIConnection().getGisServer());

           System.out.println(s);
          textMessage = s;
          actionPerformed = true;
          printDebugInfo(myMap);
          try {
             // A partly connected map is released before returning null, and the legend bytes are
             // dropped so no stale legend is served.
             if (myMap != null) myMap.disconnect();
          } catch (Exception e2) { }
          resetMapLegend();
          return null;
        }
    }  
}
