package com.ralnoro.storage.olap;

/**
 * An axis of a result set: an ordered list of tuples. Every tuple position of the axis shows one
 * level; the name arrays are parallel and have one entry per position.
 */
public interface AxisInterface {

    /** 0 for columns, 1 for rows, ..., -1 for the slicer. */
    int getAxisNumber() throws OLAPException;

    ResultSetMetadataInterface getResultSetMetadata() throws OLAPException;

    int getTupleCount() throws OLAPException;

    /** From <code>start</code>, at most <code>count</code> tuples (-1: all). */
    TupleInterface[] getTuples(int start, int count) throws OLAPException;

    /** The largest number of elements of a tuple on this axis. */
    int getMaximumTupleDepth() throws OLAPException;

    String[] getDimensionNames() throws OLAPException;

    String[] getHierarchyNames() throws OLAPException;

    String[] getUniqueLevelNames() throws OLAPException;

    /** The captions of the positions (the level labels), for header titles. */
    String[] getAxisHeaders() throws OLAPException;
}
