package com.ralnoro.models.itemlistmanager;

/**
 * An item list model that rows can be deleted from one at a time.
 */
public interface DeleteRowInterface {

    boolean canDeleteRow(int rowIndex);

    void deleteRow(int rowIndex);
}
