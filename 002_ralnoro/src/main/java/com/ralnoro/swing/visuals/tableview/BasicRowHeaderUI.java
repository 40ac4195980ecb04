/*
 * Supplies the Swing look-and-feel delegate for a table's row header: it paints header cells
 * through a renderer pane and turns mouse gestures into row selection, row-height resizing,
 * header-width resizing and row reordering. installUI stores the header, adds the renderer pane,
 * installs colors and font, and registers one MouseInputHandler as both mouse and motion listener;
 * uninstallUI reverses these steps and clears the fields. The handler keeps gesture state in two
 * places: the header's resizing row, dragged row and dragged distance, and this delegate's two
 * resizing flags. mouseMoved sets the flags and cursor, mousePressed picks resize, selection,
 * popup or reorder, mouseDragged applies the change, and mouseReleased resets everything. paint
 * draws the scrolling rows first, then held bottom and top rows, and finally the dragged row at
 * its offset.
 */
package com.ralnoro.swing.visuals.tableview;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.CellRendererPane;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputListener;
import javax.swing.plaf.ComponentUI;
import javax.swing.table.TableCellRenderer;

public class BasicRowHeaderUI extends RowHeaderUI
{
  // Instance Variables
  protected RowHeader header;
  /**
   * Stamps renderer components onto the header in paintCell; paint empties it at the end so
   * renderers are never kept as live children.
   */
  protected CellRendererPane rendererPane;
  /**
   * Set by mouseMoved when the pointer is in the 3-pixel edge zone found by resizingHeader; while
   * true, mousePressed skips selection and mouseDragged changes the header width instead of rows.
   */
  protected boolean resizingHeader;
  /**
   * Set by mouseMoved when the pointer is near a row boundary; mouseClicked needs it for
   * double-click fitting, and mousePressed shows no popup while it is true.
   */
  protected boolean resizingRow;
  protected MouseInputListener mouseInputListener;

  public class MouseInputHandler implements MouseInputListener
  {
    /**
     * Baseline for drag deltas. During a resize it moves only by the change actually applied, so
     * after a clamp the pointer must travel back past the clamp point before the size changes
     * again.
     */
    protected int lastEffectiveMouseY;
    protected int lastEffectiveMouseX;

    /**
     * Only the enabled state of the table and the header decides this; the event itself is not
     * examined.
     */
    protected boolean shouldIgnore(MouseEvent e)
    {
      return ((!header.getTable().isEnabled()) || (!header.isEnabled()));
    }

    public void mouseClicked(MouseEvent e)
    {
      // A double left click on a row boundary, with no drag in progress and no header-edge resize,
      // fits that boundary's row; the row index is computed again from the click point.
      if ((e.getClickCount() == 2) && !shouldIgnore(e) &&
        SwingUtilities.isLeftMouseButton(e) && 
        (getHeader().getDraggedRow() == -1) && 
        isResizingRow() && !isResizingHeader() && !e.isConsumed())
        {
          getHeader().sizeRowToFit(getResizingRow(e.getPoint()));
        }
    }

