package com.ralnoro.swing.visuals.tableview;

import java.util.BitSet;

import javax.swing.DefaultListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 *  Adds support for seletion of cells ad-hoc to the default <code>DefaultListSelectionModel</code> 
 *  <p>  Row selection is a special case of cell selection, and hence is supported by this class
 *  <p>  Adding, removing and updating selections with indices will call the equivalent methods 
 *  using ordinals.  The ordinal is a unique reference for a CellSelectionModel object denoting 
 *  a given cell: <code>ordinal = ( row * columnCount ) + column</code>
 */
public class CellSelectionModel extends DefaultListSelectionModel {
    /* Sentinel values marking an empty ordinal range. */
    protected static final int MIN = -1;
    /**
     * MIN is -1, so an empty range (min MAX, max MIN) always has min > max. The "== -1" checks on
     * lastAdjustedOrdinal and lastChangedOrdinal test for this same sentinel.
     */
    protected static final int MAX = Integer.MAX_VALUE;
    /* BitSets used to hold status of ordinals. 
     * Contrary to DefaultListSelectionModel, no mark() value is used here to denote state of ordinals 
     * whose state is changing or underlying values are being reset.*/
    protected BitSet value;
    protected BitSet extendedValue;

    /**
     * Constructs an empty <code>CellSelectionModel<code>,
     * no <code>Table</code> is defined.
     *
     * @see CellSelectionModel#CellSelectionModel(TableView)
     */
    public CellSelectionModel() {
        this(null);
    }

    /**
     * Constructs an empty  <code>CellSelectionModel<code>,
     * assigned a <code>TableView</code>
     *
     * @param table associated with this model.
     * @see CellSelectionModel#setTable
     */
    public CellSelectionModel(TableView table) {
        // setTable touches only the table field, so it can run before the bit sets are created.
        setTable(table);
        
        // These sizes are just a guess.
        //
        value = new BitSet(32);
        extendedValue = new BitSet(32);


        // Default selectionMode already set by super class constructor, but just to ensure:
        setSelectionMode(MULTIPLE_INTERVAL_SELECTION);
        
        // These start as empty ranges, so the selection reads as empty and fireValueChanged sends
        // nothing until some ordinal is marked dirty.
        minOrdinal = MAX;
        maxOrdinal = MIN;
        firstAdjustedOrdinal = MAX;
        lastAdjustedOrdinal = MIN;
        lastChangedOrdinal = MIN;
        firstChangedOrdinal = MAX;
        anchorOrdinal = -1;
        leadOrdinal = -1;
    }
    
    /* The table is used to get number of columns and so the CellSelectionModel can work with
     * ordinals. */
    protected TableView table;

    /*
     *The first index that was effected by a "selectedIndices" mutator.
     */
    protected int firstAdjustedOrdinal;
    /*
     *The last index that was effected by a "selectedIndices" mutator.
     */
    protected int lastAdjustedOrdinal;

    /*
     *The first index changed while the value is adjusting.
     */
    protected int firstChangedOrdinal;
    /*
     *The last index changed while the value is adjusting.
     */
    protected int lastChangedOrdinal;

    /** The anchor is where the selection should start from, often the 1st ordinal clicked in. */
    protected int anchorOrdinal;
    /** The lead is the second ordinal of the most recent selection change. */
    protected int leadOrdinal;

    protected int minOrdinal;
    protected int maxOrdinal;

    public void setTable(TableView newTable) {
        if (newTable != table) {
            table = newTable;

        }
    }


    public TableView getTable() {
        return table; 
    }

    public int getMinSelectionOrdinal() {
        // An empty selection reports -1 here, as ListSelectionModel expects; minOrdinal itself
        // would be MAX.
        return isSelectionEmpty() ? -1 : minOrdinal;
    }

    public int getMaxSelectionOrdinal() {
        // When empty, maxOrdinal is MIN, which is also -1.
        return maxOrdinal;
    }

    public boolean isSelectionEmpty() {
        return minOrdinal > maxOrdinal;
    }

