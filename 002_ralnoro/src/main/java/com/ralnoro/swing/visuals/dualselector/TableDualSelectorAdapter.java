package com.ralnoro.swing.visuals.dualselector;

import com.ralnoro.codepolicy.SASScope;
import com.ralnoro.swing.visuals.tableview.TableView;
import com.ralnoro.swing.visuals.util.DNDObject;

import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

/**
 * The TableDualSelectorAdapter class allows a TableView to be utilized
 * with the DualSelector component.
 */
@SASScope
public class TableDualSelectorAdapter implements DualSelectorV2Interface, DualSelectorUpDownInterface, DropTargetListener, DragSourceListener, DragGestureListener 
{

    private TableModel tableModel;
    protected TableView component;
    protected JScrollPane containerComponent;
    protected JComponent parentSelector;
    //DnD related
    public DropTarget dropTarget = null;
    public DragSource dragSource = null;

    protected ListSelectionModel lsm;

    /**
     * Creates a new TableDualSelectorAdapter around a new TableView.
     */
    public TableDualSelectorAdapter(JComponent parent) 
    {
        // The delegated constructor runs first, so drag and drop is wired before editing and the
        // popup menu are turned off.
        this(new TableView(), parent);
        //turn off editing and popup-menu options
        component.getEditController().setEditEnabled(false);
        component.setRowHeaderVisible(false);
        component.setPopupMenuEnabled(false);
    }
    
    /**
     * Creates a new TableDualSelectorAdapter around the specified TableView.
     */
    public TableDualSelectorAdapter(TableView table, JComponent parent) 
    {
        //assign the input to the internal class variables
        component = table;
        parentSelector = parent;
        // The table is wrapped in a scroll pane; getContainerComponent returns that pane for
        // layout.
        containerComponent = new JScrollPane(component);
        containerComponent.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        //get a ListSelectionModel from the component for later use
        lsm = component.getRowModel().getSelectionModel();
        //DnD setup
        if (parentSelector != null) 
        {
            // The parent must be a BaseDualSelector. At design time no drop target or gesture
            // recognizer is created and drag and drop is switched off on the parent, so dragSource
            // stays null.
            if (!((BaseDualSelector)parentSelector).isDesignTime()) 
            {
                //DnD related
                new DropTarget(component, this);
                dragSource = new DragSource();
                dragSource.createDefaultDragGestureRecognizer(
                    component,
                    DnDConstants.ACTION_COPY_OR_MOVE,
                    this);
            }
            else 
            {
                ((BaseDualSelector)parentSelector).setDragAndDropEnabled(false);
            }
        }
    }

    /**
     * Sets the parent DualSelector of this Adapter.
     */
    public void setParentSelector(JComponent parent) 
    {
        // This does not repeat the drag and drop setup done in the constructor.
        this.parentSelector = parent;
    }

    /**
     * Clears the selection in the table.
     */
    public void clearSelections() 
    {
        lsm.clearSelection();
    }

    /**
     * Returns the number of rows in the table.
     */
    public int getCount() 
    {
        return component.getModel().getRowCount();
    }

    /**
     * Returns the number of selected rows in the table.
     */
    public int getSelectedCount() 
    {
        return component.getSelectedRowCount();
    }

    /**
     * Returns the selected row in the table.
     */
    public int getLastSelectedIndex() 
    {
        // This is the highest selected row, not the one selected most recently, and -1 when
        // nothing is selected.
        return lsm.getMaxSelectionIndex();
    }

    /**
     * Sets the selected row of the table.
     */
    public void setSelectedIndex(int index) 
    {
        // With no rows there is nothing to select, so the other adapter's selection is cleared
        // instead.
        if (getCount() > 0) 
        {
            // This replaces the whole selection with the single row given.
            component.setRowSelectionInterval(index, index);
        }
        else 
        {
            //no objects are in this component, so deselect the target component if i know it.
            if (((BaseDualSelector)parentSelector).sourceAdapter == this) 
            {
                ((BaseDualSelector)parentSelector).targetAdapter.clearSelections();
            }
            else 
            {
                ((BaseDualSelector)parentSelector).sourceAdapter.clearSelections();
            }
        }
    }

