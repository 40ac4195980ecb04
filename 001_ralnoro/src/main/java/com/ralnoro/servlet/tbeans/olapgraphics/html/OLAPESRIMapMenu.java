package com.ralnoro.servlet.tbeans.olapgraphics.html;

import com.ralnoro.actionprovider.ActionList;
import com.ralnoro.actionprovider.ActionSupportFilter;
import com.ralnoro.actionprovider.HttpActionProvider;
import com.ralnoro.codepolicy.SASScope;
import com.ralnoro.entities.AttributeSetException;
import com.ralnoro.graphics.components.esrimap.ESRIMapOLAPDataModel;
import com.ralnoro.servlet.tbeans.dataselectors.html.OLAPMenuBar;
import com.ralnoro.servlet.tbeans.graphics.ESRIMapMenuFactory;
import com.ralnoro.servlet.tbeans.menubar.html.Menu;
import com.ralnoro.servlet.tbeans.menubar.html.SelectorMenuBar;
import com.ralnoro.servlet.tbeans.util.html.ActionUIFactory;
import com.ralnoro.servlet.util.ComponentPropertyManager;
import com.ralnoro.storage.olap.OLAPException;

import java.util.ArrayList;

/**
 * <P>
 * MapMenu is a menu for interactively manipulating a MapChart.
 * See MapComposite for a more complete map package.
 */
@SASScope("ALL")
public class OLAPESRIMapMenu extends OLAPMenuBar {

//************************************************
// PRIVATE/INSTANCE MEMEBERS
//************************************************

  @SASScope
  private OLAPESRIMapChart map = null ;

  /**
   * Create a new MapMenu.
   */
  public OLAPESRIMapMenu() {
    setActionSupportType("ESRIMAP_TOOLBAR_SUPPORT");
  }

//************************************************
// PUBLIC METHODS
//************************************************

  /**
   * Sets filter attributes particular to the map viewer: the crossing,
   * the geography string, the map viewer and the underlying data model.
   * @param toolbarSupportFilter filter to be set with appropriate attributes.
   */
  @Override
  protected void setFilterAttributes(ActionSupportFilter toolbarSupportFilter) {
    super.setFilterAttributes(toolbarSupportFilter);
    try {
      String[] s = map.getCrossing();
      if (s != null ){
        toolbarSupportFilter.setAttribute("crossing", s.clone());
      }
      toolbarSupportFilter.setAttribute("geo", map.getGeoString());
      toolbarSupportFilter.setAttribute("mapViewer", map);
      Object dm = getMap().getDataModel();
      if (dm != null){
        toolbarSupportFilter.setAttribute("model", ((ESRIMapOLAPDataModel)dm).getModel());
      }
    } catch (AttributeSetException e1) {
      e1.printStackTrace();
    } catch (OLAPException e) {
      // do nothing
    }
  }

  /**
   * Method for building the menu bar.
   * @return SelectorMenuBar.
   */
  public SelectorMenuBar buildMenuBar() {
    ActionSupportFilter menuBarFilter = getDefaultFilter(getActionSupportType(), "MAP_TOOLBAR_AREA");
    setFilterAttributes(menuBarFilter);
    HttpActionProvider actionProvider = getActionProvider();
    ActionList selectorActions = getSelectorActions(menuBarFilter);
    if (selectorActions == null) return null;
    boolean setId = false;
    ActionUIFactory uiFactory = new ESRIMapMenuFactory(map);
    selectorMenubar = (SelectorMenuBar)uiFactory.getMenuBar(selectorActions, selectorMenubar);
    String defaultId = new StringBuffer().append(getId()).append("_").append("mb").toString();
    selectorMenubar.setId(defaultId);
    if (actionProvider != null) {
      actionProvider.returnActionList(selectorActions);
    }
    if (selectorMenubar == null) return null;
    selectorMenubar.setCellSpacing(0);
    selectorMenubar.setUseSpan(false);
    String left = getLeftImage();
    String right = getRightImage();
    String imageLocation = null;
    imageLocation = actionProvider.getImageLocation();
    if (imageLocation == null) {
      imageLocation = ComponentPropertyManager.getInstance(getRequest()).getImageLocation();
    }
    ArrayList mymenus = selectorMenubar.getMenus();
    Menu menu1 = (Menu) mymenus.get(0);
    if (left != null) {
      menu1.setLeftImage(imageLocation + left);
    }
    Menu lastmenu = (Menu) mymenus.get(mymenus.size() - 1);
    if (right != null) {
      lastmenu.setRightImage(imageLocation + right);
    }
    return selectorMenubar;
  }

  /**
   * Get the map data object.
   * @return a map data object.
   */
  public OLAPESRIMapChart getMap() {
    return map;
  }

  /**
   * Set the map data object.
   *@param map data object.
   */
  public void setMap(OLAPESRIMapChart map) {
    this.map = map;
  }
}
