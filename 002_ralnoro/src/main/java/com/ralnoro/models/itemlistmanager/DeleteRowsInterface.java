package com.ralnoro.models.itemlistmanager;

import java.util.List;

/**
 * An item list model that deletes several rows at once (and the rows they take with them).
 */
public interface DeleteRowsInterface {

    /** Deletes the rows at the given indexes; returns the items removed. */
    List deleteRows(int[] rowIndices);
}
