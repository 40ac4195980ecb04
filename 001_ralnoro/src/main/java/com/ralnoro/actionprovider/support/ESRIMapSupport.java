package com.ralnoro.actionprovider.support;

import com.ralnoro.actionprovider.ActionOrderList;
import com.ralnoro.actionprovider.ActionProviderMapPool;
import com.ralnoro.actionprovider.ActionSupportFilter;
import com.ralnoro.actionprovider.Area;
import com.ralnoro.actionprovider.BaseAction;
import com.ralnoro.actionprovider.HttpAction;
import com.ralnoro.actionprovider.strategies.ActionStrategyInterface;
import com.ralnoro.actionprovider.strategies.ESRIMapStrategyFactory;
import com.ralnoro.actionprovider.strategies.MapActionValueKeys;
import com.ralnoro.util.SimpleTemplate;

import java.util.Map;

/**
 * This class extends <code>BaseActionProviderSupport</code> to provide
 * ESRI maps with a default list of actions and action orders.
 */
public class ESRIMapSupport
  extends BaseActionProviderSupport
  implements MapActionValueKeys
{
    public static final String ACTION_ATTRIBUTE_VIEWER_ID = "esriComponent";

    /**
     * This value constructor for the <code>ESRIMapSupport</code> class passes
     * the <code>BaseAction</code> class on to the
     * <code>BaseActionProviderSupport</code> constructor; that class is used
     * to instantiate the default actions defined in this class.  Note that
     * this constructor also registers the two default <code>Area</code>
     * types associated with this class, <code>MAP_AREA</code>
     * and <code>DATA_VALUE_AREA</code>.
     *
     * @param actionClass The <code>BaseAction</code>
     *                 class that will be used by the <code>ESRIMapSupport</code> class
     *                 to instantiate actions.
     */
    public ESRIMapSupport( Class actionClass )
    {
        super( actionClass );
        addAreaType( "MAP_AREA" );
        addAreaType( "DATA_VALUE_AREA" );
    }



    protected BaseAction createAndRegisterAction( String areaType, String actionType )
    {
        BaseAction action = newActionInstance( areaType, actionType );
        addDefaultAction( action, areaType );
        return ( action );
    }

    protected void registerDynamicValueInfo()
    {
        addDynamicValueInfo( "MAP_AREA",        "model",               null,
                             null,              null,                  false );
        addDynamicValueInfo( "MAP_AREA",        null,                  null,
                             null,              ACTION_ATTRIBUTE_VIEWER_ID, false );
    }




    /**
     * This method creates a <code>BaseAction</code> for the given
     * type of <code>Area</code> and action type.
     *
     * @param actionArea The area type the action belongs to.
     * @param actionType The type of action that is being provided;
     *                 the action is customized based on the action type.
     * @return Returns the newly created action, or null if the action class
     *                 could not be instantiated.
     */
    public BaseAction newActionInstance( String actionArea, String actionType )
    {
        HttpAction action = null;
        Class actionClass = getActionClass();
        if ( actionClass != null )
        {
            // Get the appropriate Action Strategy based on the
            // action area and action type
            ActionStrategyInterface asi = ESRIMapStrategyFactory.getActionStrategy( actionArea, actionType, true );
            try
            {
                action = (HttpAction)actionClass.newInstance();
            }
            catch ( InstantiationException ie )
            {
                return ( null );
            }
            catch ( IllegalAccessException ie )
            {
                return ( null );
            }
            // Now, customize the action
            if ( actionType.equals( "IDENTIFY_ACTION" ) )
            {
                action.setURLBase("MethodInvocationServlet?CLASS_PARAMETER=com.ralnoro.servlet.tbeans.olapgraphics.html.OLAPESRIMapChart&ServletName=IdentifyWindow");
            }
            else if ( actionType.equals( "ZOOMIN_ACTION" ) )
            {
                action.putValue( ACTION_ATTRIBUTE_VIEWER_ID, null );
                action.setURLBase( null );
                
                StringBuffer templatePattern = new StringBuffer();
                templatePattern.append("javascript:void(");
                templatePattern.append( "%" );
                templatePattern.append( ACTION_ATTRIBUTE_VIEWER_ID );
                templatePattern.append(".performAJAXAction('MethodInvocationServlet?CLASS_PARAMETER=com.ralnoro.servlet.tbeans.olapgraphics.html.OLAPESRIMapChart" + 
                                                  "&ServletName=ZoomIn" + 
                                                  "&CMDID=%CMDID&APNAME=%APNAME%DYNAMICATTRS(&%DYNAMICATTRS)')");
                templatePattern.append(")");
                SimpleTemplate urlTemplate = new SimpleTemplate(templatePattern.toString());
                action.setURLTemplate(urlTemplate);
            }
            else if ( actionType.equals( "ZOOMOUT_ACTION" ) )
            {
                action.putValue( ACTION_ATTRIBUTE_VIEWER_ID, null );
                action.setURLBase( null );
                
                StringBuffer templatePattern = new StringBuffer();
                templatePattern.append("javascript:void(");
                templatePattern.append( "%" );
                templatePattern.append( ACTION_ATTRIBUTE_VIEWER_ID );
                templatePattern.append(".performAJAXAction('MethodInvocationServlet?CLASS_PARAMETER=com.ralnoro.servlet.tbeans.olapgraphics.html.OLAPESRIMapChart" + 
                                                  "&ServletName=ZoomOut" + 
                                                  "&CMDID=%CMDID&APNAME=%APNAME%DYNAMICATTRS(&%DYNAMICATTRS)')");
                templatePattern.append(")");
                SimpleTemplate urlTemplate = new SimpleTemplate(templatePattern.toString());
                action.setURLTemplate(urlTemplate);
            }
            else if ( actionType.equals( "PAN_ACTION" ) )
            {
                action.putValue( ACTION_ATTRIBUTE_VIEWER_ID, null );
                action.setURLBase( null );
               
                StringBuffer templatePattern = new StringBuffer();
                templatePattern.append("javascript:void(");
                templatePattern.append( "%" );
                templatePattern.append( ACTION_ATTRIBUTE_VIEWER_ID );
                templatePattern.append(".performAJAXAction('MethodInvocationServlet?CLASS_PARAMETER=com.ralnoro.servlet.tbeans.olapgraphics.html.OLAPESRIMapChart" + 
                                                  "&ServletName=Pan" + 
                                                  "&CMDID=%CMDID&APNAME=%APNAME%DYNAMICATTRS(&%DYNAMICATTRS)')");
                templatePattern.append(")");
                SimpleTemplate urlTemplate = new SimpleTemplate(templatePattern.toString());
                action.setURLTemplate(urlTemplate);
            }
            else if ( actionType.equals( "SELECT_ACTION" ) )
            {
                action.putValue( ACTION_ATTRIBUTE_VIEWER_ID, null );
                action.setURLBase( null );
                
                StringBuffer templatePattern = new StringBuffer();
                templatePattern.append("javascript:void(");
                templatePattern.append( "%" );
                templatePattern.append( ACTION_ATTRIBUTE_VIEWER_ID );
                templatePattern.append(".performAJAXAction('MethodInvocationServlet?CLASS_PARAMETER=com.ralnoro.servlet.tbeans.olapgraphics.html.OLAPESRIMapChart" + 
                                                  "&ServletName=Select" + 
                                                  "&CMDID=%CMDID&APNAME=%APNAME%DYNAMICATTRS(&%DYNAMICATTRS)')");
                templatePattern.append(")");
                SimpleTemplate urlTemplate = new SimpleTemplate(templatePattern.toString());
                action.setURLTemplate(urlTemplate);
            }
            else if ( actionType.equals( "RECTANGULARSELECT_ACTION" ) )
            {
                action.putValue( ACTION_ATTRIBUTE_VIEWER_ID, null );
                action.setURLBase( null );
                
                StringBuffer templatePattern = new StringBuffer();
                templatePattern.append("javascript:void(");
                templatePattern.append( "%" );
                templatePattern.append( ACTION_ATTRIBUTE_VIEWER_ID );
                templatePattern.append(".performAJAXAction('MethodInvocationServlet?CLASS_PARAMETER=com.ralnoro.servlet.tbeans.olapgraphics.html.OLAPESRIMapChart" + 
                                                  "&ServletName=RectangularSelect" + 
                                                  "&CMDID=%CMDID&APNAME=%APNAME%DYNAMICATTRS(&%DYNAMICATTRS)')");
                templatePattern.append(")");
                SimpleTemplate urlTemplate = new SimpleTemplate(templatePattern.toString());
                action.setURLTemplate(urlTemplate);
            } 
            action.setActionStrategy( asi );
            action.setActionType( actionType );
            action.setActionStrategy( asi );
            asi.initializeAction( action, actionArea, getLocale() );
        }
        return ( action );
    }


    /**
     * This method returns the attribute map for the area scope of the
     * <code>ESRIMapSupport</code> class; the method should be overridden
     * by subclasses that use different attribute schemes.
     *
     * @param filter The set of flags that is used by the action provider at the
     *                 time of the call to the getActionList method.
     *
     * @return Returns a map of descriptors that define the attributes associated
     *                 with a given action.
     */
    protected Map getAreaScopeAttributeMap( ActionSupportFilter filter )
    {
        Map areaScopeAttributeMap;
        areaScopeAttributeMap = ActionProviderMapPool.getMap();

       return ( areaScopeAttributeMap );
    }


    /**
     * This method determines whether the given area is a valid area for this
     * class. Custom support classes need to override this method.
     *
     * @param area The area that is in question for this class.
     * @param filter The context in which this action support call is being made.
     *
     * @return true if the support class does or can support actions for this area.
     */
    protected boolean validArea( Area area, ActionSupportFilter filter )
    {
        return ( true );
    }



    /**
     * This method is used to initialize the map of short action types associated
     * with this class.
     *
     * @return Returns a <code>Map</code> of the short action types associated
     *                 with this class; the keys to the map are short names for the
     *                 different types of actions, and the values are the action
     *                 types that can be used by the actionProvider.
     */
    @Override
    protected Map initializeShortActionTypeMap()
    {
        Map shortActionTypeMap = super.initializeShortActionTypeMap();

        shortActionTypeMap.put( "DRILLDOWN_ACTION", "DRILLDOWN_ACTION" );
        shortActionTypeMap.put( "EXPAND_ACTION", "EXPAND_ACTION" );
        shortActionTypeMap.put( "COLLAPSE_ACTION", "COLLAPSE_ACTION" );
        shortActionTypeMap.put( "SELECT_ACTION", "SELECT_ACTION" );
        shortActionTypeMap.put( "RECTANGULARSELECT_ACTION", "RECTANGULARSELECT_ACTION" );
        shortActionTypeMap.put( "ZOOMIN_ACTION", "ZOOMIN_ACTION" );
        shortActionTypeMap.put( "ZOOMOUT_ACTION", "ZOOMOUT_ACTION" );
        shortActionTypeMap.put( "PAN_ACTION", "PAN_ACTION" );
        shortActionTypeMap.put( "IDENTIFY_ACTION", "IDENTIFY_ACTION" );
        shortActionTypeMap.put( "REPORTLINKING_ACTION", "REPORTLINKING_ACTION" );
        //the common resize graph action.
        shortActionTypeMap.put("RESIZE_GRAPH_ACTION", "RESIZE_GRAPH_ACTION");
        shortActionTypeMap.put("SETMEASURE_ACTION", "SETMEASURE_ACTION");
        return ( shortActionTypeMap );
    }




    /**
     * This initializer is where the default actions for the ESRI map support
     * are registered and assigned to an <code>ActionOrderList.</code>  To add
     * your own customized actions, override this method in a subclass of this
     * <code>ESRIMapSupport</code> class.
     */
    public void initialize()
    {
        // Create the support actions for this ActionProvider and put them into
        // an action order list.
        createAndRegisterAction( "MAP_AREA", "DRILLDOWN_ACTION" );
        createAndRegisterAction( "MAP_AREA", "EXPAND_ACTION" );
        createAndRegisterAction( "MAP_AREA", "COLLAPSE_ACTION" );
        createAndRegisterAction( "MAP_AREA", "SELECT_ACTION" );
        createAndRegisterAction( "MAP_AREA", "RECTANGULARSELECT_ACTION" );
        createAndRegisterAction( "MAP_AREA", "ZOOMIN_ACTION" );
        createAndRegisterAction( "MAP_AREA", "ZOOMOUT_ACTION" );
        createAndRegisterAction( "MAP_AREA", "PAN_ACTION" );
        createAndRegisterAction( "MAP_AREA", "IDENTIFY_ACTION" );

        createAndRegisterAction( "DATA_VALUE_AREA", "RESIZE_GRAPH_ACTION" );
        createAndRegisterAction( "MAP_AREA", "REPORTLINKING_ACTION" );
        createAndRegisterAction( "MAP_OTHER_AREA", "SETMEASURE_ACTION" );

        ActionOrderList newOrderList = new ActionOrderList( "ROOT_NAME" );

        // The following statement assures that if there are no actions to be
        // added to this action order list, then the action order list will
        // not be added to the overall list of actions for the ActionProvider.
        newOrderList.setEnabledIfEmpty( false );
        newOrderList.add( "DRILLDOWN_ACTION" );
        newOrderList.add( "EXPAND_ACTION" );
        newOrderList.add( "COLLAPSE_ACTION" );
        newOrderList.add( "SELECT_ACTION" );
        newOrderList.add( "RECTANGULARSELECT_ACTION" );
        newOrderList.add( "ZOOMIN_ACTION" );
        newOrderList.add( "ZOOMOUT_ACTION" );
        newOrderList.add( "PAN_ACTION" );
        newOrderList.add( "IDENTIFY_ACTION" );
        newOrderList.add( "REPORTLINKING_ACTION" );
        setActionOrderList( newOrderList, null, "MAP_AREA" );
    }

}