    /**
     * Sets the anchor and lead ordinal as specified.
     * Clears all selections and seletcts the specified
     * indices, as <code>addSelectionInterval</code> would do.
     *
     * @see javax.swing.ListSelectionModel#getMinSelectionIndex
     * @see javax.swing.ListSelectionModel#getMaxSelectionIndex
     * @see #addSelectionInterval
     * @see #clearSelection
	 */
    public void setSelectionInterval(int ordinal1, int ordinal2) {
        // -1 is the "no cell" ordinal that createOrdinal returns. Such calls change neither the
        // selection nor the anchor or lead.
        if (ordinal1 == -1 || ordinal2 == -1) {
            return;
        }

        if (getSelectionMode() == SINGLE_SELECTION) {
            // In single selection only the lead cell is selected.
            ordinal1 = ordinal2;
        }

        // Pending temporary bits are merged first, because the range operations below write only
        // to value.
        updateSelectedValues();
        updateLeadAnchorOrdinals(ordinal1, ordinal2);

        // The whole current bounding block is cleared. Because clearFirst is true, ordinals that
        // are also in the new range stay set.
        int clearMin = minOrdinal;
        int clearMax = maxOrdinal;
        int setMin = Math.min(ordinal1, ordinal2);
        int setMax = Math.max(ordinal1, ordinal2);

        changeSelection(clearMin, clearMax, setMin, setMax);
    }

    /**
     * Sets the anchor and lead ordinal as specified.
     * and selects the specified indices into the selection
     * if multiple selection mode has been set.
     *
     * @see javax.swing.ListSelectionModel#getMinSelectionIndex
     * @see javax.swing.ListSelectionModel#getMaxSelectionIndex
     * @see #setSelectionInterval
     */
    public void addSelectionInterval(int ordinal1, int ordinal2) {
        if (ordinal1 == -1 || ordinal2 == -1) {
            return;
        }

        // The single and single-interval modes replace the selection instead of adding to it.
        if (getSelectionMode() != MULTIPLE_INTERVAL_SELECTION) {
            setSelectionInterval(ordinal1, ordinal2);
            return;
        }

        updateSelectedValues();
        updateLeadAnchorOrdinals(ordinal1, ordinal2);

        // MAX/MIN is an empty clear range, so nothing is cleared.
        int clearMin = MAX;
        int clearMax = MIN;
        int setMin = Math.min(ordinal1, ordinal2);
        int setMax = Math.max(ordinal1, ordinal2);

        changeSelection(clearMin, clearMax, setMin, setMax);
    }

    /**
     * Removes the ordinal range specified by <code>ordinal1<code>
     * and <code>ordinal2<code>, from the selection model.
     * If multiple interval selection is not enabled and the range lies
     * inside the selection, the selection is cleared up to its end.
     * <p>
     * Sets the anchor and lead ordinal as specified.
     *
     * @see javax.swing.ListSelectionModel#getMinSelectionIndex
     * @see javax.swing.ListSelectionModel#getMaxSelectionIndex
     */
    public void removeSelectionInterval(int ordinal1, int ordinal2) {
        if (ordinal1 == -1 || ordinal2 == -1) {
            return;
        }

        updateSelectedValues();
        updateLeadAnchorOrdinals(ordinal1, ordinal2);

        int clearMin = Math.min(ordinal1, ordinal2);
        int clearMax = Math.max(ordinal1, ordinal2);
        int setMin = MAX;
        int setMax = MIN;

        // A single interval must not be split in two. With selection 2..9, removing 4..5 clears
        // 4..9 instead, leaving 2..3.
        if (getSelectionMode() != MULTIPLE_INTERVAL_SELECTION && clearMin > minOrdinal && clearMax < maxOrdinal) {
            clearMax = maxOrdinal;
        }

        changeSelection(clearMin, clearMax, setMin, setMax);
    }

    /**
     * Returns the first selected ordinal.
     *
     * @see javax.swing.ListSelectionModel#getMaxSelectionIndex
     * @return the first selected ordinal
     */
    public int getMinSelectionIndex() {
        return getMinSelectionOrdinal();
    }

    /**
     * Returns the last selected ordinal.
     *
     * @see javax.swing.ListSelectionModel#getMinSelectionIndex
     * @return the last selected ordinal
     */
    public int getMaxSelectionIndex() {
        return getMaxSelectionOrdinal();
    }

    /**
     * Returns true if the specified ordinal is selected.
     */
    public boolean isSelectedIndex(int ordinal) {
        // When the selection is empty, minOrdinal is MAX, so every ordinal returns false here. A
        // negative ordinal therefore never reaches BitSet.get, which throws on negative indices.
        if (ordinal < minOrdinal || ordinal > maxOrdinal) {
            return false;
        } else {
            return (value.get(ordinal) || extendedValue.get(ordinal));
        }
    }

    /**
     * @return the first index argument from the most recent call to
     * setSelectionInterval(), addSelectionInterval() or removeSelectionInterval()
     */
    public int getAnchorSelectionIndex() {
        return anchorOrdinal;
    }

    /**
     * @return the second index argument from the most recent call to
     * setSelectionInterval(), addSelectionInterval() or removeSelectionInterval()
     */
    public int getLeadSelectionIndex() {
        return leadOrdinal;
    }