    /**
     * Sets the selected rows in the table.
     */
    public void setSelectedValues(List values) 
    {
        tableModel = component.getModel();
        //nothing to do without a model or values
        if (tableModel != null && values != null) 
        {
            //useful constants
            int rowCount = tableModel.getRowCount();
            int valuesSize = values.size();
            List selectedList = new Vector();
            //get column count once as it's going to
            //be referenced a lot.
            int columnCount = tableModel.getColumnCount();
            //declare this outside loop
            boolean found = false;
            //check all "row vectors" passed in
            for (int i = 0; i < valuesSize; i++) 
            {
                Object value = values.get(i);
                // Null entries are skipped. Rows are scanned from the last one, so among duplicate
                // rows the highest index is chosen, and each value selects at most one row.
                if (value != null) 
                {
                    //check all rows in table model, starting
                    //with last row
                    for (int j = rowCount - 1; j >= 0; j--) 
                    {
                        //assume a match until a column differs
                        found = true;
                        //for all columns, passed in vector has to be identical
                        for (int k = 0; k < columnCount; k++) 
                        {
                            // A cell matches when both are null or the passed-in cell equals the
                            // model cell. Each value must be a Vector with at least columnCount
                            // elements in column order. For example, the value ["a", null] matches
                            // a row whose cells are "a" and null.
                            if (!(((Vector)value).get(k) == null ? getValueAt(j, k) == null : ((Vector)value).get(k).equals(getValueAt(j, k)))) 
                            {
                                //if any value different, break
                                found = false;
                                break;
                            }
                        }
                        //if we got past above loop without getting
                        //found to false, found is still true and
                        //we get here:
                        if (found) 
                        {
                            //make note of this row val, as it is the one
                            //on which we're going to set the selection.
                            selectedList.add(new Integer(j));
                            //first match is enough
                            break;
                        }
                    }
                }
            }
            //snag count up front
            int selectedListSize = selectedList.size();
            if (selectedListSize > 0) 
            {
                int[] selectedIndices = new int[selectedListSize];
                //now call setSelectedIndices
                for (int ii = 0; ii < selectedListSize; ii++) 
                {
                    selectedIndices[ii] = ((Integer)selectedList.get(ii)).intValue();
                }
                // Matches are added to any existing selection, because setSelectedIndices adds
                // intervals rather than replacing them. With no matches the selection is left as
                // it was.
                this.setSelectedIndices(selectedIndices);
            }
        }
    }

    /**
     * Used to abstract usage so we don't have to repeatedly snag model
     * from table.
     */
    protected Object getValueAt(int row, int column) 
    {
        TableModel tm = component.getModel();
        if (tm == null) 
        {
            // With no model every cell reads as null, so such cells match null entries in
            // setSelectedValues.
            return null;
        }
        return component.getModel().getValueAt(row, column);
    }

    /**
     * Sets the selected rows in the table.
     */
    public void setSelectedIndices(int[] indices) 
    {
        if (indices == null) 
        {
            return;
        }
        // On an empty table every index, -1 included, is ignored.
        if (getCount() > 0) 
        {
            for (int i = 0; i < indices.length; i++) 
            {
                // An index of -1 marks "no row". Instead of selecting anything, it clears the
                // other adapter's selection. This needs parentSelector to be a BaseDualSelector.
                if (indices[i] != -1) 
                {
                    // This adds to the selection, so rows selected before the call stay selected.
                    component.addRowSelectionInterval(indices[i], indices[i]);
                }
                else 
                {
                    //no valid index, so deselect the other component.
                    if (((BaseDualSelector)parentSelector).sourceAdapter == this) 
                    {
                        ((BaseDualSelector)parentSelector).targetAdapter.clearSelections();
                    }
                    else 
                    {
                        ((BaseDualSelector)parentSelector).sourceAdapter.clearSelections();
                    }
                }
            }
        }
    }

    /**
     * Returns the table that this adapter manages.
     */
    public JComponent getComponent() 
    {
        return component;
    }

    /**
     * Returns the internal container component for the TableView.
     */
    public JComponent getContainerComponent() 
    {
        return containerComponent;
    }

    /**
     * Returns a Collection containing the values of the selection.
     */
    public List getSelectedItems() 
    {
        List selectedItems = new ArrayList();
        //first get count
        int count = component.getSelectedRows().length;
        TableModel tableModel = component.getModel();
        //if we have known selected items and a model with rows
        if (count > 0 && tableModel != null && tableModel.getRowCount() > 0) 
        {
            int columnCount = tableModel.getColumnCount();
            // Walking from the minimum to the maximum selection index and testing each row skips
            // the gaps in a non-contiguous selection. Rows come back in ascending order as Vectors
            // of cell values.
            int minSelectionIndex = lsm.getMinSelectionIndex();
            int maxSelectionIndex = lsm.getMaxSelectionIndex();
            for (int i = minSelectionIndex; i <= maxSelectionIndex; i++) 
            {
                if (component.isRowSelected(i)) 
                {
                    //build a row
                    Vector rowVector = new Vector();
                    for (int j = 0; j < columnCount; j++) 
                    {
                        rowVector.add(j, getValueAt(i, j));
                    }
                    //add it to main vector
                    selectedItems.add(rowVector);
                }
            }
        }
        return selectedItems;
    }

