package com.ralnoro.storage.olap;

/**
 * A multidimensional result: axes of tuples and the cells at their crossings.
 */
public interface ResultSetInterface {

    ResultSetMetadataInterface getResultSetMetadata() throws OLAPException;

    /**
     * The cell values from ordinal <code>start</code> to ordinal <code>end</code>, both included.
     * The ordinal of a cell is <code>c0 + c1 * n0 + c2 * n0 * n1 ...</code> where <code>ci</code>
     * is the tuple index on axis i and <code>ni</code> the tuple count of axis i; with columns
     * on axis 0 and rows on axis 1 this is <code>row * columnCount + column</code>.
     */
    Object[] getCells(int start, int end) throws OLAPException;
}