    /**
     * Sets the anchor selection index. setSelectionInterval,addSelectionInterval,
     * and removeSelectionInterval take an "anchor" and "lead" index that
     * define the most recent change to the selection.  By using this
     * in conjunction with setLeadAnchorNotificationEnabled, you can 
     * choose not to dispatch the update to listeners until you've determined the new
     * "lead" value.  The method submits any pending changes, sets anchorOrdinal and fires.
     *
     * @see #getValueIsAdjusting
     * @see #setLeadSelectionIndex
     * @see #setLeadAnchorNotificationEnabled
     * @see #removeIndexInterval
     * @see #insertIndexInterval
     */
    public void setAnchorSelectionIndex(int ordinal) {
        updateSelectedValues();
        updateLeadAnchorOrdinals(ordinal, leadOrdinal);
        anchorOrdinal = ordinal;
        fireValueChanged();
    }

    /**
     * Sets the lead selection index. setSelectionInterval,addSelectionInterval,
     * and removeSelectionInterval take an "anchor" and "lead" index that
     * define the most recent change to the selection.  By using this
     * in conjunction with setLeadAnchorNotificationEnabled, you can 
     * choose not to dispatch the update to listeners until you've determined the new
     * "lead" value.  The method sets the new <code>leadOrdinal<code>, applies the
     * change between anchor and lead and fires a <code>ListSelectionEvent<code>.
     *
     * @see #getValueIsAdjusting  
     * @see #setAnchorSelectionIndex
     * @see #setLeadAnchorNotificationEnabled
     * @see #removeIndexInterval
     * @see #insertIndexInterval
     */
    public void setLeadSelectionIndex(int ordinal) {
        // This local shadows the field. In single selection the local moves to the new ordinal,
        // while this.anchorOrdinal keeps the old anchor so the old range below can still be
        // computed from it.
        int anchorOrdinal = this.anchorOrdinal;
        if (anchorOrdinal == -1 || ordinal == -1) {
            return;
        }

        // On the first lead, the old range collapses to the span from the anchor to the new
        // ordinal.
        if (leadOrdinal == -1) {
            leadOrdinal = ordinal;
        }

        // Preserve the value of the selection ordinal at the anchor position.
        boolean shouldSelect = value.get(this.anchorOrdinal) || extendedValue.get(this.anchorOrdinal);
        // Outside single selection the drag is written to the temporary extendedValue layer, which
        // the next updateSelectedValues merges into value. Single selection writes to value
        // directly.
        BitSet bits = extendedValue;

        if (getSelectionMode() == SINGLE_SELECTION) {
            bits = value;
            anchorOrdinal = ordinal;

            // Ensure the selection ordinal at the anchor position is selected.
            shouldSelect = true;
        }
        // With columnCount 1, anchor 3 selected, old lead 7 and new ordinal 5, the old range is
        // 3..7 and the new range is 3..5. Clearing 3..7 and setting 3..5 with clearFirst true
        // leaves 3..5 set and 6..7 cleared.
        int oldMin = Math.min(this.anchorOrdinal, leadOrdinal);
        int oldMax = Math.max(this.anchorOrdinal, leadOrdinal);
        int newMin = Math.min(anchorOrdinal, ordinal);
        int newMax = Math.max(anchorOrdinal, ordinal);
        
        updateLeadAnchorOrdinals(anchorOrdinal, ordinal);

        // Apply the changes.
        if (shouldSelect) {
            changeSelection(bits, oldMin, oldMax, newMin, newMax, true);
        } else {
            // When the anchor is unselected, the new range is cleared and the old range set, with
            // clearFirst false, so ordinals in both ranges end up cleared.
            changeSelection(bits, newMin, newMax, oldMin, oldMax, false);
        }
    }


    /**
     * Creates a gap of <code>length<code> after the item at <code>ordinal<code>.  
     * If <code>before<code> is true, the gap is inserted before <code>ordinal<code>.
     * Moves all of the values above the affected ordinals up. Sets the states of the new
     * ordinals equal to the state of the ordinal at <code>ordinal<code>.
     */
    public void insertIndexInterval(int ordinal, int length, boolean before) {
        // With ordinal 4 and length 2, the gap is 5..6 after the ordinal, or 4..5 when before is
        // true.
        int insMinIndex = before ? ordinal : ordinal + 1;
        int insMaxIndex = insMinIndex + length - 1;

        // shift from the top down so no state is overwritten before it is moved
        for (int i = maxOrdinal; i >= insMinIndex; i--) {
            setState(i + length, value.get(i) || extendedValue.get(i));
        }
        // The inserted ordinals all take a single state read at ordinal.
        boolean setInsertedValues = value.get(ordinal) || extendedValue.get(ordinal);
        for (int i = insMinIndex; i <= insMaxIndex; i++) {
            setState(i, setInsertedValues);
        }

        fireValueChanged();
        validateMinAndMaxOrdinal();
    }