    /**
     * Returns a Collection containing the values of the entire component.
     */
    public List getAllItems() 
    {
        List items = new ArrayList();
        TableModel tableModel = component.getModel();
        if (tableModel != null) 
        {
            int rowCount = tableModel.getRowCount();
            //if we have a model with rows
            if (rowCount > 0) 
            {
                int columnCount = tableModel.getColumnCount();
                for (int i = 0; i < rowCount; i++) 
                {
                    //build a row
                    Vector rowVector = new Vector();
                    for (int j = 0; j < columnCount; j++) 
                    {
                        rowVector.add(j, getValueAt(i, j));
                    }
                    //add it to main vector
                    items.add(rowVector);
                }
            }
        }
        return items;
    }

    /**
     * Returns all Items in the component that may be moved.
     */
    public List getAllMoveableItems() 
    {
        // Every row is treated as moveable.
        return getAllItems();
    }

    /**
     * Adds values to the internal DefaultTableModel. DefaultTableModel will issue the appropriate notifications to all listeners.
     * Items are only added when the model is a DefaultTableModel; other models are ignored.
     */
    public void addItems(List newItems) 
    {
        TableModel tableModel = component.getModel();
        if (tableModel != null && (tableModel instanceof DefaultTableModel)) 
        {
            // Entries that are neither an Object[] nor a Vector are skipped.
            for (int i = 0; i < newItems.size(); i++) 
            {
                Object o = newItems.get(i);
                if (o instanceof Object[]) 
                {
                    ((DefaultTableModel)tableModel).addRow((Object[])o);
                }
                else if (o instanceof Vector) 
                {
                    ((DefaultTableModel)tableModel).addRow((Vector)o);
                }
            }
        }
    }

    /**
     * Removes the specified items from the table. DefaultTableModel will issue the appropriate notifications to
     * all listeners. Items are only removed when the model is a DefaultTableModel; other models are ignored.
     */
    public void removeItems(List removeItems) 
    {
        TableModel tableModel = component.getModel();
        if (tableModel != null && (tableModel instanceof DefaultTableModel)) 
        {
            int listSize = removeItems.size();
            //if all items
            if (listSize == tableModel.getRowCount()) 
            {
                ((DefaultTableModel)tableModel).setRowCount(0);
            }
            else 
            {
                for (int i = 0; i < listSize; i++) 
                {
                    // The row list is rebuilt on every pass because removeRow shifts the indices
                    // of later rows. indexOf relies on list equality, so each item must hold equal
                    // cells in column order. Only the first matching row is removed per item.
                    List totalItems = this.getAllItems();
                    int index = totalItems.indexOf(removeItems.get(i));
                    if (index >= 0) 
                    {
                        ((DefaultTableModel)tableModel).removeRow(index);
                    }
                }
            }
        }
    }

    /**
     * Returns true if the specified item is in the adapter.
     */
    public boolean isInAdapter(Object item) 
    {
        //we could use contains from jtable, but
        //choose to call our own getAllItems, so
        //code changes in one place.
        List allItems = getAllItems();
        // Membership uses list equality, so the item must be a List of cell values in column
        // order.
        return allItems.contains(item);
    }

    /**
     * Returns the selected rows in the table in ascending index order.
     */
    public int[] getSelectedIndices() 
    {
        return component.getSelectedRows();
    }

    /**
     * Moves items indicated in the collection by offset.
     */
    public void moveItems(int[] selectedIndices, int offset) 
    {
        TableModel tableModel = component.getModel();
        if (tableModel != null && (tableModel instanceof DefaultTableModel) && canMove(selectedIndices, offset)) 
        {
            //snag length of array
            int selectedIndicesLength = selectedIndices.length;
            // The selection is cleared first so that each moved row can be re-selected at its new
            // index.
            lsm.clearSelection();
            // Moving up walks forwards for the same reason: with {2,3} and offset -1, 2 goes to 1
            // before 3 goes to 2.
            if (offset == -1) 
            {
                //add them forwards
                for (int i = 0; i < selectedIndicesLength; i++) 
                {
                    //locally scoped variable
                    int index = selectedIndices[i];
                    ((DefaultTableModel)tableModel).moveRow(index, index, (index + offset));
                    lsm.addSelectionInterval((index + offset), (index + offset));
                }
            }
            else 
            {
                //add them backwards
                for (int i = selectedIndicesLength - 1; i >= 0; i--) 
                {
                    //locally scoped variable
                    int index = selectedIndices[i];
                    ((DefaultTableModel)tableModel).moveRow(index, index, (index + offset));
                    lsm.addSelectionInterval((index + offset), (index + offset));
                }
            }
        }
    }

    /**
     * Returns true if index is currently selected.
     */
    public boolean isSelectedIndex(int index) 
    {
        return lsm.isSelectedIndex(index);
    }

