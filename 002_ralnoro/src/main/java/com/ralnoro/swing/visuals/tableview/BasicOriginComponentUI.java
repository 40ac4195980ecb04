package com.ralnoro.swing.visuals.tableview;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.CellRendererPane;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputListener;
import javax.swing.plaf.ComponentUI;

/**
 * OriginComponentUI implmentation for BasicLook and Feel.
 */

public class BasicOriginComponentUI extends OriginComponentUI
{
    /*
        the OriginComponent that is rendered by this OriginComponentUI.
    */  
    protected OriginComponent originComponent;
 
    /*
        A RendererPane that is used to draw the various components of
        the header.  The components are placed into this pane
        and then rendered.  Using this approach we don't have
        to have an instance of each of the subcomponents
        that really only need to be drawn atomically.
    */
    protected CellRendererPane rendererPane;

    /*
        Used to track if we are resizing the column header.
    */
    protected boolean resizingColumnHeader;
    
    /*
        Used to track if we are resizing the row header.
    */
    protected boolean resizingRowHeader;
    
    protected MouseInputListener mouseInputListener;

    /*
        Handles the mouse operations such as resizing the
        column header, resizing the row header, and so forth.
    */
    public class MouseInputHandler implements MouseInputListener
    {
        /*
            Used as a remembered location for mouse pressed
            and mouse drags.
        */
        protected int lastEffectiveMouseY;
        
        /*
            Used as a remembered location for mouse pressed
            and mouse drags.
        */
        protected int lastEffectiveMouseX;

        /*
              Returns true if the tableview or this component is disabled.
        */
        protected boolean shouldIgnore(MouseEvent e)
        {
            // Input is ignored unless both the table and this component are enabled. The event
            // itself is not examined.
            return 
                !originComponent.getTable().isEnabled() ||
                !originComponent.isEnabled();
        }

        public void mouseClicked(MouseEvent e)
        {
        }

        public void mousePressed(MouseEvent e)
        {
            if (shouldIgnore(e))
            {
                return;
            }

            // Focus is requested only when the table lacks it and allows focus requests. This
            // happens before the popup and resize checks, so any press that is not ignored moves
            // focus.
            if (
                !originComponent.getTable().hasFocus() &&
                originComponent.getTable().isRequestFocusEnabled())
            {
                /*
                    Have the table get the focus if it can.
                */
                originComponent.getTable().requestFocus();
            }

            Point p = e.getPoint();
            // This is recorded before the button check so that every drag measures its deltas from
            // the press point.
            lastEffectiveMouseY = p.y;
            lastEffectiveMouseX = p.x;


            if (!SwingUtilities.isLeftMouseButton(e))
            {
                /*
                    Not a left mouse click, so show the table's popup
                    menu if it is enabled.
                */
                if (e.isConsumed() ||
                    !originComponent.getTable().isPopupMenuEnabled())
                {
                    return;
                }

                /*
                    Adjust the clicked point by the size of the origin
                    before passing it to the table's popup.
                */
                Point point = null;

                // The popup point is shifted by the origin's size. For example, a left-to-right
                // origin of 40x20 clicked at (10,5) passes (-30,-15). Right-to-left adds the table
                // width to x instead.
                if (originComponent.getComponentOrientation().isLeftToRight())
                {
                    point =
                        new Point(
                            p.x - originComponent.getWidth(),
                            p.y - originComponent.getHeight() );
                }
                else
                {
                    point =
                        new Point(
                            p.x + originComponent.getTable().getWidth(),
                            p.y - originComponent.getHeight() );
                }
                originComponent.getTable().showPopup(point);
                return;
            }

            // The resizing flags were set by the last mouseMoved or mouseReleased. A press inside
            // a resize zone therefore starts a resize and does not run the action.
            if (
                isResizingColumnHeader() ||
                isResizingRowHeader() )
            {
                /*
                    Currently we are resizing so we should not run the action.
                */
                return;
            }
 
            /*
                A regular left mouse button click so run the origin's action.
            */

             /*
                Retrieve the origin's action
             */
             Action act = originComponent.getAction();
             // With no action set, a left click does nothing beyond moving focus.
             if (act != null)
             {
                 act.actionPerformed(
                     new ActionEvent(
                         originComponent,
                         ActionEvent.ACTION_PERFORMED,
                         null) );
             }
        }

