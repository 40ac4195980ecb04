package com.ralnoro.models.datasources;

/**
 * Marks an object that supplies data (values, members) to a selector or picker.
 */
public interface DataSourceInterface {
}
