package com.ralnoro.graphics.components;

/**
 * An OLAP data set as a graph sees it, wrapping the data set it was made from.
 */
public interface GraphOLAPDataSet {

    /** @return the data set this one wraps */
    Object getDelegateModel();
}
