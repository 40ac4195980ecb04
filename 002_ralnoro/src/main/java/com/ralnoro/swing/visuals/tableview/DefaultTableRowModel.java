/*
 * Keeps a view-to-model row mapping for a TableView, in which tableRows holds, at each view
 * position, the Integer model row shown there. The constructor builds an identity mapping and
 * registers for the table's property changes and its model's events. tableChanged then keeps the
 * mapping in step with inserted and deleted model rows, and propertyChange rebuilds it when the
 * table's model is replaced. moveRow reorders the mapping and the row selection model together,
 * while clearRowMoves restores ascending order between held top and bottom rows. Row selection
 * events, moves and margin changes reach TableRowModelListeners through one EventListenerList.
 */
package com.ralnoro.swing.visuals.tableview;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.Serializable;
import java.util.EventListener;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultListSelectionModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

public class DefaultTableRowModel implements TableRowModel, PropertyChangeListener, TableModelListener, ListSelectionListener, Serializable, SwingConstants
{
    private TableView table;
    /**
     * View row i displays model row tableRows.get(i), so a list of [2,0,1] shows model row 2
     * first.
     */
    protected List tableRows;
    protected ListSelectionModel selectionModel;
    protected int rowMargin;
    protected EventListenerList listenerList;
    /**
     * One ChangeEvent is shared by every margin notification; being transient, it is created again
     * lazily after deserialization.
     */
    protected transient ChangeEvent changeEvent;
    protected boolean rowSelectionAllowed;
    /**
     * Set by moveRow and cleared by clearRowMoves, which does nothing while it is false.
     */
    private boolean rowMoved;

    public DefaultTableRowModel(TableView table)
    {
        listenerList = new EventListenerList();
        this.table = table;
        // createRowMappings reads the model through getTable(), so the table must be assigned
        // before this call.
        createRowMappings();
        //Create the selection model
        setSelectionModel(createSelectionModel());
        getSelectionModel().setAnchorSelectionIndex(0);
        // rowMargin starts at 0, so setting 1 fires a margin change; listenerList must already
        // exist for that, though it holds no listeners yet.
        setRowMargin(1);
        setRowSelectionAllowed(true);
        table.addPropertyChangeListener(this);
        table.getModel().addTableModelListener(this);
        rowMoved = false;
    }

    public TableView getTable()
    {
        return this.table;
    }

    public void setTable(TableView newTable)
    {
        // Moves both the property listener and the model listener from the old table to the new
        // one; the mapping itself is not rebuilt here.
        if (newTable != this.table)
        {
            if (table != null)
            {
                table.removePropertyChangeListener(this);
                table.getModel().removeTableModelListener(this);
            }

            table = newTable;
            if (table != null)
            {
                table.addPropertyChangeListener(this);
                table.getModel().addTableModelListener(this);
            }
        }
    }

    private void createRowMappings()
    {
        // Builds the identity mapping from the model's row count, reusing the list if present, so
        // 3 model rows give [0,1,2] and any earlier moves are lost.
        int rowCount = getTable().getModel().getRowCount();

        if (tableRows == null)
        {
            tableRows = new Vector(rowCount);
        }
        else
        {
            tableRows.clear();
        }
        for (int i = 0; i < rowCount; i++)
        {
            tableRows.add(new Integer(i));
        }
    }

    public void moveRow(int rowIndex, int newIndex)
    {
        int rowCount = getRowCount();

        // Bounds come from the table's row count rather than from the size of tableRows.
        if (rowIndex < 0 || rowIndex >= rowCount || newIndex < 0 || newIndex >= rowCount)
        {
            throw new IllegalArgumentException("moveRow() - Index out of range");
        }

        rowMoved = true;
        // With mapping [0,1,2,3], moveRow(0,2) removes position 0 to give [1,2,3] and inserts at 2
        // to give [1,2,0,3].
        Integer aRow = (Integer) tableRows.get(rowIndex);
        tableRows.remove(rowIndex);

        // The selected state is read before removeIndexInterval shifts the later selection indices
        // down.
        boolean selected = selectionModel.isSelectedIndex(rowIndex);
        selectionModel.removeIndexInterval(rowIndex, rowIndex);
        tableRows.add(newIndex, aRow);
        // insertIndexInterval copies the neighbour's selection state, so the moved row's own saved
        // state is applied explicitly afterwards.
        selectionModel.insertIndexInterval(newIndex, 1, true);
        if (selected)
            selectionModel.addSelectionInterval(newIndex, newIndex);
        else
            selectionModel.removeSelectionInterval(newIndex, newIndex);
        fireRowMoved(new TableRowModelEvent(this, rowIndex, newIndex));
    }