        public void mouseMoved(MouseEvent e)
        {
            if (shouldIgnore(e))
            {
                return;
            }

            validateCursor(e);
        }

        public void mouseDragged(MouseEvent e)
        {
            if (shouldIgnore(e))
            {
                return;
            }

            int mouseY = e.getY();
            int mouseX = e.getX();
            boolean headerLeftToRight =
                originComponent.getComponentOrientation().isLeftToRight();

            if (SwingUtilities.isLeftMouseButton(e))
            {
                int deltaY = mouseY - lastEffectiveMouseY;
                int deltaX = mouseX - lastEffectiveMouseX;

                if (isResizingColumnHeader())
                {
                    if (deltaY == 0)
                    {
                        /*
                            Hey, the delta is 0, so there is really
                            nothing we need to do.
                        */
                        return;
                    }

                    /*
                        We are resizing so resize the column header.
                    */

                    /*
                        Ok, what is the overall maximum size... we will
                        assume the height of the scroll pane's currently
                        displayed space as the maximum.
                    */
                    int oldHeight = originComponent.getTable().getColumnHeader().getHeight();
                    int newHeight = oldHeight + deltaY;
                    JScrollPane pane = originComponent.getTable().getScrollPane();
                    int maxHeight = pane.getSize().height - pane.getInsets().top -
                                    pane.getInsets().bottom ;

                    // The height is clamped to the range 1..maxHeight, with maxHeight being the
                    // scroll pane height minus its top and bottom insets. If maxHeight is below 1,
                    // the second clamp wins.
                    if (newHeight < 1)
                    {
                        newHeight = 1;
                    }
                    if (newHeight > maxHeight)
                    {
                        newHeight = maxHeight;
                    }

                    // The new height is applied, then resizeAndRepaint updates the column header's
                    // display once the anchor has been advanced.
                    originComponent.getTable().getColumnHeader().setHeight(newHeight);

                    /*
                        We might have been clamped, so only advance by the
                        change actually achieved.
                    */
                    int acheivedDeltaY =
                        originComponent.getTable().getColumnHeader().getHeight() - oldHeight;

                    lastEffectiveMouseY += acheivedDeltaY;
                    // X is resynced to the pointer during a column resize, so a later row resize
                    // does not see a stale horizontal delta.
                    lastEffectiveMouseX = mouseX;
                    originComponent.getTable().getColumnHeader().resizeAndRepaint();
                }
                else if (isResizingRowHeader())
                {
                    if (deltaX == 0)
                    {
                        /*
                            Ok, nothing to do as we dragged no distance
                            in either direction.
                        */
                        return;
                    }

                    /*
                        We are resizing so resize the row header.
                    */

                    /*
                        Ok, what is the overall maximum size... we will
                        assume the width of the scroll pane's currently
                        displayed space as the maximum.
                    */
                    int oldWidth = originComponent.getTable().getRowHeader().getWidth();
                    int newWidth = 0;
                    if (headerLeftToRight)
                    {
                        newWidth = oldWidth + deltaX;
                    }
                    else
                    {
                        // In right-to-left orientation, dragging left (a negative deltaX) widens
                        // the row header.
                        newWidth = oldWidth - deltaX;
                    }
                                 
                    JScrollPane pane = originComponent.getTable().getScrollPane();
                    int maxWidth = pane.getSize().width - pane.getInsets().left -
                                    pane.getInsets().right ;

                    if (newWidth < 1)
                    {
                        newWidth = 1;
                    }
                    if (newWidth > maxWidth)
                    {
                        newWidth = maxWidth;
                    }

                    originComponent.getTable().getRowHeader().setWidth(newWidth);

                    int acheivedDeltaX =
                        originComponent.getTable().getRowHeader().getWidth() - oldWidth; 
                    
                    // In right-to-left orientation lastEffectiveMouseX is not advanced. The next
                    // delta is still measured from the earlier anchor.
                    if (headerLeftToRight)
                    {
                        lastEffectiveMouseX += acheivedDeltaX; 
                    }
                    // Y is resynced to the pointer during a row resize, mirroring the X resync
                    // above.
                    lastEffectiveMouseY = mouseY;
                    originComponent.getTable().getRowHeader().resizeAndRepaint();
                }
            }
            else
            {
                /*
                    Just advance the mouse position...
                */
                lastEffectiveMouseY = mouseY;
                lastEffectiveMouseX = mouseX;
            }
        }

