package com.ralnoro.storage.valueprovider;

import com.ralnoro.datatypes.DataTypeInterface;

import java.util.Locale;

/**
 * Supplies the values a user may choose from, e.g. for a prompt or a filter.
 */
public interface ValueProviderInterface {

    /**
     * The values: a java.util.List of com.ralnoro.util.ValueItem (value and label), or for a
     * hierarchical provider a javax.swing.tree.TreeModel.
     */
    Object getValues(Locale locale) throws ValueProviderException;

    /** The type of the values. */
    DataTypeInterface getDataType() throws ValueProviderException;

    /** True when the values should be shown beside their labels. */
    boolean isValueDisplayed();
}