    /**
     * Removes the states starting with <code>ordinal1<code> and ending with <code>ordinal2<code>.
     * Moves the remaining values after ordinal 2 down to ordinal 1.  
     * Called when items are removed from the <code>DefaultListSelectionModel's<code> model.
     */
    public void removeIndexInterval(int ordinal1, int ordinal2) {
        int rmMinIndex = Math.min(ordinal1, ordinal2);
        int rmMaxIndex = Math.max(ordinal1, ordinal2);
        int gapLength = rmMaxIndex - rmMinIndex + 1;

        // shift the states above the gap down, starting at the gap
        for (int i = rmMinIndex; i <= maxOrdinal; i++) {
            // BitSet.get beyond the highest set bit returns false, so the top gapLength ordinals
            // end up cleared. For example, removing 3..5 gives a gap of 3, so the state at 6 moves
            // to 3.
            setState(i, value.get(i + gapLength) || extendedValue.get(i + gapLength));
        }

        fireValueChanged();
        validateMinAndMaxOrdinal();
    }

    // Sets or clears the ordinal in both bit sets.
    private void setState(int index, boolean state) {
        // Both sets get the same state, because reads OR the two sets together.
        if (state) {
            set(value, index);
            set(extendedValue, index);
        } else {
            clear(value, index);
            clear(extendedValue, index);
        }
    }

    //Methods relating Ordinal to Row, Column.
    //
    /**
     * Adds a row/column intersection pair to the selection model.
     * Wraps addSelectionInterval(int ordinal1, int ordinal2).
     */
    public void addSelection(int row, int column) {
        addSelectionInterval(row, column, row, column);
    }

    /**
     * Sets a row/column into the selection model.
     * Wraps setSelectionInterval(int, int).
     * Sets the anchor and lead ordinal as specified.
     */
    public void setSelection(int row, int column) {
        setSelectionInterval(row, column, row, column);
    }

    /**
     * Sets a row/column range into the selection model.
     * Wraps setSelectionInterval(int, int).
     * Sets the anchor and lead ordinal as specified.
     */
    public void setSelectionInterval(int row1, int column1, int row2, int column2) {
        int ordinal1 = createOrdinal(row1, column1);
        int ordinal2 = createOrdinal(row2, column2);
        setSelectionInterval(ordinal1, ordinal2);
    }

    /**
     * Adds a row/column range into the selection model.
     * Wraps addSelectionInterval(int, int).
     * Sets the anchor and lead ordinal as specified.
     */
    public void addSelectionInterval(int row1, int column1, int row2, int column2) {
        int ordinal1 = createOrdinal(row1, column1);
        int ordinal2 = createOrdinal(row2, column2);
        addSelectionInterval(ordinal1, ordinal2);
    }

    /**
     * Removes a row/column pair from the selection model.
     * Wraps removeSelectionInterval(int, int).
     * Sets the anchor and lead ordinal as specified.
     */
    public void removeSelection(int row, int column) {
        removeSelectionInterval(row, column, row, column);
    }

    /**
     * Removes a row/column range from the selection model.
     * Wraps removeSelectionInterval(int, int).
     * Sets the anchor and lead ordinal as specified.
     */
    public void removeSelectionInterval(int row1, int column1, int row2, int column2) {
        int ordinal1 = createOrdinal(row1, column1);
        int ordinal2 = createOrdinal(row2, column2);
        removeSelectionInterval(ordinal1, ordinal2);
    }

     /**
     * Sets the Selection anchor cell.
     * Wraps  setAnchorSelectionIndex
     */
    public void setAnchorSelectionCell(int row, int column) {
        int ordinal = createOrdinal(row, column);
        setAnchorSelectionIndex(ordinal);
    }

    /**
     * Sets the Selection lead cell.
     * Wraps setLeadSelectionIndex()
     */
    public void setLeadSelectionCell(int row, int column) {
        int ordinal = createOrdinal(row, column);
        setLeadSelectionIndex(ordinal);
    }

