package com.ralnoro.dataselectors.filters;

import java.util.List;

/**
 * A tree model of OLAP members that can build the path of tree nodes leading to a member.
 */
public interface OLAPMemberTreePathFactoryInterface
{
    /**
     * Returns the nodes from the root down to the member with the given unique name.
     */
    public List getTreePathNodeList(String uniqueMemberName) throws FilterException;
}