    public void clearRowMoves()
    {
        if (rowMoved)
        {
            List topHeldIndices = table.getRowHeader().getHeldIndices(TOP);
            List bottomHeldIndices = table.getRowHeader().getHeldIndices(BOTTOM);
            int rowCount = getRowCount();
            Integer in;
            int topSize = topHeldIndices.size();
            int bottomSize = bottomHeldIndices.size();
            int offset = 0;

            // Positions before the top held rows and within the last bottomSize entries are left
            // untouched; the positions between them receive ascending model indices, skipping any
            // index held at the top or bottom. With 5 rows and top held [0], index 0 is skipped
            // and positions 1 to 4 become 1 to 4.
            for (int i = topSize; i < rowCount - bottomSize; i++)
            {
                in = new Integer(i + offset - topSize);
                //Only change if not currently in the held top/bottom indices of list.
                if (!topHeldIndices.contains(in) && !bottomHeldIndices.contains(in))
                    tableRows.set(i, in);
                //Yes, so skip and don't change row index, but do bump the offset by one
                else
                {
                    offset++;
                    // Retries the same position with the next candidate index, because offset has
                    // moved past the held one.
                    i--;
                }
            }
            rowMoved = false;
            // The -1 pair marks a general reordering rather than a single move.
            fireRowMoved(new TableRowModelEvent(this, -1, -1));
        }
    }

    public int convertRowIndexToModel(int viewRowIndex)
    {
        // Negative indices, and indices at or past the mapping's size, pass through unchanged.
        if (viewRowIndex < 0)
        {
            return viewRowIndex;
        } 
        else if(tableRows.size() <= viewRowIndex) 
        {
            // View Specific rows have been deleted.
            return viewRowIndex;
        }
        else
        {
            return ((Integer) tableRows.get(viewRowIndex)).intValue();
        }
    }

    public int convertRowIndexToView(int modelRowIndex)
    {
        if (modelRowIndex < 0)
        {
            return modelRowIndex;
        }

        Integer rowIndex = new Integer(modelRowIndex);

        // Linear search that relies on Integer equality and returns -1 for a model row that is not
        // mapped.
        return tableRows.indexOf(rowIndex);
    }

    public void setRowMargin(int newMargin)
    {
        if (newMargin != this.rowMargin)
        {
            this.rowMargin = newMargin;
            fireRowMarginChanged();
        }
    }

    public int getRowCount()
    {
        // The count comes from the table, not from tableRows, and the two may differ.
        return (this.table != null) ? this.table.getRowCount() : 0;
    }

    public int getRowMargin()
    {
        return this.rowMargin;
    }

    /*
     * ListSelectionModel delegate...
     */
    public void setSelectionModel(ListSelectionModel newModel)
    {
        if (newModel == null)
        {
            throw new IllegalArgumentException("Cannot set a null SelectionModel");
        }

        ListSelectionModel oldModel = this.selectionModel;

        // Setting the same model is a no-op; the listener is moved so that valueChanged hears only
        // the current model.
        if (newModel != oldModel)
        {
            if (oldModel != null)
            {
                oldModel.removeListSelectionListener(this);
            }

            this.selectionModel = newModel;

            if (newModel != null)
            {
                newModel.addListSelectionListener(this);
            }
        }
    }

    public ListSelectionModel getSelectionModel()
    {
        return this.selectionModel;
    }

    public void setRowSelectionAllowed(boolean flag)
    {
        // The flag is only stored and returned here.
        this.rowSelectionAllowed = flag;
    }

    public boolean getRowSelectionAllowed()
    {
        return this.rowSelectionAllowed;
    }

