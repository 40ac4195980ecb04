/*
 * Serves a fixed list of values, each wrapped as a ValueItem, for display and lookup. A search
 * walks the list and keeps every item whose label, or whose value's text, satisfies the criteria.
 * The data type defaults to strings when none is given.
 */
package com.ralnoro.storage.valueprovider;

import com.ralnoro.datatypes.DataTypeInterface;
import com.ralnoro.datatypes.StringType;
import com.ralnoro.util.ValueItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * A value provider over a fixed list of values (com.ralnoro.util.ValueItem, or plain objects
 * that become items labelled by their text). It searches the labels and the values.
 */
public class StaticValueProvider implements ValueProviderInterface, ListSearchInterface {
    /**
     * addValue wraps every element, so the list holds only ValueItems, and search relies on that
     * when it casts.
     */
    private final List m_values = new ArrayList();
    private DataTypeInterface m_dataType;
    private boolean m_valueDisplayed;

    public StaticValueProvider(List values) {
        this(values, null);
    }

    public StaticValueProvider(List values, DataTypeInterface dataType) {
        setValues(values);
        m_dataType = dataType;
    }

    public void setValues(List values) {
        // The list is cleared before the new values are added, so setValues replaces the values
        // rather than adding to them.
        m_values.clear();
        if (values != null) {
            for (Iterator it = values.iterator(); it.hasNext();) {
                addValue(it.next());
            }
        }
    }

    public void addValue(Object value) {
        // A plain value is labelled with its own text, so 42 becomes an item labelled "42" with
        // the value 42, and a null value is labelled "null".
        m_values.add(value instanceof ValueItem ? value : new ValueItem(String.valueOf(value), value));
    }

    /** A copy of the list of values (com.ralnoro.util.ValueItem). */
    public Object getValues(Locale locale) throws ValueProviderException {
        // The copy is shallow: a caller can reorder or remove entries without affecting the
        // provider, but the items themselves are shared.
        return new ArrayList(m_values);
    }

    /** The data type given, strings by default. */
    public DataTypeInterface getDataType() throws ValueProviderException {
        return m_dataType != null ? m_dataType : StringType.DEFAULT_INSTANCE;
    }

    public boolean isValueDisplayed() {
        return m_valueDisplayed;
    }

    public void setValueDisplayed(boolean valueDisplayed) {
        m_valueDisplayed = valueDisplayed;
    }

    public List search(SearchCriteria criteria, Locale locale) throws ValueProviderException {
        List found = new ArrayList();
        for (Iterator it = m_values.iterator(); it.hasNext();) {
            ValueItem item = (ValueItem) it.next();
            String label = locale == null ? item.getLabel() : item.getLabel(locale);
            Object value = item.getValue();
            // A null value is skipped, and an item found through its label and its value is added
            // only once.
            if (criteria.matches(label) || (value != null && criteria.matches(value.toString()))) {
                found.add(item);
            }
        }
        return found;
    }
}
