/*
 * Builds and registers the OLAP navigation actions for the table view areas. initialize visits the
 * two header areas and the two title areas and calls createAndRegisterAction for each action type.
 * That method has newActionInstance make an instance of the support's action class, pair it with
 * the strategy for its type and let the strategy fill it in. It then registers the action as a
 * default action of the area. Each visited area then gets an order list of its action types.
 */
package com.ralnoro.actionprovider.support;

import com.ralnoro.actionprovider.ActionOrderList;
import com.ralnoro.actionprovider.ActionProviderMapPool;
import com.ralnoro.actionprovider.ActionSupportFilter;
import com.ralnoro.actionprovider.Area;
import com.ralnoro.actionprovider.BaseAction;
import com.ralnoro.actionprovider.strategies.ActionStrategyInterface;
import com.ralnoro.actionprovider.strategies.olap.CollapseStrategy;
import com.ralnoro.actionprovider.strategies.olap.DrillDownStrategy;
import com.ralnoro.actionprovider.strategies.olap.DrillUpStrategy;
import com.ralnoro.actionprovider.strategies.olap.ExpandStrategy;

import java.util.Map;

/**
 * The actions of the OLAP table views (action support type
 * "OLAPTABLEVIEW_SUPPORT"): the OLAP navigation of the members of the row
 * and column headers (drill down, drill up, expand, collapse) and drill up
 * on the level titles. The actions have no URL base: their links go to the
 * provider's controller URL with their command id, where the page has the
 * provider run the command.
 */
public class OLAPTableViewSupport extends BaseActionProviderSupport
{
    public static final String ROW_HEADER_AREA = "ROW_HEADER_AREA";
    public static final String COLUMN_HEADER_AREA = "COLUMN_HEADER_AREA";
    public static final String ROW_TITLE_AREA = "ROW_TITLE_AREA";
    public static final String COLUMN_TITLE_AREA = "COLUMN_TITLE_AREA";
    public static final String DATA_CELL_AREA = "DATA_CELL_AREA";

    public OLAPTableViewSupport( Class actionClass )
    {
        super( actionClass );
        // Five area types are declared, but initialize registers actions only for the header and
        // title areas, so DATA_CELL_AREA gets none here.
        addAreaType( ROW_HEADER_AREA );
        addAreaType( COLUMN_HEADER_AREA );
        addAreaType( ROW_TITLE_AREA );
        addAreaType( COLUMN_TITLE_AREA );
        addAreaType( DATA_CELL_AREA );
    }

    protected BaseAction createAndRegisterAction( String areaType, String actionType )
    {
        BaseAction action = newActionInstance( areaType, actionType );
        addDefaultAction( action, areaType );
        return ( action );
    }

    /**
     * @return the action of the type, set up by its strategy, or null when
     * the action class can't be made
     */
    public BaseAction newActionInstance( String areaType, String actionType )
    {
        // Only the four OLAP types map to a strategy; any other type throws
        // IllegalArgumentException before an action instance is made.
        ActionStrategyInterface asi;
        if ( actionType.equals( "DRILLDOWN_ACTION" ) )
        {
            asi = new DrillDownStrategy();
        }
        else if ( actionType.equals( "DRILLUP_ACTION" ) )
        {
            asi = new DrillUpStrategy();
        }
        else if ( actionType.equals( "EXPAND_ACTION" ) )
        {
            asi = new ExpandStrategy();
        }
        else if ( actionType.equals( "COLLAPSE_ACTION" ) )
        {
            asi = new CollapseStrategy();
        }
        else
        {
            throw new IllegalArgumentException( actionType );
        }
        BaseAction action;
        try
        {
            // The action class needs an accessible no-argument constructor; if reflection fails,
            // null is returned and the new strategy is dropped.
            action = (BaseAction)getActionClass().getDeclaredConstructor().newInstance();
        }
        catch ( ReflectiveOperationException e )
        {
            return ( null );
        }
        // The strategy fills in the texts, hidden values and command. With ExpandStrategy, for
        // example, the name comes from "OLAPStrategy." plus "expand.txt" in the support's locale.
        action.setActionType( actionType );
        action.setActionStrategy( asi );
        asi.initializeAction( action, areaType, getLocale() );
        return ( action );
    }

    protected Map getAreaScopeAttributeMap( ActionSupportFilter filter )
    {
        return ( ActionProviderMapPool.getMap() );
    }

    protected boolean validArea( Area area, ActionSupportFilter filter )
    {
        // Every area is accepted, whatever the filter holds.
        return ( true );
    }

    public void initialize()
    {
        // Header areas get all four actions; title areas get only drill up.
        registerHeaderActions( ROW_HEADER_AREA );
        registerHeaderActions( COLUMN_HEADER_AREA );
        registerTitleActions( ROW_TITLE_AREA );
        registerTitleActions( COLUMN_TITLE_AREA );
    }

    private void registerHeaderActions( String areaType )
    {
        createAndRegisterAction( areaType, "DRILLDOWN_ACTION" );
        createAndRegisterAction( areaType, "DRILLUP_ACTION" );
        createAndRegisterAction( areaType, "EXPAND_ACTION" );
        createAndRegisterAction( areaType, "COLLAPSE_ACTION" );

        // The types added to this list are the ones registered just above, in the order drill
        // down, drill up, expand, collapse.
        ActionOrderList orderList = new ActionOrderList( "ROOT_NAME" );
        orderList.setEnabledIfEmpty( false );
        orderList.add( "DRILLDOWN_ACTION" );
        orderList.add( "DRILLUP_ACTION" );
        orderList.add( "EXPAND_ACTION" );
        orderList.add( "COLLAPSE_ACTION" );
        setActionOrderList( orderList, null, areaType );
    }

    private void registerTitleActions( String areaType )
    {
        // Title areas register drill up alone, and their order list names only that type.
        createAndRegisterAction( areaType, "DRILLUP_ACTION" );

        ActionOrderList orderList = new ActionOrderList( "ROOT_NAME" );
        orderList.setEnabledIfEmpty( false );
        orderList.add( "DRILLUP_ACTION" );
        setActionOrderList( orderList, null, areaType );
    }
}
