/*
 * Keeps a three-state value per list item on top of the standard multiple-interval selection. An
 * item is selected in the base model when it is on or mixed, and a separate bit set marks which
 * selected items are mixed. Each selection change clears the mixed bits it touches, except adding
 * a mixed interval. Inserting and removing rows shift the mixed bits the same way the base model
 * shifts its selection.
 */
package com.ralnoro.swing.visuals;

import java.util.BitSet;

import javax.swing.DefaultListSelectionModel;

/**
 * The selection of a tri-state check box list: each item is off, on or mixed. Mixed
 * items count as selected; {@link #getSelectedIndexValue} tells them apart.
 */
public class TriStateCheckBoxListSelectionModel extends DefaultListSelectionModel
{
    /**
     * Bit i set means item i is mixed. The bit only counts while item i is selected too.
     */
    protected BitSet mixed = new BitSet();
    protected boolean cycleEnabled = true;
    /**
     * Stored for callers; nothing in this class reads it.
     */
    protected boolean updateEnabled = true;

    public TriStateCheckBoxListSelectionModel()
    {
        super();
        // Multiple intervals, so any set of items can be checked at once.
        setSelectionMode(MULTIPLE_INTERVAL_SELECTION);
    }

    /** {@link TriStateCheckBox#OFF}, {@link TriStateCheckBox#MIXED} or {@link TriStateCheckBox#ON}. */
    public int getSelectedIndexValue(int index)
    {
        if (index < 0 || !isSelectedIndex(index)) {
            return TriStateCheckBox.OFF;
        }
        return mixed.get(index) ? TriStateCheckBox.MIXED : TriStateCheckBox.ON;
    }

    public void addMixedSelectionInterval(int index0, int index1)
    {
        int min = Math.min(index0, index1);
        int max = Math.max(index0, index1);
        if (min < 0) {
            return;
        }
        // The bits are set before calling super's add, which bypasses this class's override that
        // would clear them again.
        mixed.set(min, max + 1);
        super.addSelectionInterval(index0, index1);
        // Turning an on item mixed leaves the base selection unchanged, so super fires nothing;
        // this explicit event makes listeners repaint.
        fireValueChanged(min, max);
    }

    public void addSelectionInterval(int index0, int index1)
    {
        clearMixed(index0, index1);
        super.addSelectionInterval(index0, index1);
    }

    public void removeSelectionInterval(int index0, int index1)
    {
        clearMixed(index0, index1);
        super.removeSelectionInterval(index0, index1);
    }

    public void setSelectionInterval(int index0, int index1)
    {
        // The whole selection is replaced, so no old mixed mark survives.
        mixed.clear();
        super.setSelectionInterval(index0, index1);
    }

    public void clearSelection()
    {
        mixed.clear();
        super.clearSelection();
    }

    private void clearMixed(int index0, int index1)
    {
        int min = Math.min(index0, index1);
        int max = Math.max(index0, index1);
        // Negative indices, such as -1 for no selection, leave the bits alone.
        if (min >= 0) {
            mixed.clear(min, max + 1);
        }
    }

    public void insertIndexInterval(int index, int length, boolean before)
    {
        // Example: index 2, length 3, before false gives insert 3. A mixed bit at 4 moves to 7 and
        // one at 2 stays; the new rows get no mixed bit.
        int insert = before ? index : index + 1;
        BitSet shifted = new BitSet();
        for (int i = mixed.nextSetBit(0); i >= 0; i = mixed.nextSetBit(i + 1)) {
            shifted.set(i >= insert ? i + length : i);
        }
        mixed = shifted;
        super.insertIndexInterval(index, length, before);
    }

    public void removeIndexInterval(int index0, int index1)
    {
        int min = Math.min(index0, index1);
        int max = Math.max(index0, index1);
        // Example: removing 2..4 gives gap 3. The bit at 6 moves to 3, the bit at 1 stays, and
        // bits 2 to 4 are dropped.
        int gap = max - min + 1;
        BitSet shifted = new BitSet();
        for (int i = mixed.nextSetBit(0); i >= 0; i = mixed.nextSetBit(i + 1)) {
            if (i < min) {
                shifted.set(i);
            }
            else if (i > max) {
                shifted.set(i - gap);
            }
        }
        mixed = shifted;
        super.removeIndexInterval(index0, index1);
    }

    /**
     * Moves the item to its next state: off, mixed, on and back to off when cycling
     * is enabled, else between off and on.
     */
    public void cycle(int index)
    {
        int value = getSelectedIndexValue(index);
        int next;
        if (cycleEnabled) {
            // The next value is taken modulo 3 of the TriStateCheckBox constant values, so the
            // order of the cycle follows how those constants are numbered.
            next = (value + 1) % 3;
        }
        else {
            // Without cycling, only ON goes to OFF; OFF and MIXED both go to ON.
            next = (value == TriStateCheckBox.ON) ? TriStateCheckBox.OFF : TriStateCheckBox.ON;
        }
        if (next == TriStateCheckBox.OFF) {
            // Each branch uses the method that keeps the mixed bit right for its state: removing
            // and adding clear it, and adding mixed sets it.
            removeSelectionInterval(index, index);
        }
        else if (next == TriStateCheckBox.ON) {
            addSelectionInterval(index, index);
        }
        else {
            addMixedSelectionInterval(index, index);
        }
    }

    public boolean isCycleEnabled()
    {
        return cycleEnabled;
    }

    /** Whether clicking goes through the mixed state. */
    public void setCycleEnabled(boolean cycleEnabled)
    {
        this.cycleEnabled = cycleEnabled;
    }

    public boolean isUpdateEnabled()
    {
        return updateEnabled;
    }

    /** Whether the user may change the items (else the list only shows them). */
    public void setUpdateEnabled(boolean updateEnabled)
    {
        this.updateEnabled = updateEnabled;
    }
}
