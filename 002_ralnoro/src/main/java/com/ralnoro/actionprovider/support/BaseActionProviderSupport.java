package com.ralnoro.actionprovider.support;

import com.ralnoro.actionprovider.ActionCache;
import com.ralnoro.actionprovider.ActionList;
import com.ralnoro.actionprovider.ActionOrderList;
import com.ralnoro.actionprovider.ActionProviderMapPool;
import com.ralnoro.actionprovider.ActionProviderViewInterface;
import com.ralnoro.actionprovider.ActionSupportFilter;
import com.ralnoro.actionprovider.ActionTypeCounter;
import com.ralnoro.actionprovider.Area;
import com.ralnoro.actionprovider.AreaFilterCache;
import com.ralnoro.actionprovider.BaseAction;
import com.ralnoro.actionprovider.BaseActionProvider;
import com.ralnoro.actionprovider.CommandStatusInterface;
import com.ralnoro.actionprovider.CommandSupportedInterface;
import com.ralnoro.actionprovider.DynamicRootRenderInfoInterface;
import com.ralnoro.actionprovider.strategies.ActionStrategyInterface;
import com.ralnoro.actionprovider.util.DynamicValueInfo;
import com.ralnoro.codepolicy.SASScope;
import com.ralnoro.commands.DynamicAttributeCommandInterface;
import com.ralnoro.entities.AttributeDescriptorInterface;
import com.ralnoro.entities.AttributeSetException;
import com.ralnoro.util.SimpleTemplate;
import com.ralnoro.util.Strings;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/** Base helper class for action providers.
 *  <p>
 *  Holds the default, custom and override action registrations per area type,
 *  the action order lists per area type and viewer, and resolves the dynamic
 *  attribute values of the actions when they are generated for an
 *  ActionSupportFilter. Subclasses define the area types, the default actions
 *  and the area scope attributes.
 */
@SASScope( "ALL" )
public abstract class BaseActionProviderSupport {
    /**
     * Prefix of the resource keys for the messages this class raises.
     */
    static final String RB_KEY = "BaseActionProviderSupport.";

    /// Area type value for Actions that can be used irrespective of application specific area type
    public static final String NON_SPECIFIC_AREA = "NON_SPECIFIC_AREA";

    /// Action status flag
    public static final int ENABLED = 0;
    /// Action status flag
    public static final int DISABLED = 16;
    /// Action status flag
    public static final int VIEWER_DISABLED = 32;
    /// Action status flag
    public static final int AREA_DISABLED = 64;
    /// Action status flag
    public static final int MODEL_TYPE_DISABLED = 1;
    /// Action status flag
    public static final int MODEL_STATE_DISABLED = 2;
    /// Action status flag
    public static final int MODEL_MEMBER_DISABLED = 4;
    /// Action status flag
    public static final int IS_CURRENT_STATE_DISABLED = 8;
    /// Action status flag
    public static final int UNSUPPORTED = 128;

    @SASScope
    protected static final String ACTION = "ACTION";
    @SASScope
    protected static final String OVERRIDES = "OVERRIDES";
    private static final String CONDITION = "CONDITION";
    @SASScope
    protected static final String AREA = "AREA";
    @SASScope
    protected static final String VIEWERS = "VIEWERS";
    /// Key of the default action types map within an area type's map
    private static final String DEFAULT_ACTION_TYPES = "DEFAULT_ACTION_TYPES";
    /// Key of the custom action types map within an area type's map
    private static final String CUSTOM_ACTION_TYPES = "CUSTOM_ACTION_TYPES";
    
    private boolean authoritativeOverridesEnabled;

    @SASScope
    public static final String HTTP_ACTIONS = "com.ralnoro.actionprovider.HttpAction";
    @SASScope
    public static final String SWING_ACTIONS = "com.ralnoro.actionprovider.SwingAction";

    /// Attribute name for the area value set on actions.
    public static final String AREA_VALUE_ATTRKEY = "areaValue";


    private Map actions;
    private Map defaultAOLMap;
    private Map customActionRemovalMap;
    private Map viewerToOrderListsMap;
    private Locale locale;

    private Class actionClass;

    private SimpleTemplate simpleTemplate;
    private BaseActionProvider actionProvider;
    private ActionTypeCounter actionTypeCounter;

    private Map attributeInfos = Collections.synchronizedMap( new HashMap( 31 ) );
    /// Maps action type to short action type map.
    @SASScope
    protected Map actionTypeToShortActionTypeMap;
    private Class[] attributeMethodsArgType;
    private StringBuffer smallBuffer;

    /// Indicates if debug messages are on or off
    @SASScope
    protected boolean debug;

    /// Constructor
    public BaseActionProviderSupport() {
        // No action class is set when none is given; the maps and the short type map are still
        // created.
        this( null );
    }

    /// Constructor
    /// This constructor allows all Actions to be set to a given base class
    ///
    /// @param actionClass the base Class of all actions in the action provider.
    public BaseActionProviderSupport( Class actionClass ) {
        if ( actionClass != null ) {
            setActionClass( actionClass );
        }

        actions = Collections.synchronizedMap( new HashMap( 7, 1.0f ) );
        defaultAOLMap = Collections.synchronizedMap( new HashMap( 7, 1.0f ) );
        customActionRemovalMap = Collections.synchronizedMap( new HashMap( 3, 1.0f ) );
        viewerToOrderListsMap = Collections.synchronizedMap( new HashMap( 3, 1.0f ) );
        this.actionTypeCounter = new ActionTypeCounter();
        // This callback runs inside the base constructor, before a subclass's own field
        // initializers have run, so an override must not depend on subclass fields.
        this.actionTypeToShortActionTypeMap = initializeShortActionTypeMap();
        this.authoritativeOverridesEnabled = false;
    }


    /** Initialize call back for getting short action types. The map returned will
     *  be stored as a class variable. Any action type without an entry in the
     *  returned map will utilize the actionType for ids.
     *  Objects in map should be immutable.
     *
     */
    @SASScope
    protected Map initializeShortActionTypeMap() {
        // Types without a mapping use the full action type in generated ids.
        return new HashMap();
    }

    @SASScope
    /// Sets the active actionClass
    /// This should be the root action or base branch of action objects in use
    protected void setActionClass( Class actionClass ) {
        this.actionClass = actionClass;
    }

    @SASScope
    /// Provides the base branch class of all actions in use
    protected Class getActionClass() {
        return this.actionClass;
    }


    /** Gets the action order list based off a viewer and area type.
     *  If these return null, it should be assumed no menu items exist for the given area type
     *
     *  @param viewer The viewer the area order list is for. For application specific reasons,
     *  the application logic can define the viewer as null for no viewer.
     *  @param areaType the given area for which the orderlist to get is intended. Multiple order
     *  lists for the same viewer and different area types can exist.
     *  @return the action order list for the given area and viewer pairing.
     */
    public ActionOrderList getActionOrderList( ActionProviderViewInterface viewer, String areaType ) {
        ActionOrderList aol = null;

        // With no viewer, the shared default order list is returned as is, so changes made to it
        // affect every viewer that has not yet copied it.
        if ( viewer == null ) { //always use default menu
            aol = ( ActionOrderList )defaultAOLMap.get( areaType );
        }
        else { //if there is a viewer, try to get it's individualized menu
            Object uniqueId = viewer.getUniqueId();
            Map viewerAreaTypeToOrderListMap = ( Map )viewerToOrderListsMap.get( uniqueId );
            if ( viewerAreaTypeToOrderListMap != null ) {
                aol = ( ActionOrderList )viewerAreaTypeToOrderListMap.get( areaType ); //try to get viewer's menu for given AreaType
            }
            else {
                viewerAreaTypeToOrderListMap = new HashMap();
                viewerToOrderListsMap.put( uniqueId, viewerAreaTypeToOrderListMap );
            }

            // viewer specific menu did not exist so copy the default menu and save it for the viewer
            if ( aol == null ) {
                aol = ActionOrderList.copy( ( ActionOrderList )defaultAOLMap.get( areaType ) ); //get default menu for the areaType
                viewerAreaTypeToOrderListMap.put( areaType, aol ); //save it for the viewer
            }
        }
        return aol;
    }

    /** Sets an action order list for a general action area type and viewer.
    * <p>
    *  If an area type and viewer orderlist is being customized by this call (i.e. that is stored per
    *  viewer), it's custom actions are not automatically added to the lists automatically(i.e. the
    *  list must be populated by hand using additional setAction calls).
    *
    *  @param orderList the action order list, itself.
    *  @param viewer the viewer this order list is for. For application specific reasons, the
    *  application logic can define the viewer as null for no viewer.
    *  @param areaType the area type for the given orderList.
    */
    public void setActionOrderList( ActionOrderList orderList, ActionProviderViewInterface viewer, String areaType ) {
        if ( orderList != null ) {
            // The area type is registered first so the action maps exist for it. For a null
            // viewer, the put below then replaces the ROOT_NAME list that addAreaType may have
            // created.
            addAreaType( areaType );

            if ( viewer == null ) {
                defaultAOLMap.put( areaType, orderList );
            }
            else {
                Object uniqueId = viewer.getUniqueId();
                Map viewerAreaTypeToOrderListMap = ( Map )viewerToOrderListsMap.get( uniqueId );

                if ( viewerAreaTypeToOrderListMap == null ) {
                    viewerAreaTypeToOrderListMap = Collections.synchronizedMap( new HashMap( 7, 1.0f ) );
                    viewerToOrderListsMap.put( uniqueId, viewerAreaTypeToOrderListMap );
                }
                // A list set for a viewer is stored as given, so custom actions registered earlier
                // for that viewer are not in it unless added again.
                viewerAreaTypeToOrderListMap.put( areaType, orderList );
            }
        }
        else {
            throw new IllegalArgumentException( RB.getStringResource( RB_KEY, "nullActionOrderList.txt" ) ); //$NON-NLS-1$
        }
    }