        public void mouseReleased(MouseEvent e)
        {
            if (shouldIgnore(e))
            {
                return;
            }

            // Re-evaluating on release updates the resizing flags and cursor once a drag ends,
            // wherever the pointer now rests.
            validateCursor(e);
        }

        public void mouseEntered(MouseEvent e)
        {
        }

        public void mouseExited(MouseEvent e)
        {
        }

        /*
            Validates the display.  The only changable part of this
            display is the cursor that needs to be changed when
            the mouse moves on the borders denoting resizing, depending
            upon where the mouse is.  It also sets the resizing
            flag.
        */
        private void validateCursor(MouseEvent e)
        {
            // The column header is tested first, so in the corner where both zones meet the column
            // header wins. The two resizing flags are never both true after this method.
            if (canResizeColumnHeader(e.getPoint()))
            {
                setResizingRowHeader(false);
                setResizingColumnHeader(true);
                /*
                    Set the cursor to the north resize version.
                */
                Cursor resizeCursor = Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR);

                // Predefined cursors are shared instances, so comparing by identity is enough to
                // skip a redundant setCursor call.
                if (originComponent.getCursor() != resizeCursor)
                {
                    originComponent.setCursor(resizeCursor);
                }
            }
            else if (canResizeRowHeader(e.getPoint()))
            {
                setResizingRowHeader(true);
                setResizingColumnHeader(false);
                /*
                    Set the cursor to the west resize version.
                */

                Cursor resizeCursor =  Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR);