    /**
     * checks to determine if the items can be moved
     */
    public boolean canMove(int[] indices, int offset) 
    {
        boolean returnValue = false;
        // Only the current selection is consulted, not the indices argument: up is allowed unless
        // row 0 is selected, down unless the last row is. Any offset other than -1 or 1 returns
        // false. With 5 rows and row 4 selected, offset 1 is refused.
        if (offset == -1 && !isSelectedIndex(0)) 
        {
            returnValue = true;
        }
        if (offset == 1 && !isSelectedIndex(getCount() - 1)) 
        {
            returnValue = true;
        }
        return returnValue;
    }

    /** 
     * DropTargetListener methods
     */

    /** 
     * Called if a drag operation has encountered the DropTarget
     */
    public void dragEnter(DropTargetDragEvent e) 
    {
        // Drags are accepted as moves only while the parent has drag and drop enabled.
        if (((BaseDualSelector)parentSelector).isDragAndDropEnabled()) 
        {
            e.acceptDrag(DnDConstants.ACTION_MOVE);
        }
    }

    /** 
     * Needs to be implemented but doesn't need to do anything
     */
    public void dragExit(DropTargetEvent e) 
    {
    }

    /** 
     * Needs to be implemented but doesn't need to do anything
     */
    public void dragOver(DropTargetDragEvent e) 
    {
    }

    /** 
     * Called when the drag is dropped on the component
     */
    public void drop(DropTargetDropEvent e) 
    {
        if (((BaseDualSelector)parentSelector).isDragAndDropEnabled()) 
        {
            // dragGestureInitiator is set by whichever adapter started the drag, so a drop back
            // onto that same table is rejected.
            if (((BaseDualSelector)parentSelector).dragGestureInitiator == e.getDropTargetContext().getComponent()) 
            {
                e.rejectDrop();
            }
            // Only accept drops that did not originate from this component
            else 
            {
                Transferable t = e.getTransferable();
                // Only DNDObject data is accepted. Any other flavor is rejected.
                if (t.isDataFlavorSupported(DNDObject.dndObjectDataFlavor)) 
                {
                    // Accept the drop and transfer the items
                    e.acceptDrop(DnDConstants.ACTION_MOVE);
                    // The transferable's contents are not read here; the parent performs the move.
                    // A drop on the source adapter pulls items from the target, and any other drop
                    // pulls from the source.
                    if (((BaseDualSelector)parentSelector).sourceAdapter == this) 
                    {
                        ((BaseDualSelector)parentSelector).transferTargetItems();
                    }
                    // Else assume drop is on target list
                    else 
                    {
                        ((BaseDualSelector)parentSelector).transferSourceItems();
                    }
                    // Mark that the drop is complete
                    e.getDropTargetContext().dropComplete(true);
                }
                else 
                {
                    e.rejectDrop();
                }
            }
        }
    }

    /** 
     * Needs to be implemented but doesn't need to do anything
     */
    public void dropActionChanged(DropTargetDragEvent e) 
    {
    }

    /**
     * DragGestureListener methods
     */

    /** 
     * Called by DragGestureRecognizer when it detects the start of a drag event. Starts the drag operation by initiating the
     * DragSource object. Builds the DNDObject transferable object to transfer the data.
     */
    public void dragGestureRecognized(DragGestureEvent e) 
    {
        //set the initiating component
        ((BaseDualSelector)parentSelector).dragGestureInitiator = e.getComponent();
        //start the drag gesture
        if (((BaseDualSelector)parentSelector).isDragAndDropEnabled()) 
        {
            List selected = getSelectedItems();
            // getSelectedItems never returns null, so a drag starts even with no selection,
            // carrying an empty DNDObject.
            if (selected != null) 
            {
                DNDObject items = new DNDObject();
                for (int i = 0; i < selected.size(); i++) 
                {
                    items.add(selected.get(i));
                }
                //Start drag operation
                dragSource.startDrag(e, DragSource.DefaultMoveDrop, items, this);
            }
        }
    }

    /**
     * DragSourceListener methods
     */

    /** 
     * Called when object that is being dragged is dropped
     */
    public void dragDropEnd(DragSourceDropEvent dsde) 
    {
    }

    /** 
     * Needs to be implemented but doesn't need to do anything
     */
    public void dragEnter(DragSourceDragEvent dsde) 
    {
    }

    /** 
     * Needs to be implemented but doesn't need to do anything
     */
    public void dragExit(DragSourceEvent dse) 
    {
    }

    /** 
     * Needs to be implemented but doesn't need to do anything
     */
    public void dragOver(DragSourceDragEvent dsde) 
    {
    }

    /** 
     * Needs to be implemented but doesn't need to do anything
     */
    public void dropActionChanged(DragSourceDragEvent dsde) 
    {
    }
}
