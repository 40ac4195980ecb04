package com.ralnoro.table;

/**
 * A table model that supplies a label for each row (shown in the row header).
 */
public interface StaticRowLabelInterface {

    boolean isRowLabelsSupported();

    Object getRowLabel(int row) throws TableException;
}
