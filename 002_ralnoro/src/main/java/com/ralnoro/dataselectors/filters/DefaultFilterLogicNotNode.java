package com.ralnoro.dataselectors.filters;

import com.ralnoro.codepolicy.SASScope;

/**
 * DefaultFilterLogicNotNode is the default(base) class for implementing
 * a <code>FilterLogicNotNodeInterface</code>.  A DefaultFilterLogicNotNode
 * is similar to an <code>AbstractFilterLogicJunctionNode</code> in that
 * a <code>DefaultFilterLogicNotNode</code> is the parent of a sub-tree.  However,
 * a <code>DefaultFilterLogicNotNode</code> returns the opposite (not) of the
 * results returned from its sub-tree.
 */
@SASScope(value="ALL")
public class DefaultFilterLogicNotNode
    extends AbstractFilterLogicBaseNode
    implements FilterLogicNotNodeInterface
{
// -----------------------------------------------------------------------
// Override the AbstractFilterLogicBaseNode
// abstract methods
// -----------------------------------------------------------------------
    @Override
    public int getMaxChildren()
        {
        return 1;
        }

    @Override
    public boolean getAllowsChildren()
        {
        return true;
        }

    @Override
    public boolean isLeaf()
        {
        return false;
        }
}
