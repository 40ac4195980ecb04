package com.ralnoro.storage.olap;

import java.util.Map;

/**
 * A member shown at one position of a tuple. Consecutive tuples that share the members up to
 * and including this position share the element; its coordinates are the first and last index
 * of those tuples.
 */
public interface TupleElementInterface {

    /** The unique name of the member. */
    String getName() throws OLAPException;

    String getLabel() throws OLAPException;

    String getUniqueLevelName() throws OLAPException;

    TupleElementType getType() throws OLAPException;

    TupleInterface getTuple() throws OLAPException;

    /** The position of the element in its tuple. */
    int getTupleElementIndex() throws OLAPException;

    int getMinimumCoordinate() throws OLAPException;

    int getMaximumCoordinate() throws OLAPException;

    /** The number of header positions the element covers (1, or more for a ragged hierarchy; 0 is not shown). */
    int getSpan() throws OLAPException;

    /** The number of ragged levels the element spans, 1 when none. */
    int getSpanDepth() throws OLAPException;

    int getLevelDepth() throws OLAPException;

    /** The number of children of the member in the cube. */
    int getChildCount() throws OLAPException;

    boolean isDrilledDown() throws OLAPException;

    /** True when the element is shown as context (an ancestor) rather than selected. */
    boolean isContextual() throws OLAPException;

    /** True when the element continues from an earlier page of tuples. */
    boolean isContinued() throws OLAPException;

    /** The member properties, keyed by their unique names. */
    Map getProperties() throws OLAPException;
}
