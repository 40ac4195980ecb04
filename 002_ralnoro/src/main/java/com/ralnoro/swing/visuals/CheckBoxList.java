/*
 * Makes a list act as a check box list by treating the selection model as the set of checked
 * items. Toggle removes one index from the selection, adds it, or, in single selection mode,
 * replaces the selection with it. Both Space and a left press inside a cell call toggle. When a
 * TriStateCheckBoxListSelectionModel is installed, mouse presses go to the normal JList handling
 * instead.
 */
package com.ralnoro.swing.visuals;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.KeyStroke;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

/**
 * A list whose items show as check boxes. Clicking an item (or pressing Space on it)
 * checks or unchecks it without changing the other items; in single selection mode
 * checking an item unchecks the others.
 */
public class CheckBoxList extends JList
{
    public CheckBoxList()
    {
        this(new DefaultListModel());
    }

    public CheckBoxList(ListModel dataModel)
    {
        super(dataModel);
        init();
    }

    private void init()
    {
        setCellRenderer(new CheckBoxListCellRenderer());
        getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0), "toggleCheckBox"); //$NON-NLS-1$
        getActionMap().put("toggleCheckBox", new AbstractAction() { //$NON-NLS-1$
            public void actionPerformed(ActionEvent e)
            {
                int lead = getSelectionModel().getLeadSelectionIndex();
                if (lead >= 0 && lead < getModel().getSize()) {
                    toggle(lead);
                }
            }
        });
    }

    /** Checks or unchecks the item at the index. */
    public void toggle(int index)
    {
        ListSelectionModel sm = getSelectionModel();
        if (sm.isSelectedIndex(index)) {
            sm.removeSelectionInterval(index, index);
        }
        else if (sm.getSelectionMode() == ListSelectionModel.SINGLE_SELECTION) {
            sm.setSelectionInterval(index, index);
        }
        else {
            sm.addSelectionInterval(index, index);
        }
    }

    protected void processMouseEvent(MouseEvent e)
    {
        // Only left presses on an enabled list are taken over. Releases, drags, other buttons and
        // tri-state models fall through to JList, so their handlers still work.
        if (getSelectionModel() instanceof TriStateCheckBoxListSelectionModel
            || e.getID() != MouseEvent.MOUSE_PRESSED || !SwingUtilities.isLeftMouseButton(e) || !isEnabled()) {
            super.processMouseEvent(e);
            return;
        }
        int index = locationToIndex(e.getPoint());
        Rectangle cell = (index >= 0) ? getCellBounds(index, index) : null;
        // A press in empty space below the last item would map to that item, so it is passed on
        // unhandled.
        if (cell == null || !cell.contains(e.getPoint())) {
            super.processMouseEvent(e);
            return;
        }
        if (isRequestFocusEnabled()) {
            requestFocusInWindow();
        }
        toggle(index);
        // Super.processMouseEvent is skipped on this path, so the list's mouse listeners never see
        // the press and cannot replace the selection; the event is also marked consumed.
        e.consume();
    }
}