    /** Registers the given BaseAction object, replacing the default or custom action having the
     *  <B>same</B> action type, for the viewer(s) supplied.
     *
     *  Convienence method: calls registerCustomAction or registerOverrideAction for each
     *  area type concerned.
     *
     *  @param action the BaseAction to store.
     *  @param viewers the viewers for which the BaseAction is intended.
     *  @param area the area for which the BaseAction is intended. If null, then the area is
     *  non-specific and registration is done for all areas.
     */
    public void setAction( BaseAction action, Collection viewers, Area area ) {
        String areaType;
        Collection areaTypesCollection = null;

        // With no area, the action is registered under every known area type, each with its own
        // Area built from the type. Every area type is validated before anything is registered, so
        // a failure leaves no partial registration.
        if ( area == null ) {
            //area argument is null. So basically set the action through all possible areas under the default area scope
            areaTypesCollection = listAreaTypes();

            // listAreaTypes returns a fresh set, so this lock only guards this method's own
            // iteration.
            synchronized ( areaTypesCollection ) {
                Iterator i = areaTypesCollection.iterator(); //get the areas

                if ( action.isCustom() ) {
                    // Validation required for custom actions only.
                    while ( i.hasNext() ) {
                        areaType = ( String )i.next();
                        validateActionRegistration( areaType, action );
                    }
                }
                // Default actions are validated against every area type as well.
                else {
                    while ( i.hasNext() ) {
                        areaType = ( String )i.next();
                        validateActionRegistration( areaType, action );
                    }
                }
            }
        }
        else {
            areaTypesCollection = new Vector( 6 );
            areaType = area.getType();
            areaTypesCollection.add( areaType );

            // Validate for the given areaType
            validateActionRegistration( areaType, action );
        }

        //
        // At this point the areaTypesCollection *should* have at least one entry.
        //
        if ( areaTypesCollection != null ) {
            // register the action for the given viewer(s) and other attributes
            synchronized ( areaTypesCollection ) {
                Iterator i = areaTypesCollection.iterator();
                Map defaultCustomMap;
                Map customActionTypesMap;

                while ( i.hasNext() ) {
                    areaType = ( String )i.next();
                    // The entry exists because validation above throws for unknown area types.
                    defaultCustomMap = ( Map )actions.get( areaType );

                    //set custom action
                    if ( action.isCustom() ) {
                        customActionTypesMap = ( Map )defaultCustomMap.get( CUSTOM_ACTION_TYPES ); //holds the custom actions
                        if ( customActionTypesMap == null ) {
                            customActionTypesMap = Collections.synchronizedMap( new HashMap( 7, 1.0f ) ); //create custom action type map
                            defaultCustomMap.put( CUSTOM_ACTION_TYPES, customActionTypesMap ); //set custom action type map in actions map
                        }

                        //register custom action
                        registerCustomAction( action, ( area == null ) ? new Area( areaType ) : area, viewers, customActionTypesMap );
                    }
                    else {
                        //register override action by using the default action types map
                        registerOverrideAction( action, ( area == null ) ? new Area( areaType ) : area, viewers, ( Map )defaultCustomMap.get( DEFAULT_ACTION_TYPES ) );
                    }

                    String actionType = action.getActionType();

                    // Record the action type per viewer and area so the registration can be flushed later
                    synchronized ( viewers ) {
                        Iterator vi = viewers.iterator(); //loop on the given viewer(s)
                        ActionProviderViewInterface viewer;
                        Map customizedAreaMap;
                        Collection customActionTypeCollection;
                        while ( vi.hasNext() ) {
                            viewer = ( ActionProviderViewInterface )vi.next();

                            //setup the custom action removal map
                            customizedAreaMap = ( Map )customActionRemovalMap.get( viewer.getUniqueId() );
                            if ( customizedAreaMap == null ) {
                                customizedAreaMap = Collections.synchronizedMap( new HashMap( 7, 1.0f ) );
                                customActionRemovalMap.put( viewer.getUniqueId(), customizedAreaMap );
                            }

                            //add the area type keyed to the customized area map
                            customActionTypeCollection = ( Collection )customizedAreaMap.get( areaType );
                            if ( customActionTypeCollection == null ) {
                                customActionTypeCollection = new Vector( 2 );
                                customizedAreaMap.put( areaType, customActionTypeCollection );
                            }

                            // The per-viewer record holds each action type once, however often it
                            // is registered.
                            if ( !customActionTypeCollection.contains( actionType ) ) { //if not already existing, add actionType
                                customActionTypeCollection.add( actionType ); //hold the action type
                            }
                        }
                    }
                }
            }
        }
    }

    /** Registers the given BaseAction as an override of the default action of the same
     *  action type for the given viewers. If the action is already registered as an override,
     *  the given viewers are added to its existing entry. If the area has values, the area
     *  is stored with the override entry.
     *
     *  @param action the BaseAction to register as an override.
     *  @param area the area for which the BaseAction is intended.
     *  @param viewers the viewers for which the BaseAction is intended.
     *  @param defaultActionTypesMap the default action types map (holds default Actions)
     */
    @SASScope
    protected void registerOverrideAction( BaseAction action, Area area, Collection viewers, Map defaultActionTypesMap ) {
        Collection overridesCollection;
        boolean foundAction = false;
        ActionEntry overrideEntry = null;
        String actionType = action.getActionType();
        ActionEntry actionEntry = ( ActionEntry )defaultActionTypesMap.get( actionType );
        overridesCollection = actionEntry.getOverrides();
        if ( overridesCollection == null ) {
            overridesCollection = new Vector( 1 );
            actionEntry.setOverrides( overridesCollection );
        }

        synchronized ( overridesCollection ) {
            Iterator i = overridesCollection.iterator();

            while ( i.hasNext() ) {
                // check to see if we already have an ActionEntry for the given action.
                // if we do then we should simply add the given viewer and area
                // pairing to the existing entry.
                overrideEntry = ( ActionEntry )i.next();
                if ( ( overrideEntry != null ) && ( overrideEntry.getAction() != null ) ) {
                    BaseAction storedAction = overrideEntry.getAction();
                    // Entries are matched by object identity. Registering the same instance again
                    // merges the viewers into its entry, while a distinct but equal action gets a
                    // separate override entry.
                    if ( ( storedAction != null ) && ( storedAction == action ) ) {
                        foundAction = true;
                        break;
                    }
                }
            }
        }

        if ( !foundAction ) {
            // there is no override for the given action yet, create a new ActionEntry for the given action object
            // and register the given viewer and area combinations.
            overrideEntry = new ActionEntry();
            overrideEntry.setAction( action );
            overridesCollection.add( overrideEntry ); //set the action mapping-entry
        }

        // now safely register the viewer(s) and area values for the give action
        Collection mergedCollection = addToCollection( overrideEntry.getViewers(), convertToUniqueIdCollection( viewers ) );
        overrideEntry.setViewers( mergedCollection );

        // An area without values leaves any area already stored on the entry unchanged, so the
        // override applies regardless of area values.
        Collection values = area.getValues();
        if ( ( values != null ) && ( values.size() > 0 ) ) {
            overrideEntry.setArea( area );
        }
    }

    /** Registers the given custom action (nonstandard) for the given viewers.
     *  @param action action to register as a custom action
     *  @param area area  which action is registered
     *  @param viewers viewers for which the new custom action applies
     *  @param customActionTypesMap custom action types map
     */
    @SASScope
    protected void registerCustomAction( BaseAction action, Area area, Collection viewers, Map customActionTypesMap ) {
        ActionEntry customActionEntry;
        String actionType = action.getActionType();
        customActionEntry = ( ActionEntry )customActionTypesMap.get( actionType );
        if ( customActionEntry == null ) {
            customActionEntry = new ActionEntry();
            customActionTypesMap.put( actionType, customActionEntry ); //set the action mapping-entry
        }

        Area areaToRegister = null;
        Collection values = area.getValues();
        // An area without values registers with a null area, which getSetAction treats as valid
        // for every area value.
        if ( values != null && !values.isEmpty() ) { //does the area exist; if so register this as the areaToRegister
            areaToRegister = area;
        }
        customActionEntry.addRegistration( action, convertToUniqueIdCollection( viewers ), areaToRegister );

        //if the given type is already part of the default actions, it already has a place in the order lists
        Map defaultActionTypesMap = getActionTypesMap( area.getType(), true );
        if ( defaultActionTypesMap != null && defaultActionTypesMap.containsKey( actionType ) ) {
            return;
        }

        // add the action to each viewer's menu to ensure that the custom action appears!
        ActionProviderViewInterface viewer;
        ActionOrderList orderList;
        synchronized ( viewers ) {
            Iterator vi = viewers.iterator();
            while ( vi.hasNext() ) {
                viewer = ( ActionProviderViewInterface )vi.next();
                // This creates the viewer's copy of the default list if it has none yet, so the
                // custom type is added to that viewer's list only.
                orderList = getActionOrderList( viewer, area.getType() );
                orderList.add( actionType );
            }
        }
    }

    /** Returns the set of actions for an ActionSupportFilter
     *  <p>
     *  All actions are geared towards one viewer type and one application area type combination.
     *  This method generates an action list for that area type according to the given attributes.
     *  Prior to any action generation, getAreaScopeAttributeMap will be called to resolve
     *  anything that should be area scoped (uniform for all actions of a given area type).
     *
     *  @param actionFilter - action support filter to filter the list of actions
     *  @return an Action List of actions
     */
    public ActionList getActions( ActionSupportFilter actionFilter ) {
        validateFilter( actionFilter ); //check for valid filter entries
        setFilterLocale( actionFilter );
        // The counter is cleared per request, so the numeric suffixes in generated ids start over
        // for each list or action requested.
        this.actionTypeCounter.clear();

        ActionList temp;
        // The area scope map is stored on the filter under "areaScopeAttributeMap", where
        // setActionAttrs reads it back for every action. It goes back to the pool once generation
        // is done, so nothing may hold on to it past this call.
        Map areaScopeAttributeMap = getAreaScopeAttributeMap( actionFilter );
        if ( areaScopeAttributeMap != null ) {
            try {
                actionFilter.setAttribute( "areaScopeAttributeMap", areaScopeAttributeMap );
            } catch ( AttributeSetException e ) {}
        }

        ActionOrderList orderList = getActionOrderList( actionFilter.getViewer(), actionFilter.getAreaType() ); //get the ordered list of menu entries

        temp = generateActionList( actionFilter, orderList );
        // The map is returned to the pool before the root render info is read, so nothing below
        // may use it.
        ActionProviderMapPool.returnMap( areaScopeAttributeMap );

        if ( ( temp != null ) && ( orderList != null ) ) {
            Map rootAttributesMap = orderList.getRootRenderInfoMap();
            // When the order list computes its root render info dynamically, that result replaces
            // the static map. Only its "StyleMap" entry is copied onto the list.
            if ( orderList instanceof DynamicRootRenderInfoInterface ) {
                rootAttributesMap = ( ( DynamicRootRenderInfoInterface )orderList ).getRootRenderInfoMap( actionFilter );
            }
            if ( rootAttributesMap != null ) {
                try {
                    temp.setAttribute( "StyleMap", rootAttributesMap.get( "StyleMap" ) );
                } catch ( AttributeSetException e ) {}
            }
        }
        return temp; //return the ActionList
    }

