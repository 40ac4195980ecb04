package com.ralnoro.commands.relational;

import com.ralnoro.actionprovider.ActionSupportFilter;
import com.ralnoro.actionprovider.CommandStatusInterface;
import com.ralnoro.actionprovider.CommandSupportedInterface;
import com.ralnoro.commands.BaseCommand;
import com.ralnoro.swing.visuals.tableview.TableViewUtil;
import com.ralnoro.table.SortException;
import com.ralnoro.table.SortableInterface;
import com.ralnoro.util.SortDirectionInterface;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.TableModel;

/**
 * Base class that contains the functionality for sorting columns on
 * {@link SortableInterface} objects.  This command may be used for specifying
 * column(s) to sort on. Sub-classes or other machinery is required for
 * prompting the user for sort information.  This command may also be used for
 * querying the state of the target {@link SortableInterface} with respect to a
 * particular sort column/direction.
 */
public class SortCommand
    extends BaseCommand
    implements CommandSupportedInterface,
               SortDirectionInterface,
               CommandStatusInterface {

    /**
     * The Resource Bundle key for this command.
     */
    static public final String RB_KEY = "SortCommand."; // NOI18n

    /**
     * The SortableInterface model to delegate to.
     */
    private SortableInterface model;

    /**
     * Model index of the target column, mapped to a name through the model before sorting.
     */
    private int column;
    /**
     * Direction passed to the model for this column. getCommandStatus treats 0 differently.
     */
    private int direction;
    private String actionClass;

    /**
     * -1 means no limit and 0 disables sorting; any other value caps the number of sort keys in
     * multi-column mode.
     */
    private int maxSortableColumns;
    private boolean multipleColumnSorting;
    /**
     * Defaults to false, so getCommandStatus returns only 0, 2, 4 or 16 until this is set.
     */
    private boolean disabledIfCurrentState;
    

    public SortCommand() {
        this(null);
    }

    public SortCommand(final int direction) {
       this(null, direction);
    }
    
    public SortCommand(final String name) {
       this(name, 0);
    }

    public SortCommand(final String name,
                       final int direction) {
        this(name, direction, -1);
    }

    public SortCommand(final String name,
                       final int direction,
                       final int maxSortableColumns) {
        this(name, direction, maxSortableColumns, true);
    }

    public SortCommand(final String name,
                       final int direction,
                       final boolean multipleColumnSorting) {
        this(name, direction, -1, multipleColumnSorting);
    }

    public SortCommand(final String name,
                       final int direction,
                       final int maxSortableColumns,
                       final boolean multipleColumnSorting) {
        this(name, null, direction, maxSortableColumns, multipleColumnSorting);
    }

    public SortCommand(final String name,
                       final String actionClass) {
       this(name, actionClass, 0, -1, 
            true);
    }
    
    /**
     * Other constructors default to direction 0, no column limit and multi-column sorting on.
     */
    public SortCommand(final String name,
                       final String actionClass,
                       final int direction,
                       final int maxSortableColumns,
                       final boolean multipleColumnSorting) {
        super(name);
        this.actionClass = actionClass;
        this.direction = direction;
        this.maxSortableColumns = maxSortableColumns;
        this.multipleColumnSorting = multipleColumnSorting;
    }

    public void setModel(final SortableInterface model) {
        this.model = model;
    }

    public SortableInterface getModel() {
        return model;
    }

    /**
     * Sets the <code>TableModel</code> column that this
     * <code>SortCommand</code> instance is associated with.
     *
     * @param column the model index of the column of the table associated
     * with this <code>SortCommand</code>.
     */
    public void setColumn(final int column) {
        this.column = column;
    }

    /**
     * Returns the <code>TableModel</code> column that this
     * <code>SortCommand</code> instance is associated with.
     *
     * @return the model index of the column of the table associated with
     * this <code>SortCommand</code>.
     */
    public int getColumn() {
        return column;
    }


    public void setDirection(final int direction) {
        this.direction = direction;
    }

    public int getDirection() {
        return direction;
    }

    /**
     * @param maxSortableColumns the maxSortableColumns to set
     * (-1 for no limit, 0 for no sorting).
     */
    public void setMaxSortableColumns(final int maxSortableColumns) {
        this.maxSortableColumns = maxSortableColumns;
    }

    /**
     * @return the maxSortableColumns.
     */
    public int getMaxSortableColumns() {
        return maxSortableColumns;
    }

    /**
     * @param mulitpleColumnSorting the multipleColumnSorting to set
     */
    public void setMultipleColumnSortingEnabled(final boolean mulitpleColumnSorting) {
        this.multipleColumnSorting = mulitpleColumnSorting;
    }

    /**
     * @return the multipleColumnSorting
     */
    public boolean isMultipleColumnSortingEnabled() {
        return multipleColumnSorting;
    }

    /**
     * @param disabledIfCurrentState <code>true</code> to have the command
     * status report selected (8) if the column is already sorted in this
     * command's <code>direction</code>, and disabled (16) if the column is
     * not sorted and this command's <code>direction</code> is not 0. Set
     * to <code>false</code> to have the command status managed by other means
     * (eg disabled by setting the Action's <code>enabled</code> property or by
     * a command status filter).
     */
    public void setDisabledIfCurrentState(final boolean disabledIfCurrentState) {
        this.disabledIfCurrentState = disabledIfCurrentState;
    }

    /**
     * @return the disabledIfCurrentState.
     */
    public boolean isDisabledIfCurrentState() {
        return disabledIfCurrentState;
    }

    /**
     * Sorts the target {@link #setModel(SortableInterface) model}. 
     */
    public void execute(Object key) {

        SortableInterface model = this.getModel();

        if (model != null) {

            // The model must also implement TableModel, or this cast throws ClassCastException.
            String columnName = TableViewUtil.getColumnName((TableModel)model, getColumn());
            try {
                // In multi-column mode the clicked column becomes the first key and earlier keys
                // follow in their old order. Otherwise it replaces the whole sort.
                if (this.isMultipleColumnSortingEnabled()) {
                    String[] columns = model.getSortedColumns();
                    int[] directions = model.getSortedDirections();

                    List newColumns = new ArrayList();
                    List newDirections = new ArrayList();

                    // first in any case
                    newColumns.add(columnName);
                    newDirections.add(new Integer(this.direction));

                    // take over previous sortings
                    for (int i = 0; i < columns.length; i++) {
                        // Null entries and the clicked column are skipped so the clicked column
                        // appears once and stays the primary key. The directions array is read at
                        // the same index, so it must be at least as long as the sorted columns
                        // array.
                        if ((columns[i] != null) && (!columns[i].equals(columnName))) {
                            // The cap counts the clicked column already in the list. With a limit
                            // of 2, a prior sort of A,B,C and a click on B yields B,A.
                            if ((this.getMaxSortableColumns() == -1)
                                    || (this.getMaxSortableColumns() > newColumns.size())) {
                                newColumns.add(columns[i]);
                                newDirections.add(new Integer(directions[i]));
                            }
                        }
                    }

                    // convert
                    int size = newDirections.size();
                    int[] ndirections = new int[size];
                    for (int i = 0; i < size; i++) {
                        ndirections[i] = ((Integer)newDirections.get(i)).intValue();
                    }
                    model.sort((String[])newColumns.toArray(new String[0]), ndirections);
                } else if (this.getMaxSortableColumns() != 0) {
                    model.sort(new String[]{columnName}, new int[]{this.direction});
                }
            } catch (SortException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     *  Helper method to determine if this command can be supported based on the
     *   <code>ActionSupportFilter</code>. 
     * @return <code>true</code> if the column is set and not MAX_INT and the
     * model is a <code>SortableInterface</code> that allows sorting,
     * otherwise <code>false</code>.
     */
    public boolean isSupported(ActionSupportFilter actionFilter) {
        Object model = actionFilter.getAttribute("model");
        Integer column = (Integer) actionFilter.getAttribute("modelColumn");

        // Integer.MAX_VALUE marks the absence of a target column, the same as null. A non-Integer
        // attribute throws ClassCastException.
        if (column == null || column.intValue() == Integer.MAX_VALUE ) {
            return false;
        }

        // Supported does not mean enabled; per-column state is reported by getCommandStatus.
        return (model != null) && (model instanceof SortableInterface) && 
               (column != null) && ((SortableInterface)model).isSortAllowed();
    }
    
    /**
     *  Determine if the column is a sortable column based on the 
     *  <code>SortableInterface</code> model's <code>isSortAllowed()</code> & 
     *   <code>isColumnSortable("column in context")</code> in addition
     *  to checking if the <code>getMaxSortableColumns()</code> is not 
     *  equal to 0.
     * @return <code>true</code> if the column is sortable, <code>false</code> 
     * otherwise.
     */
    protected boolean isColumnSortable(int column, SortableInterface model) {

        if (column > -1) {
            String name = TableViewUtil.getColumnName((TableModel)model, column);
            // A limit of 0 disables sorting before the model is consulted, but the column name is
            // still looked up first.
            if (this.getMaxSortableColumns() == 0) {
                return false;
            } else if (model.isSortAllowed() && model.isColumnSortable(name)) {
                return true;
            }
        }

        return false; 
    }

    /**
     * @return <code>true</code> if the column is already sorted with the
     * specified <code>direction</code> regardless of sort key order, otherwise 
     * <code>false</code>.
     */
    protected boolean isColumnSorted(int column, int direction, 
                                     SortableInterface model) {
        if (column > -1) {
            String name = TableViewUtil.getColumnName((TableModel)model, column);
            String[] sortedCols = model.getSortedColumns();
            int[] sortedDirs = model.getSortedDirections();
            
            // Mismatched array lengths are treated as not sorted rather than risking an index
            // error.
            if ((name != null) && (sortedCols != null) && (sortedDirs != null) 
                      && (sortedCols.length == sortedDirs.length)) { 
                for (int i = 0; i < sortedCols.length; i++) {
                    // Only the first entry with this name is checked; its direction alone decides
                    // the result.
                    if (name.equals(sortedCols[i])) {
                        if (sortedDirs[i] == direction) {
                            return true;
                        }
                        return false;
                    }
                }
            }
        }

        return false;
    }

    /**
     * @return <code>true</code> if the column is already sorted in any 
     * direction, otherwise <code>false</code>.  
     * Does NOT reflect the key order (1,2,..n) of the sort columns.
     */
    protected boolean isColumnSorted(int column, SortableInterface model) {
        if (column > -1) {
            String name = TableViewUtil.getColumnName((TableModel)model, column);
            String[] sortedCols = model.getSortedColumns();
            
            if ((name != null) && (sortedCols != null)) { 
                for (int i = 0; i < sortedCols.length; i++) {
                    if (name.equals(sortedCols[i])) {
                        return true;
                    }
                }
            }
        }

        return false;
    }
    
    /**
     * Determines if this command will appear selected, disabled, or is 
     * supported.
     *
     * @return 16 if the target <code>modelColumn</code> is missing or MAX_INT,
     * 2 if the model is null or not an instance of SortableInterface,
     * 4 if the column is not sortable,
     * 8 if <code>isDisabledIfCurrentState()</code> is true and the column is
     * already sorted in this command's direction,
     * 16 if <code>isDisabledIfCurrentState()</code> is true, the column is not
     * sorted and this command's direction is not 0,
     * otherwise 0.
     */
     public int getCommandStatus(ActionSupportFilter filter) {
        Object model = filter.getAttribute("model");
        Integer column = (Integer) filter.getAttribute("modelColumn");

        // This check comes before the model check, so a missing or MAX_VALUE column reports 16
        // even when the model is also unusable.
        if (column == null || column.intValue() == Integer.MAX_VALUE ) {
            return 16;
        }

        if (model == null || !(model instanceof SortableInterface) || 
             (column == null)) {             
            return 2;
        }
        
        // The Integer is unboxed here; a negative column is never sortable.
        if (isColumnSortable(column, (SortableInterface)model)) {
            if (isDisabledIfCurrentState()) {
                // 8 (selected) wins over 16, so an already matching sort shows as selected rather
                // than disabled.
                if (isColumnSorted(column.intValue(), this.direction, (SortableInterface)model)) {
                    return 8;
                }
                
                // Direction 0 never yields 16. A column sorted the other way falls through to 0
                // and stays enabled.
                if (!isColumnSorted(column.intValue(), (SortableInterface)model) &&
                        (this.direction != 0)) {
                    return 16;
                }
            }
            
            return 0;
        } else {
            return 4;
        }
     }
}
