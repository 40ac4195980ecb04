package com.ralnoro.prompts;

import com.ralnoro.storage.valueprovider.ValueProviderException;
import com.ralnoro.storage.valueprovider.ValueProviderInterface;
import com.ralnoro.storage.valueprovider.ValueType;

import java.util.Locale;

/**
 * A value provider whose values are computed (e.g. by a query) and can come as a list or a tree.
 */
public interface DynamicValueProviderInterface extends ValueProviderInterface {

    /** The values in the asked shape (see {@link ValueType}). */
    Object getValues(Locale locale, ValueType type) throws ValueProviderException;
}