    /**
     * The filter takes the provider's locale, not the one set on this object, and keeps its own
     * locale when no provider is set.
     */
    private void setFilterLocale( ActionSupportFilter filter ) {
        BaseActionProvider ap = getActionProvider();
        if ( ap == null ) {
            return;
        }
        filter.setLocale( ap.getLocale() );
    }

    /** Returns the action given the ActionSupportFilter and the action type.
     *  @param actionType the given action to try to get
     *  @param actionFilter - action support filter to filter the action
     *  @return a BaseAction object satisfying both the given action type and the BaseAction
     *  object filter
     */
    public BaseAction getAction( String actionType, ActionSupportFilter actionFilter ) {
        if ( actionType == null ) {
            throw new IllegalArgumentException( RB.getStringResource( RB_KEY, "nullActionType.txt" ) ); //$NON-NLS-1$
        }

        validateFilter( actionFilter ); //check for valid filter entries
        setFilterLocale( actionFilter );
        this.actionTypeCounter.clear();

        Map areaScopeAttributeMap = getAreaScopeAttributeMap( actionFilter );
        if ( areaScopeAttributeMap != null ) {
            try {
                actionFilter.setAttribute( "areaScopeAttributeMap", areaScopeAttributeMap );
            } catch ( AttributeSetException e ) {}
        }

        BaseAction action = null;
        // allow the viewer to have direct control of whether an action is visible.
        if ( actionFilter.getViewer().isActionVisible( actionType, actionFilter.getAreaType() ) ) {
            action = getAction( actionFilter, actionType, false );
        }

        ActionProviderMapPool.returnMap( areaScopeAttributeMap );
        return action;
    }

    private ActionList generateActionList( ActionSupportFilter filter, ActionOrderList orderList ) {
        //If there are no menu items, there are no actions for the given areaType
        ActionList actionsList = null;
        if ( orderList != null ) {
            boolean poolingOn = filter.isPoolingOn();
            BaseAction orderListAction = null;
            String areaType = filter.getAreaType();

            // An order list with an action type is represented by that action. If the action is
            // hidden or yields nothing, the whole list is dropped. If it is disabled, an empty
            // list carrying the action's attributes is returned without generating any children.
            String orderListActionType = orderList.getActionType();
            String actionType;
            if ( orderListActionType != null ) {
                boolean actionIsVisible;
                Map hiddenActionsMap = filter.getHiddenActionsMap();
                // A hidden actions map on the filter replaces the viewer's visibility check
                // entirely. Its values list the area types in which an action type is hidden.
                boolean usingMap = ( hiddenActionsMap != null );
                if ( usingMap ) {
                    List hiddenAreasList = ( List )hiddenActionsMap.get( orderListActionType );
                    actionIsVisible = ( hiddenAreasList == null ) || !hiddenAreasList.contains( areaType );
                }
                else {
                    // allow the viewer to have direct control of whether an action is visible.
                    actionIsVisible = filter.getViewer().isActionVisible( orderListActionType, areaType );
                }

                if ( actionIsVisible ) {
                    orderListAction = getAction( filter, orderListActionType, true );
                }
                else {
                    orderListAction = null;
                }
                if ( orderListAction == null ) {
                    //if no action, then no actions for this menu item
                    return null;
                }
                else if ( !orderListAction.isEnabled() ) {
                    //If this temporary action is disabled, then I assume that
                    // no actionlist is needed.
                    ActionList temp = setActionListAttributes( getActionsList( null, poolingOn ), orderListAction, filter );
                    // The list action's values have already been copied onto the list, so the
                    // action itself can be returned to the provider.
                    getActionProvider().returnAction( orderListAction );
                    return temp;
                }
            }
            else if ( orderList.isEmpty() ) {
                return null;
            }

            //For all items in the order list, add separators, sub lists and actions
            Object orderElement;
            synchronized ( orderList ) {
                for ( int j = 0, size2 = orderList.size(); j < size2; j++ ) {
                    orderElement = orderList.get( j );
                    if ( orderElement == ActionList.SEPARATOR ) {
                        actionsList = getActionsList( actionsList, poolingOn );
                        actionsList.getActions().add( orderElement );
                    }
                    else if ( orderElement instanceof ActionOrderList ) {
                        // this is a sub-orderlist, therefore
                        // do recursive call to assist.
                        ActionOrderList aol = ( ActionOrderList )orderElement;
                        ActionStrategyInterface asi;
                        // The number of copies of a sub list comes from the strategy of its action
                        // type when the strategy implements DynamicActionCountInterface, otherwise
                        // from this provider if it does. The default is one, and a count of zero
                        // emits nothing.
                        int listCount = 1;
                        String listActionType = aol.getActionType();
                        if ( listActionType != null ) {
                            asi = getStrategy( filter, listActionType, false );
                            if ( asi instanceof DynamicActionCountInterface ) {
                                listCount = ( ( DynamicActionCountInterface )asi ).getActionCount( filter, listActionType );
                            }
                            else if ( this instanceof DynamicActionCountInterface ) {
                                listCount = ( ( DynamicActionCountInterface )this ).getActionCount( filter, listActionType );
                            }
                        }
                        for ( int i = 0; i < listCount; i++ ) {
                            // The list index is 1-based and is left on the filter for the
                            // recursive call and its actions to read.
                            filter.setListIndex( i + 1 );
                            ActionList temp = generateActionList( filter, aol );
                            if ( temp != null ) {
                                if ( !temp.isEmpty() ) {
                                    actionsList = getActionsList( actionsList, poolingOn );
                                    actionsList.getActions().add( temp );
                                }
                                else if ( aol.isEnabledIfEmpty() ) {
                                    actionsList = getActionsList( actionsList, poolingOn );
                                    actionsList.getActions().add( temp );
                                }
                                else {
                                    getActionProvider().returnActionList( temp );
                                }
                            }
                        }
                    }
                    else if ( orderElement instanceof String ) {
                        // an action type: generate the action(s) for it if visible
                        boolean actionIsVisible = true;
                        actionType = ( String )orderElement;
                        Map hiddenActionsMap = filter.getHiddenActionsMap();
                        boolean usingMap = ( hiddenActionsMap != null );
                        if ( usingMap ) {
                            List hiddenAreasList = ( List )hiddenActionsMap.get( actionType );
                            if ( ( hiddenAreasList != null ) && hiddenAreasList.contains( areaType ) ) {
                                actionIsVisible = false;
                            }
                        }
                        else if ( !filter.getViewer().isActionVisible( actionType, areaType ) ) {
                            actionIsVisible = false;
                        }

                        if ( actionIsVisible ) {
                            int actionCount = 1;
                            ActionStrategyInterface asi = getStrategy( filter, actionType, false );
                            if ( asi instanceof DynamicActionCountInterface ) {
                                actionCount = ( ( DynamicActionCountInterface )asi ).getActionCount( filter, actionType );
                            }
                            else if ( this instanceof DynamicActionCountInterface ) {
                                actionCount = ( ( DynamicActionCountInterface )this ).getActionCount( filter, actionType );
                            }
                            for ( int i = 0; i < actionCount; i++ ) {
                                // The action index is 1-based, so the n-th generated copy of an
                                // action type sees index n.
                                filter.setActionIndex( i + 1 );
                                BaseAction action = getAction( filter, actionType, false );
                                if ( action != null ) {
                                    actionsList = getActionsList( actionsList, poolingOn );
                                    actionsList.getActions().add( action );
                                }
                            }
                        }
                    }
                }

                // A list with no children survives only when its order list is enabled if empty.
                // In that case an empty list is created so the name or list action attributes can
                // still be attached.
                if ( ( ( actionsList != null ) && !actionsList.getActions().isEmpty() ) || orderList.isEnabledIfEmpty() ) {
                    if ( actionsList == null ) {
                        actionsList = getActionsList( actionsList, poolingOn );
                    }

                    // Plain order lists are named by their own name, and that name also drives the
                    // id for non-Swing filters. Lists backed by an action type take the attributes
                    // of that action instead.
                    if ( orderList.getActionType() == null ) {
                        actionsList.putValue( "Name", orderList.getName() );
                        if ( !filter.isSwing() ) {
                            actionsList.setId( getActionId( filter, null, orderList.getName() ) );
                        }
                    }
                    else {
                        if ( orderListAction != null ) {
                            setActionListAttributes( actionsList, orderListAction, filter );
                        }
                    }
                }
            }

            // The list action was obtained from the provider only to read its attributes, so it is
            // returned once the list has been built.
            if ( orderListAction != null ) {
                getActionProvider().returnAction( orderListAction );
            }
        }
        return actionsList;
    }

    // Returns null if no action exists
    private ActionStrategyInterface getStrategy( ActionSupportFilter filter, String actionType, boolean listType ) {
        // Unlike getAction, this looks at the default action types first. A custom type that has
        // the same name as a default type is therefore not consulted here.
        String areaType = filter.getAreaType();
        Map defaultActionTypes = getActionTypesMap( areaType, true );
        if ( ( defaultActionTypes != null ) && defaultActionTypes.containsKey( actionType ) ) {
            ActionEntry actionEntry = ( ActionEntry )defaultActionTypes.get( actionType );
            // Resolving an override goes through getSetAction, so it runs the full status check
            // and obtains the action from the provider just to read its strategy.
            BaseAction action = getOverrideAction( actionEntry.getOverrides(), filter, listType );
            if ( action == null ) {
                action = actionEntry.getAction();
            }
            if ( action != null ) {
                return action.getActionStrategy();
            }
            return null;
        }

        Map customActionTypes = getActionTypesMap( areaType, false );
        if ( customActionTypes == null ) {
            return null;
        }

        ActionEntry actionEntry = ( ActionEntry )customActionTypes.get( actionType );
        if ( actionEntry == null ) {
            return null;
        }
        BaseAction action = actionEntry.getAction( filter.getViewer().getUniqueId() );
        if ( action == null ) {
            return null;
        }
        return action.getActionStrategy();
    }

    /**
     * A list is obtained from the provider only when the first child is about to be added, so
     * lists that would stay empty are never created.
     */
    private ActionList getActionsList( ActionList actionsList, boolean fromPool ) {
        if ( actionsList == null ) {
            actionsList = getActionProvider().getActionList( fromPool );
        }
        return actionsList;
    }