    public int[] getSelectedRows()
    {
        if (selectionModel != null)
        {
            int iMin = selectionModel.getMinSelectionIndex();
            int iMax = selectionModel.getMaxSelectionIndex();

            if ((iMin == -1) || (iMax == -1))
            {
                return new int[0];
            }
            // The temporary array spans min to max and is trimmed afterwards, so with min 2 and
            // max 5 and only 2 and 5 selected, a 4-slot array becomes {2,5}.
            int [] rvTmp = new int[1+ (iMax - iMin)];
            
            int n = 0;
            for (int i = iMin; i <= iMax; i++)
            {
                if (selectionModel.isSelectedIndex(i))
                {
                    rvTmp[n++] = i;
                }
            }
            int[] rv = new int[n];
            System.arraycopy(rvTmp, 0, rv, 0, n);
            return rv;
        }
        return new int[0];
    }

    public int getSelectedRowCount()
    {
        if (selectionModel != null)
        {
            int iMin = selectionModel.getMinSelectionIndex();
            int iMax = selectionModel.getMaxSelectionIndex();
            int count = 0;

            // With nothing selected both bounds are -1, so only index -1 is checked, and the
            // default model reports it as unselected.
            for (int i = iMin; i <= iMax; i++)
            {
                if (selectionModel.isSelectedIndex(i))
                {
                    count++;
                }
            }
            return count;
        }
        return 0;
    }

    /*
     * Listener/event methods...
     */
    public void addRowModelListener(TableRowModelListener x)
    {
        listenerList.add(TableRowModelListener.class, x);
    }

    public void removeRowModelListener(TableRowModelListener x)
    {
        listenerList.remove(TableRowModelListener.class, x);
    }

    public TableRowModelListener[] getRowModelListeners()
    {
        return (TableRowModelListener[]) listenerList.getListeners(TableRowModelListener.class);
    }

    protected void fireRowMoved(TableRowModelEvent e)
    {
        Object[] listeners = listenerList.getListenerList();

        // The array holds class/listener pairs; walking backwards notifies the most recently added
        // listener first.
        for (int i = listeners.length - 2; i >= 0; i -= 2)
        {
            if (listeners[i] == TableRowModelListener.class)
            {
                ((TableRowModelListener) listeners[i + 1]).rowMoved(e);
            }
        }
    }

    protected void fireRowSelectionChanged(ListSelectionEvent e)
    {
        Object[] listeners = listenerList.getListenerList();

        for (int i = listeners.length - 2; i >= 0; i -= 2)
        {
            if (listeners[i] == TableRowModelListener.class)
            {
                ((TableRowModelListener) listeners[i + 1]).rowSelectionChanged(e);
            }
        }
    }

    protected void fireRowMarginChanged()
    {
        Object[] listeners = listenerList.getListenerList();

        for (int i = listeners.length - 2; i >= 0; i -= 2)
        {
            // The same event object is reused for every listener and every later margin change.
            if (listeners[i] == TableRowModelListener.class)
            {
                // Lazily create the event:
                if (changeEvent == null)
                {
                    changeEvent = new ChangeEvent(this);
                }
                ((TableRowModelListener) listeners[i + 1]).rowMarginChanged(changeEvent);
            }
        }
    }

    public EventListener[] getListeners(Class listenerType)
    {
        return listenerList.getListeners(listenerType);
    }

    public void propertyChange(PropertyChangeEvent evt)
    {
        String name = evt.getPropertyName();

        // The old model is detached, the mapping is rebuilt from the new model that
        // table.getModel() now returns, and the new model is then attached.
        if (name.equals("model"))
        {
            ((TableModel) evt.getOldValue()).removeTableModelListener(this);
            createRowMappings();
            table.getModel().addTableModelListener(this);
        }
    }

    public void tableChanged(TableModelEvent e)
    {
        // A null event or a header-row event rebuilds the mapping from scratch; update events
        // leave the mapping unchanged.
        if (e == null || e.getFirstRow() == TableModelEvent.HEADER_ROW)
        {
            // A null event means that the rows have changed in odd ways, so
            // recreate the table's mapping between model and view indices.
            createRowMappings();
            return;
        }
        else if (e.getType() == TableModelEvent.INSERT)
        {
            tableRowsInserted(e);
        }
        else if (e.getType() == TableModelEvent.DELETE)
        {
            tableRowsDeleted(e);
        }
    }

