package com.ralnoro.swing.visuals.tableview;

import com.ralnoro.actionprovider.ActionSupportFilter;
import com.ralnoro.actionprovider.SwingAction;
import com.ralnoro.entities.AttributeSetException;
import com.ralnoro.table.MoveColumnInterface;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputListener;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTableHeaderUI;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class BasicColumnHeaderUI extends BasicTableHeaderUI 
{
    public class MouseInputHandler implements MouseInputListener 
    {
        protected int lastEffectiveMouseY;
        protected int lastEffectiveMouseX;
        private int startMoveColumn;
        private int endMoveColumn;
        private com.ralnoro.actionprovider.ActionSupportFilter dragColumnFilter;


        protected boolean shouldIgnore(MouseEvent e) 
        {
        	/* Ignore mouse events while the table or the header is disabled.
           */
            return !header.getTable().isEnabled() || !header.isEnabled();
        }

        
        public void mouseClicked(MouseEvent e) 
        {
            if (e.getClickCount() != 2) {
				return;
		    }
            if (shouldIgnore(e)) {
                return;
            }
            if (!SwingUtilities.isLeftMouseButton(e)) {
				return;
		    }
	        if (!(getHeader().getDraggedColumn() == null)) {
				return;
		    }
            /* If the mouse is over a column border...
             */
            if (isResizingColumn() && !isResizingHeader() && !e.isConsumed()) {
			    /* ...look up the column closest to this mouse event and
			       size it to fit its contents.
			     */
                getHeader().sizeColumnToFit(getResizingColumn(e.getPoint()));
            }
            
        }

        
        public void mousePressed(MouseEvent e) {
            if (shouldIgnore(e)) {
                return;
            }

            startMoveColumn = -1;
            endMoveColumn = -1;
        	
            /* Assume that no dragging is occuring and that the header was not clicked.
            */
            getHeader().setDraggedColumn(null);
            getHeader().setResizingColumn(null);
            getHeader().setDraggedDistance(0);

            /* If the table does not have focus, request it.
            */
            if (!getHeader().getTable().hasFocus() && 
                    getHeader().getTable().isRequestFocusEnabled()) {
                getHeader().getTable().requestFocus();
            }

            /* Grab the point where the header was clicked so we can reference
               it during a drag.
            */
            Point p = e.getPoint();
            lastEffectiveMouseY = p.y;
            lastEffectiveMouseX = p.x;

            /* If the header is resizing...
             */
            if (isResizingHeader()) {
                return;
            }

            /* Was the button pressed down on a column that allows
               resizing of that column?
            */
            int resizeIndex = getResizingColumn(p);

            if (canResize(resizeIndex) &&
                    getHeader().getResizingAllowed() &&
                    resizeIndex != -1) {

                /* If so, remember the column that mouseDragged will resize.
                */
                getHeader().setResizingColumn(getHeader().getColumnModel().getColumn(resizeIndex));

                return;
            }
            else /* ...the user is not resizing a column...*/ {
                /*...so grab 
                   the table containing the column and 
                   determine which column to select.
                */
                JTable table = getHeader().getTable();
                int column = getHeader().columnAtPoint(p);

                /* If column selection is allowed on the table ...
                */
                if (column != -1 && table.getColumnSelectionAllowed() &&
                (SwingUtilities.isLeftMouseButton(e) || !table.isColumnSelected(column))) {

                    /* ... then mark the selection models as adjusting until the
                       mouse is released.
                    */
                    setValueIsAdjusting(true);

                    /* Change the selection.  Control toggles individual columns,
                       Shift extends the selection.
                    */
                    table.changeSelection(-1, column, e.isControlDown(), e.isShiftDown());
                }

                /* If a button other than the left one came down and the header is not
                   in the middle of a resizing or dragging movement...
                */
                if (!SwingUtilities.isLeftMouseButton(e) && 
                        getHeader().getDraggedColumn() == null && 
                        !isResizingHeader() && 
                        !isResizingColumn() &&
                        !e.isConsumed() &&
                        ((TableView)getHeader().getTable()).isPopupMenuEnabled()) {

                    /* ... then show the popup menu at this location
                    */
                    java.awt.Point point = new java.awt.Point(p.x, p.y - getHeader().getHeight());
                    if (!getHeader().getComponentOrientation().isLeftToRight()) {

                    	/* Adjust the x coordinate for a right to left orientation.
                    	*/
                    	point.x = getWidthInRightToLeft() - point.x;

                    	/* Measure the x coordinate from the table's cell area width.
                    	*/
                    	if (getHeader().getTable() != null) {
                    		point.x = ((TableView)getHeader().getTable()).getCellAreaWidth() - point.x;
                    	}
                    }
                    ((TableView)getHeader().getTable()).showPopup(point);
                }

                /* If the left-mouse button came down...
                */
                if (SwingUtilities.isLeftMouseButton(e)) {

                    /* ... then figure out which column is to be picked up
                       for when a drag begins
                    */
                    int reorderIndex = getReorderColumn(p);
                    if (getHeader().getReorderingAllowed() && 
                            reorderIndex != -1) {

                        /* ... and remember the column that mouseDragged will move.
                        */
                        getHeader().setDraggedColumn(getHeader().
                                    getColumnModel().
                                    getColumn(reorderIndex));
                    }
                }
            }
        }


        protected boolean canResize(int colIndex) {
            return (colIndex != -1) && 
                    header.getResizingAllowed() &&
                    header.getColumnModel().getColumn(colIndex).getResizable(); 
        }

        
        public void mouseMoved(MouseEvent e) {
            
            if (shouldIgnore(e)) {
                return;
            }

            /* Pick the cursor depending on whether the mouse is over a resizable
               column border, over the bottom border of the header, or elsewhere.
            */
            if (canResize(getResizingColumn(e.getPoint()))) {
                setResizingHeader(false);
                setResizingColumn(true);
                Cursor resizeCursor = Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR);
                if (getHeader().getCursor() != resizeCursor) {
                    getHeader().setCursor(resizeCursor);
                }
            }
            else {
                if (resizingHeader(e.getPoint())) {
                    setResizingHeader(true);
                    setResizingColumn(false);
                    Cursor resizeCursor = Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR);
                    if (getHeader().getCursor() != resizeCursor) {
                        getHeader().setCursor(resizeCursor);
                    }
                }
                else {
	            setResizingHeader(false);
	            setResizingColumn(false);
	            Cursor resizeCursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
	            if (getHeader().getCursor() != resizeCursor) {
	                getHeader().setCursor(resizeCursor);
	            }
                }
            }
        }

        
        public void mouseDragged(MouseEvent e) 
        {
            if (shouldIgnore(e)) {
                return;
            }

            int mouseY = e.getY();
            int mouseX = e.getX();

            boolean headerLeftToRight = header.getComponentOrientation().isLeftToRight();

            /* Only the left mouse button resizes or drags.
            */
            if (SwingUtilities.isLeftMouseButton(e)) {

                /* Figure out the change to y and x from the last effective mouse point.
                */
                int deltaY = mouseY - lastEffectiveMouseY;
                int deltaX = mouseX - lastEffectiveMouseX;

                /*...grab the column to resize
                */
                TableColumn resizingColumn = getHeader().getResizingColumn();
                /*...grab the column to drag */
                TableColumn draggedColumn = getHeader().getDraggedColumn();

                /* -1 means no such column.
                */
                int resizingColumnIndex = -1;
                int draggedColumnIndex = -1;

                /* Convert the model indexes to view indexes (columns 
                   can be reordered)
                */
                if (resizingColumn != null) {
                    resizingColumnIndex = viewIndexForColumn(resizingColumn.getModelIndex());
                }
                if (draggedColumn != null) {
                    draggedColumnIndex = viewIndexForColumn(draggedColumn.getModelIndex());
                }

                /* If the header itself is resizing (made shorter or taller)
                */
                if (isResizingHeader()) {
                    if (deltaY == 0) {
                        return;
                    }
                    int oldHeight = header.getHeight();
                    int newHeight = oldHeight + deltaY;

                    JScrollPane pane = ((TableView)getHeader().getTable()).getScrollPane();
                    int maxHeight = pane.getSize().height - pane.getInsets().top - pane.getInsets().bottom;

                    if (newHeight < 1) {
                        newHeight = 1;
                    }
                    if (newHeight > maxHeight) {
                        newHeight = maxHeight;
                    }

                    /* Resize the header to the new height.
                     */
                    getHeader().setHeight(newHeight);
                    /* Compute the height change actually achieved.
                     */
                    int acheivedDeltaY = header.getHeight() - oldHeight;

                    /* Move the last effective point by the achieved change so the
                       header border stays in line with the mouse.
                     */
                    lastEffectiveMouseY += acheivedDeltaY;
                    lastEffectiveMouseX = mouseX;

                    /* Get the header resized and repainted.
                     */
                    getHeader().resizeAndRepaint();
                }
                else /* ...so the user is either resizing or dragging columns
                     */ {
                    if (deltaX == 0) {
                        return;
                    }

                    if (resizingColumnIndex != -1) /* ...a column is being resized... */ {
                        int oldWidth = resizingColumn.getWidth();

                        int newWidth;
                        if (headerLeftToRight) {
                            newWidth = oldWidth + deltaX;
                        }
                        else {
                            newWidth = oldWidth - deltaX;
                        }

                        resizingColumn.setWidth(newWidth);
                        /* Compute the width change actually achieved (the column
                           may have limited it).
                         */
                        int acheivedDeltaX = resizingColumn.getWidth() - oldWidth;

                        /* Move the last effective point by the achieved change, in
                           the direction of the header orientation.
                         */
                        if (headerLeftToRight) {
                            lastEffectiveMouseX += acheivedDeltaX;
                        }
                        else {
                            lastEffectiveMouseX -= acheivedDeltaX;
                        }
                        lastEffectiveMouseY = mouseY;
                    } else /* ...otherwise a column may be dragged...
                             */ {
                        if (draggedColumnIndex != -1) {
                            move(e, deltaX);

                            /* Remember this position as the reference point
                               for the next change in movement.
                             */
                            lastEffectiveMouseY = mouseY;
                            lastEffectiveMouseX = mouseX;
                        }
                        else /* ...so the mouse is dragged over nothing
                             */ {
                            lastEffectiveMouseY = mouseY;
                            lastEffectiveMouseX = mouseX;
                        }
                    }
                }
            }
            else {
                lastEffectiveMouseY = mouseY;
                lastEffectiveMouseX = mouseX;
            }
        }

        
        public void mouseReleased(MouseEvent e) 
        {
            if (shouldIgnore(e)) {
                return;
            }

        /* Reset the dragged and resized columns and end the selection adjustment.
         */
            TableView table = (TableView)getHeader().getTable();
            getHeader().setResizingColumn(null);
            getHeader().setDraggedColumn(null);
            getHeader().setDraggedDistance(0);

            getHeader().repaint();

            setValueIsAdjusting(false);
            if (table != null) {
                table.repaint();
            }
            
    		/* If a column was moved to a different index, run the drag column action.
    		 */
    		if ((startMoveColumn != -1) && (endMoveColumn != -1) && (startMoveColumn != endMoveColumn)) {
			
                            /* Get the model index of the column at the drop position */
    			int startModelIndex = table.getColumnModel().getColumn(endMoveColumn).getModelIndex();

                            int endModelIndex = -1;
                            if (startMoveColumn > endMoveColumn) {
                                /* ...moved left so use the next column to the right
                                 */
                                endModelIndex = table.getColumnModel().getColumn(endMoveColumn + 1).getModelIndex();
                            }
                            else {
                                /* ...moved right so use the next column to the left
                                 */
                                endModelIndex = table.getColumnModel().getColumn(endMoveColumn - 1).getModelIndex();
                            }

    			/* Set up the filter for the drag column action.
    			 */
    			com.ralnoro.actionprovider.ActionSupportFilter filter = configureDragColumnActionFilter(endMoveColumn, endModelIndex - startModelIndex);

                            final ActionSupportFilter fFilter = filter;
                            final TableView fTable = table;
                            SwingUtilities.invokeLater(new Runnable() {
    public void run() {
			List actions = fTable.getActionProvider().getActions(fFilter).getActions();

			/* Grab the first action from the action provider and perform it if enabled.
			 */
			if ((actions != null) && (actions.size() > 0)) {
				SwingAction action = (SwingAction)actions.get(0);	
				if (action.isEnabled()) {
					action.performAction();
				}
			}
			getHeader().repaint();

            if (fTable != null) {
                fTable.repaint();
            }
    }
                                    });
                        }

    		/* The drag is completed.
    		*/
    		startMoveColumn = -1;
    		endMoveColumn = -1;

        }

        private com.ralnoro.actionprovider.ActionSupportFilter configureDragColumnActionFilter(int column, int amountDragged) 
        {

    		TableView table = (TableView)getHeader().getTable();
			int modelColumnIndex = Integer.MAX_VALUE;
			if (column != Integer.MAX_VALUE) {
			/* Translate the view column index to its model index.
			 */
    			modelColumnIndex = table.convertColumnIndexToModel(column);
			} /* end if */

            try {

    		/* Create the filter on first use, otherwise update its action support type.
    		*/
    		if (dragColumnFilter == null) {
    			dragColumnFilter = new com.ralnoro.actionprovider.ActionSupportFilter(table.getActionSupportType(), "DRAG_COLUMN_AREA", table);
    		}
                else {
                    dragColumnFilter.setActionSupportType(table.getActionSupportType());
                }


    		/* Set the table, model, column indexes and the header's held columns.
    		 */
    		Integer modelInt = new Integer(modelColumnIndex);
    		Integer viewerInt = new Integer(column);
    		dragColumnFilter.setAttribute("table", table);
    		dragColumnFilter.setAttribute("modelColumn", modelInt);
    		dragColumnFilter.setAttribute("column", viewerInt);
    		dragColumnFilter.setAttribute("model", table.getModel());
    		dragColumnFilter.setAttribute("heldColumns", (HoldInterface)table.getTableHeader());

    		/* The orientation is 10 for a move to the left and 11 for a move to the right.
    		   If the table model is a MoveColumnInterface, add the move attributes.
                */
                Integer orientation = null;
                if (amountDragged < 0) {
                    orientation = new Integer(10);
                }
                else {
                    orientation = new Integer(11);
                }
    		if (table.getModel() instanceof MoveColumnInterface) {
    			dragColumnFilter.setAttribute("moveColumnInterface", table.getModel()); 
    			dragColumnFilter.setAttribute("moveColumn", modelInt);
    			dragColumnFilter.setAttribute("distanceToMoveColumn", new Integer(Math.abs(amountDragged)));
                        dragColumnFilter.setAttribute("orientation", orientation);
    		}

            }
            catch (AttributeSetException ae) 
            {
            }
    		return dragColumnFilter;
        }

        
        public void mouseEntered(MouseEvent e) {
        }

        
        public void mouseExited(MouseEvent e) {
        }


        /* Moves the dragged column by delta, swapping it with neighbouring
           columns that are not held once it passes half of their width.
        */
        private void move(MouseEvent e, int delta) 
        {
            TableColumnModel columnModel = header.getColumnModel();
            TableView table = (TableView)getHeader().getTable();

            boolean headerLeftToRight = header.getComponentOrientation().isLeftToRight();
            TableColumn draggedColumn = header.getDraggedColumn();

            int draggedDistance = header.getDraggedDistance() + delta;

            int direction = (draggedDistance < 0) ? -1 : 1;

            /* Model indexes may differ from view indexes.
            */
            int columnIndex = viewIndexForColumn(draggedColumn.getModelIndex());

            int newColumnIndex = columnIndex + (headerLeftToRight ? direction : -direction);
            int lastColumn = table.getColumnCount() - 1;

            int col = table.columnAtPoint(new Point(e.getX(), e.getY()));

            /* If the mouse is over a column, scroll it into view.
            */
            if (col != -1) {
                Rectangle rect = header.getHeaderRect(col);
                rect.height = header.getTable().getHeight();
                header.getTable().scrollRectToVisible(rect);
            }

            boolean swapping = true;

            while (swapping) {
                if (draggedDistance < 0 && columnIndex != 0) /* ...dragging left and not at the first column...*/ {

                    /* If the column to the left is not held...
                    */
                    if (!getHeader().isHeld(modelIndexForColumn(columnIndex - 1))) {

                        /*...figure out its width...
                        */
                        int width = columnModel.getColumn(columnIndex - 1).getWidth();

                        /* If the column was dragged past half of that width...
                        */
                        if (-draggedDistance > width / 2) {

                            /*store the start column index if it was not stored already
                            */
                            if (startMoveColumn == -1) {
                                startMoveColumn = columnIndex;
                            }

                            /*refresh the previous hit column index
                            */
                            endMoveColumn = columnIndex - 1;

                            columnModel.moveColumn(columnIndex, columnIndex - 1);
                            draggedDistance = width + draggedDistance;
                            columnIndex--;
                        }
                        else {
                            swapping = false;
                        }
                    }
                    else /* ...the column to the left is held */ {
                        swapping = false;
                    }
                } 
                else if (draggedDistance > 0 && columnIndex != lastColumn)  
                {

                    if (!getHeader().isHeld(modelIndexForColumn(columnIndex + 1))) 
                    {
                        int width = columnModel.getColumn(columnIndex + 1).getWidth();

                        /* If the column was dragged past half of that width...
                        */
                        if (draggedDistance > width / 2) 
                        {

                            if (startMoveColumn == -1) //store the start column index if it was not stored already
                                startMoveColumn = columnIndex;

                            endMoveColumn = columnIndex + 1; //refresh the previous hit column index

                            columnModel.moveColumn(columnIndex, columnIndex + 1);
                            draggedDistance = -(width - draggedDistance);
                            columnIndex++;
                        }
                        else 
                        {
                            swapping = false;
                        }
                    }
                    else 
                    {
                        swapping = false;
                    }
                } 
                else 
                {
                    swapping = false;
                }
            }

            header.setDraggedColumn(columnModel.getColumn(columnIndex));
            setDraggedDistance(draggedDistance, columnIndex);
        }

        protected void setDraggedDistance(int draggedDistance, int column) {
            header.setDraggedDistance(draggedDistance);
            if (column != -1) {
                header.getColumnModel().moveColumn(column, column);
            }
        }

        /* Returns the view index of the column whose border is under the point,
           or -1 if there is none.
        */
        protected int getResizingColumn(Point p) {
            return getResizingColumn(p, header.columnAtPoint(p));
        }

        /* the column argument is the column under the point
        */
        protected int getResizingColumn(Point p, int column) {

            if (column == -1) {
                return -1;
            }

            Rectangle r = header.getHeaderRect(column);

            r.grow(-3, 0);
            if (r.contains(p)) {
                return -1;
            }

            int midPoint = r.x + r.width / 2;
            int columnIndex;
            if (header.getComponentOrientation().isLeftToRight()) {
                columnIndex = (p.x < midPoint) ? column - 1 : column;
            } else {
                columnIndex = (p.x < midPoint) ? column : column - 1;
            }

            return columnIndex;
        }

        protected int getReorderColumn(Point p) {
            if (getHeader().getReorderingAllowed()) {

                /* Find the column under the point.
                 */
                int column = header.columnAtPoint(p);

                if (column == -1) {
                    return -1;
                }

                /* A held column cannot be dragged.
                 */
                TableView table = (TableView)header.getTable();

                int modelColumn = table.convertColumnIndexToModel(column);
                if (((HoldInterface)header).isHeld(modelColumn)) {
                    return -1;
                }

                return column;
            }

            return -1;
        }

        /* Returns true if the point is near the bottom border of the header.
         */
        protected boolean resizingHeader(Point p) 
        {
            Rectangle r = new Rectangle(0, 0, header.getWidth(), header.getHeight());
            r.grow(0, -3);

            r.y = 0;
            r.height += 3;

            if (r.contains(p)) {
                return false;
            }

            return true;
        }

        protected void setValueIsAdjusting(boolean flag) {
            TableView table = (TableView)getHeader().getTable();

            table.getSelectionModel().setValueIsAdjusting(flag);
            table.getRowModel().getSelectionModel().setValueIsAdjusting(flag);
            table.getColumnModel().getSelectionModel().setValueIsAdjusting(flag);
        }

        /* Width used to place the popup menu in a right to left orientation.
        */
        protected int getWidthInRightToLeft() {
            if ((getHeader().getTable() == null) ||
                    (getHeader().getTable().getAutoResizeMode() == JTable.AUTO_RESIZE_OFF)) {
                return getHeader().getWidth();
            }
            else if (getHeader().getTable() instanceof TableView) {
                /* Use the cell area width of the table.
                 */
                return (((TableView)getHeader().getTable()).getCellAreaWidth());
            }
            else {
                return getHeader().getTable().getWidth();
            }
        }

    } // End of Class MouseInputHandler

    protected int viewIndexForColumn(int aColumn) {
        return getHeader().getTable().convertColumnIndexToView(aColumn);
    }

    protected int modelIndexForColumn(int vColumn) {
        return getHeader().getTable().convertColumnIndexToModel(vColumn);
    }

    protected boolean resizingHeader;

    public void setResizingHeader(boolean newValue) {
        resizingHeader = newValue;
    }

    public boolean isResizingHeader() {
        return resizingHeader;
    }

    protected boolean resizingColumn;

    public void setResizingColumn(boolean newValue) {
        resizingColumn = newValue;
    }

    public boolean isResizingColumn() {
        return resizingColumn;
    }

    //
    // Installation
    //
    protected ColumnHeader getHeader() 
    { return (ColumnHeader   )header; }

    public static ComponentUI createUI(JComponent h) 
    {
        return new BasicColumnHeaderUI();
    }

    //
    // Basic TableHeaderUI
    //
    protected MouseInputListener createMouseInputListener() 
    {
        return new MouseInputHandler();
    }

    protected int getHeaderHeight() {

        if (getHeader().isHeightSet()) {
            return header.getHeight();
        }

        int height = 0;
        boolean accomodatedDefault = false;
        TableColumnModel columnModel = header.getColumnModel();
        for (int column = 0; column < columnModel.getColumnCount(); column++) {
            TableColumn aColumn = columnModel.getColumn(column);
            // Configuring the header renderer to calculate its preferred size is expensive.
            // Optimise this by assuming the default renderer always has the same height.
            if (aColumn.getHeaderRenderer() != null ||
                    !accomodatedDefault) {
                Component comp = getHeaderRenderer(column);
                int rendererHeight = comp.getPreferredSize().height;
                height = Math.max(height, rendererHeight);
                if (rendererHeight > 0) {
                    accomodatedDefault = true;
                }
            }
        }
        return height;
    }

    protected Dimension createHeaderSize(long width) {
        header.getColumnModel();
        if (width > Integer.MAX_VALUE) {
            width = Integer.MAX_VALUE;
        }
        return new Dimension((int)width, getHeaderHeight());
    }

    public Dimension getMinimumSize(JComponent c) {
        long width = 0;
        Enumeration enumeration = header.getColumnModel().getColumns();
        while (enumeration.hasMoreElements()) {
            TableColumn aColumn = (TableColumn)enumeration.nextElement();
            width = width + aColumn.getMinWidth();
        }
        return createHeaderSize(width);
    }

    public Dimension getPreferredSize(JComponent c) {
        long width = 0;
        Enumeration enumeration = header.getColumnModel().getColumns();
        while (enumeration.hasMoreElements()) {
            TableColumn aColumn = (TableColumn)enumeration.nextElement();
            width = width + aColumn.getPreferredWidth();
        }
        return createHeaderSize(width);
    }

    public Dimension getMaximumSize(JComponent c) {
        long width = 0;
        Enumeration enumeration = header.getColumnModel().getColumns();
        while (enumeration.hasMoreElements()) {
            TableColumn aColumn = (TableColumn)enumeration.nextElement();
            width = width + aColumn.getMaxWidth();
        }
        return createHeaderSize(width);
    }

    public void paint(Graphics g, JComponent c) {
        if (header.getColumnModel() == null) {
            return;
        }
        if (header.getColumnModel().getColumnCount() <= 0) {
            return;
        }
        final Rectangle oldClipBounds = g.getClipBounds();
        Rectangle clipBounds = oldClipBounds;
        boolean ltr = header.getComponentOrientation().isLeftToRight();
        getHeader().getLeadingHeldWidth();
        getHeader().getTrailingHeldWidth();
        
        /* 2 selects the leading hold, 4 the trailing hold */
        int heldColumnLeftCount = ((HoldInterface)header).getHeldIndices(2).size();
        int heldColumnRightCount = ((HoldInterface)header).getHeldIndices(4).size();
        
        int colCount = header.getColumnModel().getColumnCount();
        /* In a right to left orientation the column at the right edge of the
           clip bounds is the first one to paint.
        */
        Point left = new Point(clipBounds.x, 0);
        Point right = new Point(clipBounds.x + clipBounds.width - 1, clipBounds.y);
        
        /* Account for the hold regions unless printing.
        */
        boolean accountForHolds = !getHeader().printing;
        int cMin = Math.max(getHeader().columnAtPoint(ltr ? left : right, accountForHolds), heldColumnLeftCount);
        int cMax = Math.min(getHeader().columnAtPoint(ltr ? right : left, accountForHolds), colCount - 1 - heldColumnRightCount);
        
        if (cMin == -1) {
            cMin = 0;
        }
        if (cMax == -1) {
            cMax = colCount - 1;
        }
        
        /* cMax must not be greater than the last column of the table.
         */
        cMax = Math.min(cMax, header.getTable().getColumnCount() - 1);
        
        if (cMin <= cMax) {
            paintCells(g, cMin, cMax);
        } /* end if */
        
        
        if (heldColumnRightCount > 0) {
            Rectangle vr = header.getVisibleRect();
            int visTableWidth = Math.min(vr.width, ((TableView)getHeader().getTable()).getCellAreaWidth());
            /* When printing, translate the trailing held columns to the right
               end of the visible region.
            */
            if (getHeader().printing) {
                g.translate(oldClipBounds.x + oldClipBounds.width - vr.x - visTableWidth, 0);
            } /* end if */
            
            paintCells(g, colCount - heldColumnRightCount, colCount - 1);
            
            if (getHeader().printing) {
                g.translate(-(oldClipBounds.x + oldClipBounds.width - vr.x - visTableWidth), 0);
            } /* end if */
            
            
        } /* end if */
        
        /* If we are holding some leading columns...
         */
        if (heldColumnLeftCount > 0) {
            Rectangle vr = header.getVisibleRect();
            
            /* when printing, translate them relative to the left visible bound.
             */
            if (getHeader().printing) {
                g.translate(oldClipBounds.x - vr.x, 0);
            } /* end if */
            
            paintCells(g, 0, heldColumnLeftCount - 1);
            if (getHeader().printing) {
                g.translate(-(oldClipBounds.x - vr.x), 0);
            } /* end if */
        } /* end if */
        
        
        TableColumn draggedColumn = header.getDraggedColumn();
        
        if (draggedColumn != null) {
            /* Paint the dragged column at its dragged position over a filled background.
             */
            int draggedColumnIndex = header.getTable().convertColumnIndexToView(draggedColumn.getModelIndex());
            Rectangle draggedCellRect = header.getHeaderRect(draggedColumnIndex);
            
            draggedCellRect.x += header.getDraggedDistance();
            
            if (header.isOpaque()) {
                g.setColor(header.getBackground());
            } else 
                g.setColor(header.getParent().getBackground());
            
            g.fillRect(draggedCellRect.x, draggedCellRect.y, draggedCellRect.width, draggedCellRect.height);
            
            paintCell(g, draggedCellRect, draggedColumnIndex);
        }
        
        // Remove all components in the rendererPane
        rendererPane.removeAll();
    }
    
    protected void paintCell(Graphics g, Rectangle cellRect, int columnIndex) {
        Component component = getHeaderRenderer(columnIndex);
        rendererPane.add(component);
        
        rendererPane.paintComponent(g, component, header,
                cellRect.x, cellRect.y,
                cellRect.width, cellRect.height, true);
    }
    
    protected Component getHeaderRenderer(int columnIndex) {
        TableColumn aColumn = header.getColumnModel().getColumn(columnIndex);
        TableCellRenderer renderer = aColumn.getHeaderRenderer();
        if (renderer == null) {
            renderer = header.getDefaultRenderer();
        }
        
        return ((ColumnHeader)header).prepareRenderer(renderer, columnIndex);
    }
    
    protected void paintCells(Graphics g, int cMin, int cMax) {
        TableColumn draggedColumn = header.getDraggedColumn();
        TableColumnModel cm = header.getColumnModel();
        int draggedColumnIndex = -1;
        int columnWidth;
        Rectangle cellRect = header.getHeaderRect(cMin);
        boolean ltr = header.getComponentOrientation().isLeftToRight();
        TableColumn aColumn;
        
        if (draggedColumn != null) {
            draggedColumnIndex = header.getTable().convertColumnIndexToView(draggedColumn.getModelIndex());
        }
        
        if (ltr) {
            for (int column = cMin; column <= cMax; column++) {
                aColumn = cm.getColumn(column);
                columnWidth = aColumn.getWidth();
                cellRect.width = columnWidth;
                if (column != draggedColumnIndex) {
                    paintCell(g, cellRect, column);
                }
                cellRect.x += columnWidth;
            }
        } else {
            for (int column = cMin; column <= cMax; column++) {
                aColumn = cm.getColumn(column);
                columnWidth = aColumn.getWidth();
                cellRect.width = columnWidth;
                if (column != cMin) {
                    cellRect.x -= columnWidth;
                }
                if (column != draggedColumnIndex) {
                    paintCell(g, cellRect, column);
                }
            }
        }
    }
}
