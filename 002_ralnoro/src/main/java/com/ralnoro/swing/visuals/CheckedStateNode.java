package com.ralnoro.swing.visuals;

/**
 * The checked state of a node of a {@link CheckBoxTree} (one of the tree's
 * NOTHING_SELECTED ... NO_CHECKBOX constants), as kept in its state cache.
 */
public class CheckedStateNode
{
    /** The checked state. */
    public int mState;

    public CheckedStateNode(int state)
    {
        mState = state;
    }

    public String toString()
    {
        return "CheckedStateNode[" + mState + "]"; //$NON-NLS-1$ //$NON-NLS-2$
    }
}
