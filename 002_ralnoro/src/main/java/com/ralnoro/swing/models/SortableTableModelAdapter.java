package com.ralnoro.swing.models;

import com.ralnoro.codepolicy.SASScope;
import com.ralnoro.table.AccurateRowCountInterface;
import com.ralnoro.table.DeleteRowInterface;
import com.ralnoro.table.InsertRowInterface;
import com.ralnoro.table.SortException;
import com.ralnoro.table.SortableInterface;
import com.ralnoro.table.StaticRowLabelInterface;
import com.ralnoro.table.TrueRowCountCalculatedInterface;
import com.ralnoro.table.UpdateRowInterface;
import com.ralnoro.util.GenericComparator;
import com.ralnoro.util.SortDirectionInterface;
import com.ralnoro.util.UncheckedException;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import javax.swing.event.SwingPropertyChangeSupport;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

/**
 * <p> This is a wrapper around a TableModel that orders its
 * Rows according to a designated column specified in the sortingColumn property. <p><p>
 * @psdk:beaninfo namespace=SSW
 * @psdk:beaninfo package=com.ralnoro.swing.models
 * @psdk:beaninfo doCustomization=true
 */
@SASScope("ALL")
public class SortableTableModelAdapter extends AbstractTableModel implements SortableInterface, ViewDefaultModel,
        TrueRowCountCalculatedInterface, TableModelListener, DeleteRowInterface, InsertRowInterface,
        UpdateRowInterface, SortDirectionInterface, StaticRowLabelInterface {

    protected boolean defaultModelAttached;
    /**
     * Maps view rows to model rows: indexes[view] is the model row shown at that position. It
     * holds only model rows, never the pending uncommitted row.
     */
    protected int[] indexes = new int[0];
    protected String[] sortingColumns = new String[0];
    /**
     * sortedColumns and sortedDirections record the last sort applied, while sortingColumns and
     * sortingDirections hold the one requested. Each column array is parallel to its direction
     * array.
     */
    protected String[] sortedColumns;
    protected int[] sortingDirections;
    protected int[] sortedDirections;
    protected TableModel model;
    protected Comparator defaultComparator = GenericComparator.defaultInstance;
    protected Map columnComparators = new HashMap();
    protected SwingPropertyChangeSupport propertyChangeSupport;
    /**
     * Holds a row that is being entered but has not yet been added to a DefaultTableModel. While
     * it is present it occupies one view row, and other view rows pass through
     * getAdjustedRowNumber before indexes is read.
     */
    private TableModelInsertRowSupport helper = new TableModelInsertRowSupport();

    /** A flag that indicates if the record set can be re-sorted **/
    protected boolean sortAllowed = true;
    /**
     * When set, row labels show view positions instead of model rows.
     */
    protected boolean staticRowLabelOrder = false;

    /**
     * A flag that indicates that the record set is to be resorted whenever the underlying model changes.
     */
    protected boolean autoResort = false;

    /**
     * Are sorts case sensitive or not.
     */
    protected boolean caseSensitive = false;

    /**
     * Creates a new instance of SortableTableModelAdapter
     */
    public SortableTableModelAdapter() {
        this(null);
    }

    /**
     * Creates a new instance of SortableTableModelAdapter
     * @param model The Data Model underlying this table
     */
    public SortableTableModelAdapter(TableModel model) {
        this(model, false);
    }

    /**
     * Creates a new instance of SortableTableModelAdapter
     * @param model The Data Model underlying this table
     * @param freshSort If this is a fresh sort, we won't try to take
     *                  advantage of the secondary sort
     */
    @SASScope
    public SortableTableModelAdapter(TableModel model, boolean freshSort) {
        super();
        setModel(model);
        // freshSort is assigned after setModel, so it has no effect on the index setup done there
        // and only matters for later sorts.
        this.freshSort = freshSort;
    }

    /**
     * @psdk:property desc="The Data Model underlying this table"
     */
    public TableModel getModel() {
        return model;
    }

    /**
     * @param newModel The Data Model underlying this table
     */
    public void setModel(TableModel newModel) {
        // A null model is replaced by a new DefaultTableModel. newDefaultModel sets
        // defaultModelAttached as a side effect, which is why the flag is cleared below only for a
        // model the caller supplied.
        boolean defaultModelUsed = false;
        if (newModel == null) {
            defaultModelUsed = true;
            newModel = newDefaultModel();
        }
        // Setting the same model again does nothing: no events are fired, and the comparators and
        // sort are kept.
        if (model != newModel) {
            TableModel oldModel = model;
            if (oldModel != null) {
                oldModel.removeTableModelListener(this);
            }
            model = newModel;
            model.addTableModelListener(this);
            // Column comparators are keyed by the old model's column names, so they are dropped
            // along with that model.
            columnComparators.clear();
            if (!defaultModelUsed) {
                setDefaultModelAttached(false);
            }
            fireTableStructureChanged();
            reallocateIndexes();
            firePropertyChange("model", oldModel, model);
        }
    }

    protected TableModel newDefaultModel() {
        setDefaultModelAttached(true);
        return new DefaultTableModel();
    }

    public boolean isDefaultModelAttached() {
        return defaultModelAttached;
    }

    protected void setDefaultModelAttached(boolean defaultModelUsed) {
        if (defaultModelUsed != defaultModelAttached) {
            defaultModelAttached = defaultModelUsed;
            // This is only reached on a change, so the old value is the negation of the new one.
            firePropertyChange("defaultModelAttached", defaultModelAttached ? Boolean.FALSE : Boolean.TRUE,
                    defaultModelAttached ? Boolean.TRUE : Boolean.FALSE);
        }
    }

    /** Returns the <code>Object</code> at the specified location
     *  in this <code>SortableTableModelAdapter</code>.
     *  @param aRow - row index
     *  @param aColumn - column index
     */
    public Object getValueAt(int aRow, int aColumn) {
        // The pending row is served from the helper. Every other view row is adjusted first and
        // then mapped through indexes.
        if (helper.isUncommittedRowPresent()) {
            if (aRow == helper.getUncommittedRowNumber()) {
                return helper.getValueAt(aColumn);
            } else {
                aRow = helper.getAdjustedRowNumber(aRow);
            }
        }
        if (aRow > indexes.length) {
            //bad index
            model.getValueAt(aRow, aColumn);
            resort();
            return model.getValueAt(indexes[aRow], aColumn);
        }
        return model.getValueAt(indexes[aRow], aColumn);
    }

    /**
     * Sets the value at the specified location <code>aRow, aColumn</code> in 
     * the model (at the corresponding location) to the value <code>aValue</code>.
     * @param aValue the value to set
     * @param aRow row index
     * @param aColumn column index
     */
    public void setValueAt(Object aValue, int aRow, int aColumn) {
        if (helper.isUncommittedRowPresent()) {
            if (aRow == helper.getUncommittedRowNumber()) {
                helper.setValueAt(aValue, aColumn);
                return;
            } else {
                aRow = helper.getAdjustedRowNumber(aRow);
            }
        }
        model.setValueAt(aValue, indexes[aRow], aColumn);
    }

    /**
     * Convert the index of the view to the model. I.e. while sorting, this
     * index mechanism will need to be consulted.
     *
     * @param viewIndex
     *            The index of the view
     *
     * @return The index in the model, or -1 if the view index is out of range
     */
    public int convertRowIndexToModel(int viewIndex) {
        // Does not account for a pending uncommitted row. Out-of-range view indexes give -1.
        if ((viewIndex < 0) || (viewIndex >= indexes.length)) {
            return -1;
        }

        return indexes[viewIndex];
    }

    /**
     * Convert the index from the model to the view. I.e. if the view has been
     * sorted this will return a different index.
     *
     * @param modelIndex
     *            The index of the model.
     *
     * @return The index of the view.
     */
    public int convertRowIndexToView(int modelIndex) {
        if (modelIndex < 0) {
            return -1;
        }

        // Linear search costing O(rows) per call. Returns -1 if the model row is not mapped.
        for (int i = 0; i < indexes.length; ++i) {
            if (indexes[i] == modelIndex) {
                return i;
            }
        }
        return -1;
    }

    public int getRowCount() {
        int rowCount = model.getRowCount();
        // The pending row is counted here but has no entry in indexes, so this count can exceed
        // indexes.length by one.
        if (helper.isUncommittedRowPresent()) {
            rowCount++;
        }
        return rowCount;
    }

    public int getColumnCount() {
        return model.getColumnCount();
    }

    public String getColumnName(int columnIndex) {
        return model.getColumnName(columnIndex);
    }

    public Class getColumnClass(int columnIndex) {
        return model.getColumnClass(columnIndex);
    }

    public boolean isCellEditable(int row, int column) {
        if (helper.isUncommittedRowPresent()) {
            // The pending row is always editable.
            if (row == helper.getUncommittedRowNumber()) {
                return true;
            }
            row = helper.getAdjustedRowNumber(row);
        }
        return model.isCellEditable(convertRowIndexToModel(row), column);
    }

    /**
     * @param comparator the default comparator to set
     * @psdk:property desc="The default comparator to use for all columns"
     */
    public void setDefaultComparator(Comparator comparator) {
        // null restores the shared GenericComparator default, so defaultComparator is never null.
        if (comparator == null) {
            comparator = GenericComparator.defaultInstance;
        }
        if (defaultComparator != comparator) {
            Object old = defaultComparator;
            defaultComparator = comparator;
            firePropertyChange("defaultComparator", old, defaultComparator);
        }
    }

    /**
     * @return the default comparator
     */
    public Comparator getDefaultComparator() {
        return defaultComparator;
    }

    /**
     * Obtains a comparator to perform comparisons for objects in a column.
     * This may return <b>null</b>.
     * @param column
     *            The name of the column containing the comparable objects.
     * @return the comparator to use for the column.
     */
    public Comparator getColumnComparator(String column) {
        return (Comparator) columnComparators.get(column);
    }

    /**
     * Sets a comparator to perform comparisons for objects in the specified
     * column.
     * @param column
     *            The name of the column containing the comparable objects.
     * @param comparator
     * 	          The comparator to be used for object in a particular column.
     * If this is set to null, default comparison is performed.
     */
    public void setColumnComparator(String column, Comparator comparator) {
        // Fires no property change and does not re-sort, so the comparator takes effect at the
        // next sort. null removes the entry, and the default comparator then applies.
        Comparator oldComparator = getColumnComparator(column);

        if (oldComparator != comparator) {
            if (comparator != null) {
                columnComparators.put(column, comparator);
            } else {
                columnComparators.remove(column);
            }
        }
    }

    /**
     * Reallocate the mapping indexes in model order and clear the sorted state
     */
    public void reallocateIndexes() {
        // Builds an identity mapping and clears the recorded sort, so a later resort() keeps model
        // order.
        int rowCount = model.getRowCount();
        indexes = new int[rowCount];

        for (int row = 0; row < rowCount; row++) {
            indexes[row] = row;
        }
        sortedColumns = new String[0];
        sortedDirections = new int[0];
    }

    public void tableChanged(TableModelEvent e) {
        if (!autoResort) {
            // A null event or a HEADER_ROW event means the structure changed, so the old mapping
            // has no meaning.
            if (e == null || e.getFirstRow() == TableModelEvent.HEADER_ROW) {
                // Always allocate indexes for a cleared table since we shouldn't have
                // any left over indexes from the last structure
                reallocateIndexes();
                fireTableChanged(e);
                return;
            }

            if (e.getType() == TableModelEvent.INSERT) {
                // New model rows are placed at the view positions equal to their model positions.
                // Existing entries at or after start move down by addedCount, and model indexes at
                // or above start are shifted up by addedCount. For example, [2, 0, 1] with one row
                // inserted at 1 becomes [3, 1, 0, 2].
                int start = e.getFirstRow();
                int end = e.getLastRow();
                if (start < 0) {
                    start = 0;
                }
                int addedCount = end - start + 1;
                int clone[] = new int[indexes.length + addedCount];
                int count = 0;
                for (int i = 0; i < indexes.length; i++) {
                    if (i < start) {
                        if (indexes[i] < start) {
                            clone[count++] = indexes[i];
                        } else {
                            clone[count++] = indexes[i] + addedCount;
                        }
                    } else {
                        if (indexes[i] < start) {
                            clone[addedCount + count++] = indexes[i];
                        } else {
                            clone[addedCount + count++] = indexes[i] + addedCount;
                        }
                    }
                }
                for (int i = start; i <= end; i++) {
                    clone[i] = i;
                }
                indexes = clone;
                // While a pending row is committed, the view has already counted that row from the
                // insert event fired by insertUncommittedRow. Forwarding this event would announce
                // the same row twice.
                if (!committingRow) {
                    fireTableChanged(e);
                }
                return;
            }
            if (e.getType() == TableModelEvent.DELETE) {
                // Drop the deleted rows from the mapping and shift the following ones
                int start = e.getFirstRow();
                int end = e.getLastRow();
                if (start < 0) {
                    start = 0;
                }
                // Remaining entries keep their view order, and model indexes past end shift down
                // by deletedCount. For example, [3, 1, 0, 2] with model row 1 deleted becomes [2,
                // 0, 1].
                int deletedCount = end - start + 1;
                int clone[] = new int[indexes.length - deletedCount];
                int count = 0;
                for (int i = 0; i < indexes.length; i++) {
                    if (indexes[i] < start) {
                        clone[count++] = indexes[i];
                    } else if (indexes[i] > end) {
                        clone[count++] = indexes[i] - deletedCount;
                    }
                }
                indexes = clone;
                fireTableChanged(e);
                return;
            }

            // Other change types cannot be patched in place. If the row count no longer matches,
            // the mapping falls back to model order and the sort is lost.
            if (getRowCount() != indexes.length) {
                reallocateIndexes();
                fireTableChanged(e);
            }
            fireTableChanged(e);
        } else {
            // The identity mapping is built here rather than by reallocateIndexes, because that
            // method clears sortedColumns and would leave resort with nothing to sort by.
            int rowCount = model.getRowCount();
            indexes = new int[rowCount];
            for (int row = 0; row < rowCount; row++) {
                indexes[row] = row;
            }
            resort();
            fireTableChanged(e);
        }
    }

    /**
     * Regenerates the sorted array. I.e. if an existing column is
     * edited, this sorting order needs to be re-generated.
     */
    private void sort() {
        int rowCount = model.getRowCount();
        if (sortingColumns.length != 0) {
            Comparator comparator = null;
            // Count the trailing sort columns that are unchanged since the last sort
            int sameColumns = countSameColumns();
            int columns[] = createSortingColumnIndexArray(sameColumns);
            // Store each row set in a separate column set array
            Object orig[][] = createModelDataArray(rowCount, columns);

            Object values[] = new Object[rowCount];

            // Columns are sorted from lowest to highest precedence with a stable sort, so each
            // pass on a higher-precedence column keeps the order left by earlier passes among its
            // ties. Only the leading columns that differ from the last sort are sorted again. For
            // example, after a sort by [B], a request for [A, B] gives a same-column count of 1,
            // so only A is sorted and the existing B order serves as the tie-breaker.
            for (int i = columns.length - 1; i >= 0; i--) {
                comparator = getColumnComparator(sortingColumns[i]);
                if (comparator == null) {
                    comparator = defaultComparator;
                }
                for (int j = 0; j < values.length; j++) {
                    // orig is held in model row order, so the values are gathered in the current
                    // view order to line up with indexes.
                    values[j] = orig[i][indexes[j]];
                }
                // The clones act as merge sources and the originals receive the result, with
                // indexes and values reordered together.
                shuttlesort((int[]) indexes.clone(), indexes, (Object[]) values.clone(), values, comparator, 0,
                        rowCount, sortingDirections[i]);
            }
            sortedColumns = (String[]) sortingColumns.clone();
            sortedDirections = (int[]) sortingDirections.clone();
            // We've probably reordered some things
            if (columns.length > 0) {
                // Rows are reordered but their number is unchanged, so an update over every row is
                // fired rather than a structure change.
                fireTableRowsUpdated(0, rowCount - 1);
            }
        } else {
            // An empty column list means model order.
            reallocateIndexes();
            sortedColumns = new String[0];
            sortedDirections = new int[0];
            fireTableRowsUpdated(0, rowCount - 1);
        }
    }

    // If this is a fresh sort, we won't try to take advantage of the secondary sort
    private boolean freshSort = false;

    /**
     * Counts matching column and direction pairs from the end of both lists and stops at the first
     * mismatch. Column names are compared with ==, so only identical String instances count as
     * unchanged. Returns 0 when freshSort is set, which forces every column to be sorted.
     */
    private int countSameColumns() {
        int sameColumns = 0;

        // If this is a fresh sort, we won't be able to do a secondary sort
        if (freshSort) {
            return 0;
        }

        if ((sortingColumns != null) && (sortedColumns != null) && (sortedDirections != null)
                && (sortingDirections != null)) {
            for (int i = 0; (i < Math.min(sortedColumns.length, sortingColumns.length))
                    && (sortedColumns[sortedColumns.length - i - 1] == sortingColumns[sortingColumns.length - i
                            - 1])
                    && (sortedDirections[sortedDirections.length - i - 1] == sortingDirections[sortingDirections.length
                            - i - 1]); i++) {
                sameColumns++;
            }
        }
        return sameColumns;
    }

    private int[] createSortingColumnIndexArray(int sameColumns) {
        // Only the first length minus sameColumns columns need values. findColumn resolves each
        // name against this model's column names.
        int columns[] = new int[sortingColumns.length - sameColumns];
        for (int i = columns.length - 1; i >= 0; i--) {
            columns[i] = findColumn(sortingColumns[i]);
        }
        return columns;
    }

    private Object[][] createModelDataArray(int rowCount, int[] columns) {
        // Each cell is read from the model once, indexed by sort column and then model row, so
        // comparisons never call the model again.
        Object orig[][] = new Object[columns.length][rowCount];
        for (int j = 0; j < rowCount; j++) {
            for (int i = columns.length - 1; i >= 0; i--) {
                orig[i][j] = model.getValueAt(j, columns[i]);
            }
        }
        return orig;
    }

    /**
     * A comparison method
     * @param value1 value that is converted to lower case before comparing when sorting is not case sensitive.
     * @param value2 value that is converted to lower case before comparing when sorting is not case sensitive.
     * @param direction direction of comparing
     * @return see {@link Comparator} for the return value details
     */
    private int compare(Comparator comp, Object value1, Object value2, int direction) {
        int result = 0;
        // Values are lower-cased only when both are Strings. Mixed types go to the comparator
        // unchanged.
        if (!isCaseSensitive() && (value1 instanceof String) && (value2 instanceof String)) {
            result = comp.compare(((String) value1).toLowerCase(), ((String) value2).toLowerCase());
        } else {
            result = comp.compare(value1, value2);
        }
        // A zero result stays zero, so ties remain ties and the merge stays stable. Direction 0 is
        // ascending and any other value reverses the order. A comparator result of
        // Integer.MIN_VALUE is not reversed, because negating it overflows to itself.
        return (result == 0) ? result : (direction == 0) ? result : -result;
    }

    /**
     * A stable merge sort (shuttle sort) that reorders the index array
     * together with the values being compared.
     */
    private void shuttlesort(int from[], int to[], Object origValues[], Object values[], Comparator comp, int low,
            int high, int direction) {
        // Sorts the range [low, high). At each level, from and to swap roles: the halves are
        // sorted into from and origValues, then merged into to and values. This is why the caller
        // passes copies as the sources.
        if (high - low < 2) {
            return;
        }
        int middle = (low + high) / 2;
        shuttlesort(to, from, values, origValues, comp, low, middle, direction);
        shuttlesort(to, from, values, origValues, comp, middle, high, direction);
        int p = low;
        int q = middle;

        /* This is an optional short-cut; at each recursive call,
        check to see if the elements in this subset are already
        ordered.  If so, no further comparisons are needed; the
        sub-array can just be copied.  The array must be copied rather
        than assigned otherwise sister calls in the recursion might
        get out of sinc.  When the number of elements is three they
        are partitioned so that the first set, [low, mid), has one
        element and and the second, [mid, high), has two. We skip the
        optimisation when the number of elements is three or less as
        the first compare in the normal merge will produce the same
        sequence of steps. This optimisation seems to be worthwhile
        for partially ordered lists but some analysis is needed to
        find out how the performance drops to Nlog(N) as the initial
        order diminishes - it may drop very quickly.
        */
        if ((high - low >= 4) && (compare(comp, origValues[middle - 1], origValues[middle], direction) <= 0)) {
            for (int i = low; i < high; i++) {
                to[i] = from[i];
                values[i] = origValues[i];
            }
            return;
        }

        // A normal merge.
        for (int i = low; i < high; i++) {
            // Taking the left element on equality (<= 0) keeps equal rows in their prior order,
            // which the multi-column sort relies on.
            if ((q >= high)
                    || ((p < middle) && (compare(comp, origValues[p], origValues[q], direction) <= 0))) {
                values[i] = origValues[p];
                to[i] = from[p++];
            } else {
                values[i] = origValues[q];
                to[i] = from[q++];
            }
        }
    }

    private void quickSort(int[] list, Object[] values, Comparator comp, int first, int last, int direction) {
        if (first >= last) {
            return;
        }

        int lo = first, hi = last;
        Object mid = values[(first + last) / 2];
        // partition
        do {
            while (comp.compare(values[lo], mid) < 0) {
                lo++;
            }
            while (comp.compare(values[hi], mid) > 0) {
                hi--;
            }

            if (lo <= hi) {
                // swap
                int tempIndex = list[lo];
                list[lo] = list[hi];
                list[hi] = tempIndex;
                Object tempValue = values[lo];
                values[lo++] = values[hi];
                values[hi--] = tempValue;
            }
        } while (lo <= hi);

        // recursive sort
        quickSort(list, values, comp, first, hi, direction);
        quickSort(list, values, comp, lo, last, direction);
    }

    /**
     * Sort the data model based upon a particular column
     * @param column the column to sort on
     * @psdk:method desc="sorts the model by a particular column using the ascending sort direction"
     */
    public void sortColumn(String column) {
        sortColumn(column, 0);
    }

    /**
     * Sort the data model based upon a particular column
     * @param column the column to sort on
     * @param direction the direction to sort on (ascending or descending)
     * @psdk:method desc="sorts the model by a particular column using the specified sort direction"
     * @psdk:method:parameters column="The name of the column to sort on"
     */
    public void sortColumn(String column, int direction) {
        sortColumns(new String[] { column }, new int[] { direction });
    }

    /**
     * Sort the data model based columns
     * @param columns the columns to sort on, in order of precedence.
     * @param directions the sort directions for each of the columns.
     * @psdk:method desc="sorts the model by a particular column using the specified sort directions"
     */
    public void sortColumns(String columns[], int directions[]) {
        // Both arrays are kept by reference, not copied. directions must hold one entry per
        // column, index for index.
        sortingDirections = directions;
        sortingColumns = columns;
        sort();
    }

    //Interface methods
    public void sort(String columnNames[], int direction[]) throws SortException {
        sortColumns(columnNames, direction);
    }

    public String[] getSortedColumns() {
        if (sortedColumns != null) {
            return sortedColumns;
        }
        return new String[0];
    }

    public int[] getSortedDirections() {
        if (sortedDirections != null) {
            return sortedDirections;
        }
        return new int[0];
    }

    public boolean isColumnSortable(String columnName) {
        //TODO: Isolate by column
        return sortAllowed;
    }

    public boolean isSortAllowed() {
        return sortAllowed;
    }

    /**
     * Sets whether the table may be sorted.
     */
    public void setSortAllowed(boolean allowSorting) {
        if (allowSorting != sortAllowed) {
            sortAllowed = allowSorting;
            firePropertyChange("sortAllowed", sortAllowed ? Boolean.FALSE : Boolean.TRUE, sortAllowed ? Boolean.TRUE
                    : Boolean.FALSE);
        }
    }

    /**
     * Returns whether string comparisons during sorting are case sensitive.
     */
    public boolean isCaseSensitive() {
        return caseSensitive;
    }

    /**
     * Sets whether string comparisons during sorting are case sensitive.
     */
    public void setCaseSensitive(boolean caseSensitive) {
        if (this.caseSensitive != caseSensitive) {
            this.caseSensitive = caseSensitive;
            firePropertyChange("caseSensitive", caseSensitive ? Boolean.FALSE : Boolean.TRUE, caseSensitive ? Boolean.TRUE
                    : Boolean.FALSE);
        }
    }

    public void insertUncommittedRow(int rowIndex) throws UncheckedException {
        TableModel tableModel = getModel();
        // Models that are neither InsertRowInterface nor DefaultTableModel get no pending row and
        // no event.
        if (tableModel instanceof InsertRowInterface) {
            ((InsertRowInterface) tableModel).insertUncommittedRow(rowIndex);
        } else if (tableModel instanceof DefaultTableModel) {
            helper.insertUncommittedRow(this, rowIndex);
            // The helper decides where the pending row sits in the current sort, so the event uses
            // its row number rather than the requested index.
            rowIndex = getUncommittedRowNumber(); // translate the row number to the existing sort.
            fireTableRowsInserted(rowIndex, rowIndex);
        }
    }

    private boolean committingRow = false;

    public void commitUncommittedRow() throws UncheckedException {
        try {
            committingRow = true;
            TableModel tableModel = getModel();
            if (tableModel instanceof InsertRowInterface) {
                ((InsertRowInterface) tableModel).commitUncommittedRow();
            } else if (tableModel instanceof DefaultTableModel) {
                int rowIndex = getUncommittedRowNumber();
                Object temp[] = helper.commitUncommittedRow(this);
                // A null result from the helper means nothing is inserted. A known row number
                // becomes the model insert position, and since tableChanged places a new model row
                // at the matching view position, the committed row stays where the pending row was
                // shown. A row number of -1 appends.
                if (temp != null) {
                    if (rowIndex != -1) {
                        ((DefaultTableModel) tableModel).insertRow(rowIndex, temp);
                    } else {
                        ((DefaultTableModel) tableModel).addRow(temp);
                    }
                }
            }
        } finally {
            // Reset in finally so that a failing insert does not leave later insert events
            // suppressed.
            committingRow = false;
        }
    }

    public void cancelUncommittedRow() throws UncheckedException {
        TableModel tableModel = getModel();
        // Read before the helper cancels, so the delete event names the row as it was shown.
        int row = getUncommittedRowNumber(); // translate the row number to the existing sort.
        if (tableModel instanceof InsertRowInterface) {
            ((InsertRowInterface) tableModel).cancelUncommittedRow();
        } else if (helper.isUncommittedRowPresent()) {
            helper.cancelUncommittedRow(this);
            fireTableRowsDeleted(row, row);
        }
    }

    public boolean isUncommittedRowPresent() {
        TableModel tableModel = getModel();
        if (tableModel instanceof InsertRowInterface) {
            return ((InsertRowInterface) tableModel).isUncommittedRowPresent();
        }
        return helper.isUncommittedRowPresent();
    }

    public int getUncommittedRowNumber() {
        TableModel tableModel = getModel();
        if (tableModel instanceof InsertRowInterface) {
            return ((InsertRowInterface) tableModel).getUncommittedRowNumber();
        }
        return helper.getUncommittedRowNumber();
    }

    public boolean isRowInsertionAllowed() {
        TableModel tableModel = getModel();
        if (tableModel instanceof InsertRowInterface) {
            return ((InsertRowInterface) tableModel).isRowInsertionAllowed();
        } else if (tableModel instanceof DefaultTableModel) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isTableExtendOnly() {
        TableModel tableModel = getModel();
        if (tableModel instanceof InsertRowInterface) {
            return ((InsertRowInterface) tableModel).isTableExtendOnly();
        } else if (tableModel instanceof DefaultTableModel) {
            return false;
        } else {
            return false;
        }
    }

    public boolean isRowUpdateAllowed() {
        TableModel tableModel = getModel();
        if (tableModel instanceof UpdateRowInterface) {
            return ((UpdateRowInterface) tableModel).isRowUpdateAllowed();
        } else if (tableModel instanceof DefaultTableModel) {
            return true;
        } else {
            return false;
        }
    }

    public void deleteRow(int rowIndex) {
        TableModel tableModel = getModel();
        // The view index is translated through indexes, and the model's delete event then updates
        // the mapping through tableChanged. Models of other types ignore the call.
        if (tableModel instanceof DeleteRowInterface) {
            ((DeleteRowInterface) tableModel).deleteRow(indexes[rowIndex]);
        } else if (tableModel instanceof DefaultTableModel) {
            ((DefaultTableModel) tableModel).removeRow(indexes[rowIndex]);
        }
    }

    public boolean isRowDeletionAllowed() {
        TableModel tableModel = getModel();
        if (tableModel instanceof DeleteRowInterface) {
            return ((DeleteRowInterface) tableModel).isRowDeletionAllowed();
        } else if (tableModel instanceof DefaultTableModel) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isAccurateRowCountAvailable() {
        TableModel tableModel = getModel();
        if (tableModel instanceof AccurateRowCountInterface) {
            return ((AccurateRowCountInterface) tableModel).isAccurateRowCountAvailable();
        }
        // Models without the interface are treated as having an accurate row count.
        return true;
    }

    public boolean isTrueRowCountCalculated() {
        TableModel tableModel = getModel();
        if (tableModel instanceof TrueRowCountCalculatedInterface) {
            return ((TrueRowCountCalculatedInterface) tableModel).isTrueRowCountCalculated();
        }
        return true;
    }

    public void setTrueRowCountCalculated(boolean trueRowCountCalculated) {
        TableModel tableModel = getModel();
        if (tableModel instanceof TrueRowCountCalculatedInterface) {
            ((TrueRowCountCalculatedInterface) tableModel).setTrueRowCountCalculated(trueRowCountCalculated);
        }
    }

    /**
     * Causes row labels to be ordered from top to bottom (0..n) rather than using labels pulled from the data model.
     * @psdk:property desc="Causes row labels to be ordered from top to bottom (0..n) rather than using labels pulled from the data model"
     */
    public void setStaticRowLabelOrder(boolean useStaticRowLabelOrder) {
        if (staticRowLabelOrder != useStaticRowLabelOrder) {
            staticRowLabelOrder = useStaticRowLabelOrder;
            firePropertyChange("staticRowLabelOrder", staticRowLabelOrder ? Boolean.FALSE : Boolean.TRUE,
                    staticRowLabelOrder ? Boolean.TRUE : Boolean.FALSE);
        }
    }

    /**
     *  Get the value of staticRowLabelOrder.
     *  @return value of staticRowLabelOrder.
     */
    public boolean isStaticRowLabelOrder() {
        return staticRowLabelOrder;
    }

    /**
     * Turns automatic re-sorting of records on or off when the underlying model changes.
     */
    public void setAutoResortEnabled(boolean useAutoResort) {
        if (autoResort != useAutoResort) {
            autoResort = useAutoResort;
            firePropertyChange("autoResortEnabled", autoResort ? Boolean.FALSE : Boolean.TRUE,
                    autoResort ? Boolean.TRUE : Boolean.FALSE);
        }
    }

    /**
     * Determines if automatic re-sorting of records is enabled.
     */
    public boolean isAutoResortEnabled() {
        return autoResort;
    }

    /**
     * Re-sorts the records using the last sort columns and directions. You can do this manually.
     */
    public void resort() {
        int[] resortingDirections = getSortedDirections();
        String[] resortingColumns = getSortedColumns();
        // Clearing the recorded sort makes countSameColumns return 0, so every column is sorted
        // again against the current data.
        sortedColumns = new String[0];
        sortedDirections = new int[0];
        sortColumns(resortingColumns, resortingDirections);
    }

    public Object getRowLabel(int row) {
        // Static labels number view positions from 1. Otherwise the label is the 1-based model
        // row, so it follows the row when sorted. The pending row has no label.
        if (staticRowLabelOrder) {
            return new Integer(row + 1);
        }

        if (helper.isUncommittedRowPresent()) {
            if (row == helper.getUncommittedRowNumber()) {
                return null;
            }
            row = helper.getAdjustedRowNumber(row);
        }

        return new Integer(indexes[row] + 1);
    }

    public Object[] getRowLabels(int startIndex, int count) {
        // Returns labels for count view rows starting at startIndex, using the same rules as
        // getRowLabel.
        Object[] labels = new Object[count];
        if (staticRowLabelOrder) {
            for (int i = 0; i < count; i++) {
                labels[i] = new Integer(i + startIndex + 1);
            }
        } else {
            if (helper.isUncommittedRowPresent()) {
                for (int i = 0; i < count; i++) {
                    if (i + startIndex == helper.getUncommittedRowNumber()) {
                        labels[i] = null;
                    } else {
                        labels[i] = new Integer(indexes[helper.getAdjustedRowNumber(i + startIndex)] + 1);
                    }
                }
            } else {
                for (int i = 0; i < count; i++) {
                    labels[i] = new Integer(indexes[i + startIndex] + 1);
                }
            }
        }
        return labels;
    }

    public boolean isRowLabelsSupported() {
        return true;
    }

    public boolean isRowsLabelSupported() {
        return true;
    }

    /**
     * Adds a PropertyChangeListener to the listener list.
     * The listener is registered for all properties.
     *
     * @param listener  The PropertyChangeListener to be added
     */
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        // The support object is created lazily. Firing also creates it, so properties can be fired
        // before any listener is added.
        if (propertyChangeSupport == null) {
            propertyChangeSupport = new SwingPropertyChangeSupport(this);
        }
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    /**
     * Removes a PropertyChangeListener from the listener list.
     * This removes a PropertyChangeListener that was registered
     * for all properties.
     *
     * @param listener  The PropertyChangeListener to be removed
     */
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        if (propertyChangeSupport != null) {
            propertyChangeSupport.removePropertyChangeListener(listener);
        }
    }

    /**
     * Fire an updated event for a changed property.
     *
     * @param evt  The PropertyChangeEvent object.
     */
    protected void firePropertyChange(PropertyChangeEvent evt) {
        if (propertyChangeSupport == null) {
            propertyChangeSupport = new SwingPropertyChangeSupport(this);
        }
        propertyChangeSupport.firePropertyChange(evt);
    }

    /**
     * Fire an updated event for a changed property.
     *
     * @param propName  The programmatic name of the property that was changed.
     * @param oldValue  The old value of the property.
     * @param newValue  The new value of the property.
     */
    protected void firePropertyChange(String propName, Object oldValue, Object newValue) {
        if (propertyChangeSupport == null) {
            propertyChangeSupport = new SwingPropertyChangeSupport(this);
        }
        propertyChangeSupport.firePropertyChange(propName, oldValue, newValue);
    }
}
