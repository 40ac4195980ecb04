package com.ralnoro.actionprovider.support;

import com.ralnoro.actionprovider.ActionList;
import com.ralnoro.actionprovider.ActionOrderList;
import com.ralnoro.actionprovider.ActionProviderMapPool;
import com.ralnoro.actionprovider.ActionSupportFilter;
import com.ralnoro.actionprovider.Area;
import com.ralnoro.actionprovider.BaseAction;
import com.ralnoro.actionprovider.HttpAction;
import com.ralnoro.actionprovider.SelectorAction;
import com.ralnoro.actionprovider.commands.MapPropertyCommand;
import com.ralnoro.actionprovider.strategies.ActionStrategyInterface;
import com.ralnoro.actionprovider.strategies.ESRIMapStrategyFactory;
import com.ralnoro.actionprovider.strategies.MapActionValueKeys;
import com.ralnoro.entities.AttributeDescriptorInterface;
import com.ralnoro.servlet.tbeans.olapgraphics.html.RB;
import com.ralnoro.util.SimpleTemplate;

import java.util.Map;

/**
 * This class extends <code>BaseActionProviderSupport</code> to provide
 * the ESRI map toolbar with a default list of actions and action orders.
 */
public class ESRIToolbarSupport
  extends BaseActionProviderSupport
  implements MapActionValueKeys
{
    public static final String ACTION_ATTRIBUTE_VIEWER_ID = "esriComponent";
	
    /**
     * This value constructor for the <code>ESRIToolbarSupport</code> class passes
     * the <code>BaseAction</code> class on to the
     * <code>BaseActionProviderSupport</code> constructor; that class is used
     * to instantiate the default actions defined in this class.  Note that
     * this constructor also registers the default <code>Area</code>
     * type associated with this class, <code>MAP_TOOLBAR_AREA</code>.
     *
     * @param actionClass The <code>BaseAction</code>
     *                 class that will be used by the <code>ESRIToolbarSupport</code> class
     *                 to instantiate actions.
     */
    public ESRIToolbarSupport( Class actionClass )
    {
        super( actionClass );        
        addAreaType( "MAP_TOOLBAR_AREA" );
    }



    protected BaseAction createAndRegisterAction( String areaType, String actionType )
    {
        BaseAction action = newActionInstance( areaType, actionType );
        addDefaultAction( action, areaType );
        return ( action );
    }

    protected void registerDynamicValueInfo()
    {
        addDynamicValueInfo( "MAP_TOOLBAR_AREA", "model",              null,
                             null,               null,                 false );
        addDynamicValueInfo( "MAP_TOOLBAR_AREA", null,                 null,
                             null,               ACTION_ATTRIBUTE_VIEWER_ID, false );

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
            if ( actionType.equals( "EXPORT_TO_EXCEL_ACTION" ) )
            {
                action = new SelectorAction();
                action.setActionType( actionType );

                action.setURLBase( "SelectorServlet" );

                action.putValue( "mode", "SHOW" );
                AttributeDescriptorInterface adi = action.getAttributeDescriptor( "mode" );
                adi.setSupplementalProperty( "ENCODE", Boolean.FALSE );

                action.putValue( "model", null );
                action.getAttributeDescriptor( "model" ).setVisible( false );
            }
            else if ( actionType.equals( "SHOWPROPERTYSHEET_ACTION" ) )
            {
                action = new SelectorAction();
                action.setActionType( actionType );

                action.putValue( "SmallIconName", "Customizer.gif" );
                action.getAttributeDescriptor( "SmallIconName" ).setSupplementalProperty( "DYNAMIC", Boolean.FALSE );

                String description = RB.getStringResource( "MapShowPropertySheetStrategy." , "description.txt" , getLocale() );
                String title = RB.getStringResource( "MapShowPropertySheetStrategy." , "title.txt" , getLocale() );

                action.putValue("ShortDescription" , description);
                action.getAttributeDescriptor("ShortDescription").setSupplementalProperty( "DYNAMIC", Boolean.FALSE );

                action.putValue("title" , title);
                action.getAttributeDescriptor("title").setSupplementalProperty( "DYNAMIC", Boolean.FALSE );

                action.putValue( "selectorKey", "MAP_PROPERTIES_SELECTOR" );
                action.getAttributeDescriptor( "selectorKey" ).setSupplementalProperty( "ENCODE", Boolean.FALSE );
                action.getAttributeDescriptor( "selectorKey" ).setSupplementalProperty( "DYNAMIC", Boolean.FALSE );

                action.setURLBase( "SelectorServlet" );
                ((SelectorAction) action).setSelectorWidth( 546 );
                ((SelectorAction) action).setSelectorHeight( 419 );
                ((SelectorAction) action).setModal( true );

                action.setCommand( new MapPropertyCommand( "SHOWPROPERTYSHEET_ACTION" ) );

                action.putValue( "model", null );
                action.putValue( "crossing", null );
                action.putValue( "geo", null );

                AttributeDescriptorInterface descriptor = action.getAttributeDescriptor( "model" );
                descriptor.setType( BaseAction.getAttributeTypeFactory().createAttributeType
                                       ( null, 2000,
                                         "com.ralnoro.storage.olap.OLAPDataSetInterface" ) );
                descriptor.setVisible( false );

                action.putValue( "mode", "SHOW" );
                AttributeDescriptorInterface adi = action.getAttributeDescriptor( "mode" );
                adi.setSupplementalProperty( "ENCODE", Boolean.FALSE );

                adi = action.getAttributeDescriptor( "title" );
                adi.setSupplementalProperty( "EXTERNAL", Boolean.TRUE );
                adi.setSupplementalProperty( "DYNAMIC", Boolean.FALSE );
            }
            else if ( actionType.equals( "FULLEXTENTS_ACTION" ) )
            {
                action.putValue( ACTION_ATTRIBUTE_VIEWER_ID, null );
                action.setURLBase( null );
                
                StringBuffer templatePattern = new StringBuffer();
                templatePattern.append("javascript:void(");
                templatePattern.append( "%" );
                templatePattern.append( ACTION_ATTRIBUTE_VIEWER_ID );
                templatePattern.append(".performAJAXAction('MethodInvocationServlet?CLASS_PARAMETER=com.ralnoro.servlet.tbeans.olapgraphics.html.OLAPESRIMapChart" + 
                                                  "&ServletName=FullExtents" + 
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
     * <code>ESRIToolbarSupport</code> class; the method should be overridden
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

        shortActionTypeMap.put( "DRILLUP_ACTION", "DRILLUP_ACTION" );
        shortActionTypeMap.put( "FULLEXTENTS_ACTION", "FULLEXTENTS_ACTION" );
        shortActionTypeMap.put( "FILTERSELECTIONS_ACTION", "FILTERSELECTIONS_ACTION" );
        shortActionTypeMap.put( "CLEARSELECTIONS_ACTION", "CLEARSELECTIONS_ACTION" );
        shortActionTypeMap.put( "SHOWPROPERTYSHEET_ACTION", "SHOWPROPERTYSHEET_ACTION" );

        shortActionTypeMap.put( "ZOOMINMODE_ACTION", "ZOOMINMODE_ACTION" );
        shortActionTypeMap.put( "ZOOMOUTMODE_ACTION", "ZOOMOUTMODE_ACTION" );
        shortActionTypeMap.put( "DRILLDOWNMODE_ACTION", "DRILLDOWNMODE_ACTION" );
        shortActionTypeMap.put( "EXPANDMODE_ACTION", "EXPANDMODE_ACTION" );
        shortActionTypeMap.put( "COLLAPSEMODE_ACTION", "COLLAPSEMODE_ACTION" );
        shortActionTypeMap.put( "PANMODE_ACTION", "PANMODE_ACTION" );
        shortActionTypeMap.put( "IDENTIFYMODE_ACTION", "IDENTIFYMODE_ACTION" );
        shortActionTypeMap.put( "SELECTMODE_ACTION", "SELECTMODE_ACTION" );
        shortActionTypeMap.put( "RECTANGULARSELECTMODE_ACTION", "RECTANGULARSELECTMODE_ACTION" );
        shortActionTypeMap.put( "EXPORT_TO_EXCEL_ACTION", "EXPORT_TO_EXCEL_ACTION" );
        shortActionTypeMap.put( "REPORTLINKINGMODE_ACTION", "REPORTLINKINGMODE_ACTION" );


        return ( shortActionTypeMap );
    }




    /**
     * This initializer is where the default actions for the ESRI map toolbar
     * support are registered and assigned to an <code>ActionOrderList.</code>
     * To add your own customized actions, override this method in a subclass
     * of this <code>ESRIToolbarSupport</code> class.
     */
    public void initialize()
    {
        // Create the support actions for this ActionProvider and put them into
        // an action order list.
        createAndRegisterAction( "MAP_TOOLBAR_AREA", "SHOWPROPERTYSHEET_ACTION" );

        createAndRegisterAction( "MAP_TOOLBAR_AREA", "ZOOMINMODE_ACTION" );
        createAndRegisterAction( "MAP_TOOLBAR_AREA", "ZOOMOUTMODE_ACTION" );
        createAndRegisterAction( "MAP_TOOLBAR_AREA", "PANMODE_ACTION" );
        createAndRegisterAction( "MAP_TOOLBAR_AREA", "IDENTIFYMODE_ACTION" );
        createAndRegisterAction( "MAP_TOOLBAR_AREA", "FULLEXTENTS_ACTION" );

        createAndRegisterAction( "MAP_TOOLBAR_AREA", "DRILLDOWNMODE_ACTION" );
        createAndRegisterAction( "MAP_TOOLBAR_AREA", "DRILLUP_ACTION" );
        createAndRegisterAction( "MAP_TOOLBAR_AREA", "EXPANDMODE_ACTION" );
        createAndRegisterAction( "MAP_TOOLBAR_AREA", "COLLAPSEMODE_ACTION" );
        createAndRegisterAction( "MAP_TOOLBAR_AREA", "SELECTMODE_ACTION" );
        createAndRegisterAction( "MAP_TOOLBAR_AREA", "RECTANGULARSELECTMODE_ACTION" );
        createAndRegisterAction( "MAP_TOOLBAR_AREA", "FILTERSELECTIONS_ACTION" );
        createAndRegisterAction( "MAP_TOOLBAR_AREA", "CLEARSELECTIONS_ACTION" );

        createAndRegisterAction( "MAP_TOOLBAR_AREA", "EXPORT_TO_EXCEL_ACTION" );

        createAndRegisterAction( "MAP_TOOLBAR_AREA", "REPORTLINKINGMODE_ACTION" );


        ActionOrderList newOrderList = new ActionOrderList( "ROOT_NAME" );

        // The following statement assures that if there are no actions to be
        // added to this action order list, then the action order list will
        // not be added to the overall list of actions for the ActionProvider.
        newOrderList.setEnabledIfEmpty( false );

        newOrderList.add( "SHOWPROPERTYSHEET_ACTION" );

        // separator between different mode actions
        newOrderList.add( ActionList.SEPARATOR );

        newOrderList.add( "ZOOMINMODE_ACTION" );
        newOrderList.add( "ZOOMOUTMODE_ACTION" );
        newOrderList.add( "PANMODE_ACTION" );
        newOrderList.add( "FULLEXTENTS_ACTION" );

        // separator between different mode actions
        newOrderList.add( ActionList.SEPARATOR );

        newOrderList.add( "DRILLDOWNMODE_ACTION" );
        newOrderList.add( "DRILLUP_ACTION" );
        newOrderList.add( "EXPANDMODE_ACTION" );
        newOrderList.add( "COLLAPSEMODE_ACTION" );


        // separator between different mode actions
        newOrderList.add( ActionList.SEPARATOR );

        newOrderList.add( "IDENTIFYMODE_ACTION" );

        // separator between different mode actions
        newOrderList.add( ActionList.SEPARATOR );

        newOrderList.add( "SELECTMODE_ACTION" );
        newOrderList.add( "RECTANGULARSELECTMODE_ACTION" );
        newOrderList.add( "FILTERSELECTIONS_ACTION" );

        setActionOrderList( newOrderList, null, "MAP_TOOLBAR_AREA" );
    }

}
