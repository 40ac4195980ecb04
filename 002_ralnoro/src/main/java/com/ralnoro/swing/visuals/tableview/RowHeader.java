package com.ralnoro.swing.visuals.tableview;

import com.ralnoro.table.InsertRowInterface;
import com.ralnoro.table.StaticRowLabelInterface;
import com.ralnoro.table.TableException;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableCellRenderer;

/**
* Row header component for a <code>TableView</code>.
* It sizes the rows to fit their contents and supports holding rows
* at the top or the bottom of the view.
*/
public class RowHeader
extends JComponent
implements TableRowModelListener, HoldInterface, SwingConstants {
    /**
     * RB_KEY - key to the resource bundle for this class
     */
        public static final String RB_KEY  = "RowHeader."; //$NON-NLS-1$

    private static final String uiClassID = "RowHeaderUI"; //$NON-NLS-1$

    /**
     * The table that contains this <code>RowHeader</code>.
     */
    protected TableView     table;

    /**
     * The <code>TableRowModel</code> that contains the
     * information about the view's rows.
     */
    protected TableRowModel rowModel;
    
    /**
     * The reordering allowed flag.
     */
    protected boolean       reorderingAllowed;

    /** 
     * The resizing allowed flag.
     */
    protected boolean       resizingAllowed;
    
    /**
     * The index of the row currently being resized, or <code>-1</code>.
     */
    protected transient int resizingRow;
    
    /**
     * The index of the row currently being dragged, or <code>-1</code>.
     */
    protected transient int draggedRow;
    
    /**
     * The distance from the draggedRow this row is placed currently
     * being dragged, or <code>0</code>.
     */
    protected transient int draggedDistance;
    
    /**
     * Whether the header's width has been directly set.
     */
    protected boolean widthSet;
    
    /**
     * The user-set width, the width to report if the widthSet flag is set.
     */
    protected int width;
    
    /**
     * The number of cells the header considers when determining the
     * correct row height for auto-resizing.
     */
    protected int cellsToSizeCount;
    
    /**
     * The holding enabled flag.
     */
    protected boolean holdingEnabled;

    /**
     * The number of rows that this row header has sized 
     */
    protected int numRowsSized;

    /** 
     * The list of indeces in the model of the held rows, regardless of hold
     * orientation (top/bottom).  This list is synchronized with
     * {@link heldRowsTop} and {@link heldRowsBottom}.
     */
    protected List heldRows;
    
    /**
     * The list of model row indeces held at the top.
     */
    protected List heldRowsTop;
    
    /**
     * The list of model row indeces held at the bottom.
     */
    protected List heldRowsBottom;
    
    /**
     * Flags whether the row at a given row index has been sized
     * correctly.
     */
    protected BitSet rowsSized;
    
    /*
     * The default renderer used for the row header cells.
     */
    private TableCellRenderer defaultRenderer;

    /**
     * Important for production of the header or a printer... needed
     * so that rendering components know whether they are needed for
     * a copy production, or if they should just do the efficient method
     * for normal screen rendering.
     * <p/>
     * For instance, a button's rendering component for printing would need
     * to not do tricks like setBorderPainted(false), which it might do
     * if this printing boolean were false.
     */
    public boolean printing;
    
    /** 
     * Creates a new <code>RowHeader</code> using the 
     * default row model.
     */
    public RowHeader() {
        this(null);
    }
    
    /** Creates a new <code>RowHeader</code> using the supplied
     * <code>TableRowModel</code>.
     * @param rowModel the data model associated with this row header.
     */
    public RowHeader(TableRowModel rowModel) {
        // The table field is still null here, so createDefaultRowModel returns null and the header
        // starts with no row model until one is set.
        if (rowModel == null) {
            rowModel = createDefaultRowModel();
        }
        setRowModel(rowModel);
        // This runs after setRowModel and resets table to null. The sizing that setDefaultRenderer
        // triggers then returns at once because there is no table.
        initializeLocalVars();
        // install the UI.
        UIManager.put( "RowHeaderUI",
                "com.ralnoro.swing.visuals.tableview.BasicRowHeaderUI" );
        updateUI();
    }
    
    /**
     * Sets the table that contains this row header.
     * @param newTable the new table associated with this row header.
     */
    public void setTable(TableView newTable) {
        if (table != newTable) {
            TableView oldTable = table;
            table = newTable;
            // Flags from the previous table must be cleared first, or the sizing pass would skip
            // rows that were measured only for that table.
            refreshRowsSized();
            sizeRowsToFit(true, true);
            firePropertyChange("table", oldTable, newTable); //$NON-NLS-1$
        }
    }
 
    private void refreshRowsSized() {
        numRowsSized = 0;
        if (table != null) {
            // The row count is only an initial capacity. The BitSet grows as higher indices are
            // set.
            rowsSized = new BitSet(table.getRowCount());
        }
    }
    
    /**
     * Returns the table that contains this row header.
     * @return the table for this header.
     */
    public TableView getTable() {
        return table;
    }
    
    /**
     * Sets whether the user can drag rows around to alter their order.
     * @param reorderingAllowed <code>true</code> to set reordering
     */
    public void setReorderingAllowed(boolean reorderingAllowed) {
        if (this.reorderingAllowed != reorderingAllowed) {
            boolean oldReorderingAllowed = this.reorderingAllowed;
            this.reorderingAllowed = reorderingAllowed;
            firePropertyChange("reorderingAllowed", oldReorderingAllowed,  //$NON-NLS-1$
                               reorderingAllowed);
        }
    }
    
    /**
     * Returns the <code>reorderingAllowed</code> flag.  The
     * <code>reorderingAllowed</code> flag is <code>true</code> if the
     * row header allows dragging rows around to change the 
     * rows order, <code>false</code> otherwise.  
     * @return <code>true</code> if reordering is allowed.
     */
    public boolean getReorderingAllowed() {
        return reorderingAllowed;
    }
    
    /**
     * Sets whether the user can resize rows by dragging.
     * @param resizingAllowed <code>true</code> to set resizing.
     */
    public void setResizingAllowed(boolean resizingAllowed) {
        if (this.resizingAllowed != resizingAllowed) {
            boolean oldResizingAllowed = this.resizingAllowed;
            this.resizingAllowed = resizingAllowed;
            firePropertyChange("resizingAllowed", oldResizingAllowed,  //$NON-NLS-1$
                               resizingAllowed);
        }
    }
    
    /**
     * Returns the <code>resizingAllowed</code> flag.  The
     * <code>resizingAllowed</code> flag is <code>true</code> if the
     * row header allows the user to resize rows by dragging
     * them; <code>false</code> otherwise.
     * @return <code>true</code> if row resizing is enabled.
     */
    public boolean getResizingAllowed() {
        return resizingAllowed;
    }
    
    /**
     * Returns the <code>draggedRow</code> row.  If no
     * row is being dragged <code>-1</code> is returned.
     * @return index of the row
     */
    public int getDraggedRow() {
        return draggedRow;
    }
    
    /**
     * Returns the distance the dragged row is offset
     * from its original position.  Returns <code>0</code>
     * if no row is being dragged.
     * @return distance to offset from position
     */
    public int getDraggedDistance() {
        return draggedDistance;
    }
        
    /**
     * Returns the <code>resizingRow</code> row.  If no
     * row is being resized <code>-1</code> is returned.
     * @return index of the row
     */
    public int getResizingRow() {
        return resizingRow;
    }
    
    /**
     * Sets the default renderer used for the row header cells.
     * See {@link #createDefaultRenderer()} for the default implementation.
     * @param defaultRenderer the default renderer.
     */
    public void setDefaultRenderer(TableCellRenderer defaultRenderer) {
        if (this.defaultRenderer != defaultRenderer) {
            TableCellRenderer oldRenderer = this.defaultRenderer;
            this.defaultRenderer = defaultRenderer;
            sizeRowsToFit(true, true);
            firePropertyChange("defaultRenderer", oldRenderer,  //$NON-NLS-1$
            this.defaultRenderer);
        }
    }

    /**
     * Returns the default renderer for this row header.
     *
     * @see #setDefaultRenderer
     */
    public TableCellRenderer getDefaultRenderer() {
        return defaultRenderer;
    }

    /**
     * Prepares the renderer by querying the data model for the
     * value and selection state
     * of the header cell at <code>row</code>.
     * Returns the component (may be a <code>Component</code>
     * or a <code>JComponent</code>) configured by the renderer.
     *
     * @param renderer the TableCellRenderer to prepare
     * @param row the row of the cell to render, where 0 is the first row
     * @see javax.swing.table.TableCellRenderer
     */
    public Component prepareRenderer(TableCellRenderer renderer, int row) {
        Object value = getValueAt(row);
        boolean isSelected = false;
        boolean hasFocus = false;
        isSelected = getTable().isRowSelected(row);
        boolean rowIsAnchor = (getTable().getCurrentRow() == row);
        // row header cell: only focused when no column is current
        hasFocus = (rowIsAnchor) &&
                getTable().getCurrentColumn() < 0 && getTable().isFocusOwner();
        return renderer.getTableCellRendererComponent
                (getTable(), value, isSelected, hasFocus, row, -1);
    }

    /** 
     * Returns the row at the given point, taking holds into account.
     * @param point the point to look up
     */
    public int rowAtPoint(Point point) {
        return rowAtPoint(point, true);
    }
    
    public int rowAtPoint(Point point, boolean accountForHolds) {
        return getTable().rowAtPoint(point, accountForHolds);
    }
    
    public Rectangle getHeaderRect(int row) {
        Rectangle r = new Rectangle();
        TableRowModel tm = getRowModel();
        getTable().convertRowIndexToModel(row);
        Rectangle cellRect = table.getCellRect(row, 0, true);
        r.height = cellRect.height;
        // A negative row yields a rectangle at y 0 with zero width. A row past the end yields a
        // zero-width rectangle at the bottom edge of the header.
        if (row >= 0) {
            if (row >= tm.getRowCount()) {
                r.y = getHeight();
            }
            else {
                r.y = cellRect.y;
                r.width = getWidth();
            }
        }
        return r;
    }
    
    
    public Object getValueAt(int rowIndex) {
        // hackish insert row labelling ("*") functionality.
        if (getTable().getModel() instanceof InsertRowInterface) {
            InsertRowInterface insertModel = (InsertRowInterface) getTable().getModel();
            if (insertModel.isUncommittedRowPresent()) {
                int modelNo = getTable().convertRowIndexToModel(rowIndex);
                if (modelNo == insertModel.getUncommittedRowNumber()) {
                    return "*"; //$NON-NLS-1$
                }
                else if (modelNo >= insertModel.getUncommittedRowNumber()) {
                    rowIndex--; //account for offset caused by the uncommitted row
                }
            }
        }
        // get the row label
        Object value = null;
        if (getTable().getModel() instanceof StaticRowLabelInterface) {
            try {
                StaticRowLabelInterface labels = (StaticRowLabelInterface) getTable().getModel();
                if (labels.isRowLabelsSupported()) {
                    value = labels.getRowLabel(getTable().convertRowIndexToModel(rowIndex));
                }
            } catch (TableException e) {
                // fall back to the row number below
            }
        }
        // A null label, unsupported labels, or a TableException all fall back to a one-based model
        // row number.
        if (value == null) {
            value = new Integer(getTable().convertRowIndexToModel(rowIndex) + 1);
        }
        return value;
    }
    
    //  Implement table cell tool tips.          
    public String getToolTipText(MouseEvent event) {
        String tip = null;
        Point p = event.getPoint();
        // Locate the renderer under the event location
        int row;
        if ((row = rowAtPoint(p)) != -1) {
            Component component = getDefaultRenderer().getTableCellRendererComponent
                    (getTable(), getValueAt(row), false, false, row, -1);
            if (component instanceof JComponent) {
                Rectangle cellRect = getHeaderRect( row );
                // Translate the cell location so that it is relative
                // to the renderer.
                p.translate(-cellRect.x, -cellRect.y);
                // Create our own MouseEvent that is exactly like the
                // one supplied except for relative coordinates
                MouseEvent newEvent = new MouseEvent(component,
                event.getID(),
                event.getWhen(),
                event.getModifiers(),
                p.x, p.y,
                event.getClickCount(),
                event.isPopupTrigger());
                tip = ((JComponent)component).getToolTipText(newEvent);
            }
        }
        // No tip from the renderer get our own tip
        if (tip == null) {
            // Falls back to this component's own tooltip when the renderer gives none or the point
            // is on no row.
            tip = getToolTipText();
        }
        return tip;
    }
    
    /**
     * We pass <code>updateUI</code> along
     * to the renderers as well.
     */
    public void updateUI() {
        // The renderer is not in the component tree, so a look and feel change does not reach it
        // unless it is updated here.
        if (getDefaultRenderer() instanceof JComponent) {
            ((JComponent)getDefaultRenderer()).updateUI();
        }
        setUI((RowHeaderUI)UIManager.getUI(this));
        resizeAndRepaint();
        invalidate();
    }

    /**
     * Sets the L&F object that renders this component.
     * @param ui  the RowHeaderUI L&F object
     */
    public void setUI(RowHeaderUI ui) {
        if (this.ui != ui) {
            super.setUI(ui);
            repaint();
        }
    }

    /**
     * Returns the L&F object that renders this component.
     * @return the RowHeaderUI object that renders this component
     */
    public RowHeaderUI getUI() {
        return (BasicRowHeaderUI)ui;
    }
    
    /**
     * Returns the suffix used to construct the name of the
     * L&F class used to render this component.
     * @return the string "RowHeaderUI"
     */
    public String getUIClassID() {
        return uiClassID;
    }
    
    /**
     * Sets the data model for this row header
     * to <code>newModel</code>, moves this header's listener from the old
     * model to the new one and fires a property change event.
     *
     * @param newModel  the new data source for this row header
     */
    public void setRowModel(TableRowModel newModel) {
        TableRowModel oldModel = rowModel;
        if (newModel != oldModel) {
            if (oldModel != null) {
                oldModel.removeRowModelListener(this);
            }
            rowModel = newModel;
            if (rowModel != null) {
                rowModel.addRowModelListener(this);
            }
            firePropertyChange("rowModel", oldModel, rowModel);
            refreshRowsSized();
            sizeRowsToFit(true, true);
            resizeAndRepaint();
        }
    }      
    
    /**
     * Returns the <code>TableRowModel</code> that contains the
     * information about the view's rows.
     * @return the data model for this row header
     * @see #setRowModel
     */
    public TableRowModel getRowModel() {
        return rowModel;
    }      
    
    /** 
     * Returns the default row model, or <code>null</code> if there is
     * no table yet.
     *
     * @return a default row model
     */     
    protected TableRowModel createDefaultRowModel() {
        if (getTable() != null) {
            return new DefaultTableRowModel(getTable());
        }
        return null;
    }
    
    /*
     * Creates the renderer used by default for the row header cells.
     */
    protected TableCellRenderer createDefaultRenderer() {
        return new DefaultRowHeaderRenderer();
    }
    
    /**
     * Returns the current view position of this component
     * @return a Point holding the current (x,y) view position.
     */
    public Point getViewPosition() {
        Container p = this.getParent();
        Point point=new Point(0, 0);
        if (p instanceof JViewport) {
            point = (((JViewport)p).getViewPosition());
        }
        return point;
    }
    
    /**
     * Initialize the local variables.
     */
    protected void initializeLocalVars() {
        setOpaque(false);
        table = null;
        reorderingAllowed = true;
        resizingAllowed = true;
        draggedRow = -1;
        draggedDistance = 0;
        resizingRow = -1;
        widthSet = false;
        cellsToSizeCount = 1;
        holdingEnabled = true;

        //Set up tool tips
        ToolTipManager toolTipManager = ToolTipManager.sharedInstance();
        toolTipManager.registerComponent(this);

        setDefaultRenderer(createDefaultRenderer());
        setAutoscrolls(true);
        rowsSized = new BitSet();
    }
    
    public void resizeAndRepaint() {
        revalidate();
        repaint();
    }
   
    public void setDraggedRow(int aRow) {
        if (draggedRow != aRow) {
            int old = draggedRow;
            draggedRow = aRow;
            firePropertyChange("draggedRow", old, draggedRow); //$NON-NLS-1$
        }
    }
    
    public void setDraggedDistance(int distance) {
        if (draggedDistance != distance) {
            int old = draggedDistance;
            draggedDistance = distance;
            firePropertyChange("draggedDistance", old, draggedDistance); //$NON-NLS-1$
        }
    }
        
    public void setResizingRow(int aRow) {
        if (resizingRow != aRow) {
            int old = resizingRow;
            resizingRow = aRow;
            firePropertyChange("resizingRow", old, resizingRow); //$NON-NLS-1$
        }
    }
        
    public boolean isWidthSet() {
        return widthSet;
    }
    
    public void setWidth(int newWidth) {
        // The comparison uses getWidth(), which already reports a set width. Once set, the real
        // bounds are never reported again, because nothing in this class clears widthSet.
        int old = getWidth();
        if (old != newWidth) {
            width = newWidth;
            widthSet = true;
            firePropertyChange("width", old, width); //$NON-NLS-1$
        }
    }   
    
    public int getWidth() {
        if (isWidthSet()) {
            return width;
        }
        else {
            return super.getWidth();
        }
    }
    
    public void setCellsToSizeCount(int newCount) {
        if (getCellsToSizeCount() != newCount) {
            int old = getCellsToSizeCount();
            cellsToSizeCount = newCount;
            firePropertyChange("cellsToSizeCount", old, cellsToSizeCount); //$NON-NLS-1$
        }
    }

    public int getCellsToSizeCount() {
        return cellsToSizeCount;
    }
    
    /** 
     * Sizes the given row to fit its contents.
     * @param row the row to size
     */
    public void sizeRowToFit(int row) {
        sizeRowsToFit(row, row, true);
    }
    
    /** 
     * Sizes the rows in the given range to fit their contents.
     * @param firstRow the first row to size
     * @param lastRow the last row to size
     * @param force <code>true</code> to size rows that were already sized
     * @return the last row sized, or <code>-1</code>
     */
    public int sizeRowsToFit(int firstRow, int lastRow, boolean force) {
        TableView table = getTable();
        if (table != null && this.getResizingAllowed()) {
            // Unlike the no-argument overload, this ignores the auto resize mode and sizes every
            // row in the range. A forced call returns lastRow even if some rows could not be
            // measured.
            if (force) {
                for (int i = firstRow; i <= lastRow; i++) {
                    int height = calculatePreferredHeightForRow(i);
                    if (height > -1) {
                        table.setRowHeight(i, height);
                        if (!rowsSized.get(i)) {
                            numRowsSized++;
                        }
                        rowsSized.set(i);
                    }
                }
                return lastRow;
            }
            else {
                int lastRowSized = -1;
                for (int i = firstRow; i <= lastRow; i++) {
                    if (!rowsSized.get(i)) {
                        int height = calculatePreferredHeightForRow(i);
                        if (height > -1) {
                            table.setRowHeight(i, height);
                            rowsSized.set(i);
                            numRowsSized++;
                            lastRowSized = i;
                        }
                    }
                }
                return lastRowSized;
            }
        }
        return -1;
    }

    /**
     * Sizes the rows to accomodate their current contents.
     * @param onlyVisible <code>true</code> to only consider visible rows
     * @param force <code>true</code> to force total resizing, <code>false</code>
     *              to only consider rows that haven't been resized.
     * @return the last row resized, or <code>-1</code>.
     */
    public int sizeRowsToFit(boolean onlyVisible, boolean force) {
        TableView table = getTable();
        if (table == null || 
        		!table.tableInitialized || 
        		!getResizingAllowed() || 
        		table.getRowAutoResizeMode() == 0) {
            return -1;
        }
        // in mode 5 only the first row is sized and its height is used for all rows
        if (table.getRowAutoResizeMode() == 5) {
            // In mode 5 only row 0 is measured, and its height is applied to every row. Once one
            // row is counted, nothing is re-sized, even when force is set.
            if (numRowsSized == 1) {  //only resize 1st row
                return -1;
            }
        }
        int rowCount = table.getRowCount();
        // Nothing is left to do when all rows are already sized and resizing is not forced, or
        // when the table is empty.
        if ((!force && numRowsSized == rowCount) || rowCount <= 0) {
            return -1;
        }
        int firstRow = 0, lastRow = -1;
        if (onlyVisible) {
            if (table.getRowAutoResizeMode() == 5) {
                lastRow = 0;
            }
            else {
                lastRow = table.getLastVisibleRow();
            }
            // A -1 first visible row is read as 0. In mode 5, lastRow stays 0, so a first visible
            // row past 0 ends at the check below.
            firstRow = table.getFirstVisibleRow();
        }
        else {
            if (table.getRowAutoResizeMode() == 5) {
                lastRow = 0;
            }
            else {
                lastRow = rowCount - 1;
            }
        }
        if (firstRow == -1) {
            firstRow = 0;
        }
        if (firstRow > lastRow) {
            return -1;
        }
        int lastRowSized = -1;
        for (int row = firstRow; row <= lastRow; row++) {
            if (force) {
                int height = calculatePreferredHeightForRow(row);
                if (height > -1) {
                    // setRowHeight(int) sets the uniform height for all rows. This is how mode 5
                    // applies the row-0 measurement to every row.
                    if (row == 0 && table.getRowAutoResizeMode() == 5) {
                        table.setRowHeight(height);
                    }
                    else {
                        table.setRowHeight(row, height);
                    }
                    lastRowSized = row;
                    // Count only on the clear-to-set transition, so numRowsSized always equals the
                    // number of set flags.
                    if (!rowsSized.get(row)) {
                        numRowsSized++;
                    }
                    rowsSized.set(row);
                }
            }
            else {
                if (!rowsSized.get(row)) {
                    int height = calculatePreferredHeightForRow(row);
                    if (height > -1) {
                        if (row == 0 && table.getRowAutoResizeMode() == 5) {
                            table.setRowHeight(height);
                        }
                        else {
                            table.setRowHeight(row, height);
                        }
                        lastRowSized = row;
                        rowsSized.set(row);
                        numRowsSized++;
                    }
                }
            }
        }
        return lastRowSized;
    }

    /**
     * Calculates the preferred height for the given row based on the current
     * contents of the row header and the cells in the given row.
     * @param row the row to use in calculating the preferred height
     * @return the preferred height for the given row
     */
    public int calculatePreferredHeightForRow(int row) {
        JTable table = getTable();
        if (table != null) {
            int cellSpacing = table.getRowMargin();
            // optimization: Check each cell in this row to 
            // see which has the largest preferred height.
            // Only consider the first getCellsToSizeCount() cells.
            int maxCellHeight = 0;
            int colCount;
            // A negative count means every column is measured. Zero means only the header cell
            // counts, plus the margin.
            if (cellsToSizeCount < 0) {
                colCount = table.getColumnCount();
            }
            else {
                colCount = Math.min(table.getColumnCount(), cellsToSizeCount);
            }
            // Iterate over each cell in this row
            for (int c = 0; c < colCount; c++) {
                // Prepare the cell renderer and get the height of its
                // content.
                Component component = table.prepareRenderer(table.getCellRenderer(row, c), row, c);
                // This is multi line sensitive -- be it either an HTML table, 
                // or a JLabel that wraps.
                int cellHeight = component.getPreferredSize().height;
                // Is this row's height larger then the height seen up
                // until now?  If so, reset the height to this row's height.
                if (cellHeight > maxCellHeight) {
                    maxCellHeight = cellHeight;
                }
            }
            // And take the extra margin into consideration.
            maxCellHeight += cellSpacing;
            TableCellRenderer headerRenderer = getDefaultRenderer();
            Component component = headerRenderer.getTableCellRendererComponent(table, getValueAt(row), false, false, row, -1);
            int headerHeight = component.getPreferredSize().height;// This is multi line sensitive!
            return Math.max(headerHeight, maxCellHeight);
        }
        // -1 means no table. Every sizing caller skips a row on -1 and leaves its flag clear.
        return -1;
    }

    private boolean checkOrientation(int orientation) {
        if (orientation != TOP && orientation != BOTTOM) {
            return false;
        }
        else {
            return true;
        }
    }
    /**
     * Hold the given row.  This will move the specified row into a special
     * region above all other rows with the same property, so they are shown
     * immediately below the column header.
     * <p>
     * If the given model row is already held, this method does nothing.
     * <p>
     * Convenience method for {@link #hold(int, int) hold(rowIndex, TOP)}.
     * @param rowIndex the model index of the row to hold.
     * @see #hold(int, int)
     * @see #release(int)
     */
    public void hold(int rowIndex) {
        hold(rowIndex, TOP);
    }
    /**
     * Hold the given row.  This will move the specified row into a special 
     * region above, or below, all other rows with the same property, so they 
     * will be shown at the top, or the bottom, respectively of the view.
     * <p>
     * If the given model row is already held, this method does nothing.
     * @param rowIndex the model index of the row to hold.
     * @param orientation one of <code>TOP</code> or <code>BOTTOM</code> to
     *                    indicate where to place the held row.
     * @throws IllegalArgumentException if the <code>orientation</code> is
     *                    is neither <code>TOP</code> nor <code>BOTTOM</code>.
     * @see #hold(int)
     * @see #release(int)
     */
    public void hold(int rowIndex, int orientation) {
        // An invalid orientation throws. A valid orientation with holding disabled is silently
        // ignored by isHoldingAllowed below.
        if (!checkOrientation(orientation)) {
            throw new IllegalArgumentException(RB.getStringResource(RB_KEY, "illegalHoldOrientation.txt")); //$NON-NLS-1$
        }
        if (isHoldingAllowed(orientation)) {
            Integer row = new Integer(rowIndex);
            // Integer equality makes a repeated hold of the same model row a no-op.
            if (!getHeldIndices().contains(row)) {
                int insertIndex = 0;
                if (orientation == SwingConstants.TOP) {
                    // The size before the add is the slot just below the rows already held at the
                    // top. With two rows held, the new one goes to view row 2.
                    insertIndex = heldRowsTop.size();
                    heldRowsTop.add(row);
                    getTable().moveRow(getTable().convertRowIndexToView(row), insertIndex);
                }
                else {
                    // Bottom holds fill upward from the last row. With 10 rows and one already
                    // held at the bottom, the new row goes to view row 8.
                    insertIndex = heldRowsBottom.size();
                    heldRowsBottom.add(row);
                    int rowCount = getTable().getRowCount();
                    getTable().moveRow(getTable().convertRowIndexToView(row), rowCount-1-insertIndex);
                }
            }
        }
    }
    /**
     * Release the given row.  If this row was not held (according to 
     * {@link #isHeld}), this method has no effect.
     * @param rowIndex the model index of the row that is currently held that
     *                 should be released.
     */
    public void release(int rowIndex) {
        // While holding is disabled, release does nothing, and the held lists stay as they were.
        if (isHoldingEnabled()) {
            Integer row = new Integer(rowIndex);
            if (getHeldIndices(TOP).contains(row)) {
                heldRowsTop.remove(row);
            }
            else if (getHeldIndices(BOTTOM).contains(row)) {
                heldRowsBottom.remove(row);
            }
            else {
                return; //not held, so don't release
            }
            // The released row's target view index is its model index corrected by the remaining
            // holds. Each top-held row with a larger model index sits above it and pushes it down
            // one. Each bottom-held row with a smaller model index has left the rows above it and
            // pulls it up one.
            List topList = getHeldIndices(TOP);
            List bottomList = getHeldIndices(BOTTOM);
            int current = 0;
            int difference = 0;
            // For example, releasing model row 4 with top holds {7, 9} and no bottom holds gives
            // difference 2, so the row lands at view 6.
            int size = topList.size();
            for (int i = 0; i < size; i++) {
                current = ((Integer) topList.get(i)).intValue();
                if (current > rowIndex) {
                    difference++;
                }
            }
            size = bottomList.size();
            for (int i = 0; i < size; i++) {
                current = ((Integer) bottomList.get(i)).intValue();
                if (current < rowIndex) {
                    difference--;
                }
            }
            int startIndex = getTable().convertRowIndexToView(rowIndex);
            // A -1 view index means the row is not in the view. The hold list is still updated,
            // but no move is made.
            if (startIndex != -1) {
                // was visible after the filter, so do the move
                getTable().moveRow(startIndex, rowIndex+difference);
            }
        }
    }
    /**
     * Release any held rows.
     */
    public void releaseAll() {
        if (isHoldingEnabled()) {
            List list = getHeldIndices();
            // The list is stable during the loop. release() edits only the top and bottom lists,
            // and heldRows is rebuilt only by getHeldIndices(). Calling that inside release would
            // invalidate this iteration.
            for (int i = list.size() - 1; i >= 0; i--) {
                release(((Integer) list.get(i)).intValue());
            }
        }
    }
    
    /**
     * Get a List of the held row's indices in the current model.
     * @return A List of Integer objects corresponding to the row indices in 
     *         the model that are held.  The list is rebuilt on every call.
     */
    public List getHeldIndices() {
    	// Returns one shared list, cleared and refilled on every call, with top entries first and
    	// then bottom entries. Callers must not keep it across calls, and edits to it do not
    	// change any hold.
    	if (heldRowsTop == null) {
    		heldRowsTop = new ArrayList();
    	}
    	if (heldRowsBottom == null) {
    		heldRowsBottom = new ArrayList();
    	}
    	if (heldRows == null) {
    		heldRows = new ArrayList();
    	} else {
    		heldRows.clear(); //rebuild from the top and bottom lists
    	}
    	heldRows.addAll(heldRowsTop);
    	heldRows.addAll(heldRowsBottom);
    	return heldRows;
    }
    
    /**
     * Get a List of the held row's indeces in the current model for the
     * given orientation.
     * @param orientation one of <code>TOP</code> or <code>BOTTOM</code>
     * @return A List of Integer objects corresponding to the row indices in 
     *         the model that are held with the given orientation.
     */
    public List getHeldIndices(int orientation) {
        if (!checkOrientation(orientation)) {
            throw new IllegalArgumentException(RB.getStringResource(RB_KEY, "illegalHoldOrientation.txt")); //$NON-NLS-1$
        }
        if (orientation == TOP) {
	    	if (heldRowsTop == null) {
	    		heldRowsTop = new ArrayList();
	    	}
        	return heldRowsTop;
        }
    	if (heldRowsBottom == null) {
    		heldRowsBottom = new ArrayList();
    	}
        return heldRowsBottom;
    }
    /**
     * Determine if the row at the given index is held.
     * @param rowIndex the index in the model of the row.
     * @return <code>true</code> if the given row is held.
     */
    public boolean isHeld(int rowIndex) {
    	if (getHeldIndices().contains(new Integer(rowIndex))) {
    		return true;
    	}
    	return false;
    }
     /**
     * Determine if the row at the given index is held with the given orientation.
     * @param rowIndex the index in the model of the row.
     * @param orientaion either <code>TOP</code> or <code>BOTTOM</code>
     * @return <code>true</code> if the given row is held.
     */
    public boolean isHeld(int rowIndex, int orientaion) {
    	if (getHeldIndices(orientaion).contains(new Integer(rowIndex))) {
    		return true;
    	}
    	return false;
    }
    
    /**
     * Determine if the ability of the user to hold rows is enabled.
     * @return <code>true</code> if user holding is allowed.
     */
    public boolean isHoldingEnabled() {
        return holdingEnabled;
    }
    
    /**
     * Set whether the ability to hold rows is enabled.
     * @param enableHolding <code>true</code> to enable the ability to hold
     *                      rows.
     */
    public void setHoldingEnabled(boolean enableHolding) {
        if (holdingEnabled != enableHolding) {
            holdingEnabled = enableHolding;
            // This fires only on a change, so the old value is just the negation of the new one.
            firePropertyChange("holdingEnabled", //$NON-NLS-1$
                holdingEnabled ? Boolean.FALSE : Boolean.TRUE, 
                holdingEnabled ? Boolean.TRUE : Boolean.FALSE);
        }
    }
    
    /**
     * Convenience method to check to see if holding rows is allowed.
     * This method checks both {@link isHoldingEnabled} and 
     * <code>orientation</code> for valid values.
     * @param orientation one of <code>TOP</code> or <code>BOTTOM</code>.
     * @return <code>true</code> if holding is allowed.
     */
    public boolean isHoldingAllowed(int orientation){
        return isHoldingEnabled() && (
                 orientation == TOP || orientation == BOTTOM);
    }
    
    /** 
     * Invoked when a row is moved.
     *
     * @param e   the event detailing the range affected
     */
    public void rowMoved(TableRowModelEvent e) {
    	// change the row heights for the moved row
		int start = e.getFromIndex();
		int end = e.getToIndex();
		if (start != -1 && end != -1) {
			// Check for the valid range on the bitset - if the index is
			// out of range, just ignore it.
			int size = rowsSized.size();
			// size() is the allocated bit capacity, not the row count. A move past it has no
			// stored flag to carry and is ignored.
			if (start < size && end < size) {
				// move the sized flag for that row
				if (start < end) { // moved down
					// Rotate the flags so each one follows its row. Moving 2 to 5 copies flags 3,
					// 4 and 5 into 2, 3 and 4, then puts the saved flag 2 at 5. The start flag is
					// saved first because the loop overwrites it.
					boolean startb = rowsSized.get(start);
					for (int i = start; i < end; i++) {
						rowsSized.set(i, rowsSized.get(i+1));						
					}
					rowsSized.set(end, startb);
				}
				else { 
					// Upward move, the mirror case. Moving 5 to 2 copies flags 4, 3 and 2 into 5,
					// 4 and 3, then puts the saved flag 5 at 2.
					boolean startb = rowsSized.get(start);
					for (int i = start; i >= end+1; i--) {
						rowsSized.set(i, rowsSized.get(i-1));						
					}
					rowsSized.set(end, startb);
				}
			}
		}
		else {        	
			// A -1 index gives no usable range, so every flag and the sized count are reset. Rows
			// are then re-measured on the next sizing pass.
			refreshRowsSized();
		}
		
        repaint();
    }

    /** 
     * Invoked when the row margin changes.
     */
	public void rowMarginChanged(ChangeEvent e) {
        // Only visible rows not yet sized are measured. Rows already sized keep their height.
        sizeRowsToFit(true,false);
		resizeAndRepaint();
	}
    
    /** 
     * Invoked when the row selection changes; does nothing.
     */
    public void rowSelectionChanged(ListSelectionEvent e) {
    }
    
    /**
     * Invoked when rows are added to the table model.
     *
     * @param e   the event detailing the range affected
     */
    protected void tableRowsInserted(TableModelEvent e) {
    	// shift all of the held rows forward
    	int start = e.getFirstRow();
    	int end = e.getLastRow();
    	int length = end - start + 1;
    	int rowCount = getTable().getRowCount();
    	List topHeld = getHeldIndices(TOP);
    	List bottomHeld = getHeldIndices(BOTTOM);
    	int topHeldSize = topHeld.size();
    	int bottomHeldSize = bottomHeld.size();
    	Integer held;
    	int r, to;
    	// Model rows at or after the insertion point moved down by length, so held model indices
    	// follow them. For example, a held row 5 becomes 7 after 2 rows are inserted at 3.
    	for (int i = 0; i < topHeldSize; i++){
    		held = (Integer)topHeld.get(i);
    		if (held.intValue() >= start) {
    			topHeld.set(i, new Integer(held.intValue()+length));
    		}
    	}
    	for (int i = 0; i < bottomHeldSize; i++){
    		held = (Integer)bottomHeld.get(i);
    		if (held.intValue() >= start) {
    			bottomHeld.set(i, new Integer(held.intValue()+length));
    		}
    	}
    	// now that everything has been adjusted, put them all into place
    	for (int i = 0; i < topHeldSize; i++) {
    		held = (Integer)topHeld.get(i);
    		r = getTable().convertRowIndexToView(held.intValue());
    		if (r != i) {
    			getRowModel().moveRow(r, i);
    		}
    	}
    	for (int i = 0; i < bottomHeldSize; i++) {
    		held = (Integer)bottomHeld.get(i);
    		r = getTable().convertRowIndexToView(held.intValue());
    		to = rowCount-1-i;
    		if (r != to) {
    			getRowModel().moveRow(r, to);
    		}
    	}
            
            // adjust the flags of the rows that have been sized
            int last = rowCount-length;
            // Walk downward so each flag is copied to i+length before its own slot is overwritten.
            // Going upward would smear one flag across the whole range. For example, inserting 2
            // rows at 3 moves the flag at 3 to 5 and the flag at 4 to 6.
            for (int i = last; i >= start; i--) {
            	rowsSized.set(i+length,rowsSized.get(i));
            }
            // set the new range to false for new sizing
            for (int i = start; i <= end; i++) {
            	rowsSized.set(i, false);
            }
    }
    
    /**
     * Invoked when rows are deleted from the table model.
     *
     * @param e   the event detailing the range affected
     */
    protected void tableRowsDeleted(TableModelEvent e) {
    // remove the held rows, if they are to be deleted and shift all the rows after
    int start = e.getFirstRow();
    int end = e.getLastRow();
    int deletedCount = end-start+1;
    List topHeld = getHeldIndices(TOP);
    List bottomHeld = getHeldIndices(BOTTOM);
    int held;
    Integer heldRow;
    int topHeldSize;
    int bottomHeldSize;
    // Held rows that were deleted are dropped from their hold list before the remaining indices
    // are renumbered.
    for (int i = 0; i < deletedCount; i++) {
    	held = start+i;
    	heldRow = new Integer(held);
        if (topHeld.contains(heldRow)) {
        	topHeld.remove(heldRow);
        }
		else if (bottomHeld.contains(heldRow)) {
        	bottomHeld.remove(heldRow);
        }
    }
    topHeldSize = topHeld.size();
    bottomHeldSize = bottomHeld.size();
    for (int i = 0; i < topHeldSize; i++) {
        held = ((Integer)topHeld.get(i)).intValue();
        if (held >= end) {
            topHeld.set(i, new Integer(held-deletedCount));
        }
    }
    for (int i = 0; i < bottomHeldSize; i++) {
        held = ((Integer)bottomHeld.get(i)).intValue();
        if (held >= end) {
            bottomHeld.set(i, new Integer(held-deletedCount));
        }
    }

    // adjust the row header's sized flags
    numRowsSized -= rowsSized.get(start, end+1).cardinality();
    int sizedLength = rowsSized.length();
    // Shift flags left over the deleted range. Reads past the last set bit return false, so the
    // tail clears itself. For example, deleting rows 2..4 moves the flag at 5 to 2.
    for (int i = start; i < sizedLength; i++) {
    	rowsSized.set(i, rowsSized.get(i+deletedCount));
    }
    	}
    
    /**
     * Overridden to handle holds.
     * @param g
     */
    public void paintComponent(Graphics g) {
    	printing = false;
        int heldRowTopHeight = getTopHeldHeight();
        int heldRowBottomHeight = getBottomHeldHeight();
        // The clip is adjusted before the UI paints, so the held rows are drawn wherever the view
        // is scrolled.
        verifyClipRect(g, heldRowTopHeight, heldRowBottomHeight);
        super.paintComponent(g);
        return;
    }
	public void printComponent(Graphics g) {
		printing = true;
		// Printing bypasses the clip adjustment and paints with the printer's clip as given.
		super.paintComponent(g);
		return;
	}
    
    private void verifyClipRect(Graphics g, int heldRowTopHeight, int heldRowBottomHeight) {
    	// Without holds, the clip is replaced by the visible rectangle.
    	if (heldRowTopHeight <= 0 && heldRowBottomHeight <= 0) {
			Rectangle viewRect = getVisibleRect();
			Rectangle clipBounds = g.getClipBounds();
    		clipBounds = viewRect;
			g.setClip(clipBounds);
    		return;
    	}
		Rectangle clipBounds = g.getClipBounds();
    	if (heldRowTopHeight > 0 && heldRowBottomHeight > 0) {
			Rectangle viewRect = getVisibleRect();
			// With both kinds of hold, the clip is the visible rectangle capped to the component
			// size.
			viewRect.width = Math.min(getWidth(), viewRect.width);
			viewRect.height = Math.min(getHeight(), viewRect.height);
    		clipBounds = viewRect;
    	}
    	else {
    		if (heldRowTopHeight > 0) {
                Point p = getTable().getViewPosition();
                Rectangle headerHeldRect = new Rectangle(p.x, p.y, clipBounds.width, heldRowTopHeight);
                // modify the clip rect so that the held rows are always drawn
                int yMin = p.y;
                // The clip is stretched to run from the view top through both the held band and
                // the original clip. For example, with p.y 100, a held height of 40 and a clip at
                // y 300 with height 50, yMax is max(190, 350) = 350, giving y 100 and height 250.
                int yMax = Math.max(p.y + heldRowTopHeight + clipBounds.height,
                		clipBounds.y + clipBounds.height);
				clipBounds.y = headerHeldRect.y;
				clipBounds.height = yMax - yMin;
				clipBounds.width = headerHeldRect.width;
    		}
    		else if (heldRowBottomHeight > 0) {
				Rectangle viewRect = getVisibleRect();
				// The bottom-hold clip is the visible rectangle, allowed one pixel wider than the
				// component.
				viewRect.width = Math.min(getWidth()+1, viewRect.width);
	    		clipBounds = viewRect;
    		}
    	}
		g.setClip(clipBounds);
    }
    
    public int getTopHeldHeight() {
        int heldRowTopHeight = 0;
        int heldRowSize = getHeldIndices(TOP).size();
        // Top-held rows always occupy view rows 0..n-1, so their heights are those of the first n
        // rows.
        for (int i = 0; i < heldRowSize; i++) {
            heldRowTopHeight += getTable().getRowHeight(i);
        }
        return heldRowTopHeight;
    }
    public int getBottomHeldHeight() {
        int heldRowBottomHeight = 0;
        int heldRowSize = getHeldIndices(BOTTOM).size();
        if (heldRowSize == 0) {
        	return 0;
        }
        int rowCount = getTable().getRowCount();
        // Bottom-held rows occupy the last n view rows.
        for (int i = rowCount - heldRowSize; i < rowCount; i++) {
            heldRowBottomHeight += getTable().getRowHeight(i);
        }
        return heldRowBottomHeight;
    }

}