    /**
     * Sets the selection state of all ordinals to false. If column count not set, assumes 1.
     * (Row seletion requires a column count of 1).
     *
     */
    public void clearSelection() {

        // Without a table, ordinals equal rows.
        int columnCount = 1;
        
        if (getTable() != null) {
        	columnCount = getTable().getColumnCount();        	
        }
        
        // A column count of zero or less skips the clear, so no division by zero happens below.
        if (columnCount > 0) {
            // the ranges for the following methods to be valid we need to pass min, max
            int row1 = minOrdinal / columnCount;
            int column1 = minOrdinal % columnCount;
            int row2 = maxOrdinal / columnCount;
            int column2 = maxOrdinal % columnCount;
            removeSelectionInterval(row1, column1, row2, column2);
        }
    }

    /**
     * Merges the temporary selection held in <code>extendedValue</code> into
     * <code>value</code> and clears <code>extendedValue</code>.
     */
    protected void updateSelectedValues() {
        // extendedValue is cleared bit by bit up to its highest set bit, which leaves it empty.
        value.or(extendedValue);
        int size = extendedValue.length();
        for (int i = 0; i < size; i++) {
            extendedValue.clear(i);
        }
    }

    /**
     * Returns true if the cell at the given row and column is selected.
     */
    public boolean isSelected(int row, int column) {
        return isSelectedIndex(createOrdinal(row, column));
    }

    //Changes states in bit map.
    //
    protected void set(BitSet bits, int ordinal) {
        // Only real changes mark an ordinal dirty, so fired events cover only altered ordinals.
        if (bits.get(ordinal)) {
            return;
        }
        bits.set(ordinal);
        markAsDirty(ordinal);

        // Update minOrdinal, maxOrdinal
        minOrdinal = Math.min(minOrdinal, ordinal);
        maxOrdinal = Math.max(maxOrdinal, ordinal);
    }

    protected void clear(BitSet bits, int ordinal) {
        if (!bits.get(ordinal)) {
            return;
        }
        bits.clear(ordinal);
        markAsDirty(ordinal);

        // Reset minOrdinal and maxOrdinal once nothing is selected.
        //
        if (value.length() == 0 && extendedValue.length() == 0) {
            minOrdinal = MAX;
            maxOrdinal = MIN;
        }
        else if (isSelectionEmpty()) {
            minOrdinal = MAX;
            maxOrdinal = MIN;
        }

    }

    protected void markAsDirty(int ordinal) {
        firstAdjustedOrdinal = Math.min(firstAdjustedOrdinal, ordinal);
        lastAdjustedOrdinal = Math.max(lastAdjustedOrdinal, ordinal);
    }

    protected boolean contains(int min, int max, int ordinal) {
        return ordinal >= min && ordinal <= max;
    }

    protected void updateLeadAnchorOrdinals(int anchorOrdinal, int leadOrdinal) {
        // The old and new anchor and lead ordinals are added to the dirty range, so the event
        // covers cells whose anchor or lead status changed. An old value of -1 is skipped.
        if (leadAnchorNotificationEnabled) {
            if (this.anchorOrdinal != anchorOrdinal) {
                if (this.anchorOrdinal != -1) {
                    markAsDirty(this.anchorOrdinal);
                }
                markAsDirty(anchorOrdinal);
            }

            if (this.leadOrdinal != leadOrdinal) {
                if (this.leadOrdinal != -1) {
                    markAsDirty(this.leadOrdinal);
                }
                markAsDirty(leadOrdinal);
            }
        }
        this.anchorOrdinal = anchorOrdinal;
        this.leadOrdinal = leadOrdinal;
    }

