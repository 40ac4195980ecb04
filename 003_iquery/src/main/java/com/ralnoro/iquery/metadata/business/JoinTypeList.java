package com.ralnoro.iquery.metadata.business;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A list of join types (the types a join allows).
 */
public class JoinTypeList extends ArrayList
{
    private static final long serialVersionUID = 1L;

    /** Every join type. */
    public static final JoinTypeList ALL_JOIN_TYPES = new JoinTypeList(JoinType.values());

    public JoinTypeList()
    {
    }

    public JoinTypeList(Collection types)
    {
        super(types);
    }

    public boolean add(Object o)
    {
        if (!(o instanceof JoinType))
            throw new IllegalArgumentException(String.valueOf(o));
        return contains(o) ? false : super.add(o);
    }
}
