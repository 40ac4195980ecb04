package com.ralnoro.table;

/**
 * A table model that can be told to count all its rows (rather than only the rows read so far).
 */
public interface TrueRowCountCalculatedInterface {

    boolean isTrueRowCountCalculated();

    void setTrueRowCountCalculated(boolean trueRowCountCalculated);
}
