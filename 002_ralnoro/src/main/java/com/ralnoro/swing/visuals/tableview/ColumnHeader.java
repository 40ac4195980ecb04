package com.ralnoro.swing.visuals.tableview;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.plaf.TableHeaderUI;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * ColumnHeader extends the JTableHeader by allowing columns
 * to be held (frozen) into place and allowing column width
 * to be sized to fit the columns' contents.
 */
public class ColumnHeader extends JTableHeader
    implements HoldInterface, SwingConstants {
  /**
   * Prefix of the resource key names used for ColumnHeader
   * related resource bundle message.  For example, the prefix
   * to be prepended to a Table message's resource key.
   */
  public static final String RB_KEY = "ColumnHeader.";

  /**
   * Also the key under which updateUI registers BasicColumnHeaderUI when the UIManager has no
   * entry for it.
   */
  private static final String uiClassID = "ColumnHeaderUI";

  protected boolean heightSet;
  protected int height;
  protected int cellsToSizeCount;
  protected int lastColumnSized;
  /**
   * True only while printComponent runs; paintComponent clears it.
   */
  public boolean printing;

  protected boolean holdingEnabled;

  private SwingHoldColumnSupport holdColumnSupport;

  /**
   * Constructs a ColumnHeader.
   */
  public ColumnHeader() {
    super();
  }

  /**
   * Constructs a ColumnHeader using the passed TableColumnModel.
   *
   * @param columnModel the TableColumnModel used when constructing
   * the header.
   */
  public ColumnHeader(TableColumnModel columnModel) {
    super(columnModel);
  }

  /**
   * Once setHeight has changed the height, this stays true and getHeight no longer follows the
   * layout height.
   */
  public boolean isHeightSet() {
    return heightSet;
  }

  /**
   * Set the table ( and therefore data model ) for this
   * table header.
   *
   * @param table the JTable object you want associated with this
   * header.
   */
  public void setTable(JTable table) { 
    super.setTable(table);
    sizeColumnsToFit();

	// CellSelectionModel needs the TableView itself, so a plain JTable is not passed on.
	if (getColumnModel().getSelectionModel() instanceof CellSelectionModel) {
		if (table instanceof TableView) {
			((CellSelectionModel) getColumnModel().getSelectionModel()).setTable(((TableView) table));
		}
	}
  }

  public void setColumnModel(TableColumnModel columnModel) {
    super.setColumnModel(columnModel);

    sizeColumnsToFit();
  }


  public int columnAtPoint(Point p) {
  	return columnAtPoint(p, true);
  }

  /**
   * The table must be a TableView; any other table fails the cast below.
   */
  public int columnAtPoint(Point p, boolean accountForHolds) {
    Point localPoint = new Point(p);
    // In right to left, x is mirrored twice into table coordinates, giving x + table width -
    // getWidthInRightToLeft(); e.g. 50 + 1000 - 800 = 250.
    if (!getComponentOrientation().isLeftToRight()) {
      localPoint.x = getWidthInRightToLeft() - localPoint.x;
      if(table != null){
        localPoint.x = table.getWidth()-localPoint.x;
      }
    }

    return ((TableView)getTable()).columnAtPoint(localPoint,accountForHolds);
  }

  /**
   * Returns the rectangle containing the header tile at position column.
   * When the column argument is not less than the number of columns in the
   * table the Rectangle returned has zero width and height.  Held columns
   * are shifted so that they stay within the visible area.
   *
   * @param column the column of the column you want the rectangle from.
   */
  public Rectangle getHeaderRect(int column) {
    Rectangle r = new Rectangle();

    TableColumnModel tcm = getColumnModel();
    boolean ltr = getComponentOrientation().isLeftToRight();

    if (tcm.getColumnCount() > column) {
      // width of the header should always be the width of the associated column
      r.width = tcm.getColumn(column).getWidth();
    }

    if (column < 0) {
      if (!ltr) {
        r.x = getWidthInRightToLeft();
      }
    }
    else if (column >= tcm.getColumnCount()) {
      if (ltr) {
        r.x = getWidth();
      }
    }
    else {
      for (int i=0; i<column; i++) {
        r.x += tcm.getColumn(i).getWidth();
      }

      if (!ltr) {
        r.x = getWidthInRightToLeft() - r.x
              - tcm.getColumn(column).getWidth();
      }

      r.height = getHeight();
    }

	// Held columns stay on screen while scrolling. With the viewport at x=300, a leading held
	// column at x=0 is placed at 300. A trailing one keeps its distance from the right edge: table
	// width 1000, r.x 900 gives an inset of 100, and a visible rect of x=200, width 500 gives 600.
	if (getTable() instanceof TableView && column < tcm.getColumnCount()) {
		if (isHeld(((TableView)getTable()).convertColumnIndexToModel(column), 10)) {
			r.x += getViewPosition().x;
		}
		else if (isHeld(((TableView)getTable()).convertColumnIndexToModel(column), 11)) {
			Rectangle vr = getVisibleRect();
			int insetFromRight = getTable().getSize().width - r.x;

			r.x = vr.x + (vr.width - insetFromRight);
		}
	}
    return r;
  }

  /**
   * With auto resize on, the header spans the table's cell area; otherwise it spans its own width.
   */
  private int getWidthInRightToLeft() {
    if ((table != null) &&
      (table.getAutoResizeMode() != JTable.AUTO_RESIZE_OFF)) {
      if (table instanceof TableView) {
        return ((TableView)table).getCellAreaWidth();
      }
      else {
        return table.getWidth();
      }
    }
    else {
      return super.getWidth();
    }
  }

  public Point getViewPosition() {
  	Container p = getParent();
  	Point point = new Point(0, 0);

  	if (p instanceof JViewport) {
  		point = ((JViewport)p).getViewPosition();
  	}

  	return point;
  }

  /**
   * Returns the default renderer to be used when no header
   * renderer is defined by the ColumnModel.
   *
   * @return the defaultRenderer to be used
   */
  protected TableCellRenderer createDefaultRenderer() {
    return new SortHeaderRenderer();
  }

  /**
   * Prepares the renderer for the header of the specified column.
   * The header is selected when the column is selected in the table,
   * and it has focus when the column is the table's current column,
   * there is no current row and the table owns the focus.
   *
   * @param renderer the TableCellRenderer to prepare
   * @param column the column of the TableCellRenderer to prepare
   */
  public Component prepareRenderer(TableCellRenderer renderer, int column) {
    Object value = getColumnModel().getColumn(column).getHeaderValue();
    boolean isSelected = getTable().isColumnSelected( column );
    boolean colIsAnchor =  ((TableView)getTable()).getCurrentColumn() == column;
    boolean hasFocus = colIsAnchor && ((TableView)getTable()).getCurrentRow() < 0 && getTable().isFocusOwner();

    return renderer.getTableCellRendererComponent(getTable(), value, isSelected, hasFocus, -1, column);
  }

  /**
   * JTableHeader's constructor calls this before subclass field initializers run, so the defaults
   * are set here.
   */
  protected void initializeLocalVars() {
    super.initializeLocalVars();
	setOpaque(false);
    heightSet = false;
    cellsToSizeCount = 25;
    lastColumnSized = -1;
    holdColumnSupport = new SwingHoldColumnSupport(this);
    // The field starts false, so this always fires a holdingEnabled change.
    setHoldingEnabled(true);

    setAutoscrolls(true);
  }

  /**
   * The default renderer is updated first so header sizes measured after the UI change use its new
   * look.
   */
  public void updateUI() { 
    if (getDefaultRenderer() instanceof JComponent) {
      ((JComponent)getDefaultRenderer()).updateUI();
    }

    // The BasicColumnHeaderUI default is registered only when absent, so a look and feel may
    // supply its own UI.
    if (!UIManager.getDefaults().containsKey(uiClassID)) {
      UIManager.put(uiClassID, "com.ralnoro.swing.visuals.tableview.BasicColumnHeaderUI");
    }
    setUI((TableHeaderUI)UIManager.getUI(this));
  }

  public String getUIClassID() {
    return uiClassID;
  }

  /**
   * Once set, the fixed height overrides the layout height until another value is set.
   */
  public void setHeight(int newHeight) {
    if (getHeight() != newHeight) {
      height = newHeight;
      heightSet = true;
    }
  }

  public int getHeight() {
    if (isHeightSet()) {
      return height;
    }
    else {
      return super.getHeight();
    }
  }

  /**
   * A negative count sizes over every row. The default 25 limits how many rows are measured.
   */
  public void setCellsToSizeCount(int newCount) {
    if (getCellsToSizeCount() != newCount) {
      int old = getCellsToSizeCount();
      cellsToSizeCount = newCount;
      firePropertyChange("cellsToSizeCount", old, cellsToSizeCount);
    }
  }

  public int getCellsToSizeCount() {
    return cellsToSizeCount;
  }

  public void sizeColumnToFit(int column) {
    if (getTable() instanceof TableView) {
      TableView table = (TableView)getTable();
      TableColumn tableColumn = getColumnModel().getColumn(column);

      if (table.getAutoResizeMode() == JTable.AUTO_RESIZE_OFF &&
          getResizingAllowed() && tableColumn.getResizable() &&
          table.getColumnAutoResizeMode() != JTable.AUTO_RESIZE_OFF) {
        // lastColumnSized marks how far columns have been sized; columns at or below it are
        // recomputed alone.
        if (column > lastColumnSized) {
          for (int c=lastColumnSized+1; c <= column; c++) {
            tableColumn.setPreferredWidth(calculatePreferredWidthForColumn(c));
          }

          lastColumnSized = column;
        }
        else {
          tableColumn.setPreferredWidth(calculatePreferredWidthForColumn(column));
        }
      }
    }
  }

  /**
   * Only acts once the table is initialized, auto resize is off, resizing is allowed and the
   * column auto resize mode is on. Columns that are not resizable keep their width.
   */
  public void sizeColumnsToFit() {
    if (getTable() instanceof TableView) {
      TableView table = (TableView)getTable();

      // wait for the table to be initialized
      if ((table != null) && table.tableInitialized) {
        if (table.getAutoResizeMode() == JTable.AUTO_RESIZE_OFF &&
            getResizingAllowed() &&
            table.getColumnAutoResizeMode() != JTable.AUTO_RESIZE_OFF) {
          int colCount = table.getColumnCount();
          int columns[] = new int[colCount];

          for (int i=0; i < colCount; i++) {
            columns[i] = i;
          }

          int sizes[] = calculatePreferredWidthForColumns(columns);

          for (int c=0; c < colCount; c++) {
            if (c < sizes.length) {
              TableColumn column = getColumnModel().getColumn(c);

              if (column.getResizable()) {
                column.setPreferredWidth(sizes[c]);
              }
            }
          }

          // Every column now counts as sized, so later sizeColumnToFit calls recompute single
          // columns.
          lastColumnSized = colCount-1;
        }
      }
    }
  }

  /**
   * Returns an empty array for null or empty input or when there is no table, so callers that read
   * element 0 need a table set.
   */
  public int[] calculatePreferredWidthForColumns(int columns[]) {
    if ((columns != null) && (columns.length > 0)) {
      JTable table = getTable();

      if (table != null) {
        int cellSpacing = getColumnModel().getColumnMargin();
        int rowCount;

        if (cellsToSizeCount < 0) {
          rowCount = table.getRowCount();
        }
        else {
          rowCount = Math.min(table.getRowCount(), cellsToSizeCount);
        }

        int maxCellWidths[] = new int[columns.length];
        int headerWidths[] = new int[columns.length];
        Component component = null;

        // The extra pass at r == rowCount measures the headers, so a table with no rows still
        // sizes to its headers.
        for (int r=0; r<=rowCount; r++) {
          for (int c=0; c<columns.length; c++) {
            if (r == rowCount) {
              headerWidths[c] = getPreferredHeaderWidthForColumn(columns[c]);
            }
            else {
              TableCellRenderer cellRenderer = table.getCellRenderer(r, columns[c]);
              component = table.prepareRenderer(cellRenderer, r, columns[c]);
              int cellWidth = component.getPreferredSize().width;

              if (cellWidth > maxCellWidths[c]) {
                maxCellWidths[c] = cellWidth;
              }
            }
          }
        }

        for (int i=0; i < columns.length; i++) {
          // Cell width plus margin, but never narrower than the header; e.g. cell 80, margin 1,
          // header 60 gives 81.
          maxCellWidths[i] = Math.max(headerWidths[i], maxCellWidths[i] + cellSpacing);
        }

        return maxCellWidths;
      }
    }

    return new int[0];
  }

  protected int getPreferredHeaderWidthForColumn(int column) {
    TableColumn tableColumn = getColumnModel().getColumn(column);
    
    TableCellRenderer headerRenderer = tableColumn.getHeaderRenderer();

    if (headerRenderer == null) {
      headerRenderer = getDefaultRenderer();
    }

    Component component = headerRenderer.getTableCellRendererComponent(table, tableColumn.getHeaderValue(), false, false, -1, column);

    return component.getPreferredSize().width;
  }

  public int calculatePreferredWidthForColumn(int column) {
    return calculatePreferredWidthForColumns(new int[] {column})[0];
  }

  /**
   * The clip is set to the visible area before painting.
   */
  public void paintComponent(Graphics g) {
	printing = false;
	
	int heldColumnLeftWidth = getLeadingHeldWidth();

	int heldColumnRightWidth = getTrailingHeldWidth();
	
	verifyClipRect(g, heldColumnLeftWidth, heldColumnRightWidth);

	super.paintComponent(g);
  }
	
  /**
   * Skips the visible-area clip so the whole header is printed.
   */
  public void printComponent(Graphics g) {
    printing = true;
    
    super.paintComponent(g);
  }

  // Clips painting to the visible area of the header.
  private void verifyClipRect(Graphics g, int heldColumnLeftWidth, int heldColumnRightWidth) {
  	Rectangle viewRect = getVisibleRect();
  	Rectangle clipBounds = g.getClipBounds();

	clipBounds = viewRect;
 	
  	g.setClip(clipBounds);
  }
  
  /**
   * Held leading columns are counted as the first n view columns.
   */
  public int getLeadingHeldWidth() {
	int heldColumnLeftWidth = 0;
	
	int heldColumnSize = getHeldIndices(10).size();
	
	for (int i = 0; i < heldColumnSize; i++) {
		heldColumnLeftWidth += getColumnModel().getColumn(i).getWidth();
	}
	
  	return heldColumnLeftWidth;
  }
  
  /**
   * Held trailing columns are counted as the last n view columns.
   */
  public int getTrailingHeldWidth() {
  	int heldColumnRightWidth = 0;

	int heldColumnSize = getHeldIndices(11).size();

	/* If the trailing held size is empty return 0 */
	if (heldColumnSize == 0)
		return 0;

	int colCount = getTable().getColumnCount();
	
	for (int i = colCount - heldColumnSize; i < colCount; i++)
		heldColumnRightWidth += getColumnModel().getColumn(i).getWidth();

	return heldColumnRightWidth;
  }

	/**
	 *  Gets column indices of held columns in the column selection model
	 *
	 * @return java.util.List
	 */
  public java.util.List getHeldIndices() {
    return holdColumnSupport.getHeldIndices();
  }

	/**
	 *  Gets column indices of leading or trailing held columns in
	 *  the column selection model
	 *
	 * @param heldOrientation int
	 * @return java.util.List
	 */
  public java.util.List getHeldIndices(int heldOrientation) {
    return holdColumnSupport.getHeldIndices(heldOrientation);
  }

  public HoldInterface getHold() {
    return holdColumnSupport.getHold();
  }

	/**
	 *  Adds a column to the hold structure
	 *
	 * @param index int
	 */
  public void hold(int index) {
    holdColumnSupport.hold(index);
  }

	/**
	 *  Adds a column to the hold structure depending on the hold orientation
	 *
	 * @param index int
	 * @param orientation int
	 */
  public void hold(int index, int orientation) {
    holdColumnSupport.hold(index, orientation);
  }

	/**
	 *  Checks if a column is held or not
	 *
	 * @param index int
	 * @return boolean
	 */
  public boolean isHeld(int index) {
    return holdColumnSupport.isHeld(index);
  }

	/**
	 *  Checks if a column is held or not depending on the hold orientation
	 *
	 * @param index int
	 * @param orientation int
	 * @return boolean
	 */
  public boolean isHeld(int index, int orientation) {
    return holdColumnSupport.isHeld(index, orientation);
  }

	/**
	 *  Checks if any columns can be held or not depending on hold orientation
	 *
	 * @param orientation int
	 * @return boolean
	 */
  public boolean isHoldingAllowed(int orientation) {
    return holdColumnSupport.isHoldingAllowed(orientation);
  }

	/**
	 *  Removes a column from the hold structure
	 *
	 * @param index int
	 */
  public void release(int index) {
    holdColumnSupport.release(index);
  }

	/**
	 *  Removes all columns from hold structure
	 */
  public void releaseAll() {
    holdColumnSupport.releaseAll();
  }

  public boolean isHoldingEnabled() {
    return holdingEnabled;
  }

	/**
	 *  Turns column holding on or off.
	 *
	 * @param holdingEnabled boolean
	 */
  public void setHoldingEnabled(boolean holdingEnabled) {
    if (this.holdingEnabled != holdingEnabled) {
      this.holdingEnabled = holdingEnabled;

      // The old value is the negation of the new one, since the value has just changed.
      firePropertyChange("holdingEnabled", (this.holdingEnabled ? Boolean.FALSE : Boolean.TRUE), (this.holdingEnabled ? Boolean.TRUE : Boolean.FALSE));
    }
  }
}