    public void mousePressed(MouseEvent e)
    {
      if (!shouldIgnore(e))
        {
          // Clears any resize or drag left over from an earlier gesture before this press decides
          // what to start.
          getHeader().setDraggedRow(-1);
          getHeader().setResizingRow(-1);
          getHeader().setDraggedDistance(0);
          
          if (!getHeader().getTable().hasFocus() && getHeader().getTable().isRequestFocusEnabled()) 
            getHeader().getTable().requestFocus();
  
          Point p = e.getPoint();
          // Records the press point as the baseline that mouseDragged subtracts from.
          lastEffectiveMouseY = p.y;
          lastEffectiveMouseX = p.x;
          // A press in the header's edge zone only starts a width resize, so it must not also
          // change the selection or start a reorder.
          if (isResizingHeader())
          {
            return;
          }
  
          int resizeIndex = getResizingRow(p);
          // A press on a row boundary starts a height resize and returns, so the boundary press
          // neither selects nor reorders.
          if (canResize(resizeIndex) && getHeader().getResizingAllowed() && resizeIndex != -1)
            {
              getHeader().setResizingRow(resizeIndex);
              return;
            }
  
          int row = getHeader().rowAtPoint(p);
          if (row != -1)
            {
              JTable table = getHeader().getTable();
              // A left click always changes the selection. A right click changes it only when the
              // row is not yet selected, so a popup acts on an existing multi-row selection. The
              // selection models stay adjusting until mouseReleased.
              if (table.getRowSelectionAllowed() && (SwingUtilities.isLeftMouseButton(e) || !table.isRowSelected(row)))
                {
                  setValueIsAdjusting(true);
                  table.changeSelection(row, -1, e.isControlDown(), e.isShiftDown());
                }
            }
  
          if (!SwingUtilities.isLeftMouseButton(e) && (getHeader().getDraggedRow() == -1) && !isResizingHeader() && !isResizingRow() && !e.isConsumed() && getHeader().getTable().isPopupMenuEnabled())
            {
              Point point;
              // Converts the point before asking the table for its popup: in left-to-right
              // orientation x is shifted by minus the header width, otherwise by plus the table
              // width.
              if (header.getComponentOrientation().isLeftToRight())
                point = new Point((p.x - getHeader().getWidth()), p.y);
              else
                point = new Point((p.x + header.getTable().getWidth()), p.y);
              getHeader().getTable().showPopup(point);
            }
          if (SwingUtilities.isLeftMouseButton(e))
            {
              // Reordering starts only for a left press on a row that getReorderRow accepts,
              // meaning the table allows it and the row is not held.
              int reorderIndex = getReorderRow(p);
              if (getHeader().getReorderingAllowed() && reorderIndex != -1)
                {
                  getHeader().setDraggedRow(reorderIndex);
                }
            }
        }
    }

    protected boolean canResize(int row)
    {
      return (row != -1 && header.getResizingAllowed());
    }

