/*
 * Extends JTable with a row header, an origin corner, a view order of rows kept by a
 * TableRowModel, per-row heights in a SizeSequence indexed by view row, held rows and columns
 * pinned over the scrolled cells, hidden columns, renderers and editors by model cell, and an
 * action popup menu. Table model events arrive at tableChanged, which keeps the row heights, the
 * shared row selection, the held rows and the row header in step. For a deletion, DeleteGuard
 * notes the view rows and freezes the shared selection, and tableChanged then removes those rows
 * once and unfreezes it. getCellRect, rowAtPoint and columnAtPoint read the height sequence and
 * shift held cells to where they show.
 */
package com.ralnoro.swing.visuals.tableview;

import com.ralnoro.actionprovider.ActionList;
import com.ralnoro.actionprovider.ActionProviderViewInterface;
import com.ralnoro.actionprovider.ActionSupportFilter;
import com.ralnoro.actionprovider.SwingActionProvider;
import com.ralnoro.swing.adapters.TableViewClipboardAdapter;
import com.ralnoro.swing.visuals.util.ActionUIFactory;
import com.ralnoro.table.MoveColumnInterface;
import com.ralnoro.util.errorhandlers.GenericErrorHandlerInterface;
import com.ralnoro.util.errorhandlers.JOptionPaneErrorHandler;
import com.ralnoro.util.errorhandlers.SupportsGenericErrorHandlerInterface;

