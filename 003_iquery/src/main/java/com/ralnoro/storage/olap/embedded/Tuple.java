package com.ralnoro.storage.olap.embedded;

import com.ralnoro.storage.olap.AxisInterface;
import com.ralnoro.storage.olap.OLAPException;
import com.ralnoro.storage.olap.TupleElementInterface;
import com.ralnoro.storage.olap.TupleInterface;

/**
 * A tuple of an in-memory axis.
 */
public class Tuple implements TupleInterface {
    private final Axis m_axis;
    private int m_tupleIndex;
    final TupleElement[] m_elements;

    Tuple(Axis axis, int tupleIndex, TupleElement[] elements) {
        m_axis = axis;
        m_tupleIndex = tupleIndex;
        m_elements = elements;
    }

    public AxisInterface getAxis() {
        return m_axis;
    }

    public int getTupleIndex() {
        return m_tupleIndex;
    }

    void setTupleIndex(int index) {
        m_tupleIndex = index;
    }

    public int getTupleDepth() {
        return m_elements.length;
    }

    public TupleElementInterface getElement(int index) throws OLAPException {
        m_axis.layout();
        if (index < 0 || index >= m_elements.length) {
            throw new OLAPException("Tuple " + m_tupleIndex + " has no element " + index);
        }
        return m_elements[index];
    }

    public TupleElementInterface[] getElements(int start, int count) throws OLAPException {
        m_axis.layout();
        int from = Math.max(0, Math.min(start, m_elements.length));
        int to = count < 0 ? m_elements.length : Math.min(m_elements.length, from + count);
        TupleElementInterface[] result = new TupleElementInterface[to - from];
        System.arraycopy(m_elements, from, result, 0, result.length);
        return result;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder("(");
        for (int i = 0; i < m_elements.length; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(m_elements[i].getName());
        }
        return sb.append(')').toString();
    }
}
