package com.ralnoro.storage.valueprovider;

import java.util.List;
import java.util.Locale;

/**
 * A value provider that can search its values.
 */
public interface ListSearchInterface {

    /** The values (com.ralnoro.util.ValueItem) whose label or value matches the criteria. */
    List search(SearchCriteria criteria, Locale locale) throws ValueProviderException;
}
