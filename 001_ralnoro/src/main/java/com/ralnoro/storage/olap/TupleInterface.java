package com.ralnoro.storage.olap;

/**
 * One position on an axis: a combination of members, one tuple element per level shown.
 */
public interface TupleInterface {

    AxisInterface getAxis() throws OLAPException;

    /** The index of the tuple on its axis. */
    int getTupleIndex() throws OLAPException;

    int getTupleDepth() throws OLAPException;

    TupleElementInterface getElement(int index) throws OLAPException;

    /** From <code>start</code>, at most <code>count</code> elements (-1: all). */
    TupleElementInterface[] getElements(int start, int count) throws OLAPException;
}
