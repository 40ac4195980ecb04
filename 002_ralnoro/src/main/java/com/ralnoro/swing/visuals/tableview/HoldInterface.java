package com.ralnoro.swing.visuals.tableview;

import java.util.List;

/**
 * A header whose rows or columns can be held (frozen) at one side of the view.
 * Indexes are model indexes; the orientation is TOP or BOTTOM for rows and
 * LEADING or TRAILING for columns (<code>SwingConstants</code>).
 */
public interface HoldInterface
{
    /** The model indexes of all held rows or columns, as Integers. */
    public List getHeldIndices();

    /** The model indexes held with the given orientation. */
    public List getHeldIndices(int orientation);

    public void hold(int index);

    public void hold(int index, int orientation);

    public boolean isHeld(int index);

    public boolean isHeld(int index, int orientation);

    public boolean isHoldingEnabled();

    /** Whether holding is enabled and the orientation is valid for this header. */
    public boolean isHoldingAllowed(int orientation);

    public void release(int index);

    public void releaseAll();
}