                if (originComponent.getCursor() != resizeCursor)
                {
                    originComponent.setCursor(resizeCursor);
                }
            }
            else
            {
                /*
                    Reset the cursor to the default cursor.
                */
                setResizingRowHeader(false);
                setResizingColumnHeader(false);

                Cursor defaultCursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
                if (originComponent.getCursor() != defaultCursor)
                {
                    originComponent.setCursor(defaultCursor);
                }
            }
        }

        /*
            Returns true if the mouse is in a location where it can
            be used to resize the column header.  The location is passed in.  
        */
        protected boolean canResizeColumnHeader(Point p)
        {
            /*
                We consider ourselves "in" a border when the mouse is within three pixels.  
            */
            Rectangle r = new Rectangle(
                0,
                0,
                originComponent.getWidth(),
                originComponent.getHeight());

            // The header is in the resize zone only in its bottom three pixel rows. After grow the
            // rectangle starts at y=3 with height h-6. Moving it to y=0 and adding 3 makes it
            // cover y 0 to h-4. For h=20 it covers y 0..16, so only y 17..19 return true. Points
            // outside the component also return true.
            r.grow(0, -3);  /* We are either on the top or bottom of the header */
            r.y = 0;        /* Get rid of the lower location */
            r.height += 3;  /* Get rid of the lower region */

            if (r.contains(p))
            {
                /* The mouse is not in the resize area */
                return false;
            }
            return true;
        }

        /*
            Returns true if the mouse is in a location where it can
            be used to resize the row header.  
        */
        protected boolean canResizeRowHeader(Point p)
        {
            /*
                We consider ourselves "in" a border when the mouse is within three pixels.  
            */
            Rectangle r = new Rectangle(
                0,
                0,
                originComponent.getWidth(),
                originComponent.getHeight() );

            // The three pixel zone sits on the right edge for left-to-right and on the left edge
            // otherwise. For width 40, left-to-right, x stays 0 and the width becomes 37, so x
            // 37..39 is the zone. Right-to-left keeps x=3 and the width becomes 37, so it covers x
            // 3..39 and the zone is x 0..2.
            r.grow(-3, 0); /* We are either the right or left side of the header */
            if (originComponent.getComponentOrientation().isLeftToRight())
            {
                r.x = 0;
            }
            r.width += 3;  /* Get rid of the lower region */

            if (r.contains(p))
            {
                /* The mouse is not in the resize area */
                return false;
            }
            return true;
        }

        /*
            Sets the value is adjusting on both the selection model and the column selection model of
            the table.
        */
        protected void setValueIsAdjusting(boolean flag)
        {
            TableView table = originComponent.getTable();
            ListSelectionModel selectionModel = table.getSelectionModel();
            ListSelectionModel columnSelectionModel = table.getColumnModel().getSelectionModel();

            selectionModel.setValueIsAdjusting(flag);
            columnSelectionModel.setValueIsAdjusting(flag);
        }
    }

    protected MouseInputListener createMouseInputListener()
    {
        return new MouseInputHandler();
    }


    /*
        Returns an instace of the OriginComponentUI for BasicOriginComponent.
    */    
    public static ComponentUI createUI(javax.swing.JComponent c)
    {
        return new BasicOriginComponentUI();
    }

    /*
        Configures the specified component appropriate for the look and feel.
    */
    public void installUI(javax.swing.JComponent c)
    {
        // The cast requires the component to be an OriginComponent. The renderer pane is added as
        // a child so that paint can use it.
        originComponent = (OriginComponent) c;
        rendererPane = new CellRendererPane();
        originComponent.add(rendererPane);
        
        installListeners();
    }

    protected void installDefaults()
    {
    }

    
    protected void installListeners()
    {
        mouseInputListener = createMouseInputListener();
        originComponent.addMouseListener(mouseInputListener);
        originComponent.addMouseMotionListener(mouseInputListener);
    }

    
    protected void installKeyboardActions()
    {
    }

    /*
        Reverses configuration which was done on the specified component during installUI
    */
    public void uninstallUI(javax.swing.JComponent c)
    {
        // Listeners must be removed before originComponent is nulled, because uninstallListeners
        // dereferences it.
        uninstallListeners();

        originComponent.remove(rendererPane);
        rendererPane = null;
        originComponent = null;
    }

    protected void uninstallDefaults()
    {
    }

    
    protected void uninstallListeners()
    {
        originComponent.removeMouseListener(mouseInputListener);
        originComponent.removeMouseMotionListener(mouseInputListener);
        mouseInputListener = null;
    }
    
    protected void uninstallKeyboardActions()
    {
    }

    /*
        Sets the resizingColumnHeader to newValue.
    */
    public void setResizingColumnHeader(boolean newValue)
    {
        resizingColumnHeader = newValue;
    }

    /*
        Returns true if we are resizing the column header, false otherwise.
    */
    public boolean isResizingColumnHeader()
    {
        return resizingColumnHeader;
    }

    /*
        Sets the resizingRowHeader to newValue.
    */
    public void setResizingRowHeader(boolean newValue)
    {
        resizingRowHeader = newValue;
    }

    /*
        Returns true if we are resizing the row header, false otherwise.
    */
    public boolean isResizingRowHeader()
    {
        return resizingRowHeader;
    }

    
    public void paint(Graphics g, JComponent c)
    {
        int currentRow = originComponent.getTable().getCurrentRow();
        int currentColumn = originComponent.getTable().getCurrentColumn();

        // The origin paints as focused only while the table owns focus and no current cell is set,
        // that is, when both indices are negative.
        boolean hasFocus = originComponent.getTable().isFocusOwner() && currentRow < 0 && currentColumn < 0;
        // Row and column -1 tell the renderer that this is not a body cell. The value is never
        // painted as selected.
        Component component = originComponent.getRenderer().getTableCellRendererComponent(
            originComponent.getTable(),
            originComponent.getHeaderValue(),
            false,
            hasFocus,
            -1,
            -1);

        rendererPane.paintComponent(
            g, 
            component, 
            originComponent, 
            0, 
            0, 
            originComponent.getWidth(),
            originComponent.getHeight(),
            true);
               
        // paintComponent parents the renderer component to rendererPane. Clearing the pane
        // afterwards keeps it from holding the component between paints.
        rendererPane.removeAll();
    }
}
