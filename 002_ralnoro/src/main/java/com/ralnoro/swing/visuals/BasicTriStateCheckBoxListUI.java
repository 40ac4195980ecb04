/*
 * Replaces the list's click and Space handling so that both call cycle. Cycle advances the item's
 * state through a TriStateCheckBoxListSelectionModel when that model allows updates, moves the
 * lead to the item and then repaints the cell. With any other selection model, cycle only
 * repaints.
 */
package com.ralnoro.swing.visuals;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;
import javax.swing.event.MouseInputListener;
import javax.swing.plaf.basic.BasicListUI;

/**
 * The look of a tri-state check box list: a click (or Space) moves the item to its
 * next state instead of replacing the selection.
 */
public class BasicTriStateCheckBoxListUI extends BasicListUI
{
    protected MouseInputListener createMouseInputListener()
    {
        return new MouseInputAdapter() {
            public void mousePressed(MouseEvent e)
            {
                if (!SwingUtilities.isLeftMouseButton(e) || !list.isEnabled()) {
                    return;
                }
                Point p = e.getPoint();
                int index = locationToIndex(list, p);
                Rectangle cell = (index >= 0) ? getCellBounds(list, index, index) : null;
                // locationToIndex maps a click below the last item to the nearest index, so the
                // bounds check keeps a click in empty space from cycling the last item.
                if (cell == null || !cell.contains(p)) {
                    return;
                }
                // The focus request lets the Space binding, which is registered WHEN_FOCUSED, act
                // on this list afterwards.
                if (list.isRequestFocusEnabled()) {
                    list.requestFocusInWindow();
                }
                cycle(index);
            }
        };
    }

    protected void installKeyboardActions()
    {
        super.installKeyboardActions();
        // Super runs first so the default bindings exist, and Space is then bound in the focused
        // input map, replacing any earlier binding of that key there.
        list.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0), "cycleTriState"); //$NON-NLS-1$
        list.getActionMap().put("cycleTriState", new AbstractAction() { //$NON-NLS-1$
            public void actionPerformed(ActionEvent e)
            {
                int lead = list.getSelectionModel().getLeadSelectionIndex();
                if (lead >= 0 && lead < list.getModel().getSize()) {
                    cycle(lead);
                }
            }
        });
    }

    /** Moves the item to its next state and makes it the lead item. */
    protected void cycle(int index)
    {
        ListSelectionModel sm = list.getSelectionModel();
        if (sm instanceof TriStateCheckBoxListSelectionModel) {
            TriStateCheckBoxListSelectionModel model = (TriStateCheckBoxListSelectionModel) sm;
            // When updates are disabled, the state stays as it is but the lead still moves to the
            // item.
            if (model.isUpdateEnabled()) {
                model.cycle(index);
            }
            model.moveLeadSelectionIndex(index);
        }
        list.repaint(list.getCellBounds(index, index));
    }
}
