/*
 * Holds one tuple of an in-memory axis: the owning axis, the tuple's position on it and a fixed
 * array of elements. Every read of elements first calls layout on the axis and then indexes that
 * array.
 */
package com.ralnoro.storage.olap.embedded;

import com.ralnoro.iquery.dataservices.IQDataServicesResourceBundle;
import com.ralnoro.storage.olap.AxisInterface;
import com.ralnoro.storage.olap.OLAPException;
import com.ralnoro.storage.olap.TupleElementInterface;
import com.ralnoro.storage.olap.TupleInterface;

/**
 * A tuple of an in-memory axis.
 */
public class Tuple implements TupleInterface {
    private final Axis _axis;
    private int _tupleIndex;
    /**
     * The array passed to the constructor is stored as is, not copied, and its length is the tuple
     * depth.
     */
    final TupleElement[] _elements;

    Tuple(Axis axis, int tupleIndex, TupleElement[] elements) {
        _axis = axis;
        _tupleIndex = tupleIndex;
        _elements = elements;
    }

    public AxisInterface getAxis() {
        return _axis;
    }

    public int getTupleIndex() {
        return _tupleIndex;
    }

    /**
     * Package-private, so code in this package can renumber the tuple after it is made.
     */
    void setTupleIndex(int index) {
        _tupleIndex = index;
    }

    public int getTupleDepth() {
        return _elements.length;
    }

    public TupleElementInterface getElement(int index) throws OLAPException {
        // Layout runs before the bounds check, so even an invalid index lays out the axis first.
        _axis.layout();
        if (index < 0 || index >= _elements.length) {
            throw new OLAPException(IQDataServicesResourceBundle.getMessageString("Tuple.NoElement.fmt.txt", new Object[] { String.valueOf(_tupleIndex), String.valueOf(index) }));
        }
        return _elements[index];
    }

    public TupleElementInterface[] getElements(int start, int count) throws OLAPException {
        _axis.layout();
        // Out-of-range arguments are clamped rather than rejected, and a negative count means up
        // to the end. For 3 elements, start 1 and count 5 give from 1 and to 3, so 2 elements. A
        // start of 5 gives an empty array.
        int from = Math.max(0, Math.min(start, _elements.length));
        int to = count < 0 ? _elements.length : Math.min(_elements.length, from + count);
        TupleElementInterface[] result = new TupleElementInterface[to - from];
        System.arraycopy(_elements, from, result, 0, result.length);
        return result;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder("(");
        for (int i = 0; i < _elements.length; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            // For elements made from a member, the name is the unique name, so this lists unique
            // names.
            sb.append(_elements[i].getName());
        }
        return sb.append(')').toString();
    }
}
