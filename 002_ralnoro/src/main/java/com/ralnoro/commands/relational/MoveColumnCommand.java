package com.ralnoro.commands.relational;

import com.ralnoro.actionprovider.ActionSupportFilter;
import com.ralnoro.actionprovider.CommandStatusInterface;
import com.ralnoro.commands.BaseCommand;
import com.ralnoro.swing.visuals.tableview.TableView;
import com.ralnoro.table.MoveColumnInterface;

import javax.swing.SwingConstants;

/** Move column in the TableView to the left or right.
 * <p>
 * The below table shows the parameters needed when creating this Command.
 * Note that passing a <code>null</code> value for a parameter will simply cause
 * the default value of that parmeter to be used.
 * </p>
 * <table summary="lists the parameters and default values">
 * <tr><th>Parameter</th><th>Type</th><th>Default Value</th><th>Notes</th>
 * <tr><td>name</td><td><code>String</code></td><td><code>null</code></td><td>A reference name.</td></tr>
 * <tr><td>actionClass</td><td><code>String</code></td><td><code>null</code></td><td>The action class name.</td></tr>
 * <tr><td>orientation</td><td>int</td><td><code>10 - SwingConstants.LEADING</code></td><td>One of the SwingConstants  LEFT, RIGHT, or LEADING</td></tr>
 * 
 * @see BaseCommand
 */
public class MoveColumnCommand extends BaseCommand implements CommandStatusInterface, SwingConstants {
	/** RB_KEY */
    static public final String RB_KEY = "MoveColumnCommand.";

    /** moveColumn interface */
    protected MoveColumnInterface moveColumnInterface;

    /** Move this column to the left. The column number to move. */
    protected int moveColumn;
    private String actionClass;
    /** direction to move */
    private int orientation;
    private int distance;

    /** create empty MoveColumnCommand for LEADING.
     */
    public MoveColumnCommand() {
    	this(null);
    }
    public MoveColumnCommand(String name) {
    	this(name,null);
    }
    public MoveColumnCommand(String name, String actionClass) {
    	this(name,actionClass,LEADING);
    }
    public MoveColumnCommand(int orientation) {
    	this(null,orientation);
    }
    public MoveColumnCommand(String name, int orientation) {
    	this(name,null,orientation);
    }
    public MoveColumnCommand(String name, String actionClass, int orientation) {
        super(name);
        this.actionClass = actionClass;
        this.orientation = orientation;
        this.distance = 1; // default to move left/right just one column
    }

    public void execute(Object event) {
    	getMoveColumnInterface();
    	getMoveColumn();
    	getDistanceToMoveColumn();
        getOrientation();
    	if (this.moveColumnInterface!=null ) {
            // for TableViews get the orientation of the table.
    		boolean leftToRightOrientation = true;
            if (this.moveColumnInterface instanceof TableView) {
                leftToRightOrientation = ((TableView)this.moveColumnInterface).getComponentOrientation().isLeftToRight();
            }
            int newIndex = this.moveColumn;
    		if (this.orientation!=LEFT && this.orientation!=LEADING) { // toward the end of the table
                if (leftToRightOrientation)
                    newIndex += this.distance;
                else
                    newIndex -= this.distance;
    		} else if (leftToRightOrientation) { // toward the start of the table
                newIndex -= this.distance;
    		} else {
    			newIndex += this.distance;
    		}
    		this.moveColumnInterface.moveColumn(this.moveColumn,newIndex);
    	}
    }
    
    
    public int getCommandStatus(ActionSupportFilter filter) {
    	MoveColumnInterface mci = (MoveColumnInterface)filter.getAttribute("moveColumnInterface");
    	boolean leftToRightOrientation = true;
        if (mci instanceof TableView) {
            leftToRightOrientation = ((TableView)mci).getComponentOrientation().isLeftToRight();
        }
    	int orient = this.orientation;
    	Integer o = (Integer)filter.getAttribute("orientation");
    	if (o!=null) 
    	    orient = o.intValue();
    	int moveLeftAmount = this.distance;
        int moveRightAmount = this.distance;
        o = (Integer)filter.getAttribute("moveColumnLeftAmount");
        if (o!=null)
            moveLeftAmount = o.intValue();
        o = (Integer)filter.getAttribute("moveColumnRightAmount");
        if (o!=null) 
            moveRightAmount = o.intValue();
    	if (mci != null) {
    	    int colIndex = ((Integer)filter.getAttribute("moveColumn")).intValue();
	    	int newIndex = colIndex;
            if (orient!=LEFT && orient!=LEADING) { // toward the end of the table
                if (leftToRightOrientation)
                    newIndex += moveRightAmount;
                else
                    newIndex -= moveLeftAmount;
            } else if (leftToRightOrientation) { // toward the start of the table
                newIndex -= moveLeftAmount;
            } else {
                newIndex += moveRightAmount;
            }
        	if (mci.isColumnMoveAllowed(colIndex,newIndex))
        		return 0; // enable it.
	    	
    	}
        // anything that got this far fails so hide it.
        return 16;
    }
    
    
    /** set the moveColumn interface */
    public void setMoveColumnInterface(MoveColumnInterface moveColumnInterface) {
        this.moveColumnInterface = moveColumnInterface;
    }
    /** get the moveColumn interface */
    public MoveColumnInterface getMoveColumnInterface() {
        return this.moveColumnInterface;
    }

    /** set the moveColumn to move. */
    public void setMoveColumn(int column) {
        this.moveColumn = column;
    }
    /** get the moveColumn value */
    public int getMoveColumn() {
        return this.moveColumn;
    }

    /** set the orientation to move */
    public void setOrientation(int newOrientation) {
        this.orientation = newOrientation;
    }
    /** get the orientation reference */
    public int getOrientation() {
        return this.orientation;
    }

    /** set the distance to move  */
    public void setDistanceToMoveColumn(int newDistance) {
        this.distance = newDistance; 
    }
    public int getDistanceToMoveColumn() {
        return this.distance;
    }
}
