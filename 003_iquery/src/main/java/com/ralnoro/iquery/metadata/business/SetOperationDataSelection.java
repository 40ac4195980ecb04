package com.ralnoro.iquery.metadata.business;

import com.ralnoro.iquery.metadata.MetadataException;

import java.util.List;

/**
 * A data selection whose results combine those of other data selections.
 */
public interface SetOperationDataSelection extends DataSelection
{
    List getDataSelections();

    void setDataSelections(List selections) throws MetadataException;

    SetOperationType getSetOperation();

    void setSetOperation(SetOperationType operation);
}
