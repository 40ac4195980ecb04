package com.ralnoro.iquery.dataretrieval.convenience.olap;

import com.ralnoro.storage.olap.OLAPException;
import com.ralnoro.storage.olap.TupleElementInterface;
import com.ralnoro.storage.olap.TupleElementType;

import java.util.ArrayList;
import java.util.List;

/**
 * The detail behind a cell of an OLAP result: the members of the cell's tuples, which become the filters
 * of the detail query. A total or subtotal member has no detail of its own.
 */
public class ShowDetail
{
    private final List m_members = new ArrayList();
    private boolean m_total;

    public ShowDetail(TupleElementInterface[] elements) throws OLAPException
    {
        for (int i = 0; i < elements.length; i++)
        {
            TupleElementType type = elements[i].getType();
            if (type == TupleElementType.TOTAL || type == TupleElementType.SUBTOTAL)
                m_total = true;
            else if (type != TupleElementType.MEASURE)
                m_members.add(elements[i].getName());
        }
    }

    /** The names of the members the detail is filtered on. */
    public List getMemberNames()
    {
        return new ArrayList(m_members);
    }

    public boolean isTotal()
    {
        return m_total;
    }
}
