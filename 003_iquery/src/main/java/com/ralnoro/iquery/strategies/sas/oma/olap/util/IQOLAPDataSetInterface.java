package com.ralnoro.iquery.strategies.sas.oma.olap.util;

import com.ralnoro.iquery.execution.OLAPConnectionResource;
import com.ralnoro.storage.olap.OLAPDataSetInterface;

/**
 * An OLAP data set handed out by the query services: it remembers the connection it came from.
 */
public interface IQOLAPDataSetInterface extends OLAPDataSetInterface
{
    OLAPConnectionResource getRelatedConnection();
}