import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.CellRendererPane;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SizeSequence;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * A table with a row header, a column header and an origin corner. Rows can be
 * moved in the view (a {@link TableRowModel} keeps the order) and rows and columns
 * can be held so that they stay in view while the table scrolls. Rows and columns
 * can be sized to fit their contents, columns hidden and shown again, cells made
 * read-only through an {@link EditController}, and a popup menu of actions comes
 * from an action provider.
 * <p>
 * Renderers and editors set with {@link #setCellRenderer(int, int, TableCellRenderer)}
 * and {@link #setCellEditor(int, int, TableCellEditor)} are addressed by model row and
 * column numbers counted from 1, where -1 means every row or every column.
 */
public class TableView extends JTable implements ActionProviderViewInterface, SwingConstants,
    SupportsGenericErrorHandlerInterface
{
    /**
     * Prefix for this class's resource keys; RB.getStringResource(prefix, key) joins the two with
     * no separator.
     */
    public static final String RB_KEY = "TableView."; //$NON-NLS-1$

    /** Set once the table is built; headers size their cells only after that. */
    protected boolean tableInitialized;

    /** The heights of the rows, in view order. */
    protected SizeSequence rowHeightModel;

    /**
     * The view order of the rows; it shares rowSelection with the table and reports each move to
     * RowModelHandler, and once it exists every view-to-model row conversion goes through it.
     */
    protected TableRowModel rowModel;
    /**
     * Put into the scroll pane's row header by updateScrollPaneHeaders; its TOP and BOTTOM held
     * lists decide which rows adjustForHolds and paintHeldCells pin.
     */
    protected RowHeader rowHeader;
    protected OriginComponent originComponent;
    /**
     * Read by isCellEditable before the model is asked, so it can only narrow what the model
     * allows.
     */
    protected EditController editController;
    protected TableViewClipboardAdapter clipboardAdapter;
    /**
     * Created on first use by getActionProvider; every popup asks it for the actions that match an
     * ActionSupportFilter.
     */
    protected SwingActionProvider actionProvider;
    protected String actionSupportType;
    /** Shows the errors of the table's commands (a failed export) and editors. */
    protected GenericErrorHandlerInterface errorHandler;

    /**
     * View indexes of the current cell, -1 for none; changeSelection sets them, a row move carries
     * currentRow along, and a deletion clamps it to the last row.
     */
    protected int currentRow;
    protected int currentColumn;
    /**
     * 0 turns off the row sizing that paintComponent runs on every paint; setRowAutoResizeMode
     * describes the other values.
     */
    protected int rowAutoResizeMode;
    protected int columnAutoResizeMode;
    protected boolean popupMenuEnabled;
    protected boolean rowsReorderable;
    protected boolean rowHeaderVisible;
    protected boolean columnHeaderVisible;
    /**
     * A value below 1 keeps JTable's preferred viewport height or width; a positive count replaces
     * it with the size of that many rows or columns.
     */
    protected int visibleRowCount;
    protected int visibleColumnCount;

    /** Hidden columns by model index, in the order they were hidden. */
    protected Map hiddenColumns;
    /** Renderers and editors by "row,column" key (1-based model numbers, -1 for all). */
    protected Map cellRenderers;
    protected Map cellEditors;

    /**
     * Shared by JTable and the row model; its frozen flag lets a deletion skip the automatic index
     * shifts.
     */
    private RowSelectionModel rowSelection;
    private DeleteGuard deleteGuard;
    private TableRowModelListener rowModelListener;
    /**
     * Paints the renderers of held cells; paintHeldCells empties it after every paint so renderer
     * components do not stay as its children.
     */
    private CellRendererPane heldCellPane;

    public TableView()
    {
        this(new DefaultTableModel());
    }

    public TableView(TableModel model)
    {
        // JTable's constructor already calls overridden methods such as setModel, tableChanged,
        // setRowHeight and createDefaultColumnsFromModel; they run before initializeTableView,
        // while rowModel, deleteGuard, rowHeader and hiddenColumns are still null, which is why
        // those methods test for null.
        super(model);
        initializeTableView();
    }

    /**
     * Builds the parts of the table view; called once by the constructors.
     */
    protected void initializeTableView()
    {
        currentRow = -1;
        currentColumn = -1;
        rowAutoResizeMode = 0;
        // Any mode but AUTO_RESIZE_OFF makes the column header size columns to their contents;
        // JTable's own mode is switched off below.
        columnAutoResizeMode = AUTO_RESIZE_SUBSEQUENT_COLUMNS;
        popupMenuEnabled = true;
        rowsReorderable = true;
        rowHeaderVisible = true;
        columnHeaderVisible = true;
        visibleRowCount = -1;
        visibleColumnCount = -1;
        actionSupportType = "SWING_TABLEVIEW_SUPPORT"; //$NON-NLS-1$
        hiddenColumns = new LinkedHashMap();
        cellRenderers = new HashMap();
        cellEditors = new HashMap();
        editController = new EditController();
        errorHandler = new JOptionPaneErrorHandler(this);

        // the table and its row model share one row selection
        rowSelection = new RowSelectionModel();
        // The selection model is set on both the row model and the table, so a row selected in the
        // row header and one selected in the cells are the same entry.
        rowModel = createDefaultRowModel();
        rowModel.setSelectionModel(rowSelection);
        setSelectionModel(rowSelection);
        rowModelListener = new RowModelHandler();
        // From here on every row move, margin change and reset reaches RowModelHandler, which
        // keeps rowHeightModel and currentRow in step.
        rowModel.addRowModelListener(rowModelListener);
        // One height entry per row at the default height, ready before the row header is built and
        // sized below.
        rebuildRowHeights();

        deleteGuard = new DeleteGuard();
        // Added last; a model built on AbstractTableModel notifies the most recently added
        // listener first, so the guard sees a deletion while the view order still holds the
        // deleted rows.
        getModel().addTableModelListener(deleteGuard);

        rowHeader = new RowHeader(rowModel);
        rowHeader.setTable(this);
        originComponent = new OriginComponent(this);
        heldCellPane = new CellRendererPane();
        // Added as a child so that renderers painted through it have a parent inside this table,
        // as with JTable's own renderer pane.
        add(heldCellPane);

        // JTable no longer stretches columns to the viewport; widths come from the column header's
        // sizing under columnAutoResizeMode.
        setAutoResizeMode(AUTO_RESIZE_OFF);
        setDefaultRenderer(Object.class, new DefaultTableCellRenderer());
        setDefaultRenderer(String.class, new DefaultTableCellRenderer());
        clipboardAdapter = new TableViewClipboardAdapter(this);
        addMouseListener(new PopupHandler());

        // Set before the first sizing pass; until here the column header and tableChanged skip
        // sizing, since the table's parts were not all built.
        tableInitialized = true;
        if (getColumnHeader() != null) {
            getColumnHeader().sizeColumnsToFit();
        }
        rowHeader.sizeRowsToFit(true, true);
    }

    protected TableRowModel createDefaultRowModel()
    {
        return new DefaultTableRowModel(this);
    }

    protected JTableHeader createDefaultTableHeader()
    {
        // JTable's constructor calls this, so the header is a ColumnHeader from the start;
        // columnModel is the field JTable set just before.
        return new ColumnHeader(columnModel);
    }

    // ------------------------------------------------------------------
    // Parts
    // ------------------------------------------------------------------

    public TableRowModel getRowModel()
    {
        return rowModel;
    }

    public RowHeader getRowHeader()
    {
        return rowHeader;
    }

    /** The column header, or <code>null</code> if another header was set. */
    public ColumnHeader getColumnHeader()
    {
        JTableHeader header = getTableHeader();
        // Null when setTableHeader was given a header of another kind; callers then behave as if
        // no columns are held.
        return (header instanceof ColumnHeader) ? (ColumnHeader) header : null;
    }

    public EditController getEditController()
    {
        return editController;
    }

    /** The scroll pane whose viewport shows this table, or <code>null</code>. */
    public JScrollPane getScrollPane()
    {
        Container p = getParent();
        if (p instanceof JViewport) {
            Container gp = p.getParent();
            // A table in some other viewport, or in a scroll pane's header viewport, is not
            // treated as the scroll pane's view.
            if (gp instanceof JScrollPane && ((JScrollPane) gp).getViewport() == p) {
                return (JScrollPane) gp;
            }
        }
        return null;
    }

    /** The position of the visible area in the table, (0,0) when not in a viewport. */
    public Point getViewPosition()
    {
        Container p = getParent();
        if (p instanceof JViewport) {
            return ((JViewport) p).getViewPosition();
        }
        return new Point(0, 0);
    }

    private Dimension getViewExtent()
    {
        Container p = getParent();
        if (p instanceof JViewport) {
            return ((JViewport) p).getExtentSize();
        }
        return getSize();
    }

    // ------------------------------------------------------------------
    // Headers in the scroll pane
    // ------------------------------------------------------------------

    protected void configureEnclosingScrollPane()
    {
        // JTable's version installs the column header when the table goes into a scroll pane; the
        // call below then adds the row header and corner and drops the column header if it is
        // hidden.
        super.configureEnclosingScrollPane();
        updateScrollPaneHeaders();
    }

    protected void unconfigureEnclosingScrollPane()
    {
        super.unconfigureEnclosingScrollPane();
        JScrollPane sp = getScrollPane();
        if (sp != null) {
            if (sp.getRowHeader() != null && sp.getRowHeader().getView() == rowHeader) {
                sp.setRowHeader(null);
            }
            sp.setCorner(ScrollPaneConstants.UPPER_LEADING_CORNER, null);
        }
    }

    /** Puts the visible headers and the origin corner into the enclosing scroll pane. */
    protected void updateScrollPaneHeaders()
    {
        JScrollPane sp = getScrollPane();
        // rowHeader is still null while JTable's constructor runs, and there is no scroll pane
        // until the table sits in one.
        if (sp == null || rowHeader == null) {
            return;
        }
        if (columnHeaderVisible) {
            sp.setColumnHeaderView(getTableHeader());
        }
        else {
            sp.setColumnHeader(null);
        }
        if (rowHeaderVisible) {
            sp.setRowHeaderView(rowHeader);
        }
        else {
            sp.setRowHeader(null);
        }
        sp.setCorner(ScrollPaneConstants.UPPER_LEADING_CORNER,
                     (rowHeaderVisible && columnHeaderVisible) ? originComponent : null);
        sp.revalidate();
        sp.repaint();
    }

    public boolean isColumnHeaderVisible()
    {
        return columnHeaderVisible;
    }

    public void setColumnHeaderVisible(boolean visible)
    {
        if (columnHeaderVisible != visible) {
            columnHeaderVisible = visible;
            updateScrollPaneHeaders();
            firePropertyChange("columnHeaderVisible", !visible, visible); //$NON-NLS-1$
        }
    }

    public boolean isRowHeaderVisible()
    {
        return rowHeaderVisible;
    }

    public void setRowHeaderVisible(boolean visible)
    {
        if (rowHeaderVisible != visible) {
            rowHeaderVisible = visible;
            updateScrollPaneHeaders();
            firePropertyChange("rowHeaderVisible", !visible, visible); //$NON-NLS-1$
        }
    }

    // ------------------------------------------------------------------
    // Model and rows
    // ------------------------------------------------------------------

    public void setModel(TableModel model)
    {
        TableModel old = getModel();
        // JTable's setModel moves its own listener and calls tableChanged with a HEADER_ROW event,
        // so the allRows branch there rebuilds heights, columns and held rows for the new model.
        super.setModel(model);
        if (deleteGuard != null && old != model) {
            // listen after the row model, so that the guard hears deletions first
            old.removeTableModelListener(deleteGuard);
            model.addTableModelListener(deleteGuard);
        }
    }

    public void tableChanged(TableModelEvent e)
    {
        if (rowModel == null) {
            // still being built
            super.tableChanged(e);
            return;
        }
        // fireTableDataChanged reports rows 0 to Integer.MAX_VALUE, so it counts as a change of
        // all rows, like a structure change (HEADER_ROW) or a null event.
        boolean allRows = (e == null) || e.getFirstRow() == TableModelEvent.HEADER_ROW
            || e.getLastRow() == Integer.MAX_VALUE;
        if (allRows) {
            rowSelection.frozen = false;
            if (e != null && e.getFirstRow() != TableModelEvent.HEADER_ROW && rowModel instanceof TableModelListener) {
                // the row model only rebuilds its order on structure changes
                ((TableModelListener) rowModel).tableChanged(new TableModelEvent(getModel(), TableModelEvent.HEADER_ROW));
            }
            // Before JTable's handling, so the new sequence already has the model's row count;
            // every row returns to the default height.
            rebuildRowHeights();
            // With columns created from the model, a HEADER_ROW or null event here recreates them
            // through createDefaultColumnsFromModel, which also forgets hidden and held columns.
            super.tableChanged(e);
            restoreHeldRows();
            // The -1, -1 event is the reset form that TableRowModelListener describes, sent
            // straight to the row header.
            rowHeader.rowMoved(new TableRowModelEvent(rowModel, -1, -1));
            if (tableInitialized && getColumnHeader() != null) {
                getColumnHeader().sizeColumnsToFit();
            }
        }
        else if (e.getType() == TableModelEvent.INSERT) {
            // Example: rows 3 to 5 inserted give start 3 and length 3, so three default-height
            // entries go in at index 3; Math.min keeps the position inside a shorter sequence.
            int start = Math.max(0, e.getFirstRow());
            int length = e.getLastRow() - start + 1;
            if (rowHeightModel != null && length > 0) {
                rowHeightModel.insertEntries(Math.min(start, heightCount()), length, getRowHeight());
            }
            super.tableChanged(e);
            rowHeader.tableRowsInserted(e);
        }
        else if (e.getType() == TableModelEvent.DELETE) {
            // the row model already dropped the rows and their heights; take the
            // rows out of the selection at their view positions, once
            rowSelection.frozen = false;
            // viewStart is 0 or more only when the guard saw this deletion; viewRows is sorted
            // ascending, so walking from the end removes the highest view rows first. Example:
            // view rows 2 and 5 remove 5, then 2; removing 2 first would shift 5 to 4.
            if (deleteGuard.viewStart >= 0) {
                int[] rows = deleteGuard.viewRows;
                for (int i = rows.length - 1; i >= 0; i--) {
                    // A row whose view index came back negative is skipped.
                    if (rows[i] >= 0) {
                        rowSelection.removeIndexInterval(rows[i], rows[i]);
                    }
                }
            }
            rowHeader.tableRowsDeleted(e);
            // JTable's handling of a deletion shifts the selection model by the deleted model
            // range; frozen turns that into a no-op, as the view rows were already removed above.
            rowSelection.frozen = true;
            try {
                super.tableChanged(e);
            }
            finally {
                rowSelection.frozen = false;
                deleteGuard.viewStart = -1;
            }
            // Example: 10 rows with row 9 current, 2 deleted, leave 8 rows and current row 7; when
            // every row is deleted it becomes -1.
            if (currentRow >= getRowCount()) {
                currentRow = getRowCount() - 1;
            }
        }
        else {
            super.tableChanged(e);
        }
        if (tableInitialized) {
            rowHeader.sizeRowsToFit(true, false);
            rowHeader.resizeAndRepaint();
        }
    }

    /** Moves held rows back to the top and bottom after the rows were rebuilt. */
    protected void restoreHeldRows()
    {
        // Held indexes are model rows; any no longer below the row count are dropped from the
        // header's lists first. Top rows then go to view rows 0, 1, ... in list order and bottom
        // rows fill upward from the last view row; example: 10 rows with bottom [4, 7] put model
        // row 4 at view row 9 and model row 7 at 8.
        int rowCount = getRowCount();
        List top = rowHeader.getHeldIndices(TOP);
        List bottom = rowHeader.getHeldIndices(BOTTOM);
        for (Iterator i = top.iterator(); i.hasNext();) {
            if (((Integer) i.next()).intValue() >= rowCount) {
                i.remove();
            }
        }
        for (Iterator i = bottom.iterator(); i.hasNext();) {
            if (((Integer) i.next()).intValue() >= rowCount) {
                i.remove();
            }
        }
        for (int i = 0; i < top.size(); i++) {
            int view = convertRowIndexToView(((Integer) top.get(i)).intValue());
            // Skipped when already in place, so no needless move events reach RowModelHandler.
            if (view >= 0 && view != i) {
                rowModel.moveRow(view, i);
            }
        }
        for (int i = 0; i < bottom.size(); i++) {
            int view = convertRowIndexToView(((Integer) bottom.get(i)).intValue());
            int to = rowCount - 1 - i;
            if (view >= 0 && view != to) {
                rowModel.moveRow(view, to);
            }
        }
    }

    public int convertRowIndexToModel(int viewRowIndex)
    {
        if (rowModel == null) {
            return viewRowIndex;
        }
        return rowModel.convertRowIndexToModel(viewRowIndex);
    }

    public int convertRowIndexToView(int modelRowIndex)
    {
        if (rowModel == null) {
            return modelRowIndex;
        }
        return rowModel.convertRowIndexToView(modelRowIndex);
    }

    /**
     * Moves the row at one view index to another; the table model is not changed.
     */
    public void moveRow(int viewFrom, int viewTo)
    {
        if (viewFrom != viewTo) {
            rowModel.moveRow(viewFrom, viewTo);
        }
    }

    public boolean isRowsReorderable()
    {
        return rowsReorderable;
    }

    public void setRowsReorderable(boolean reorderable)
    {
        if (rowsReorderable != reorderable) {
            rowsReorderable = reorderable;
            firePropertyChange("rowsReorderable", !reorderable, reorderable); //$NON-NLS-1$
        }
    }

    // ------------------------------------------------------------------
    // Row heights and geometry
    // ------------------------------------------------------------------

    private int heightCount()
    {
        return (rowHeightModel == null) ? 0 : rowHeightModel.getSizes().length;
    }

    protected void rebuildRowHeights()
    {
        if (getModel() == null) {
            return;
        }
        // A fresh sequence sets every row to the default height, so heights set by
        // setRowHeight(int, int) or by row sizing are lost.
        rowHeightModel = new SizeSequence(getRowCount(), getRowHeight());
    }

    public void setRowHeight(int rowHeight)
    {
        // JTable's constructor calls this before rowModel exists; later calls rebuild the
        // sequence, resetting every per-row height to the new default.
        super.setRowHeight(rowHeight);
        if (rowModel != null) {
            rebuildRowHeights();
            if (rowHeader != null) {
                rowHeader.resizeAndRepaint();
            }
        }
    }

    public void setRowHeight(int row, int rowHeight)
    {
        if (rowHeight <= 0) {
            throw new IllegalArgumentException("New row height less than 1"); //$NON-NLS-1$
        }
        if (rowHeightModel == null) {
            super.setRowHeight(row, rowHeight);
            return;
        }
        if (row < 0 || row >= getRowCount()) {
            return;
        }
        if (rowHeightModel.getSize(row) != rowHeight) {
            rowHeightModel.setSize(row, rowHeight);
            resizeAndRepaint();
            if (rowHeader != null) {
                rowHeader.resizeAndRepaint();
            }
        }
    }

    public int getRowHeight(int row)
    {
        // Out-of-range rows and entries of 0 or less report the default height, so callers get a
        // positive height.
        if (rowHeightModel == null || row < 0 || row >= getRowCount()) {
            return getRowHeight();
        }
        int height = rowHeightModel.getSize(row);
        return (height > 0) ? height : getRowHeight();
    }

    /** The height of all rows. */
    public int getCellAreaHeight()
    {
        int rows = getRowCount();
        if (rows <= 0) {
            return 0;
        }
        if (rowHeightModel == null) {
            return rows * getRowHeight();
        }
        // The position of the last row plus its height; example: heights 16, 20 and 16 give
        // position 36 for row 2, plus 16, so 52.
        return rowHeightModel.getPosition(rows - 1) + getRowHeight(rows - 1);
    }

    /** The width of all columns. */
    public int getCellAreaWidth()
    {
        return getColumnModel().getTotalColumnWidth();
    }

    public Dimension getPreferredSize()
    {
        // A set preferred size, or a table whose sequence is not yet built, keeps JTable's answer;
        // otherwise the height is replaced by the sum of the sequence's heights.
        if (isPreferredSizeSet() || rowHeightModel == null) {
            return super.getPreferredSize();
        }
        // the columns' preferred widths, as the column header sums them
        return new Dimension(super.getPreferredSize().width, getCellAreaHeight());
    }

    /**
     * The rectangle of a cell; held rows and columns are placed where they show
     * while the table scrolls.
     */
    public Rectangle getCellRect(int row, int column, boolean includeSpacing)
    {
        // Held cells are accounted for by default, so JTable's painting, scrolling and editing,
        // which call the three-argument form, see held cells where they show.
        return getCellRect(row, column, includeSpacing, true);
    }

    public Rectangle getCellRect(int row, int column, boolean includeSpacing, boolean accountForHolds)
    {
        Rectangle r = super.getCellRect(row, column, includeSpacing);
        if (rowHeightModel == null) {
            return r;
        }
        int rowCount = getRowCount();
        if (row >= 0 && row < rowCount) {
            int y = rowHeightModel.getPosition(row);
            int h = getRowHeight(row);
            // Without spacing the cell is inset by half the row margin at the top and the whole
            // margin in height; example: margin 2, y 32 and height 16 become y 33 and height 14.
            if (!includeSpacing) {
                int rm = getRowMargin();
                y += rm / 2;
                h -= rm;
            }
            r.y = y;
            r.height = h;
        }
        else if (row >= rowCount) {
            r.y = getCellAreaHeight();
        }
        if (accountForHolds) {
            adjustForHolds(r, row, column);
        }
        return r;
    }

    private void adjustForHolds(Rectangle r, int row, int column)
    {
        // Held rows are the first top and last bottom view rows, and held columns the first
        // leading and last trailing view columns, where restoreHeldRows and the column hold
        // support put them.
        int top = (rowHeader == null) ? 0 : rowHeader.getHeldIndices(TOP).size();
        int bottom = (rowHeader == null) ? 0 : rowHeader.getHeldIndices(BOTTOM).size();
        ColumnHeader header = getColumnHeader();
        int leading = (header == null) ? 0 : header.getHeldIndices(LEADING).size();
        int trailing = (header == null) ? 0 : header.getHeldIndices(TRAILING).size();
        if (top + bottom + leading + trailing == 0) {
            return;
        }
        Point view = getViewPosition();
        Dimension extent = getViewExtent();
        int rowCount = getRowCount();
        if (row >= 0 && row < top) {
            // A top held row moves down by the scroll offset, keeping its place at the top of the
            // viewport; example: row 0 at y 0 with the view scrolled to y 200 is drawn at y 200.
            r.y = Math.max(r.y, view.y + r.y);
        }
        else if (row >= rowCount - bottom && row < rowCount) {
            // A bottom held row keeps its distance from the end of the cell area, measured from
            // the bottom of the visible area; example: area 500 high, row at y 484, viewport from
            // y 0 and 200 high, gives min(484, 200 - 16) = 184.
            int fromEnd = getCellAreaHeight() - r.y;
            r.y = Math.min(r.y, view.y + Math.min(extent.height, getHeight()) - fromEnd);
        }
        int columnCount = getColumnCount();
        if (column >= 0 && column < leading) {
            r.x = Math.max(r.x, view.x + r.x);
        }
        else if (column >= columnCount - trailing && column < columnCount) {
            int fromEnd = getCellAreaWidth() - r.x;
            r.x = Math.min(r.x, view.x + Math.min(extent.width, getWidth()) - fromEnd);
        }
    }

    public int rowAtPoint(Point point)
    {
        if (rowHeightModel == null) {
            return super.rowAtPoint(point);
        }
        if (point.y < 0) {
            return -1;
        }
        // getIndex gives the row whose span holds y, and the row count for a y below the last row,
        // which becomes -1.
        int row = rowHeightModel.getIndex(point.y);
        return (row < getRowCount()) ? row : -1;
    }

    /**
     * The row at the point; with <code>accountForHolds</code>, a point on a held row
     * in view gives that row.
     */
    public int rowAtPoint(Point point, boolean accountForHolds)
    {
        if (accountForHolds && rowHeader != null && rowHeightModel != null) {
            int rowCount = getRowCount();
            List top = rowHeader.getHeldIndices(TOP);
            List bottom = rowHeader.getHeldIndices(BOTTOM);
            Point view = getViewPosition();
            // The top held rows cover a band from view.y down by their total height; a point there
            // maps back by subtracting view.y. Example: two held rows of 16, view at 100, point at
            // 120 gives getIndex(20), row 1.
            if (top.size() > 0) {
                int height = rowHeightModel.getPosition(Math.min(top.size(), rowCount));
                if (point.y >= view.y && point.y < view.y + height) {
                    return rowHeightModel.getIndex(point.y - view.y);
                }
            }
            if (bottom.size() > 0) {
                // The bottom band ends at the visible bottom; a point there maps to the same
                // distance from the end of the cell area. Example: area 500 high, one held row of
                // 16, visible bottom 300, point 290 gives getIndex(490), the last row.
                int viewBottom = view.y + Math.min(getViewExtent().height, getHeight());
                int total = getCellAreaHeight();
                int height = total - rowHeightModel.getPosition(Math.max(0, rowCount - bottom.size()));
                if (point.y >= viewBottom - height && point.y < viewBottom) {
                    int row = rowHeightModel.getIndex(total - (viewBottom - point.y));
                    return (row < rowCount) ? row : -1;
                }
            }
        }
        return rowAtPoint(point);
    }

    /**
     * The column at the point; with <code>accountForHolds</code>, a point on a held
     * column in view gives that column.
     */
    public int columnAtPoint(Point point, boolean accountForHolds)
    {
        ColumnHeader header = getColumnHeader();
        if (accountForHolds && header != null) {
            TableColumnModel cm = getColumnModel();
            int leading = header.getHeldIndices(LEADING).size();
            int trailing = header.getHeldIndices(TRAILING).size();
            Point view = getViewPosition();
            // Held columns are read from view column 0 up and from the end, where the column hold
            // support moves them; their widths give each band, and a point in a band is translated
            // to the unscrolled x before getColumnIndexAtX.
            if (leading > 0) {
                int width = 0;
                for (int c = 0; c < leading && c < cm.getColumnCount(); c++) {
                    width += cm.getColumn(c).getWidth();
                }
                if (point.x >= view.x && point.x < view.x + width) {
                    return cm.getColumnIndexAtX(point.x - view.x);
                }
            }
            if (trailing > 0) {
                int count = cm.getColumnCount();
                int width = 0;
                for (int c = Math.max(0, count - trailing); c < count; c++) {
                    width += cm.getColumn(c).getWidth();
                }
                int viewRight = view.x + Math.min(getViewExtent().width, getWidth());
                if (point.x >= viewRight - width && point.x < viewRight) {
                    return cm.getColumnIndexAtX(cm.getTotalColumnWidth() - (viewRight - point.x));
                }
            }
        }
        return columnAtPoint(point);
    }

    /** The first row in view, or -1. */
    public int getFirstVisibleRow()
    {
        Rectangle vr = getVisibleRect();
        if (getRowCount() == 0 || vr.height <= 0) {
            return (getRowCount() == 0) ? -1 : 0;
        }
        int row = rowAtPoint(new Point(vr.x, vr.y));
        return (row < 0) ? 0 : row;
    }

    /** The last row in view, or -1. */
    public int getLastVisibleRow()
    {
        int rowCount = getRowCount();
        if (rowCount == 0) {
            return -1;
        }
        Rectangle vr = getVisibleRect();
        if (vr.height <= 0) {
            return rowCount - 1;
        }
        int row = rowAtPoint(new Point(vr.x, vr.y + vr.height - 1));
        return (row < 0) ? rowCount - 1 : row;
    }

    public int getRowAutoResizeMode()
    {
        return rowAutoResizeMode;
    }

    /**
     * How rows are sized to their contents: 0 not at all, 5 by the first row for all
     * rows, any other value each row as it comes into view.
     */
    public void setRowAutoResizeMode(int mode)
    {
        // The event fires before the sizes change; switching to 0 rebuilds every height back to
        // the default, and any change resets the row header and sizes the rows again.
        if (rowAutoResizeMode != mode) {
            int old = rowAutoResizeMode;
            rowAutoResizeMode = mode;
            firePropertyChange("rowAutoResizeMode", old, mode); //$NON-NLS-1$
            if (mode == 0) {
                rebuildRowHeights();
                resizeAndRepaint();
            }
            rowHeader.rowMoved(new TableRowModelEvent(rowModel, -1, -1));
            rowHeader.sizeRowsToFit(true, true);
        }
    }

    public int getColumnAutoResizeMode()
    {
        return columnAutoResizeMode;
    }

    /**
     * Whether columns are sized to their contents (any mode but
     * <code>AUTO_RESIZE_OFF</code>) when the table itself does not resize them.
     */
    public void setColumnAutoResizeMode(int mode)
    {
        // The column header sizes columns again under the new mode; without one only the event
        // fires.
        if (columnAutoResizeMode != mode) {
            int old = columnAutoResizeMode;
            columnAutoResizeMode = mode;
            firePropertyChange("columnAutoResizeMode", old, mode); //$NON-NLS-1$
            if (getColumnHeader() != null) {
                getColumnHeader().sizeColumnsToFit();
            }
        }
    }

    public void setVisibleRowCount(int count)
    {
        // No equality check here; PropertyChangeSupport still skips equal old and new values, but
        // revalidate runs each time so the scroll pane asks getPreferredScrollableViewportSize
        // again.
        int old = visibleRowCount;
        visibleRowCount = count;
        firePropertyChange("visibleRowCount", old, count); //$NON-NLS-1$
        revalidate();
    }

    public void setVisibleColumnCount(int count)
    {
        int old = visibleColumnCount;
        visibleColumnCount = count;
        firePropertyChange("visibleColumnCount", old, count); //$NON-NLS-1$
        revalidate();
    }

    public Dimension getPreferredScrollableViewportSize()
    {
        // A copy, so the height and width set below do not change the Dimension the superclass
        // handed back.
        Dimension d = new Dimension(super.getPreferredScrollableViewportSize());
        if (visibleRowCount > 0) {
            int height = 0;
            for (int r = 0; r < visibleRowCount; r++) {
                // Rows past the end count at the default height; example: a count of 5 over rows
                // of 16, 20 and 16 with default 16 gives 52 + 32 = 84.
                height += (r < getRowCount()) ? getRowHeight(r) : getRowHeight();
            }
            d.height = height;
        }
        if (visibleColumnCount > 0) {
            int width = 0;
            TableColumnModel cm = getColumnModel();
            for (int c = 0; c < visibleColumnCount; c++) {
                width += (c < cm.getColumnCount()) ? cm.getColumn(c).getWidth() : 75;
            }
            d.width = width;
        }
        return d;
    }

    // ------------------------------------------------------------------
    // Selection and the current cell
    // ------------------------------------------------------------------

    /**
     * Changes the selection; a column of -1 selects whole rows (a click on the row
     * header) and a row of -1 whole columns (a click on the column header).
     */
    public void changeSelection(int row, int column, boolean toggle, boolean extend)
    {
        int rows = getRowCount();
        int columns = getColumnCount();
        if (row < 0 && column < 0) {
            return;
        }
        if (column < 0) {
            if (row >= rows) {
                return;
            }
            // A row header click selects rows; a plain click also selects every column, so the
            // whole row shows as selected, while toggle and extend clicks leave the columns as
            // they are.
            applySelection(getSelectionModel(), row, toggle, extend);
            if (getColumnSelectionAllowed() && columns > 0 && !toggle && !extend) {
                getColumnModel().getSelectionModel().setSelectionInterval(0, columns - 1);
            }
            currentRow = row;
            currentColumn = -1;
            if (getAutoscrolls()) {
                // A one-pixel rectangle at the current horizontal position scrolls only vertically
                // to bring the row into view.
                Rectangle r = getCellRect(row, 0, true);
                r.x = getVisibleRect().x;
                r.width = 1;
                scrollRectToVisible(r);
            }
        }
        else if (row < 0) {
            // A column header click mirrors the row case: columns are selected, a plain click
            // selects every row, and only horizontal scrolling happens.
            if (column >= columns) {
                return;
            }
            applySelection(getColumnModel().getSelectionModel(), column, toggle, extend);
            if (getRowSelectionAllowed() && rows > 0 && !toggle && !extend) {
                getSelectionModel().setSelectionInterval(0, rows - 1);
            }
            currentRow = -1;
            currentColumn = column;
            if (getAutoscrolls()) {
                Rectangle r = getCellRect(0, column, true);
                r.y = getVisibleRect().y;
                r.height = 1;
                scrollRectToVisible(r);
            }
        }
        else if (getColumnModel().getSelectionModel() instanceof CellSelectionModel) {
            // a cell selection model (see ColumnHeader.setTable) selects the cell itself
            CellSelectionModel cells = (CellSelectionModel) getColumnModel().getSelectionModel();
            int anchor = cells.getAnchorSelectionIndex();
            if (extend && anchor >= 0) {
                // The anchor is one cell number, row times the column count plus column; example:
                // with 5 columns anchor 12 is row 2, column 2, and the interval runs from there to
                // the clicked cell.
                cells.setSelectionInterval(anchor / columns, anchor % columns, row, column);
            }
            else if (toggle && cells.isSelected(row, column)) {
                cells.removeSelection(row, column);
            }
            else if (toggle) {
                cells.addSelection(row, column);
            }
            else {
                cells.setSelection(row, column);
            }
            currentRow = row;
            currentColumn = column;
            repaint();
        }
        else {
            super.changeSelection(row, column, toggle, extend);
            currentRow = row;
            currentColumn = column;
        }
        repaintHeaders();
    }

    /** With a cell selection model, the cells it selects are the selected ones. */
    public boolean isCellSelected(int row, int column)
    {
        ListSelectionModel sm = getColumnModel().getSelectionModel();
        // A cell selection model decides alone; JTable's row and column intersection is bypassed.
        if (sm instanceof CellSelectionModel) {
            return ((CellSelectionModel) sm).isSelected(row, column);
        }
        return super.isCellSelected(row, column);
    }

    private static void applySelection(ListSelectionModel sm, int index, boolean toggle, boolean extend)
    {
        // With no anchor yet the clicked index serves as anchor, so an extend click selects only
        // that index.
        int anchor = sm.getAnchorSelectionIndex();
        if (anchor < 0) {
            anchor = index;
        }
        // Extend with toggle follows the anchor: an unselected anchor deselects the range, a
        // selected one adds it; extend alone replaces the selection, example anchor 2 and index 5
        // give 2 to 5. Toggle alone flips one index; a plain click selects just it.
        if (extend) {
            if (toggle && !sm.isSelectedIndex(anchor)) {
                sm.removeSelectionInterval(anchor, index);
            }
            else if (toggle) {
                sm.addSelectionInterval(anchor, index);
            }
            else {
                sm.setSelectionInterval(anchor, index);
            }
        }
        else if (toggle) {
            if (sm.isSelectedIndex(index)) {
                sm.removeSelectionInterval(index, index);
            }
            else {
                sm.addSelectionInterval(index, index);
            }
        }
        else {
            sm.setSelectionInterval(index, index);
        }
    }

    private void repaintHeaders()
    {
        if (rowHeader != null) {
            rowHeader.repaint();
        }
        if (getTableHeader() != null) {
            getTableHeader().repaint();
        }
        if (originComponent != null) {
            originComponent.repaint();
        }
    }

    public int getCurrentRow()
    {
        return currentRow;
    }

    public void setCurrentRow(int row)
    {
        if (currentRow != row) {
            int old = currentRow;
            currentRow = row;
            firePropertyChange("currentRow", old, row); //$NON-NLS-1$
            repaint();
            repaintHeaders();
        }
    }

    public int getCurrentColumn()
    {
        return currentColumn;
    }

    public void setCurrentColumn(int column)
    {
        if (currentColumn != column) {
            int old = currentColumn;
            currentColumn = column;
            firePropertyChange("currentColumn", old, column); //$NON-NLS-1$
            repaint();
            repaintHeaders();
        }
    }

    /** The current cell as <code>{row, column}</code>, -1 where there is none. */
    public int[] getCurrentCell()
    {
        return new int[] { currentRow, currentColumn };
    }

    // ------------------------------------------------------------------
    // Editing
    // ------------------------------------------------------------------

    /**
     * A cell is editable when the edit controller allows editing of its column and
     * the model allows editing of the cell.
     */
    public boolean isCellEditable(int row, int column)
    {
        // Refusal by the controller wins; the model is asked only when the controller allows the
        // column, and a column with a null name skips the name test.
        if (editController != null) {
            if (!editController.isEditEnabled()) {
                return false;
            }
            String name = getModel().getColumnName(convertColumnIndexToModel(column));
            if (name != null && !editController.isEditableColumn(name)) {
                return false;
            }
        }
        return super.isCellEditable(row, column);
    }

    /** The class of the data of a column, as the model gives it. */
    public Class getUnformattedColumnClass(int column)
    {
        // Guards against a view column that maps outside the model; a model that answers null also
        // gives Object.
        int modelColumn = convertColumnIndexToModel(column);
        if (modelColumn < 0 || modelColumn >= getModel().getColumnCount()) {
            return Object.class;
        }
        Class type = getModel().getColumnClass(modelColumn);
        return (type == null) ? Object.class : type;
    }

    /** Pastes the clipboard's tab-separated text into the selected cells. */
    public void paste()
    {
        if (clipboardAdapter != null) {
            clipboardAdapter.pasteSelectedCells();
        }
    }

    public TableViewClipboardAdapter getClipboardAdapter()
    {
        return clipboardAdapter;
    }

    // ------------------------------------------------------------------
    // Renderers and editors by row and column
    // ------------------------------------------------------------------

    private static String key(int row, int column)
    {
        // Example: key(3, -1) is "3,-1", the key for every column of model row 3 counted from 1.
        return row + "," + column; //$NON-NLS-1$
    }

    /**
     * Sets the renderer of a cell, a row, a column or all cells (1-based model
     * numbers, -1 for all rows or all columns); a <code>null</code> renderer removes it.
     */
    public void setCellRenderer(int row, int column, TableCellRenderer renderer)
    {
        // The key is the exact pair given, so clearing row 3 alone does not clear a renderer set
        // for cell 3, 2.
        if (renderer == null) {
            cellRenderers.remove(key(row, column));
        }
        else {
            cellRenderers.put(key(row, column), renderer);
        }
        repaint();
    }

    /**
     * Sets the editor of a cell, a row, a column or all cells (1-based model
     * numbers, -1 for all rows or all columns); a <code>null</code> editor removes it.
     */
    public void setCellEditor(int row, int column, TableCellEditor editor)
    {
        if (editor == null) {
            cellEditors.remove(key(row, column));
        }
        else {
            cellEditors.put(key(row, column), editor);
        }
    }

    private static Object find(Map map, int modelRow1, int modelColumn1)
    {
        // Lookup runs from the most specific key to the least: cell, whole row, whole column, all
        // cells. Example: with entries "4,-1" and "-1,2", cell 4, 2 takes the row entry.
        if (map == null || map.isEmpty()) {
            return null;
        }
        Object o = map.get(key(modelRow1, modelColumn1));
        if (o == null) {
            o = map.get(key(modelRow1, -1));
        }
        if (o == null) {
            o = map.get(key(-1, modelColumn1));
        }
        if (o == null) {
            o = map.get(key(-1, -1));
        }
        return o;
    }

    public TableCellRenderer getCellRenderer(int row, int column)
    {
        TableColumn tc = getColumnModel().getColumn(column);
        if (tc.getCellRenderer() != null) {
            return tc.getCellRenderer();
        }
        // View indexes become model indexes plus 1, matching the 1-based numbers the maps are
        // keyed with.
        Object o = find(cellRenderers, convertRowIndexToModel(row) + 1, convertColumnIndexToModel(column) + 1);
        if (o != null) {
            return (TableCellRenderer) o;
        }
        return super.getCellRenderer(row, column);
    }

    public TableCellEditor getCellEditor(int row, int column)
    {
        TableColumn tc = getColumnModel().getColumn(column);
        if (tc.getCellEditor() != null) {
            return tc.getCellEditor();
        }
        Object o = find(cellEditors, convertRowIndexToModel(row) + 1, convertColumnIndexToModel(column) + 1);
        if (o != null) {
            return (TableCellEditor) o;
        }
        return super.getCellEditor(row, column);
    }

    // ------------------------------------------------------------------
    // Hidden columns
    // ------------------------------------------------------------------

    /** Hides the column with the given model index. */
    public void hideColumn(int modelColumn)
    {
        ColumnHeader header = getColumnHeader();
        // A held column is released first, so the hold lists do not keep a column that is no
        // longer in the column model.
        if (header != null && header.isHeld(modelColumn)) {
            header.release(modelColumn);
        }
        int view = convertColumnIndexToView(modelColumn);
        if (view < 0) {
            return;
        }
        // Editing of that column is cancelled so the editor does not stay on a column being
        // removed.
        if (isEditing() && getEditingColumn() == view) {
            getCellEditor().cancelCellEditing();
        }
        TableColumn column = getColumnModel().getColumn(view);
        // The TableColumn object itself is kept, so showing it again restores its width, renderer
        // and editor.
        hiddenColumns.put(Integer.valueOf(modelColumn), column);
        getColumnModel().removeColumn(column);
        firePropertyChange("hiddenColumns", null, getHiddenColumns()); //$NON-NLS-1$
    }

    /** Shows a hidden column again, among the other columns in model order. */
    public void showColumn(int modelColumn)
    {
        TableColumn column = (TableColumn) hiddenColumns.remove(Integer.valueOf(modelColumn));
        if (column == null) {
            return;
        }
        TableColumnModel cm = getColumnModel();
        // addColumn appends at the end; the scan then looks between the held columns for the first
        // larger model index. Example: columns 0, 1, 3 and column 2 shown give 0, 1, 3, 2, the
        // scan stops at view 2, and the move gives 0, 1, 2, 3.
        cm.addColumn(column);
        ColumnHeader header = getColumnHeader();
        int leading = (header == null) ? 0 : header.getHeldIndices(LEADING).size();
        int trailing = (header == null) ? 0 : header.getHeldIndices(TRAILING).size();
        int last = cm.getColumnCount() - 1;
        int target = leading;
        while (target < last - trailing && cm.getColumn(target).getModelIndex() < modelColumn) {
            target++;
        }
        if (target != last) {
            cm.moveColumn(last, target);
        }
        firePropertyChange("hiddenColumns", null, getHiddenColumns()); //$NON-NLS-1$
    }

    public void showAllColumns()
    {
        // Works on a copy of the keys, since showColumn removes from the map during the loop;
        // columns come back in the order they were hidden.
        List hidden = getHiddenColumns();
        for (int i = 0; i < hidden.size(); i++) {
            showColumn(((Integer) hidden.get(i)).intValue());
        }
    }

    /** The model indexes (Integers) of the hidden columns. */
    public List getHiddenColumns()
    {
        return new ArrayList(hiddenColumns.keySet());
    }

    public void createDefaultColumnsFromModel()
    {
        // JTable calls this on structure changes and discards the old TableColumns, so hidden ones
        // and held lists would refer to columns that no longer exist; hiddenColumns is null while
        // JTable's constructor runs.
        if (hiddenColumns != null) {
            hiddenColumns.clear();
        }
        ColumnHeader header = getColumnHeader();
        if (header != null && tableInitialized) {
            header.getHeldIndices(LEADING).clear();
            header.getHeldIndices(TRAILING).clear();
        }
        super.createDefaultColumnsFromModel();
    }

    // ------------------------------------------------------------------
    // Actions and the popup menu
    // ------------------------------------------------------------------

    public SwingActionProvider getActionProvider()
    {
        if (actionProvider == null) {
            actionProvider = new SwingActionProvider();
        }
        return actionProvider;
    }

    public String getActionSupportType()
    {
        return actionSupportType;
    }

    public GenericErrorHandlerInterface getGenericErrorHandler()
    {
        return errorHandler;
    }

    public void setGenericErrorHandler(GenericErrorHandlerInterface handler)
    {
        GenericErrorHandlerInterface old = errorHandler;
        errorHandler = handler;
        firePropertyChange("genericErrorHandler", old, handler); //$NON-NLS-1$
    }

    public boolean isPopupMenuEnabled()
    {
        return popupMenuEnabled;
    }

    public void setPopupMenuEnabled(boolean enabled)
    {
        if (popupMenuEnabled != enabled) {
            popupMenuEnabled = enabled;
            firePropertyChange("popupMenuEnabled", !enabled, enabled); //$NON-NLS-1$
        }
    }

    /**
     * The filter describing the area at a point of the table: the row header when
     * x is negative, the column header when y is negative, the origin when both are,
     * else the data cells.
     */
    public ActionSupportFilter getActionSupportFilter(Point p)
    {
        int row = -1;
        int column = -1;
        String area;
        // Points outside the cells stand for the headers: negative x for the row header, negative
        // y for the column header, both for the origin corner; for a header only the other
        // coordinate is used, with held rows and columns taken into account.
        if (p.x < 0 && p.y < 0) {
            area = "TITLE_AREA"; //$NON-NLS-1$
        }
        else if (p.x < 0) {
            area = "ROW_HEADER_AREA"; //$NON-NLS-1$
            row = rowAtPoint(new Point(0, p.y), true);
        }
        else if (p.y < 0) {
            area = "COLUMN_HEADER_AREA"; //$NON-NLS-1$
            column = columnAtPoint(new Point(p.x, 0), true);
        }
        else {
            area = "DATA_CELL_AREA"; //$NON-NLS-1$
            row = rowAtPoint(p, true);
            column = columnAtPoint(p, true);
        }
        ActionSupportFilter filter = new ActionSupportFilter(getActionSupportType(), area, this);
        try {
            filter.setAttribute("table", this); //$NON-NLS-1$
            filter.setAttribute("model", getModel()); //$NON-NLS-1$
            filter.setAttribute("row", Integer.valueOf(row)); //$NON-NLS-1$
            filter.setAttribute("column", Integer.valueOf(column)); //$NON-NLS-1$
            // Model indexes sit beside the view ones so actions stay correct after rows or columns
            // were moved; -1 stays -1.
            filter.setAttribute("modelRow", Integer.valueOf(row < 0 ? -1 : convertRowIndexToModel(row))); //$NON-NLS-1$
            filter.setAttribute("modelColumn", Integer.valueOf(column < 0 ? -1 : convertColumnIndexToModel(column))); //$NON-NLS-1$
            filter.setAttribute("heldRows", rowHeader); //$NON-NLS-1$
            if (getColumnHeader() != null) {
                filter.setAttribute("heldColumns", getColumnHeader()); //$NON-NLS-1$
            }
            if (column >= 0 && getModel() instanceof MoveColumnInterface) {
                // as the column header does for a drag: the move column actions need them
                filter.setAttribute("moveColumnInterface", getModel()); //$NON-NLS-1$
                filter.setAttribute("moveColumn", Integer.valueOf(convertColumnIndexToModel(column))); //$NON-NLS-1$
            }
        }
        catch (Exception e) {
            // the attributes are plain values; nothing can refuse them
        }
        return filter;
    }

    /**
     * Shows the popup menu of actions for the area at the point (in table
     * coordinates; negative x for the row header, negative y for the column header).
     */
    public void showPopup(Point p)
    {
        if (!isPopupMenuEnabled()) {
            return;
        }
        // No menu is shown when the provider has no actions for the area or the built menu has no
        // items.
        ActionList actions = getActionProvider().getActions(getActionSupportFilter(p));
        if (actions == null || actions.getActions() == null || actions.getActions().isEmpty()) {
            return;
        }
        JPopupMenu menu = new ActionUIFactory().getPopupMenu(actions);
        if (menu.getComponentCount() > 0) {
            menu.show(this, p.x, p.y);
        }
    }

    /** Shows the popup menu on a popup click in the data cells. */
    private class PopupHandler extends MouseAdapter
    {
        /**
         * Both press and release are checked because platforms differ in which of them is the
         * popup trigger.
         */
        public void mousePressed(MouseEvent e)
        {
            maybePopup(e);
        }

        public void mouseReleased(MouseEvent e)
        {
            maybePopup(e);
        }

        private void maybePopup(MouseEvent e)
        {
            if (!e.isPopupTrigger() || e.isConsumed() || !isEnabled() || !isPopupMenuEnabled()) {
                return;
            }
            Point p = e.getPoint();
            int row = rowAtPoint(p, true);
            int column = columnAtPoint(p, true);
            // A popup on an unselected cell first selects just that cell; on a selected cell a
            // larger selection is kept for the actions.
            if (row >= 0 && column >= 0 && !isCellSelected(row, column)) {
                changeSelection(row, column, false, false);
            }
            showPopup(p);
            e.consume();
        }
    }

    // ------------------------------------------------------------------
    // Painting held rows and columns over the scrolled cells
    // ------------------------------------------------------------------

    protected void paintComponent(Graphics g)
    {
        super.paintComponent(g);
        // Row sizing runs at each paint while row auto resize is on; held cells are painted last
        // so they cover the scrolled cells.
        if (rowAutoResizeMode != 0 && tableInitialized && rowHeader != null) {
            rowHeader.sizeRowsToFit(true, false);
        }
        paintHeldCells(g);
    }

    protected void paintHeldCells(Graphics g)
    {
        if (rowHeader == null) {
            return;
        }
        int rowCount = getRowCount();
        int columnCount = getColumnCount();
        // Held counts are capped at the row and column counts, so held lists larger than the table
        // cannot index past it.
        int top = Math.min(rowHeader.getHeldIndices(TOP).size(), rowCount);
        int bottom = Math.min(rowHeader.getHeldIndices(BOTTOM).size(), rowCount);
        ColumnHeader header = getColumnHeader();
        int leading = (header == null) ? 0 : Math.min(header.getHeldIndices(LEADING).size(), columnCount);
        int trailing = (header == null) ? 0 : Math.min(header.getHeldIndices(TRAILING).size(), columnCount);
        if (top + bottom + leading + trailing == 0 || rowCount == 0 || columnCount == 0) {
            return;
        }
        Container p = getParent();
        // Blit and backing-store scrolling copy already painted pixels, which would move the
        // pinned cells with the content; simple scroll mode repaints the whole view instead.
        if (p instanceof JViewport && ((JViewport) p).getScrollMode() != JViewport.SIMPLE_SCROLL_MODE) {
            ((JViewport) p).setScrollMode(JViewport.SIMPLE_SCROLL_MODE);
        }
        Rectangle vr = getVisibleRect();
        // The visible span of ordinary rows and columns is found without held cells; a point past
        // the end gives the last row or column.
        int firstRow = Math.max(0, rowAtPoint(new Point(0, vr.y)));
        int lastRow = rowAtPoint(new Point(0, vr.y + vr.height - 1));
        if (lastRow < 0) {
            lastRow = rowCount - 1;
        }
        int firstColumn = Math.max(0, columnAtPoint(new Point(vr.x, 0)));
        int lastColumn = columnAtPoint(new Point(vr.x + vr.width - 1, 0));
        if (lastColumn < 0) {
            lastColumn = columnCount - 1;
        }
        // held columns first, then held rows over them (held corners last)
        for (int c = 0; c < leading; c++) {
            paintColumnCells(g, c, firstRow, lastRow);
        }
        for (int c = columnCount - trailing; c < columnCount; c++) {
            paintColumnCells(g, c, firstRow, lastRow);
        }
        for (int r = 0; r < top; r++) {
            paintRowCells(g, r, firstColumn, lastColumn, leading, trailing);
        }
        for (int r = rowCount - bottom; r < rowCount; r++) {
            paintRowCells(g, r, firstColumn, lastColumn, leading, trailing);
        }
        heldCellPane.removeAll();
    }

    private void paintRowCells(Graphics g, int row, int firstColumn, int lastColumn, int leading, int trailing)
    {
        int columnCount = getColumnCount();
        // The visible columns of the held row first, then its held columns again, so the corners
        // where held rows and columns cross end up on top.
        for (int c = firstColumn; c <= lastColumn; c++) {
            paintHeldCell(g, row, c);
        }
        for (int c = 0; c < leading; c++) {
            paintHeldCell(g, row, c);
        }
        for (int c = columnCount - trailing; c < columnCount; c++) {
            paintHeldCell(g, row, c);
        }
    }

    private void paintColumnCells(Graphics g, int column, int firstRow, int lastRow)
    {
        for (int r = firstRow; r <= lastRow; r++) {
            paintHeldCell(g, r, column);
        }
    }

    private void paintHeldCell(Graphics g, int row, int column)
    {
        // The held position comes from getCellRect, which shifts held cells by the scroll offset.
        Rectangle cell = getCellRect(row, column, true);
        // The cell being edited is left to the editor component, which would otherwise be painted
        // over.
        if (isEditing() && getEditingRow() == row && getEditingColumn() == column) {
            return;
        }
        g.setColor(getBackground());
        g.fillRect(cell.x, cell.y, cell.width, cell.height);
        Rectangle inner = getCellRect(row, column, false);
        Component comp = prepareRenderer(getCellRenderer(row, column), row, column);
        heldCellPane.paintComponent(g, comp, this, inner.x, inner.y, inner.width, inner.height, true);
        g.setColor(getGridColor());
        if (getShowHorizontalLines()) {
            g.drawLine(cell.x, cell.y + cell.height - 1, cell.x + cell.width - 1, cell.y + cell.height - 1);
        }
        if (getShowVerticalLines()) {
            int x = getComponentOrientation().isLeftToRight() ? cell.x + cell.width - 1 : cell.x;
            g.drawLine(x, cell.y, x, cell.y + cell.height - 1);
        }
    }

    public void setComponentOrientation(ComponentOrientation o)
    {
        super.setComponentOrientation(o);
        if (rowHeader != null) {
            rowHeader.setComponentOrientation(o);
        }
        if (originComponent != null) {
            originComponent.setComponentOrientation(o);
        }
    }

    // ------------------------------------------------------------------
    // Helpers
    // ------------------------------------------------------------------

    /**
     * The row selection shared by the table and its row model. While the table model
     * reports deleted rows, the row model's own updates of the selection are skipped:
     * the table takes the deleted rows out of the selection once, by view index.
     */
    private static class RowSelectionModel extends DefaultListSelectionModel
    {
        /**
         * Set by DeleteGuard when a deletion is announced and cleared by tableChanged; while set,
         * inserts and removals of indexes do nothing.
         */
        boolean frozen;

        public void insertIndexInterval(int index, int length, boolean before)
        {
            if (!frozen) {
                super.insertIndexInterval(index, length, before);
            }
        }

        public void removeIndexInterval(int index0, int index1)
        {
            if (!frozen) {
                super.removeIndexInterval(index0, index1);
            }
        }
    }

    /**
     * Hears about deleted rows before the row model does, notes their view
     * positions and stops the row model's updates of the selection.
     */
    private class DeleteGuard implements TableModelListener
    {
        int viewStart = -1;
        int viewEnd = -1;
        int[] viewRows = new int[0];

        public void tableChanged(TableModelEvent e)
        {
            // A last row of Integer.MAX_VALUE is treated as the first row alone. Example: model
            // rows 2 to 4 shown at view rows 7, 0 and 3 give viewRows 0, 3, 7 after sorting, read
            // before the view order changes.
            if (e != null && e.getType() == TableModelEvent.DELETE && e.getFirstRow() >= 0) {
                int lastRow = (e.getLastRow() == Integer.MAX_VALUE) ? e.getFirstRow() : e.getLastRow();
                viewStart = Math.max(0, convertRowIndexToView(e.getFirstRow()));
                viewEnd = Math.max(0, convertRowIndexToView(lastRow));
                viewRows = new int[Math.max(0, lastRow - e.getFirstRow() + 1)];
                for (int i = 0; i < viewRows.length; i++) {
                    viewRows[i] = convertRowIndexToView(e.getFirstRow() + i);
                }
                Arrays.sort(viewRows);
                // Frozen here, before the listeners added earlier handle the same event, so their
                // shifts of the shared selection are skipped.
                rowSelection.frozen = true;
            }
        }
    }

    /** Keeps the row heights in step when rows are moved in the view. */
    private class RowModelHandler implements TableRowModelListener
    {
        public void rowMoved(TableRowModelEvent e)
        {
            // -1 for either index means the order was reset, so all heights go back to the
            // default; otherwise the one entry moves. Example: heights 16, 20, 16, 16 with row 1
            // moved to 3 become 16, 16, 16, 20.
            int from = e.getFromIndex();
            int to = e.getToIndex();
            if (from < 0 || to < 0) {
                rebuildRowHeights();
            }
            else if (rowHeightModel != null && from < heightCount() && to < heightCount()) {
                int height = rowHeightModel.getSize(from);
                rowHeightModel.removeEntries(from, 1);
                rowHeightModel.insertEntries(to, 1, height);
            }
            if (currentRow == from) {
                currentRow = to;
            }
            resizeAndRepaint();
        }

        public void rowMarginChanged(ChangeEvent e)
        {
            setRowMargin(rowModel.getRowMargin());
        }

        public void rowSelectionChanged(ListSelectionEvent e)
        {
            // the table listens to the same selection model
        }
    }
}