    /**
     * Only non-null attribute values are copied, and the id is set only for non-Swing filters.
     */
    private ActionList setActionListAttributes( ActionList actionsList, BaseAction action, ActionSupportFilter filter ) {
        List currentDescriptors = action.getCurrentAttributeDescriptors();
        for ( int i = 0, size = currentDescriptors.size(); i < size; i++ ) {
            AttributeDescriptorInterface adi = ( AttributeDescriptorInterface )currentDescriptors.get( i );
            String name = adi.getName();
            if ( name != null ) {
                Object attrValue = action.getValue( name );
                if ( attrValue != null ) {
                    actionsList.putValue( name, attrValue );
                }
            }
        }
        if ( ( actionsList != null ) && ( action != null ) ) {
            actionsList.setViewer( action.getViewer() );
        }
        if ( !filter.isSwing() ) {
            actionsList.setId( action.getId() );
        }
        return actionsList;
    }

    private BaseAction getAction( ActionSupportFilter filter, String actionType, boolean listType ) {
        String areaType = filter.getAreaType();
        // If there are custom actions then grab...
        Map customActionTypes = getActionTypesMap( areaType, false );
        // Custom actions are looked up before default actions. A custom entry is used only when it
        // holds an action for this viewer; otherwise the lookup falls through to the default type
        // of the same name.
        if ( ( customActionTypes != null ) && ( customActionTypes.containsKey( actionType ) ) ) {
            ActionEntry actionEntry = ( ActionEntry )customActionTypes.get( actionType );
            if ( actionEntry != null ) {
                if ( actionEntry.getAction( filter.getViewer().getUniqueId() ) != null ) {
                    return getSetAction( ( ActionEntry )customActionTypes.get( actionType ), filter, listType );
                }
            }
        }

        Map defaultActionTypes = getActionTypesMap( areaType, true );
        if ( ( defaultActionTypes != null ) && ( defaultActionTypes.containsKey( actionType ) ) ) {
            ActionEntry actionEntry = ( ActionEntry )defaultActionTypes.get( actionType );
            // An override registered for the viewer takes precedence over the default entry. If
            // the override yields no action, the default is used unless authoritative overrides
            // are enabled, in which case nothing is returned.
            if ( overrideExistsForViewer( actionEntry.getOverrides(), filter.getViewer().getUniqueId() ) ) {
                BaseAction action = getOverrideAction( actionEntry.getOverrides(), filter, listType );

                if ( action != null ) {
                    return action;
                }
                else {
                	if (isAuthoritativeOverridesEnabled()) {
                		return null;
                	}
                }
            }
            return getSetAction( actionEntry, filter, listType );
        }
        return null;
    }