    /** Validates minOrdinal, maxOrdinal.  This needs to be computed in the worst case; a different
     * implementation may provided more savings in specific cases.*/
    protected void validateMinAndMaxOrdinal() {
        // Without a table the bounds are left as they are.
        if (getTable() != null) {
            int columnCount = Math.max(1, getTable().getColumnCount());
            // The rowmax and rowmin are reliant on setting of the column
            // max and column min.  
            int rowMin = MAX;
            int rowMax = MIN;
            int columnMin = MAX;
            int columnMax = MIN;
    
            // With columnMin starting at MAX this condition holds on entry.
            if (columnMin > 0 || columnMax < columnCount - 1) {
                boolean gotFirst = false;
                int size = value.length();  //optimize to reduce wasted searching
                if (size > 0) {
                    // The highest set bit is length() - 1. For example, a length of 8 with 3
                    // columns gives row 2.
                    int row = (size-1)/columnCount;
                    if (row > rowMax) {
                        rowMax = row;
                    }
                }
                // Scanning stops once columns 0 and columnCount - 1 have both been seen, because
                // the bounding column range cannot widen any further.
                for (int i = 0; i < size && (columnMin > 0 || columnMax < columnCount - 1); i++) {
                    if (value.get(i)) {
                        int col = i % columnCount;
                        if (col < columnMin) {
                            columnMin = col;
                        }
                        if (col > columnMax) {
                            columnMax = col;
                        }
                        // The first set bit holds the lowest row, since ordinals grow row by row.
                        if (!gotFirst) {
                            gotFirst = true;
                            int row = i / columnCount;
                            if (row < rowMin) {
                                rowMin = row;
                            }
                        }
                    }
                }
                gotFirst = false;
                size = extendedValue.length();
                if (size > 0) {
                    int row = (size-1)/columnCount;
                    if (row > rowMax) {
                        rowMax = row;
                    }
                }
                // This scan also continues until a first bit is found, so rowMin takes the lowest
                // row of extendedValue as well.
                for (int i = 0; i < size && (!gotFirst || columnMin > 0 || columnMax < columnCount - 1); i++) {
                    if (extendedValue.get(i)) {
                        int col = i % columnCount;
                        if (col < columnMin) {
                            columnMin = col;
                        }
                        if (col > columnMax) {
                            columnMax = col;
                        }
                        if (!gotFirst) {
                            gotFirst = true;
                            int row = i / columnCount;
                            if (row < rowMin) {
                                rowMin = row;
                            }
                        }
                    }
                }
            }
            // These are the corners of a row/column bounding box, not necessarily selected cells.
            // With 3 columns and cells (1,2) and (3,0) selected, min is (1,0) = 3 and max is (3,2)
            // = 11. With both sets empty, rowMin stays MAX and rowMax stays MIN, so createOrdinal
            // keeps the empty sentinels MAX and -1.
            minOrdinal = createOrdinal(rowMin, columnMin);
            maxOrdinal = createOrdinal(rowMax, columnMax);
        }
    }