    public void mouseMoved(MouseEvent e)
    {
      if (!shouldIgnore(e))
        {
          // Row boundaries take priority over the header edge; the cursor shows which resize a
          // following press would start.
          if (canResize(getResizingRow(e.getPoint())))
            {
              setResizingHeader(false);
              setResizingRow(true);
              Cursor resizeCursor = Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR);
              if (getHeader().getCursor() != resizeCursor)
                getHeader().setCursor(resizeCursor);
            }
          else if (resizingHeader(e.getPoint()))
            {
              setResizingHeader(true);
              setResizingRow(false);
              Cursor resizeCursor = Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR);
              if (getHeader().getCursor() != resizeCursor)
                getHeader().setCursor(resizeCursor);
            }
          else
            {
              setResizingHeader(false);
              setResizingRow(false);
              Cursor defaultCursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
              if (getHeader().getCursor() != defaultCursor)
                getHeader().setCursor(defaultCursor);
            }
        }
    }

    public void mouseDragged(MouseEvent e)
    {
      if (!shouldIgnore(e))
        {
          boolean headerLeftToRight = header.getComponentOrientation().isLeftToRight();
          int mouseY = e.getY();
          int mouseX = e.getX();
          if (SwingUtilities.isLeftMouseButton(e))
            {
              int deltaY = mouseY - lastEffectiveMouseY;
              int deltaX = mouseX - lastEffectiveMouseX;
              int resizingRow = getHeader().getResizingRow();
              int draggedRow = getHeader().getDraggedRow();
  
              if (isResizingHeader())
                {
                  // Horizontal movement alone drives the width resize; pure vertical motion is
                  // ignored here.
                  if (deltaX == 0)
                    return;
  
                  int oldWidth = header.getWidth();
                  int newWidth = 0;
  
                  if (headerLeftToRight)
                    newWidth = oldWidth + deltaX;
                  else
                    newWidth = oldWidth - deltaX;
                  
                  // keep the width between 1 and the inner width of the scroll pane
                  JScrollPane pane = getHeader().getTable().getScrollPane();
                  // Example: a pane 300 wide with left and right insets of 1 gives a maximum
                  // header width of 298.
                  int maxWidth = pane.getSize().width - pane.getInsets().left - pane.getInsets().right;    
                  if (newWidth < 1) newWidth = 1;
                  if (newWidth > maxWidth) newWidth = maxWidth;
                  
                  header.setWidth(newWidth);
                  // Measures the width the header really took, so the x baseline moves only by
                  // that amount.
                  int acheivedDeltaX = header.getWidth() - oldWidth;
                  if (headerLeftToRight)
                    lastEffectiveMouseX += acheivedDeltaX;
                  lastEffectiveMouseY = mouseY;
                  getHeader().resizeAndRepaint();
                }
              else
                {
                  // Row resize and reorder react only to vertical movement.
                  if (deltaY == 0)
                    return;
  
                  if (resizingRow != -1)
                    {
                      JTable table = getHeader().getTable();
                      int oldHeight = table.getRowHeight(resizingRow);
                      int newHeight = oldHeight + deltaY;
                      // Row heights never go below 4. Example: old height 10 and deltaY -8 give 4;
                      // the achieved delta is -6, so the y baseline moves by -6 and the other 2
                      // pixels stay pending.
                      if (newHeight < 4) newHeight = 4;
                      table.setRowHeight(resizingRow, newHeight);
                      int acheivedDeltaY = table.getRowHeight(resizingRow) - oldHeight;
                      lastEffectiveMouseY += acheivedDeltaY;
                      lastEffectiveMouseX = mouseX;
                    }
                  else if (draggedRow != -1)
                    {
                      // Reorder keeps the full pointer position as the new baseline, because move
                      // stores the accumulated offset in the header's dragged distance.
                      move(e, deltaY);
                      lastEffectiveMouseY = mouseY;
                      lastEffectiveMouseX = mouseX;
                    }
                  else
                    {
                      lastEffectiveMouseY = mouseY;
                      lastEffectiveMouseX = mouseX;
                    }
                }
            }
          else
            {
              // Drags with other buttons only track the pointer, so a later left drag starts from
              // a fresh baseline.
              lastEffectiveMouseY = mouseY;
              lastEffectiveMouseX = mouseX;
            }
        }
    }

    public void mouseReleased(MouseEvent e)
    {
      if (!shouldIgnore(e))
      {
        getHeader().setResizingRow(-1);
        getHeader().setDraggedRow(-1);
        getHeader().setDraggedDistance(0);
        // Repaints both the header and the table so the dragged row is drawn back in its slot.
        // Adjusting is turned off here, so selection listeners see the final state.
        getHeader().repaint();
        JTable table = getHeader().getTable();
        setValueIsAdjusting(false);
        if (table != null) table.repaint();
      }
    }

    public void mouseEntered(MouseEvent e)
    {
    }

    public void mouseExited(MouseEvent e)
    {
    }

    /**
     * Adds delta to the dragged row's offset from its slot and swaps the row with a neighbor while
     * the offset passes half that neighbor's height. The loop allows several swaps in one fast
     * drag. Example: dragging down with a 16-pixel neighbor and an offset of 9, 9 > 8 swaps them,
     * and the offset becomes -(16-9) = -7 relative to the new slot.
     */
    protected void move(MouseEvent e, int delta)
    {
      TableRowModel tableModel = getHeader().getRowModel();
      TableView table = getHeader().getTable();
      
      int lastRow = tableModel.getRowCount() - 1;
      getHeader().getTable().convertRowIndexToModel(getHeader().getDraggedRow());
      int draggedDistance = getHeader().getDraggedDistance() + delta;
      
      // Move the dragged view row if necessary.
      int hitRowIndex = getHeader().getDraggedRow();
      int prevIndex = hitRowIndex;
        
      // Scrolls the row under the pointer into view, widened to the table's width, so dragging
      // toward an edge keeps the table scrolling.
      int row = table.rowAtPoint(new Point(e.getX(), e.getY()));  
      if (row != -1) 
      {
        // scroll this row into view
        Rectangle rect = header.getHeaderRect(row);
        rect.width = table.getWidth();
        table.scrollRectToVisible(rect);
      }
  
      boolean swapping = true;
  
      while (swapping) 
        {
          // If moving row up
          if ((draggedDistance < 0) && (hitRowIndex != 0))
            {
        	  // are we still in contact with the top held row
              if (header.isHeld(modelIndexForRow(hitRowIndex - 1)))
                {
                  swapping = false;
                  continue;
                }
  
              int height = table.getRowHeight(hitRowIndex - 1);
  
              if (-draggedDistance > (height / 2))
                {
                  table.moveRow(hitRowIndex, hitRowIndex - 1);
  
                  // Set the dragged distance accordingly
                  draggedDistance = height + draggedDistance;
  
                  // We need to decrease the hit row index.
                  hitRowIndex--;
                }
              else
                {
                  swapping = false;
                }
            }
          // If moving row down
          else if ((draggedDistance > 0) && (hitRowIndex != lastRow))
            {
        	  // are we still in contact with the bottom held row
              if (header.isHeld(modelIndexForRow(hitRowIndex + 1)))
                {
                  swapping = false;
                  continue;
                }
  
              int height = table.getRowHeight(hitRowIndex + 1);
              
              if (draggedDistance > height / 2)
                {
                  table.moveRow(hitRowIndex, hitRowIndex + 1);
  
                  // Set the dragged distance accordingly
                  draggedDistance = -(height - draggedDistance);
                  // We need to increase the hit row index.
                  hitRowIndex++;
                }
              else 
                {
                  swapping = false;
                }
            }
          else {
            swapping = false;
          }
        }
      table.repaint();
      getHeader().repaint();
      
      // Set the new hit row index
      header.setDraggedRow(hitRowIndex);
      header.setDraggedDistance(draggedDistance);
    }

    protected int getResizingRow(Point p)
    {
      return getResizingRow(p, header.getTable().rowAtPoint(p));
    }

    /**
     * Shrinks the row's rectangle by 3 pixels at the top and bottom. A point inside it is not a
     * boundary. Otherwise a point near the top edge means the previous row and one near the bottom
     * means this row. Example: row 5 at y=80, height 16, becomes y=83, height 10; y=81 is below
     * the midpoint 88, so row 4 is returned. For row 0 the result is -1.
     */
    protected int getResizingRow(Point p, int row)
    {
      if (row == -1)
        return -1;

      Rectangle r = header.getHeaderRect(row);
      r.grow(0, -3);
      if (r.contains(p))
        return -1;

      int midPoint = r.y + r.height / 2;
      int rowIndex;
      if (p.y < midPoint)
        rowIndex = row - 1;
      else
        rowIndex = row;
            
      return rowIndex;
    }

    protected int getReorderRow(Point p)
    {
      // Returns a view row only when the table allows reordering and that row's model index is not
      // held.
      if (header.getTable().isRowsReorderable())  
        {
          int row = header.getTable().rowAtPoint(p);
          if (row == -1) return -1;
          TableView table = header.getTable();
          // check that this row is not held 
          if(header.isHeld(table.convertRowIndexToModel(row)))
          {
            return -1;
          }
          return row;
        }
      return -1;
    }

    protected boolean resizingHeader(Point p)
    {
      // This check is to see if we are NOT resizing, rather than to see
      // if we are resizing, which makes it a bit weird.
      Rectangle r = new Rectangle(0, 0, header.getWidth(), header.getHeight());
      r.grow(-3, 0);
      if (header.getComponentOrientation().isLeftToRight())
        r.x = 0;
      else
        r.x = 3;
      r.width += 3;
      if (r.contains(p))
        return false;
      return true;
    }
    
    /**
     * Sets the adjusting flag on the column, table and row selection models together. mousePressed
     * sets it to true and mouseReleased to false, so listeners can wait for the final change.
     */
    protected void setValueIsAdjusting(boolean flag) 
    {
      TableView table = getHeader().getTable();  
      table.getColumnModel().getSelectionModel().setValueIsAdjusting(flag);
      table.getSelectionModel().setValueIsAdjusting(flag);
      table.getRowModel().getSelectionModel().setValueIsAdjusting(flag);
    }
  }

  /**
   * Converts through the owning table, whose sorter decides the mapping between model and view
   * rows.
   */
  protected int viewIndexForRow(int row)
  {
    TableView table = header.getTable();
    return table.convertRowIndexToView(row);
  }

  protected int modelIndexForRow(int row)
  {
    TableView table = header.getTable();
    return table.convertRowIndexToModel(row);
  }
  
  protected RowHeader getHeader()
  {
    return header;
  }

  public void setResizingHeader(boolean newValue)
  {
    resizingHeader = newValue;
  }

  public boolean isResizingHeader()
  {
    return resizingHeader;
  }

  public void setResizingRow(boolean newValue)
  {
    resizingRow = newValue;
  }

  public boolean isResizingRow()
  {
    return resizingRow;
  }

  /**
   * Subclasses override this to install a different handler; installListeners calls it once per
   * install.
   */
  protected MouseInputListener createMouseInputListener()
  {
    return new MouseInputHandler();
  }

  // Default Implementations

  public static ComponentUI createUI(JComponent h)
  {
    return new BasicRowHeaderUI();
  }


  public void installUI(JComponent c)
  {
    // The header must be stored first, because every install step that follows and the handler
    // read this field.
    header = (RowHeader)c;

    rendererPane = new CellRendererPane();
    header.add(rendererPane);
    installDefaults();
    installListeners();
    installKeyboardActions();
  }

  protected void installDefaults()
  {
    LookAndFeel.installColorsAndFont(header, "TableHeader.background", "TableHeader.foreground", "TableHeader.font");
  }

  protected void installListeners()
  {
    mouseInputListener = createMouseInputListener();
    
    header.addMouseListener(mouseInputListener);
    header.addMouseMotionListener(mouseInputListener);
  }

  protected void installKeyboardActions()
  {
    //Since there are presently no keyboard actions for RowHeader
    //this is just a placeholder
  }

  /**
   * Listeners are removed before the header is cleared, because uninstallListeners still needs it.
   */
  public void uninstallUI(JComponent c)
  {
    uninstallDefaults();
    uninstallListeners();
    uninstallKeyboardActions();
    
    header.remove(rendererPane);
    rendererPane = null;
    header = null;
  }

  protected void uninstallDefaults()
  {
  }

  protected void uninstallListeners()
  {
    header.removeMouseListener(mouseInputListener);
    header.removeMouseMotionListener(mouseInputListener);
    
    mouseInputListener = null;
  }

  protected void uninstallKeyboardActions()
  {
    //Since there are presently no keyboard actions for RowHeader
    //this is just a placeholder
  }

  /**
   * An explicitly set width always wins. Otherwise the width is the widest preferred renderer
   * width of the last row and, when the table header is a ColumnHeader, of the first
   * min(rowCount-1, cellsToSize) rows; a negative count means all of them. Example: 50 rows and a
   * count of 10 measure rows 0 to 9 plus row 49.
   */
  protected int getHeaderWidth()
  {
    if (header.isWidthSet()) return header.getWidth();
    int width = 0;
    TableRowModel tableModel = header.getRowModel();
    int rowCount = tableModel.getRowCount();

    if (rowCount > 0)
      {
        // Check the last row
        Component comp = getHeaderRenderer(rowCount - 1);
        width = Math.max(width, comp.getPreferredSize().width);
        
        // cells to size specified on the column header ?
        if (header.getTable().getTableHeader() instanceof ColumnHeader)
        {
          int cellCount = ((ColumnHeader)(header.getTable().getTableHeader())).getCellsToSizeCount();
          if (cellCount < 0) cellCount = rowCount - 1;
          int max = Math.min(rowCount - 1, cellCount);
          // Find the header size using a maximum number of cells
          for (int row = 0; row < max; row++)
          {
            comp = getHeaderRenderer(row);
            width = Math.max(width, comp.getPreferredSize().width);
          }
        }
      }

    return width;
  }
  
  /**
   * The height runs down to the bottom of the last row's cell in column 0. It is computed as a
   * long and clamped to Integer.MAX_VALUE before the narrowing cast.
   */
  protected Dimension createHeaderSize()
  {
    long height = 0;

    int rowCount = header.getRowModel().getRowCount();

    if (rowCount > 0)
      {
        Rectangle r = header.getTable().getCellRect(rowCount - 1, 0, true, false);
        height = r.y + r.height;
      }

    if (height > Integer.MAX_VALUE)
      height = Integer.MAX_VALUE;
    
    return new Dimension( getHeaderWidth(), (int)height );
  }

  /**
   * Minimum, preferred and maximum sizes are the same, so layouts cannot stretch or shrink the
   * header.
   */
  public Dimension getMinimumSize(JComponent c)
  {
    return createHeaderSize();
  }

  public Dimension getPreferredSize(JComponent c)
  {
    return createHeaderSize();
  }

  public Dimension getMaximumSize(JComponent c)
  {
    return createHeaderSize();
  }

  public void paint(Graphics g, JComponent c)
  {
    if (header.getRowModel() == null) return;
    if (header.getRowModel().getRowCount() <= 0) return;

    Rectangle oldClipBounds = g.getClipBounds();
    
    header.getTopHeldHeight();
    header.getBottomHeldHeight();
    // 1 selects the top held rows, 3 the bottom held rows
    int heldRowTopCount = header.getHeldIndices(1).size();
    int heldRowBottomCount = header.getHeldIndices(3).size();
    int rowCount = header.getTable().getRowCount();
    // When printing, rowAtPoint is asked not to account for holds, so the clip maps to rows
    // directly.
    boolean accountForHolds = (!getHeader().printing);
    
    // Find a range of rows to paint.  First make sure the upper limit is
    // not less than any top held rows.  Make sure the lower limit 
    // is not greater than any bottom held rows.
    //
    int rMin = Math.max(getHeader().rowAtPoint(new Point(0, oldClipBounds.y), accountForHolds), heldRowTopCount); 
    int rMax = Math.min(getHeader().rowAtPoint(new Point(0, oldClipBounds.y + oldClipBounds.height - 1), accountForHolds), rowCount - 1 - heldRowBottomCount);

    // Compensate for out of range values.
    if (rMin == -1) rMin = 0;
    if (rMin <= heldRowTopCount - 1) rMin = heldRowTopCount - 1;
    if (rMax == -1) rMax = rowCount - heldRowBottomCount - 1;
    if (rMax >= rowCount - heldRowBottomCount - 1) rMax = rowCount - heldRowBottomCount - 1;
    
    // Paint the cells that exist between the held rows.
    paintCells(g, rMin, rMax);

    // Paint any held bottom rows
    if (heldRowBottomCount > 0)
    {
      Rectangle vr = header.getVisibleRect();
      int visTableHeight = Math.min(vr.height, header.getTable().getCellAreaHeight());
      // correct the graphics position if we are printing.
      if (header.printing) g.translate(0, (oldClipBounds.y + oldClipBounds.height) - vr.y - visTableHeight); 
      paintCells(g, rowCount - heldRowBottomCount, rowCount - 1);
      if (header.printing) g.translate(0, -((oldClipBounds.y + oldClipBounds.height) - vr.y - visTableHeight)); 
    }
    
    // Paint any held top rows
    if (heldRowTopCount > 0)
    {
      Rectangle vr = header.getVisibleRect();
      // correct the graphics position if we are printing.
      if (header.printing) g.translate(0, oldClipBounds.y - vr.y); 
      paintCells(g, 0, heldRowTopCount - 1);
      if (header.printing) g.translate(0, -(oldClipBounds.y - vr.y)); 
    }
    int draggedRow = header.getDraggedRow();
    // The dragged row is painted last so it lies on top. Its slot rectangle is moved by the
    // dragged distance and filled with the header background, or the parent's background if the
    // header is not opaque.
    if (draggedRow != -1)
      {
        // paint the dragged header row
        Rectangle draggedCellRect = header.getHeaderRect(draggedRow);
        
        // Clear the area under the dragged row at its current position.
        draggedCellRect.y += header.getDraggedDistance();
        if (header.isOpaque())
          {
            g.setColor(header.getBackground());
          }
        else
          {
            g.setColor(header.getParent().getBackground());
          }
        g.fillRect(draggedCellRect.x, draggedCellRect.y, draggedCellRect.width, draggedCellRect.height);
        
        paintCell(g, draggedCellRect, draggedRow);
      }
    
    // Remove all components in the rendererPane.
    rendererPane.removeAll();
  }

  protected void paintCell(Graphics g, Rectangle cellRect, int rowIndex)
  {
    Component component = getHeaderRenderer(rowIndex);
    rendererPane.paintComponent(g, component, header, cellRect.x, cellRect.y, cellRect.width, cellRect.height, true);
  }

  protected Component getHeaderRenderer(int rowIndex)
  {
    TableCellRenderer renderer = header.getDefaultRenderer();
    return header.prepareRenderer(renderer, rowIndex);
  }

  /**
   * Starts from the rectangle of rMin and steps y down by each row's height. The dragged row is
   * skipped so paint draws it only once, at its offset. When rMin exceeds rMax nothing is painted.
   */
  protected void paintCells(Graphics g, int rMin, int rMax)
  {
    int draggedRow = header.getDraggedRow();
    
    Rectangle cellRect = header.getHeaderRect(rMin);

    for (int row = rMin;row <= rMax;row++)
      {
        int rowHeight = header.getTable().getRowHeight(row);
        cellRect.height = rowHeight;
        if (row != draggedRow)
        {
          paintCell(g, cellRect, row);
        }
        cellRect.y += rowHeight;
      }
  }
}
