package com.ralnoro.storage.olap;

/**
 * The kind of a tuple element: a plain member, a measure, a grand total or a subtotal.
 */
public enum TupleElementType {
    MEMBER,
    MEASURE,
    TOTAL,
    SUBTOTAL
}