    protected void tableRowsInserted(TableModelEvent e)
    {
        int start = e.getFirstRow();
        int end = e.getLastRow();

        // A negative first row is treated as 0, which sets the insertion start and the count.
        if (start < 0)
        {
            start = 0;
        }
        int rowsInserted = end - start + 1;

        if (tableRows == null)
            createRowMappings();
        else
        {
            int rowCount = tableRows.size();
            int rowValue;

            /**
             * Walk through the current mappings and increase any 
             * index greater than or equal to start index
             */
            for (int i = 0; i < rowCount; i++)
            {
                // With mapping [2,0,1] and model rows 1 to 2 inserted, values of at least 1 shift
                // up by 2 to give [4,0,3].
                rowValue = ((Integer) tableRows.get(i)).intValue();
                if (rowValue >= start)
                {
                    tableRows.set(i, new Integer(rowValue + rowsInserted));
                }
            }
            /** 
            * Add in the new indices and mappings. Add to the end, or within bounds 
            * of current mappings depending on the size of the current mappings
            */
            for (int i = Math.min(start, tableRows.size()); i <= end; i++)
            {
                // Each new model row i goes in at view position i, capped at the list's end, so
                // the example continues as [4,1,2,0,3].
                tableRows.add(i, new Integer(i));
            }
        } //end-if
    } //end-method

    protected void tableRowsDeleted(TableModelEvent e)
    {
        int start = e.getFirstRow();
        int end = e.getLastRow();
        // View positions are looked up before the mapping changes, because deleted rows cannot be
        // found afterwards; unmapped rows give -1, which is clamped to 0.
        int viewStart = convertRowIndexToView(start);
        int viewEnd = convertRowIndexToView(end);

        if (viewStart < 0)
        {
            viewStart = 0;
        }
        if (viewEnd < 0)
        {
            viewEnd = 0;
        }

        if (table.rowHeightModel != null)
        {
            // Row heights are stored by view position, and walking backwards keeps the positions
            // still to visit from shifting.
            for (int i = tableRows.size() - 1; i >= 0; i--)
            {
                int row = ((Integer) tableRows.get(i)).intValue();
                if (row >= start && row <= end)
                    table.rowHeightModel.removeEntries(i, 1);
            }
        }

        /**
         * Remove the mappings of the deleted model rows, then decrease any
         * model index past the deleted range by the deleted count
         */
        int index=0;
        for(int i=start;i<=end;i++)
        {
           // Each deleted model row is removed from wherever it sits in the view.
           index =tableRows.indexOf(new Integer(i)); 
           if(index !=-1)
           {
            tableRows.remove(index);
           }
        }
        int rowValue;
        int size = tableRows.size();
        // Remaining model indices above the deleted range then close the gap, so [3,0,1,2] with
        // row 1 deleted becomes [3,0,2] and then [2,0,1].
        for (int i = 0; i < size; i++)
        {
            rowValue = ((Integer) tableRows.get(i)).intValue();
            if (rowValue > end)
            {
                tableRows.set(i, new Integer(rowValue - (end - start + 1)));
            }
        }
        if (getSelectionModel() != null)
            getSelectionModel().removeIndexInterval(viewStart, viewEnd);
        if (table.getSelectionModel() != null)
        {

            int columnCount = table.getColumnCount();

            if (columnCount > 0)
            {
                // The table's selection model numbers cells row-major at row*columnCount+column,
                // so with 3 columns, view rows 1 to 2 cover cells 3 to 8.
                table.getSelectionModel().removeIndexInterval(viewStart * columnCount, (columnCount - 1) + (viewEnd * columnCount));
            }
            else
            {
                // With no columns there is no cell range to remove, so the whole selection is
                // cleared.
                table.getSelectionModel().clearSelection();
            }
        }
    }

    //
    // Implementing the ListSelectionListener interface
    //
    public void valueChanged(ListSelectionEvent e)
    {
        // Row selection changes are forwarded to row model listeners with the original event.
        fireRowSelectionChanged(e);
    }

    /**
     * Creates the default row selection model.
     */
    protected ListSelectionModel createSelectionModel()
    {
        // Called once by the constructor; subclasses may override it to supply a different model.
        return new DefaultListSelectionModel();
    }
}