    /**
     * Does the actual work of clearing and setting cell selections.
     * The clear and set ranges are treated as blocks of rows and columns
     * and are applied one row at a time.
     *
     * @param bits the bit set to change
     * @param clearMin the starting ordinal for deletion
     * @param clearMax the ending ordinal for deletion
     * @param setMin the starting ordinal for insertion
     * @param setMax the ending ordinal for insertion
     * @param clearFirst  if true, ordinals in both ranges end up set;
     *        otherwise they end up cleared.
     */
    protected void changeSelection(
    BitSet bits,
    int clearMin,
    int clearMax,
    int setMin,
    int setMax,
    boolean clearFirst) {
        int columnCount = 0;

        
        if (getTable() != null) {
        	columnCount = getTable().getColumnCount();        	
        }
        columnCount = Math.max(1, columnCount);

        //Get the rows of the clear range.
        //
        int clearMinRowInit;
        // The sentinels are kept as they are rather than divided, so an empty clear range stays
        // empty in row terms.
        if (clearMin == MAX) {
            clearMinRowInit = MAX;
        } else {
            clearMinRowInit = clearMin / columnCount;
        }
        int clearMaxRowInit;
        if (clearMax == MIN) {
            clearMaxRowInit = MIN;
        } else {
            clearMaxRowInit = clearMax / columnCount;
        }
        //Sort the rows; an empty clear range yields clearMinRow = MAX and clearMaxRow = MIN.
        //
        int clearMaxRow = Math.max(clearMinRowInit, clearMaxRowInit);
        int clearMinRow = Math.min(clearMinRowInit, clearMaxRowInit);
        if (clearMax == MIN) {
            clearMaxRow = MIN;
        }
        if (clearMaxRow == MAX) {
            clearMaxRow = MIN;
        }
        if (clearMin == MAX) {
            clearMinRow = MAX;
        }
        if (clearMinRow == MIN) {
            clearMinRow = MAX;
        }
        //Get the column min and max.
        //
        int clearMinColumnInit = MAX;
        if (clearMin != MAX) {
            clearMinColumnInit = clearMin % columnCount;
        }
        int clearMaxColumnInit = MIN;
        if (clearMax != MIN) {
            clearMaxColumnInit = clearMax % columnCount;
        }
        //Sort column minima.
        //
        int clearMinColumn = Math.min(clearMinColumnInit, clearMaxColumnInit);
        int clearMaxColumn = Math.max(clearMinColumnInit, clearMaxColumnInit);
        // When one end is a sentinel, min or max picks the sentinel, so it is replaced by the real
        // column from the other end.
        if (clearMinColumn == MIN) {
            clearMinColumn = clearMinColumnInit;
        }
        if (clearMaxColumn == MAX) {
            clearMaxColumn = clearMaxColumnInit;
        }

        //Get the row minima for inserted ordinals.
        //
        int setMinRow = setMin / columnCount;
        int setMaxRow = setMax / columnCount;
        int setMaxRowSort = Math.max(setMinRow, setMaxRow);
        int setMinRowSort = Math.min(setMinRow, setMaxRow);
        if (setMax == MIN) {
            setMaxRowSort = MIN;
        }
        if (setMaxRowSort == MAX) {
            setMaxRowSort = MAX;
        }
        if (setMin == MAX) {
            setMinRowSort = MAX;
        }
        if (setMinRowSort == MIN) {
            setMinRowSort = MAX;
        }
        //Get insert column minima.
        //
        int setMinColumnInit = MAX;
        if (setMin != MAX) {
            setMinColumnInit = setMin % columnCount;
        }
        int setMaxColumnInit = MIN;
        if (setMax != MIN) {
            setMaxColumnInit = setMax % columnCount;
        }
        //Sort insert column minima.
        //
        int setMinColumn = Math.min(setMinColumnInit, setMaxColumnInit);
        int setMaxColumn = Math.max(setMinColumnInit, setMaxColumnInit);
        if (setMinColumn == MIN) {
            setMinColumn = setMinColumnInit;
        }
        if (setMaxColumn == MAX) {
            setMaxColumn = setMaxColumnInit;
        }

        //Clear and set the ranges one row at a time.
        //
        int currentClearMin = MAX;
        int currentClearMax = MIN;
        int currentSetMin = MAX;
        int currentSetMax = MIN;


        int maxRow = Math.max(clearMaxRow, setMaxRowSort);
        int minRow = Math.min(clearMinRow, setMinRowSort);
        // Both ranges are applied as row/column blocks, not as flat ordinal spans. With 3 columns,
        // clearing 4..11 covers rows 1..3 and columns 1..2, so ordinals 4, 5, 7, 8, 10 and 11 are
        // cleared while 6 and 9 (column 0) are untouched. When both ranges are empty, minRow is
        // MAX and maxRow is MIN, so the loop does not run.
        for (int j = minRow; j <= maxRow; j++) {
            //If the row is outside the clear rows, no clear is to be done.
            //
            if (j > clearMaxRow) {
                currentClearMin = MAX;
                currentClearMax = MIN;
            } else if (j < clearMinRow) {
                currentClearMin = MAX;
                currentClearMax = MIN;

            } else {
                currentClearMin = createOrdinal(j, clearMinColumn);
                currentClearMax = createOrdinal(j, clearMaxColumn);
            }
            //Similarly for inserts.
            //
            if (j > setMaxRowSort) {
                currentSetMin = MAX;
                currentSetMax = MIN;
            } else if (j < setMinRowSort) {
                currentSetMin = MAX;
                currentSetMax = MIN;
            } else {
                currentSetMin = createOrdinal(j, setMinColumn);
                currentSetMax = createOrdinal(j, setMaxColumn);
            }
            //Finally perform the removal and insertion across a row.
            //
            int minColumn = Math.min(currentClearMin, currentSetMin);
            int maxColumn = Math.max(currentClearMax, currentSetMax);
            for (int i = minColumn; i <= maxColumn; i++) {
                boolean shouldClear = contains(currentClearMin, currentClearMax, i);
                boolean shouldSet = contains(currentSetMin, currentSetMax, i);
                // In the overlap, clearFirst true keeps the ordinal set and false keeps it
                // cleared, so only one of the two actions below applies.
                if (shouldClear && shouldSet) {
                    if (clearFirst) {
                        shouldClear = false;
                    } else {
                        shouldSet = false;
                    }
                }
                if (shouldSet) {
                    set(bits, i);
                }
                if (shouldClear) {
                    clear(bits, i);
                }
            }
        }
        // Bounds are recomputed before listeners run, so listeners read current min and max
        // values.
        validateMinAndMaxOrdinal();
        fireValueChanged();
    }

    protected void changeSelection(int clearMin, int clearMax, int setMin, int setMax, boolean clearFirst) {
        changeSelection(value, clearMin, clearMax, setMin, setMax, clearFirst);
    }

    protected void changeSelection(int clearMin, int clearMax, int setMin, int setMax) {
        changeSelection(clearMin, clearMax, setMin, setMax, true);
    }

    protected void changeTempSelection(
    int clearMin,
    int clearMax,
    int setMin,
    int setMax,
    boolean clearFirst) {
        changeSelection(extendedValue, clearMin, clearMax, setMin, setMax, clearFirst);
    }

    protected void changeTempSelection(int clearMin, int clearMax, int setMin, int setMax) {
        changeTempSelection(clearMin, clearMax, setMin, setMax, true);
    }

