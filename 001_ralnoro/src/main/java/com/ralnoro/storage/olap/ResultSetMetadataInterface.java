package com.ralnoro.storage.olap;

/**
 * Describes the axes of a result set. The axes are numbered 0 (columns), 1 (rows), 2 ...;
 * the slicer axis has the number -1 and comes last.
 */
public interface ResultSetMetadataInterface {

    ResultSetInterface getResultSet() throws OLAPException;

    /** From <code>start</code>, at most <code>count</code> axes (-1: all), slicer last. */
    AxisInterface[] getAxes(int start, int count) throws OLAPException;

    /** The axis with the given axis number (-1 for the slicer), or null. */
    AxisInterface getAxis(int axisNumber) throws OLAPException;

    /** The tuples of the axis with the given number, from <code>start</code>, at most <code>count</code> (-1: all). */
    TupleInterface[] getTuples(int axisNumber, int start, int count) throws OLAPException;
}
