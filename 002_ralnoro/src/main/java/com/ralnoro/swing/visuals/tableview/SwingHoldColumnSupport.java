package com.ralnoro.swing.visuals.tableview;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableColumnModel;

/**
 * Holds the columns of a {@link ColumnHeader}: a held column is moved to the
 * leading (or trailing) end of the column model and kept there; releasing it puts
 * it back among the other columns in model order.
 */
public class SwingHoldColumnSupport implements SwingConstants
{
    protected ColumnHeader header;
    protected List heldLeading = new ArrayList();
    protected List heldTrailing = new ArrayList();

    public SwingHoldColumnSupport(ColumnHeader header)
    {
        this.header = header;
    }

    /** The header whose columns are held. */
    public HoldInterface getHold()
    {
        return header;
    }

    public List getHeldIndices()
    {
        List all = new ArrayList(heldLeading);
        all.addAll(heldTrailing);
        return all;
    }

    public List getHeldIndices(int orientation)
    {
        if (orientation == LEADING || orientation == LEFT) {
            return heldLeading;
        }
        if (orientation == TRAILING || orientation == RIGHT) {
            return heldTrailing;
        }
        throw new IllegalArgumentException(RB.getStringResource(ColumnHeader.RB_KEY, "illegalHoldOrientation.txt")); //$NON-NLS-1$
    }

    public boolean isHoldingAllowed(int orientation)
    {
        return header.isHoldingEnabled()
            && (orientation == LEADING || orientation == TRAILING || orientation == LEFT || orientation == RIGHT);
    }

    public void hold(int index)
    {
        hold(index, LEADING);
    }

    /**
     * Holds the column with the given model index at the given side.
     */
    public void hold(int index, int orientation)
    {
        if (!isHoldingAllowed(orientation) || isHeld(index)) {
            return;
        }
        JTable table = header.getTable();
        TableColumnModel cm = header.getColumnModel();
        int view = (table != null) ? table.convertColumnIndexToView(index) : viewIndexOf(cm, index);
        if (view < 0) {
            return;
        }
        Integer held = Integer.valueOf(index);
        if (orientation == LEADING || orientation == LEFT) {
            int target = heldLeading.size();
            heldLeading.add(held);
            cm.moveColumn(view, target);
        }
        else {
            int target = cm.getColumnCount() - 1 - heldTrailing.size();
            heldTrailing.add(held);
            cm.moveColumn(view, target);
        }
        header.resizeAndRepaint();
        if (table != null) {
            table.repaint();
        }
    }

    public boolean isHeld(int index)
    {
        Integer i = Integer.valueOf(index);
        return heldLeading.contains(i) || heldTrailing.contains(i);
    }

    public boolean isHeld(int index, int orientation)
    {
        return getHeldIndices(orientation).contains(Integer.valueOf(index));
    }

    /**
     * Releases the column with the given model index and moves it back among the
     * columns that are not held, in model order.
     */
    public void release(int index)
    {
        Integer i = Integer.valueOf(index);
        if (!heldLeading.remove(i) && !heldTrailing.remove(i)) {
            return;
        }
        TableColumnModel cm = header.getColumnModel();
        int view = viewIndexOf(cm, index);
        if (view < 0) {
            return;
        }
        // the order of the other columns, with the held ones at both ends
        List others = new ArrayList();
        for (int c = 0; c < cm.getColumnCount(); c++) {
            if (c != view) {
                others.add(Integer.valueOf(cm.getColumn(c).getModelIndex()));
            }
        }
        int target = heldLeading.size();
        int end = others.size() - heldTrailing.size();
        while (target < end && ((Integer) others.get(target)).intValue() < index) {
            target++;
        }
        if (target != view) {
            cm.moveColumn(view, target);
        }
        header.resizeAndRepaint();
        if (header.getTable() != null) {
            header.getTable().repaint();
        }
    }

    public void releaseAll()
    {
        List all = getHeldIndices();
        for (int i = all.size() - 1; i >= 0; i--) {
            release(((Integer) all.get(i)).intValue());
        }
    }

    private static int viewIndexOf(TableColumnModel cm, int modelIndex)
    {
        for (int c = 0; c < cm.getColumnCount(); c++) {
            if (cm.getColumn(c).getModelIndex() == modelIndex) {
                return c;
            }
        }
        return -1;
    }
}