    protected int createOrdinal(int row, int column) {
        // -1 passes through as "no cell". MAX passes through as the empty-range sentinel, so MAX
        // is never multiplied by a column count. Otherwise, row 2, column 1 with 4 columns gives
        // 9.
        if (row == -1 || column == -1) {
            return -1;
        }
        if (row == MAX || column == MAX) {
            return MAX;
        }

        //otherwise if everything OK
        //
        int colCount = 0;
        if (getTable() != null) {
        	colCount = getTable().getColumnCount();        	
        }

        return column + (row * Math.max(1, colCount));

    }

    //Methods for firing actions (notifying the listeners) which are wrapped by the alternative fireValueChanged
    protected void fireValueChanged(boolean isAdjusting) {
        // -1 is MIN, meaning nothing accumulated while adjusting.
        if (lastChangedOrdinal == -1) {
            return;
        }
        //Fire a ListSelectionEvent at each listener
        int oldfirstChangedOrdinal = firstChangedOrdinal;
        int oldlastChangedOrdinal = lastChangedOrdinal;
        // The range is reset before dispatch, so changes made by listeners start a new range.
        firstChangedOrdinal = MAX;
        lastChangedOrdinal = MIN;
        fireValueChanged(oldfirstChangedOrdinal, oldlastChangedOrdinal, isAdjusting);
    }

    protected void fireValueChanged(int firstOrdinal, int lastOrdinal) {
        fireValueChanged(firstOrdinal, lastOrdinal, getValueIsAdjusting());
    }

    protected void fireValueChanged(int firstOrdinal, int lastOrdinal, boolean isAdjusting) {

        // Guaranteed to return a non-null array

        Object[] listeners = listenerList.getListenerList();

        // Process the listeners last to first, notifying
        // those that are interested in this event
        ListSelectionEvent e = null;
        // The listener list holds class/listener pairs, walked last to first. One event is built
        // lazily and shared by all listeners.
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == ListSelectionListener.class) {
                if ((e == null) || (!(e instanceof ListSelectionEvent)))
                    e = new ListSelectionEvent(this, firstOrdinal, lastOrdinal, isAdjusting);
                ((ListSelectionListener) listeners[i + 1]).valueChanged(e);
            }
        }
    }

    //Same as for DefaultListSelectionModel;  fire an event if the selection has altered.
    //
    protected void fireValueChanged() {
        // MIN means no ordinal was marked dirty since the last fire.
        if (lastAdjustedOrdinal == -1) {
            return;
        }

        boolean isAdjusting = getValueIsAdjusting();

        /* While the value is adjusting, accumulate the range of
         * indices that have changed, starting with the range set by a
         * previous fireValueChanged() or the range specified by this mutator. 
         */
        if (isAdjusting) {
            // While adjusting, the changed range accumulates across calls and is sent through
            // fireValueChanged(boolean).
            firstChangedOrdinal = Math.min(firstChangedOrdinal, firstAdjustedOrdinal);
            lastChangedOrdinal = Math.max(lastChangedOrdinal, lastAdjustedOrdinal);
        }

        // This is reset before dispatch for the same reason, and so that a second call with no new
        // changes returns early above.
        int oldfirstAdjustedOrdinal = firstAdjustedOrdinal;
        int oldlastAdjustedOrdinal = lastAdjustedOrdinal;
        firstAdjustedOrdinal = MAX;
        lastAdjustedOrdinal = MIN;
        fireValueChanged(oldfirstAdjustedOrdinal, oldlastAdjustedOrdinal);
    }

    public String toString() {
        String vs = value.toString();
        String tvs = extendedValue.toString();
        String comma = ", ";
        // BitSet.toString gives "{}" for an empty set, so the comma is added only when both sets
        // are non-empty. For example, "{1, 2" + ", " + "5}" gives "{1, 2, 5}".
        if (tvs.length() <= 2 || vs.length() <= 2) {
            comma = "";
        }
        String s =
            (getValueIsAdjusting() ? "~" : "=")
                + vs.substring(0, vs.length() - 1)
                + comma
                + tvs.substring(1);
        return getClass().getName() + " " + Integer.toString(hashCode()) + " " + s;
    }


    public Object clone() throws CloneNotSupportedException {
        CellSelectionModel clone = (CellSelectionModel) super.clone();
        // The bit sets are copied so the clone and the original change independently; the table
        // reference stays shared.
        clone.value = (BitSet) value.clone();
        clone.extendedValue = (BitSet) extendedValue.clone();
        return clone;
    }


}