    /// Determines if an override action exists for the viewer.
    private boolean overrideExistsForViewer( Collection overrides, Object uniqueViewerId ) {
        // Overrides match by the viewer's unique id, the form in which registration stored them.
        if ( ( overrides != null ) && !overrides.isEmpty() ) {
            synchronized ( overrides ) {
                for ( Iterator i = overrides.iterator(); i.hasNext(); ) {
                    ActionEntry overrideEntry = ( ActionEntry )i.next();
                    if ( overrideEntry != null ) {
                        if ( overrideEntry.getViewers().contains( uniqueViewerId ) ) { //viewer is one that the override applies
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /// Grabs the default or custom action types map of the area type; null if missing or empty
    @SASScope
    protected Map getActionTypesMap( String areaType, boolean defaultActionTypes ) {
        Map defaultCustomMap = ( Map )actions.get( areaType );
        if ( defaultCustomMap == null ) {
            return null;
        }

        // Empty maps are reported as null, so callers cannot tell a missing map from an empty one
        // and must treat both as having no actions.
        Map actionTypesMap = ( Map )defaultCustomMap.get( defaultActionTypes ? DEFAULT_ACTION_TYPES : CUSTOM_ACTION_TYPES );
        if ( actionTypesMap == null || actionTypesMap.size() <= 0 ) {
            return null;
        }
        else {
            return actionTypesMap;
        }
    }

    /**
     *  Returns a default action for the given area type and action type combination, or null if
     *  there's no action defined.
     *
     *  @param areaType the given area type to try and get the default action
     *  @param actionType the given action type to try and get the default action
     *  @return the default BaseAction for that area type and action type combination, or null if
     *  there's no action defined.
     */
    @SASScope( "ALL" )
    public BaseAction getDefaultAction( String areaType, String actionType ) {
        Map defaultActionTypesMap = getActionTypesMap( areaType, true );
        if ( defaultActionTypesMap != null ) {
            ActionEntry actionEntry = ( ActionEntry )defaultActionTypesMap.get( actionType );
            if ( actionEntry != null ) {
                return actionEntry.getAction();
            }
        }
        return null;
    }

    /**
     *  Returns an action from the action entry after validating the area and the action status.
     *  This is the method called to generated actions that can be used by the caller.
     *
     *  @param actionEntry the action entry from the map
     *  @param filter the populated action support filter object
     *  @param listType designates if the action is part of a list
     *  @return a BaseAction object satisfying both the given action type and the BaseAction
     *  object filter
     */
    private BaseAction getSetAction( ActionEntry actionEntry, ActionSupportFilter filter, boolean listType ) {
        boolean percolateValid = true;
        int status = ENABLED;

        if ( actionEntry == null ) {
            return null;
        }

        Object uniqueViewerId = filter.getViewer().getUniqueId();
        BaseAction action = actionEntry.getAction( uniqueViewerId );

        if ( action == null ) {
            return null;
        }

        Area area = actionEntry.getArea( uniqueViewerId );
        // The area is checked here only for actions without a strategy. An action with a strategy
        // gets the area values set on the filter below and leaves the decision to the strategy's
        // status.
        if ( ( area != null ) && ( action.getActionStrategy() == null ) ) {
            percolateValid = validArea( area, filter );
            if ( !percolateValid ) {
                // An area mismatch drops the action unless its return status asks for
                // AREA_DISABLED. In that case it goes on with that bit set and is returned
                // disabled by the check further down.
                if ( ( action.getReturnStatus() & AREA_DISABLED ) != 0 ) { // the action is still returned, disabled, if this status was asked for
                    status |= AREA_DISABLED;
                }
                else {
                    return null;
                }
            }
        }

        if ( action.getActionStrategy() != null ) {
            if ( area != null ) {
                filter.setValidAreaValues( area.getValues() );
            }
            status |= action.getActionStrategy().getActionStatus( action, filter );
        }
        else {
            status |= getActionStatus( action, filter );
        }

        // Every bit set in status must also be set in the action's return status, otherwise no
        // action is returned. For example, status 192 (AREA_DISABLED 64 plus UNSUPPORTED 128)
        // against a return status of 64 gives 192 & 64 = 64, which differs from 192, so the action
        // is dropped. A return status of 192 keeps it, and it is handed out disabled.
        if ( status != 0 ) {
            if ( ( status & action.getReturnStatus() ) != status ) {
                return null;
            }
            // The action returned to the caller is the one obtained from the provider for this
            // request, pooled when the filter asks for it, and the disabled flag is set on that
            // object.
            action = getActionProvider().getAction( action, filter.isPoolingOn() );
            action.setEnabled( false );
        }
        else {
            action = getActionProvider().getAction( action, filter.isPoolingOn() );
        }

        if ( ( action != null ) && !filter.isSwing() ) {
            action.setId( getActionId( filter, action.getActionType(), null ) );
        }

        // With a strategy, the strategy sets the attributes and the provider finishes the setup.
        // Without one, setActionAttrs resolves the dynamic attributes and then calls the same
        // provider setup.
        if ( ( action != null ) && ( action.getActionStrategy() != null ) ) {
            action.getActionStrategy().setActionAttributes( action, filter );
            if ( getActionProvider() != null ) {
                getActionProvider().setUpAction( action, filter, action.getCurrentAttributeDescriptors(), listType );
            }
        }
        else {
            setActionAttrs( action, filter, listType );
        }

        return action;
    }

    /**
     * One buffer is reused for every id, so its content has to be turned into a String before the
     * next call.
     */
    private StringBuffer getSmallBuffer() {
        if ( smallBuffer == null ) {
            smallBuffer = new StringBuffer();
        }
        else {
            smallBuffer.setLength( 0 ); // reset string buffer to beginning
        }
        return smallBuffer;
    }

    /**
     * The id is the viewer id, then "_" plus the short action type (the "_" is left out if the
     * short type already starts with one), then the counter value for the type. For example,
     * viewer id "v1" and type "copy" with no short mapping give "v1_copy" followed by the count.
     * Order list ids use "_" plus the list name and a counter keyed by null.
     */
    protected String getActionId( ActionSupportFilter filter, String actionType, String orderListName ) {
        StringBuffer sb = getSmallBuffer();
        String shortActionType;

        if ( filter.getViewerId() != null ) {
            sb.append( filter.getViewerId() );
        }

        if ( actionType == null ) {
            sb.append( "_" );
            if ( orderListName != null ) {
                sb.append( Strings.replace( orderListName, 0, orderListName.length() - 1, " ", "_" ) );
            }
        }
        else {
            shortActionType = ( String )actionTypeToShortActionTypeMap.get( actionType );
            if ( shortActionType == null ) {
                shortActionType = actionType;
            }
            if ( !shortActionType.startsWith( "_" ) ) {
                sb.append( "_" );
            }
            sb.append( shortActionType );
        }
        sb.append( actionTypeCounter.getNextCount( actionType ) );

        return sb.toString();
    }

    /// Generates an approximation of the action status from the static methods provided (supported and commandStatus)
    /// for the given dynamic action command.
    /// This can be used as is or in conjunction with other tests to determine global action status.
    @SASScope
    protected int getActionStatus( BaseAction action, ActionSupportFilter filter ) {
        int status = ENABLED;

        // Both command interfaces are optional. Their results are OR-ed into the status, so the
        // command's status bits must use the same flag values as the constants above.
        DynamicAttributeCommandInterface command = action.getCommand();
        if ( command != null ) {
            // commandSupported method
            if ( command instanceof CommandSupportedInterface ) {
                if ( !( ( CommandSupportedInterface )command ).isSupported( filter ) ) {
                    status |= UNSUPPORTED;
                }
            }
            // commandStatus method
            if ( command instanceof CommandStatusInterface ) {
                status |= ( ( CommandStatusInterface )command ).getCommandStatus( filter );
            }
        }

        return status;
    }

    @SASScope
    protected boolean isValidAreaType( String areaType ) {
        Collection c = listAreaTypes();
        if ( c.contains( areaType ) ) {
            return true;
        }
        return false;
    }

    @SASScope
    protected void setActionAttrs( BaseAction action, ActionSupportFilter filter, boolean listType ) {
        Object value;
        Map areaScopeAttributeMap = ( Map )filter.getAttribute( "areaScopeAttributeMap" );
        Map actionScopeAttributeMap = getActionScopeAttributeMap( action.getActionType(), filter );
        String attributeName;

        List currentDescriptors = action.getCurrentAttributeDescriptors();
        int numberOfAttributes = currentDescriptors.size();
        Map valueDictionary = null;

        for ( int i = 0; i < numberOfAttributes; i++ ) {
            AttributeDescriptorInterface adi = ( AttributeDescriptorInterface )currentDescriptors.get( i );
            // Both supplemental properties are compared by identity. A missing DYNAMIC property,
            // or any value other than the Boolean.FALSE instance, counts as dynamic. Only the
            // Boolean.TRUE instance marks an attribute as custom.
            if ( adi.getSupplementalProperty( "DYNAMIC" ) != Boolean.FALSE ) { //if dynamic attribute
                attributeName = adi.getName(); // Get the name that this attribute answers to
                if ( adi.getSupplementalProperty( "CUSTOM" ) == Boolean.TRUE ) {
                    Object o = getCustomAttributeValue( attributeName, filter );
                    if ( o != null ) { // Not null so set into the dymanic attribute
                        action.putValue( attributeName, o );
                    }
                    else if ( adi.isRequired() ) {
                        // What to do if the custom value is not returned?
                    }
                }
                else { // Dynamic but not a custom attribute
                    Object currentValue = action.getValue( attributeName );

                    // The order of resolution for a non-custom dynamic attribute is as follows. A
                    // string containing "%" is treated as a template. Otherwise the value is taken
                    // from the action scope map, then from the three-argument and four-argument
                    // getActionScopeAttribute, then from the area scope map, then from
                    // getAreaScopeAttribute, and finally from getDynamicValue with the current
                    // value as the fallback.
                    if ( ( currentValue != null ) && ( currentValue instanceof String ) && ( ( ( String )currentValue ).indexOf( "%" ) >= 0 ) ) {
                        // tokenized string: resolve the tokens through the template
                        SimpleTemplate template = getSimpleTemplate();
                        template.setTemplate( ( String )currentValue );
                        // One pooled dictionary serves every templated attribute of this action.
                        // Tokens resolved for an earlier attribute are reused, and the dictionary
                        // goes back to the pool at the end of the method.
                        if ( valueDictionary == null ) {
                            valueDictionary = ActionProviderMapPool.getMap();
                        }
                        populateValueDictionary( valueDictionary, areaScopeAttributeMap, actionScopeAttributeMap,
                                                 template.getNameDictionary(), filter, action.getActionType() );

                        template.setValueDictionary( valueDictionary );
                        String formattedString = template.format();
                        // An empty formatted result is stored as null, so a template whose tokens
                        // all resolve to nothing clears the attribute.
                        action.putValue( attributeName, ( formattedString.equals( "" ) ? null : formattedString ) );
                    }
                    //then check the actionScopeAttributeMap
                    else if ( ( actionScopeAttributeMap != null ) && actionScopeAttributeMap.containsKey( attributeName ) ) {
                        action.putValue( attributeName, actionScopeAttributeMap.get( attributeName ) );
                    }
                    else { // Dynamic but not a custom attribute or token nor an action scope supported attribute - so get it the usual way.
                        value = getActionScopeAttribute( action.getActionType(), attributeName, filter ); // Overriding this method will allow dynamic attributes to be superceded
                        if ( value == null ) {
                            value = getActionScopeAttribute( action.getActionType(), attributeName, filter, currentValue );
                        }
                        if ( value == null ) {
                            // Next look for the value in the area scope attribute map
                            if ( ( areaScopeAttributeMap != null ) && areaScopeAttributeMap.containsKey( attributeName ) ) {
                                value = areaScopeAttributeMap.get( attributeName );
                            }
                            else {
                                // Either there was no area scope attribute map or the attribute wasn't found there.
                                value = getAreaScopeAttribute( attributeName, filter );
                                if ( value == null ) { // If null, fall back to the dynamic value
                                    value = getDynamicValue( attributeName, filter, currentValue );
                                }
                            }
                        }
                        // A null result leaves the attribute's current value in place; it is not
                        // cleared.
                        if ( value != null ) {
                            action.putValue( attributeName, value );
                        }
                    }
                }
            }
        }

        // Clean up
        if ( actionScopeAttributeMap != null ) {
            // The action scope map is handed to the pool after use, so an override of
            // getActionScopeAttributeMap must not keep or share the map it returns.
            ActionProviderMapPool.returnMap( actionScopeAttributeMap );
        }
        if ( valueDictionary != null ) {
            ActionProviderMapPool.returnMap( valueDictionary );
        }

        if ( getActionProvider() != null ) {
            getActionProvider().setUpAction( action, filter, currentDescriptors, listType );
        }
    }

    //Populates the value dictionary Map with the values of the needed template tokens
    private void populateValueDictionary( Map valueDictionary, Map areaScopeAttributeMap, Map actionScopeAttributeMap, Map neededKeys, ActionSupportFilter filter, String actionType ) {
        if ( neededKeys == null ) {
            return;
        }
        // get a collection view of the keys from the hashmap to process
        Set keys = neededKeys.keySet();
        if ( keys == null ) {
            return;
        }
        // process the keys
        for ( Iterator iterator = keys.iterator(); iterator.hasNext(); ) {
            String neededKey = ( String )iterator.next();
            // Keys already in the dictionary are skipped, so the first value found for a token
            // wins for every later template of the same action.
            if ( valueDictionary.containsKey( neededKey ) ) {
                continue;
            } //skip ahead

            //valueDictionary map didn't contain key;
            //check the actionScopeAttributeMap
            if ( ( actionScopeAttributeMap != null ) && actionScopeAttributeMap.containsKey( neededKey ) ) {
                valueDictionary.put( neededKey, actionScopeAttributeMap.get( neededKey ) );
                continue;
            }

                // This chain differs from the one in setActionAttrs. The four-argument
                // getActionScopeAttribute is not asked, and the dynamic value falls back to null
                // rather than to a current value.
                Object value = getActionScopeAttribute( actionType, neededKey, filter );
                if ( value == null ) {
                    if ( ( areaScopeAttributeMap != null ) && areaScopeAttributeMap.containsKey( neededKey ) ) {
                        value = areaScopeAttributeMap.get( neededKey );
                    }
                    else {
                        // Either there was no area scope attribute map or the attribute wasn't found there.
                        value = getAreaScopeAttribute( neededKey, filter );
                        if ( value == null ) { // If null, fall back to the dynamic value
                            value = getDynamicValue( neededKey, filter, null );
                        }
                    }
                }

                if ( value != null ) {
                    valueDictionary.put( neededKey, value );
                }
        }
    }

    /**
    *  Returns the area scope attributes for the given request. Providers may override this method
    *  for area token handling.
    *  @param attributeName the name of the attribute to get the value for.
    *  @param filter the current ActionSupportFilter for the action request.
    *  @return the area scoped attribute, or null if one is not found.
    *  @see com.ralnoro.actionprovider.support.BaseActionProviderSupport#getDynamicValue
    */
    @SASScope
    protected Object getAreaScopeAttribute(String attributeName,  ActionSupportFilter filter){
        return null;
    }


    /**
    *  Returns an action scope attribute (or null if there is none) for a given attribute name depending on
    *  action type and the ActionSupportFilter.
    *  <P>
    *  Providers may override this method for action token handling.
    *  <P>
    *  @param actionType type of the action requesting the value.
    *  @param attributeName the name of the attribute to get the value for.
    *  @param filter the current ActionSupportFilter for the action request.
    *  @return the action scoped attribute value, or null if one is not found.
    *  @see com.ralnoro.actionprovider.support.BaseActionProviderSupport#getDynamicValue
    */
    @SASScope
    protected Object getActionScopeAttribute(String actionType, String attributeName,  ActionSupportFilter filter){
        return null;
    }

    /**
    *  Returns an action scope attribute (or null if there is none) for a given attribute
    *  name depending on action type, the ActionSupportFilter, and the current attribute value.
    *  <P>
    *  Providers may override this method for action token handling.
    *  <P>
    *  @param actionType type of the action requesting the value.
    *  @param attributeName the name of the attribute to get the value for.
    *  @param filter the current ActionSupportFilter for the action request.
    *  @param currentValue the current value of the attribute in the action.
    *  @return the action scoped attribute value, or null if one is not found.
    *  @see com.ralnoro.actionprovider.support.BaseActionProviderSupport#getDynamicValue
    */
    protected Object getActionScopeAttribute(String actionType, String attributeName,  ActionSupportFilter filter, Object currentValue){
        return null;
    }

    /**
     * Returns the map of action scope attributes for the given action type. The objects
     * the map is made up of MUST BE IMMUTABLE.
     *
     * @param actionType type of the action requesting the value.
     * @param filter     The context in which the action was requested.
     * @return the map of all defined action-scoped attributes, or null.
     */
    protected Map getActionScopeAttributeMap( String actionType, ActionSupportFilter filter){
        return null;
    }


    /**
     * Returns the map of area scope attributes, i.e. values that are the same for all
     * actions of an area. It is requested once before the actions are generated.
     *
     * @param filter the current ActionSupportFilter for the action request.
     * @return the map of all defined area-scoped attributes.
     */
    @SASScope
    protected abstract Map getAreaScopeAttributeMap( ActionSupportFilter filter);


    /**
    * Returns the value of a custom (nonstandard) attribute.
    * <P>
    * It is only called for attributes whose descriptor is marked as custom.
    *
    * @param attributeName the name of the nonstandard custom attribute.
    * @param filter the current ActionSupportFilter for the action request.
    * @return the value of the custom attribute, or null.
    */
    @SASScope
    protected Object getCustomAttributeValue( String attributeName, ActionSupportFilter filter ) {
        return null;
    }

    /** Lists the supported application scoped area types
     *  @return a collection(without any duplicates) of valid application based area types for which default actions
     *  have been defined
     */
    public Collection listAreaTypes() {
        // A copy is returned, so callers may iterate and modify it without affecting the
        // registrations.
        return new HashSet( actions.keySet() ); //return all the keys which are the areaTypes
    }

    /** Lists the supported basic action types for the given application scoped area type
     *  @return a collection(without any duplicates) of all valid basic action types for the given application scoped
     *  area type
     */
    public Collection listActionTypes( String areaType ) {
        if ( areaType == null ) {
            throw new IllegalArgumentException( RB.getStringResource( RB_KEY, "nullAreaType.txt" ) ); //$NON-NLS-1$
        }

        Map defaultActionTypesMap = getActionTypesMap( areaType, true );
        Map customActionTypesMap = getActionTypesMap( areaType, false );

        // The result is the union of default and custom action types, each reported once.
        if ( ( defaultActionTypesMap == null ) && ( customActionTypesMap == null ) ) {
            return new HashSet( 0 );
        }

        if ( ( customActionTypesMap == null ) && ( defaultActionTypesMap != null ) ) { //no custom
            return new HashSet( defaultActionTypesMap.keySet() );
        }
        else if ( ( defaultActionTypesMap == null ) && ( customActionTypesMap != null ) ) { //no default
            return new HashSet( customActionTypesMap.keySet() );
        }
        else { //combine defaults and customs
            Set baseKeySet = defaultActionTypesMap.keySet();
            if ( baseKeySet != null ) {
                return mergeSets( baseKeySet, customActionTypesMap.keySet() );
            }
            else {
                // No default actions. Return the set with custom actions set up.
                return new HashSet( customActionTypesMap.keySet() );
            }
        }
    }

    //combines the keysets of the default and custom action maps into one set
    private Set mergeSets( Set first, Set second ) {
        if ( ( first == null ) && ( second == null ) ) {
            return new HashSet( 0 );
        }

        if ( first == null ) {
            return new HashSet( second );
        }

        if ( second == null ) {
            return new HashSet( first );
        }

        HashSet set = new HashSet( first );
        set.addAll( second );
        return set;
    }


    /** Adds any elements in the source vector to the target collection that aren't already in it.
     *  Does not clone the input collection.
     */
    private Collection addToCollection( Collection target, Vector source ) {
        // Duplicates already in target are not added again. Target is modified in place, and when
        // it is null the source vector itself is returned rather than a copy.
        if ( ( target == null ) && ( source == null ) ) {
            return new Vector();
        }

        if ( target == null ) {
            return source;
        }

        if ( source == null ) {
            return target;
        }

        Object obj;
        for ( int i = 0, size = source.size(); i < size; i++ ) {
            obj = source.get( i );
            if ( !target.contains( obj ) ) {
                target.add( obj );
            }
        }

        return target;
    }


    /** Adds the given area type specification to actions Map.
     *  @param areaType the given area type to create
     *  @return Map containing the default actions for the given area type
     */
    @SASScope
    protected Map addAreaType( String areaType ) {
        Map defaultCustomMap;
        ActionOrderList orderList;

        if ( areaType != null ) {
            defaultCustomMap = ( Map )actions.get( areaType );

            // A new area type gets an empty default map, and a ROOT_NAME order list if none was
            // set before. The custom map is created lazily the first time a custom action is
            // registered.
            if ( defaultCustomMap == null ) {
                defaultCustomMap = Collections.synchronizedMap( new HashMap( 3, 1.0f ) );
                defaultCustomMap.put( DEFAULT_ACTION_TYPES, Collections.synchronizedMap( new HashMap( 7, 1.0f ) ) );
                actions.put( areaType, defaultCustomMap );

                //check for an OrderList; if none exists create one
                orderList = getActionOrderList( null, areaType );
                if ( orderList == null ) {
                    orderList = new ActionOrderList( "ROOT_NAME" );
                    defaultAOLMap.put( areaType, orderList );
                }
            }
            return ( Map )defaultCustomMap.get( DEFAULT_ACTION_TYPES ); //hold default set
        }
        else {
            throw new IllegalArgumentException( RB.getStringResource( RB_KEY, "nullAreaType.txt" ) ); //$NON-NLS-1$
        }
    }


    /** Adds the area to action association to the actions Map, if not already there, and
     *  adds the action type to the default ActionOrderList of the area.
     *  @param areaType the given area type
     *  @param actionType the given action type
     *  @return Map containing the default actions for the given area type
     */
    private Map addAreaToActionAssociation( String areaType, String actionType ) {
        Map defaultActionTypesMap;
        ActionOrderList orderList;

        defaultActionTypesMap = addAreaType( areaType );

        //set a null action entry for the given area type if needed
        if ( !defaultActionTypesMap.containsKey( actionType ) ) {
            defaultActionTypesMap.put( actionType, null );
        }

        //set menu entries if needed
        orderList = getActionOrderList( null, areaType );
        // The type is added once, at the end of the default order list. Copies already taken by
        // viewers are not changed.
        if ( !orderList.contains( actionType ) ) {
            orderList.add( actionType );
        }

        return defaultActionTypesMap;
    }


    /** Removes the default Action that defines the area type to action type association
     *  @param areaType the given area type
     *  @param actionType the given action type
     *  @return Map containing the default actions for the given area type, or null
     */
    private Map removeAreaToActionAssociation( String areaType, String actionType ) {
        Map defaultCustomMap;
        Map defaultActionTypesMap = null;
        ActionOrderList orderList;

        defaultCustomMap = ( Map )actions.get( areaType );
        if ( defaultCustomMap != null ) {
            defaultActionTypesMap = ( Map )defaultCustomMap.get( DEFAULT_ACTION_TYPES ); //hold default set

            if ( ( defaultActionTypesMap != null ) && defaultActionTypesMap.containsKey( actionType ) ) {
                defaultActionTypesMap.remove( actionType );
            }

            //remove menu entries
            orderList = getActionOrderList( null, areaType );
            // Only the default order list is changed; viewer copies keep the type.
            if ( orderList.contains( actionType ) ) {
                orderList.remove( actionType );
            }
        }
        return defaultActionTypesMap;
    }


    /** Adds the given default BaseAction object to the area type and action type combination overwriting
     *  any existing default Action. A null action, null action type or null area type will cause
     *  illegal argument errors.
     *
     *  <B>Other Usage:</B>
     *  <P>
     *  Actions added to the default set are automatically added to the end of the area's default
     *  order list if not already in it.
     *
     *  @param action the given BaseAction to register as the default
     *  @param areaType the area type for which the given BaseAction object is the default.
     */
    protected void addDefaultAction( BaseAction action, String areaType ) {
        Map defaultActionTypesMap;
        ActionEntry actionEntry;
        String actionType = null;

        if ( action == null ) {
            throw new IllegalArgumentException( RB.getStringResource( RB_KEY, "nullAction.txt" ) );
        }
        else if ( areaType == null ) {
            throw new IllegalArgumentException( RB.getStringResource( RB_KEY, "nullAreaType.txt" ) ); //$NON-NLS-1$
        }
        else {
            actionType = action.getActionType();
            if ( actionType == null ) {
                throw new IllegalArgumentException( RB.getStringResource( RB_KEY, "nullActionTypeInvalid.txt" ) ); //$NON-NLS-1$
            }
            else {
                // Anything registered as a default is forced to non-custom, so later setAction
                // calls with it are treated as overrides.
                action.setCustom( false ); //make sure it is not a custom
                defaultActionTypesMap = addAreaToActionAssociation( areaType, actionType );

                //insert action registration to default set
                if ( defaultActionTypesMap != null && defaultActionTypesMap.size() > 0 ) {
                    actionEntry = ( ActionEntry )defaultActionTypesMap.get( actionType );
                    if ( actionEntry != null ) {
                        actionEntry.setAction( action );
                    }
                    else { //this is the first time an action is added to the area for the action type
                        actionEntry = new ActionEntry();
                        actionEntry.setAction( action );
                        defaultActionTypesMap.put( actionType, actionEntry ); //set the action mapping-entry
                    }
                }
            }
        }
    }


    /** Removes the default BaseAction object of the given action type from the area type.
     *
     *  @param actionType the given action type for defining the action to remove
     *  @param areaType the area type from which the given BaseAction object should be removed.
     */
    @SASScope
    protected void removeDefaultAction( String actionType, String areaType ) {
        if ( areaType == null ) {
            throw new IllegalArgumentException( RB.getStringResource( RB_KEY, "nullAreaType.txt" ) ); //$NON-NLS-1$
        }
        else if ( actionType == null ) {
            throw new IllegalArgumentException( RB.getStringResource( RB_KEY, "nullActionTypeInvalid.txt" ) ); //$NON-NLS-1$
        }
        else {
            removeAreaToActionAssociation( areaType, actionType );
        }
    }


    @SASScope
    protected BaseAction getOverrideAction( Collection overrides, ActionSupportFilter actionFilter, boolean listType ) {
        ActionEntry overrideEntry;
        Collection overrideList = overrides;
        BaseAction action;

        if ( overrideList == null ) {
            return null;
        }
        Object uniqueViewerId = actionFilter.getViewer().getUniqueId();

        // Entries are tried in registration order. An entry whose action fails its status or area
        // check does not stop the search, so a later entry for the same viewer may still supply
        // the action.
        synchronized ( overrideList ) {
            // For set of overrides, if the given viewer is part of the target viewer set
            // for the action, return our corresponding action. If we had a match, but the action
            // could not be generated, continue the search looking for another set.
            for ( Iterator i = overrideList.iterator(); i.hasNext(); ) {
                overrideEntry = ( ActionEntry )i.next();
                if ( ( overrideEntry != null ) && overrideEntry.getViewers().contains( uniqueViewerId ) ) {
                    action = getSetAction( overrideEntry, actionFilter, listType );
                    if ( action != null ) {
                        return action; // return our fully configured action object.
                    }
                }
            }
        }

        // no action found
        return null;
    }

    /** Verifies an action being set is valid for registration
     *  @param areaType area type the action is being registered for
     *  @param action the given action to register
     */
    @SASScope
    protected void validateActionRegistration( String areaType, BaseAction action ) {
        Map defaultCustomMap;
        Map defaultActionTypesMap;
        String actionType = null;

        // Registration requires at least one area type to exist. An override also needs a default
        // action of the same type in the area, while a custom action only needs the area type.
        if ( this.actions.size() <= 0 ) {
            throw new IllegalStateException( RB.getStringResource( RB_KEY, "noAreaTypesDefined.txt" ) ); //$NON-NLS-1$
        }
        else if ( areaType == null ) {
            throw new IllegalArgumentException( RB.getStringResource( RB_KEY, "nullAreaType.txt" ) ); //$NON-NLS-1$
        }
        else if ( action == null ) {
            throw new IllegalArgumentException( RB.getStringResource( RB_KEY, "nullAction.txt" ) ); //$NON-NLS-1$
        }
        else {
            actionType = action.getActionType();
            if ( actionType == null ) {
                throw new IllegalArgumentException( RB.getStringResource( RB_KEY, "nullActionTypeInvalid.txt" ) );
            }
            else {
                defaultCustomMap = ( Map )actions.get( areaType );
                if ( defaultCustomMap == null ) {
                    throw new IllegalArgumentException( RB.getStringResource( RB_KEY, "invalidAreaType.txt" ) );
                }
                else if ( !action.isCustom() ) { //an override needs a matching default action type
                    defaultActionTypesMap = ( Map )defaultCustomMap.get( DEFAULT_ACTION_TYPES );
                    if ( defaultActionTypesMap != null && defaultActionTypesMap.size() > 0 ) {
                        if ( !defaultActionTypesMap.containsKey( actionType ) ) {
                            throw new IllegalArgumentException( RB.getStringResource( RB_KEY, "noDefaultTypeMatchingOverride.txt" ) ); //$NON-NLS-1$
                        }
                    }
                    else {
                        throw new IllegalArgumentException( RB.getStringResource( RB_KEY, "noDefaultTypeMatchingOverride.txt" ) ); //$NON-NLS-1$
                    }
                }
            }
        }
    }

    @SASScope
    protected void validateFilter( ActionSupportFilter filter ) {
        String areaType = null;

        if ( filter == null ) {
            throw new IllegalArgumentException( RB.getStringResource( RB_KEY, "nullFilter.txt" ) ); //$NON-NLS-1$
        }
        else {
            areaType = filter.getAreaType();
            if ( areaType == null ) {
                throw new IllegalArgumentException( RB.getStringResource( RB_KEY, "nullAreaType.txt" ) );
            }

            // the area type must be the name of a public field of this class
            try {
                if ( this.getClass().getField( areaType ) == null ) {
                    throw new IllegalArgumentException( RB.getStringResource( RB_KEY, "invalidAreaType.txt" ) );
                }
            } catch ( final NoSuchFieldException nsfe ) {
                throw new IllegalArgumentException( RB.getStringResource( RB_KEY, "invalidAreaType.txt" ) );
            } catch ( final SecurityException cse ) {
                throw new IllegalArgumentException( RB.getStringResource( RB_KEY, "invalidAreaType.txt" ) );
            }

            if ( filter.getViewer() == null ) {
                throw new IllegalArgumentException( RB.getStringResource( RB_KEY, "nullViewer.txt" ) );
            }
        }
    }


    /** Returns the list of default actions for the given area type.
     *  @param areaType - the given area type for which actions are wanted
     *  @return the actions List for the given area type
     */

    @SASScope
    public ActionList getDefaultActions( String areaType ) {
        // A new list is built here rather than one obtained from the provider, and it holds the
        // registered actions themselves.
        ActionList actionList = new ActionList();
        Map defaultActionTypes = getActionTypesMap( areaType, true );
        if ( ( defaultActionTypes != null ) && ( defaultActionTypes.size() > 0 ) ) {
            List actions = actionList.getActions();
            // Iterating a synchronized map requires holding its lock, otherwise concurrent
            // registration could break the iteration.
            synchronized ( defaultActionTypes ) {
                for ( Iterator i = defaultActionTypes.keySet().iterator(); i.hasNext(); ) {
                    actions.add( ( ( ActionEntry )defaultActionTypes.get( i.next() ) ).getAction() );
                }
            }
        }
        return actionList;
    }

    public Collection listDefaultActions( String areaType ) {
        ArrayList actionList = new ArrayList( 15 );
        Map defaultActionTypes = getActionTypesMap( areaType, true );
        if ( ( defaultActionTypes != null ) && ( defaultActionTypes.size() > 0 ) ) {
            synchronized ( defaultActionTypes ) {
                for ( Iterator i = defaultActionTypes.keySet().iterator(); i.hasNext(); ) {
                    actionList.add( ( ( ActionEntry )defaultActionTypes.get( i.next() ) ).getAction() );
                }
            }
        }
        return actionList;
    }

    private Vector convertToUniqueIdCollection( Collection viewers ) {
        Vector hashCodeCollection;
        synchronized ( viewers ) {
            // Capacity is one more than the number of viewers, with growth by one element at a
            // time.
            hashCodeCollection = new Vector( viewers.size() + 1, 1 ); //grows by one element at a time
            Iterator i = viewers.iterator(); //get the viewers
            while ( i.hasNext() ) {
                hashCodeCollection.add( ( ( ActionProviderViewInterface )i.next() ).getUniqueId() );
            }
        }
        return hashCodeCollection;
    }

    /** Sets the locale for this BaseActionProviderSupport object.
     *  @param loc a Locale object that indicates the locale that is to be used
     */
    public void setLocale( Locale loc ) {
        this.locale = loc;
    }

    /**  Returns the Locale for this BaseActionProviderSupport. If no locale
     *   has been set, the default Locale is returned.
     *
     *   @return the Locale for this BaseActionProviderSupport.
     */
    public Locale getLocale() {
        if ( this.locale == null ) {
            return Locale.getDefault();
        }
        return this.locale;
    }

    public void reset() {
        Iterator i, defaultActionTypesIterator;
        Object areaType;
        Map defaultCustomMap;
        Map customActionMap;
        Map defaultActionMap;
        ActionOrderList defaultAOL;
        ActionEntry actionEntry;
        Set defaultActionTypes;

        // Erase all viewer order lists, overrides and custom actions
        // as well as custom entries in the default order lists.
        viewerToOrderListsMap.clear();
        customActionRemovalMap.clear();

        //Grab all the area types from the action map
        i = actions.keySet().iterator();
        while ( i.hasNext() ) {
            areaType = i.next();

            //get the custom actions
            defaultCustomMap = ( Map )actions.get( areaType );
            customActionMap = ( Map )defaultCustomMap.get( CUSTOM_ACTION_TYPES );
            if ( customActionMap != null ) {
                customActionMap.clear(); //get rid of all custom actions
            }

            //Check all the default actions
            defaultActionMap = ( Map )defaultCustomMap.get( DEFAULT_ACTION_TYPES );
            defaultActionTypes = defaultActionMap.keySet();
            defaultActionTypesIterator = defaultActionTypes.iterator();
            while ( defaultActionTypesIterator.hasNext() ) {
                actionEntry = ( ActionEntry )defaultActionMap.get( defaultActionTypesIterator.next() );
                // remove any overrides.
                if ( actionEntry.getOverrides() != null ) {
                    actionEntry.getOverrides().clear();
                }
            }

            //remove custom entries from the default AOL
            defaultAOL = ( ActionOrderList )defaultAOLMap.get( areaType );
            // The default order list keeps separators and default types at every nesting level.
            // Custom types appended to it are stripped out, and the list is emptied when the area
            // has no default actions.
            if ( ( defaultAOL != null ) && !defaultAOL.isEmpty() ) {
                if ( ( defaultActionMap == null ) || defaultActionMap.isEmpty() ) {
                    defaultAOL.clear();
                }
                else {
                    //need to clear out all custom entries
                    removeAllNonDefaultActionTypes( defaultAOL, defaultActionTypes );
                }
            }
        }
    }

    private void removeAllNonDefaultActionTypes( ActionOrderList aol, Set defaultActionTypes ) {
        if ( aol == null ) {
            // Nothing to do
            return;
        }

        // Remove all custom action id entries from the aol, if there are any.
        // Do this in a synchronized code block to ensure concurrent modifications
        // by multiple requests are isolated.
        synchronized ( aol ) {
            Object item;
            for ( Iterator i = aol.listIterator(); i.hasNext(); ) {
                item = i.next();
                if ( item == ActionList.SEPARATOR ) {
                    continue;
                }

                if ( item instanceof ActionOrderList ) {
                    removeAllNonDefaultActionTypes( ( ActionOrderList )item, defaultActionTypes );
                }
                else if ( item instanceof String ) {
                    if ( !defaultActionTypes.contains( item ) ) {
                        i.remove(); // remove custom item action id.
                    }
                }
            }
        }
    }

    /** Flushes all references from the BaseActionProviderSupport class
     *  to the viewer given a view.
     *  This method should be called once a view is no longer in use, so that the
     *  references to it held by the support class are freed.
     *  <p>
     *  The viewer is removed from the custom actions and overrides it was registered
     *  with; a custom action or override is removed entirely only when no other
     *  viewer references it anymore.
     *
     * @param viewer the viewer intended for total removal from the BaseActionProviderSupport
     * class.
     * @throws IllegalArgumentException is thrown as a result of a viewer not being given.
     */
    @SASScope
    public void flushViewerReferencesFromSupportClass( ActionProviderViewInterface viewer ) {
        if ( viewer == null ) {
            throw new IllegalArgumentException( RB.getStringResource( RB_KEY, "nullViewer.txt" ) );
        }

        flushViewerReferencesFromSupportClassFromId( viewer.getUniqueId() );
    }

    @SASScope
    public void flushViewerReferencesFromSupportClassFromId( Object uniqueId ) {
        Map defaultCustomMap;
        Iterator i, customActionTypesIterator;
        Map customActionTypesMap;
        Map defaultActionTypesMap;

        ActionOrderList defaulAOL;
        String actionType, areaType;
        Collection customActionTypesCollection, viewers;
        Map customizedAreaMap;
        Collection overrideCollection;
        Iterator overrideEntryIterator;
        ActionEntry overrideEntry;
        ActionEntry actionEntry;

        // remove the viewer's order lists
        if ( viewerToOrderListsMap.containsKey( uniqueId ) ) {
            viewerToOrderListsMap.remove( uniqueId );
        }

        // Only the action types recorded by setAction for this viewer are visited. Registrations
        // made through other paths are not undone here.
        customizedAreaMap = ( Map )customActionRemovalMap.get( uniqueId ); //everything to do adjusting is done around this
        if ( customizedAreaMap != null ) {
            synchronized ( customizedAreaMap ) {
                //iterate through each of the areas for which the viewer has registered actions
                for ( i = customizedAreaMap.keySet().iterator(); i.hasNext(); ) {
                    areaType = ( String )i.next();
                    defaultCustomMap = ( Map )actions.get( areaType );
                    if ( defaultCustomMap != null ) {
                        // get default and custom maps for this area
                        // in preparation for the removal of references.
                        customActionTypesMap = ( Map )defaultCustomMap.get( CUSTOM_ACTION_TYPES );
                        defaultActionTypesMap = ( Map )defaultCustomMap.get( DEFAULT_ACTION_TYPES );

                        // iterate through each of the action types registered for this area and viewer
                        customActionTypesCollection = ( Collection )customizedAreaMap.get( areaType );
                        if ( customActionTypesCollection != null ) {
                            for ( customActionTypesIterator = customActionTypesCollection.iterator(); customActionTypesIterator.hasNext(); ) {
                                actionType = ( String )customActionTypesIterator.next();
                                if ( customActionTypesMap != null ) {
                                    actionEntry = ( ActionEntry )customActionTypesMap.get( actionType );
                                    // remove the viewer from the custom action entry
                                    if ( ( actionEntry != null ) && ( actionEntry.removeViewer( uniqueId ) == 0 ) ) {
                                        customActionTypesMap.remove( actionType );
                                    }
                                    if ( actionEntry != null ) {
                                        viewers = actionEntry.getViewers(); //lowest level viewer entry associations
                                        if ( viewers != null ) {
                                            viewers.remove( uniqueId );
                                            if ( viewers.size() == 0 ) {
                                                // no viewer references left, so the entry can be removed.
                                                customActionTypesMap.remove( actionType ); //get rid of entire object
                                                // remove entry from the default order list
                                                defaulAOL = ( ActionOrderList )defaultAOLMap.get( areaType );
                                                if ( defaulAOL != null ) {
                                                    defaulAOL.removeAll( actionType, true );
                                                }
                                            }
                                        }
                                    }
                                }

                                // remove the viewer from any overrides
                                // that it may be the only viewer for.
                                if ( defaultActionTypesMap != null ) {
                                    // Overrides of the same action type lose this viewer, and an
                                    // override entry left with no viewers is removed from the
                                    // default entry.
                                    actionEntry = ( ActionEntry )defaultActionTypesMap.get( actionType );
                                    if ( actionEntry != null ) {
                                        overrideCollection = actionEntry.getOverrides();
                                        if ( overrideCollection != null ) {
                                            for ( overrideEntryIterator = overrideCollection.iterator(); overrideEntryIterator.hasNext(); ) {
                                                overrideEntry = ( ActionEntry )overrideEntryIterator.next();
                                                if ( overrideEntry != null ) {
                                                    viewers = overrideEntry.getViewers(); //lowest level viewer entry associations
                                                    if ( viewers != null ) {
                                                        viewers.remove( uniqueId );
                                                        if ( viewers.size() == 0 ) {
                                                            overrideEntryIterator.remove();
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } // end synchronized (customizedAreaMap)
            // Remove the map from the custom removal map.
            customActionRemovalMap.remove( uniqueId );
        }
    }

    /**
     *  Generates an ActionCache for the given AreaFilterCache.
     *  <p>
     *  For each dynamic attribute map held by the cache, the attributes are set on a filter
     *  built from the cache, the actions are generated with it and the resulting ActionList
     *  is added to the returned ActionCache.
     *
     *  @see com.ralnoro.actionprovider.ActionCache
     *  @param cache contains the arguments used to generate the actions: the action support
     *  type, the area type, the viewer, the delay and the dynamic attribute maps.
     *  @return ActionCache holding one ActionList per dynamic attribute map.
     */
    @SASScope
    public ActionCache getActionCache( AreaFilterCache cache ) {
        //validate action properties (as much as possible)
        validateFilter( cache );

        // create and fill the cache
        ActionCache actionCache = new ActionCache();
        ActionList al;
        int numberOfDynamicAttrMaps;
        // One filter is reused for every attribute map. Attributes set for an earlier map stay on
        // the filter unless a later map sets the same name again.
        ActionSupportFilter filter = new ActionSupportFilter( cache.getActionSupportType(), cache.getAreaType(), cache.getViewer() );
        filter.setDelay( cache.getDelay() );

        Map dynamicAttrMap;
        Iterator iterator;
        String attrName;

        numberOfDynamicAttrMaps = cache.size();
        for ( int i = 0; i < numberOfDynamicAttrMaps; i++ ) {
            dynamicAttrMap = cache.getDynamicFilterAttributes( i );
            if ( dynamicAttrMap != null ) {
                // Using the cached map, fill the filter with the attributes
                // needed by the provider to generate the action.
                synchronized ( dynamicAttrMap ) {
                    for ( iterator = dynamicAttrMap.keySet().iterator(); iterator.hasNext(); ) {
                        attrName = ( String )iterator.next();
                        try {
                            // An attribute the filter rejects is skipped without any error, and
                            // the actions are still generated.
                            filter.setAttribute( attrName, dynamicAttrMap.get( attrName ) );
                        } catch ( AttributeSetException ae ) {}
                    }
                }
            }
            // generate the actions with the filter
            al = getActions( filter );

            //add the list to the cache
            actionCache.add( al );
        }
        return actionCache;
    }

    // Returns the simple template object
    private SimpleTemplate getSimpleTemplate() {
        if ( simpleTemplate == null ) {
            simpleTemplate = new SimpleTemplate();
        }

        return simpleTemplate;
    }

    /// Sets the action provider
    public void setActionProvider( BaseActionProvider actionProvider ) {
        this.actionProvider = actionProvider;
    }

    /// Gets the action provider
    public BaseActionProvider getActionProvider() {
        return this.actionProvider;
    }


    public abstract void initialize();

    @SASScope
    protected abstract boolean validArea( Area area, ActionSupportFilter filter );

    public abstract BaseAction newActionInstance( String actionType, String areaType );


    /** Gets the dynamic value for a given value name given a context.
     *  @param valueName the name of the dynamic value to get.
     *  @param filter the filter controlling the request.
     *  @param defaultValue the value returned when the dynamic value is null, unless
     *  null is marked as a valid value for valueName.
     *  @return the dynamic value, or the default value as described above.
     */
    @SASScope
    protected Object getDynamicValue( String valueName, ActionSupportFilter filter, Object defaultValue ) {
        Object returnValue = null;

        DynamicValueInfo valueInfo = getDynamicValueInfo( filter.getAreaType(), valueName );

        if ( valueInfo != null ) {
            // A filter value is read from the filter attribute named by the alias, or by the value
            // name when no alias is set. Any other value comes from invoking the registered method
            // with the filter's argument array.
            if ( valueInfo.isFilterValue() ) {
                String filterAlias = valueInfo.getFilterAlias();
                returnValue = filter.getAttribute( filterAlias != null ? filterAlias : valueName );
            }
            else {
                try {
                    returnValue = valueInfo.getValueMethod().invoke( valueInfo.getValueObject(), filter.getArgumentObjectArray() );
                } catch ( IllegalAccessException iae ) {
                    System.out.println( "BaseActionProviderSupport: getDynamicValue(): IllegalAccessException, this = " + this + ", attribute = " + valueName );
                } catch ( InvocationTargetException ite ) {
                    System.out.println( "BaseActionProviderSupport: getDynamicValue(): InvocationTargetException, this = " + this + ", attribute = " + valueName );
                }
            }
        }

        //after getting the returnValue, apply the default value
        if ( ( returnValue == null ) && !isNullValid( filter.getAreaType(), valueName ) ) {
            returnValue = defaultValue;
        }

        return returnValue;
    }

    /// Gets the DynamicValueInfo for the given area type and valueName; null if it does not exist
    private DynamicValueInfo getDynamicValueInfo( String areaType, String valueName ) {
        Map areaAttributeInfos = ( Map )attributeInfos.get( areaType );
        if ( areaAttributeInfos == null ) {
            return null;
        }
        return ( DynamicValueInfo )areaAttributeInfos.get( valueName );
    }

    /**
     *  Defines how the dynamic value for the given areaType and valueName combination is obtained.
     *  <p>
     *  If methodName is null, the value is read from the filter attribute named by filterAlias
     *  (or by valueName if filterAlias is null). Otherwise the public method of that name taking
     *  an ActionSupportFilter is invoked on methodObject; if methodObject is a Class, the method
     *  is looked up on that class.
     *
     *  @param areaType the area type for which the value is defined
     *  @param valueName the name of the value.
     *  @param methodName the name of the method to invoke, or null for a filter value
     *  @param methodObject the Object (or Class) containing the method.
     *  @param filterAlias the filter attribute name used when methodName is null
     *  @param nullValid whether null is a valid value that is not replaced by a default value
     */
    @SASScope
    protected void addDynamicValueInfo( String areaType, String valueName, String methodName, Object methodObject, String filterAlias, boolean nullValid ) {
        Map areaAttributeInfos = ( Map )attributeInfos.get( areaType );
        if ( areaAttributeInfos == null ) {
            areaAttributeInfos = Collections.synchronizedMap( new HashMap( 31 ) );
            attributeInfos.put( areaType, areaAttributeInfos );
        }

        try {
            DynamicValueInfo valueInfo = new DynamicValueInfo();
            valueInfo.setValueName( valueName );
            valueInfo.setNullValid( nullValid );

            // With no method name the value is read from a filter attribute and methodObject is
            // ignored.
            if ( methodName == null ) {
                valueInfo.setFilterValue( true );
                valueInfo.setFilterAlias( filterAlias );
            }
            else {
                valueInfo.setValueObject( methodObject );

                // if the method object is a class, look the method up on that class
                if ( methodObject instanceof Class ) {
                    valueInfo.setValueMethod( ( ( Class )methodObject ).getMethod( methodName, getAttributeMethodsArgType() ) );
                }
                else {
                    valueInfo.setValueMethod( methodObject.getClass().getMethod( methodName, getAttributeMethodsArgType() ) );
                }
            }

            synchronized ( areaAttributeInfos ) {
                areaAttributeInfos.put( valueName, valueInfo );
            }

        } catch ( NoSuchMethodException nsme ) {
            System.out.println( "BAS: addAttributeMethod(): NoSuchMethodException, method = " + methodName );
        }
    }

    /** Determines whether null is a valid value for the given area type and value name.
     *  If no value is defined, false is returned.
     */
    private boolean isNullValid( String areaType, String valueName ) {
        DynamicValueInfo valueInfo = getDynamicValueInfo( areaType, valueName );
        if ( valueInfo == null ) {
            return false;
        }
        return valueInfo.isNullValid();
    }

    /**
     * The argument type array is built once and shared by every method lookup.
     */
    private Class[] getAttributeMethodsArgType() {
        if ( attributeMethodsArgType == null ) {
            attributeMethodsArgType = new Class[1];
            attributeMethodsArgType[0] = ActionSupportFilter.class;
        }
        return attributeMethodsArgType;
    }

    /**
     * Controls whether overrides are authoritative: when enabled and an override exists for the
     * viewer but yields no action, no action is returned instead of the default action.
     * 
     * @param authoritativeOverridesEnabled <code>true</code> to make overrides authoritative.
     */
    @SASScope
    public void setAuthoritativeOverridesEnabled(boolean authoritativeOverridesEnabled) {
        // The flag is read on each lookup, so changing it affects later requests immediately.
        this.authoritativeOverridesEnabled = authoritativeOverridesEnabled;
    }

    /**
     * Gets the flag indicating whether overrides are authoritative.
     * 
     * @return {@code true} if an override existing for the viewer prevents falling back to the default action.
     */
    @SASScope
    public boolean isAuthoritativeOverridesEnabled() {
        return this.authoritativeOverridesEnabled;
    }
}
