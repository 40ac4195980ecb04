package com.ralnoro.swing.models;

import com.ralnoro.MissingValues;
import com.ralnoro.SpecialValues;
import com.ralnoro.datatypes.DataTypeInterface;
import com.ralnoro.datatypes.StringType;
import com.ralnoro.storage.valueprovider.ListSearchInterface;
import com.ralnoro.storage.valueprovider.SearchCriteria;
import com.ralnoro.storage.valueprovider.ValueProviderException;
import com.ralnoro.storage.valueprovider.ValueProviderInterface;
import com.ralnoro.util.SupportedSpecialValues;
import com.ralnoro.util.ValueItem;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import javax.swing.table.AbstractTableModel;
import javax.swing.tree.TreeModel;

/**
 * Turns the values of a value provider into the model a selector shows: a table
 * (all values, or a page of them with a "more values" row, or the results of a
 * search), a combo box model, or the provider's own tree. The special values the
 * selector supports (all, other, missing) come first, then a separator, the
 * additional values and the provider's values, each as a {@link ValueItem}.
 * <p>
 * Table columns are named by keys: "LABEL" shows the item (by its label), "VALUE"
 * its value, another key the item's attribute of that name.
 */
public class ValueProviderModelAdapter
{
    public static final String RB_KEY = "ValueProviderModelAdapter."; //$NON-NLS-1$

    /** A table of all the values. */
    public static final int TABLE_STATIC_MODE = 601;
    /** A table showing a page of values at a time. */
    public static final int TABLE_PAGING_MODE = 600;
    /** A combo box model. */
    public static final int COMBO_MODE = 602;
    /** A table of search results. */
    public static final int TABLE_SEARCH_MODE = 603;

    public static final String LABEL = "LABEL"; //$NON-NLS-1$
    public static final String VALUE = "VALUE"; //$NON-NLS-1$

    /** The item at the end of a page, standing for the values not yet shown. */
    public static final ValueItem MORE_VALUES = new ValueItem(RB.getStringResource(RB_KEY, "moreValues.txt"), "-MORE-"); //$NON-NLS-1$ //$NON-NLS-2$
    /** The only item of a search that found nothing. */
    public static final ValueItem NO_RESULTS_FOUND = new ValueItem(RB.getStringResource(RB_KEY, "noResultsFound.txt"), "-NO_RESULTS-"); //$NON-NLS-1$ //$NON-NLS-2$
    /** The item between the special values and the values. */
    public static final ValueItem SEPARATOR = new ValueItem("----------", "-SEPARATOR-"); //$NON-NLS-1$ //$NON-NLS-2$

    protected ValueProviderInterface provider;
    protected DataTypeInterface dataType;
    protected int mode;
    protected SupportedSpecialValues specialValues;
    protected int pageSize;
    protected Locale locale;
    protected List columns = new ArrayList();
    protected List columnNames = new ArrayList();
    protected boolean addNullValueForSingleComboSelection;
    protected List additionalValues;
    protected Object viewQueryCache;

    protected List values;
    protected TreeModel treeValues;
    protected List searchResults;
    protected Object model;
    protected ValueProviderToTableModelAdapter tableModel;
    private PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    public ValueProviderModelAdapter(ValueProviderInterface provider, int mode, SupportedSpecialValues specialValues,
                                     int pageSize, Locale locale)
    {
        this(provider, null, mode, specialValues, pageSize, locale);
    }

    public ValueProviderModelAdapter(ValueProviderInterface provider, DataTypeInterface dataType, int mode,
                                     int pageSize, Locale locale)
    {
        this(provider, dataType, mode, null, pageSize, locale);
    }

    public ValueProviderModelAdapter(ValueProviderInterface provider, DataTypeInterface dataType, int mode,
                                     SupportedSpecialValues specialValues, int pageSize, Locale locale)
    {
        this.provider = provider;
        this.dataType = dataType;
        this.mode = mode;
        this.specialValues = specialValues;
        this.pageSize = pageSize;
        // The locale is never null after this; setLocale ignores null as well.
        this.locale = (locale == null) ? Locale.getDefault() : locale;
    }

    // ------------------------------------------------------------------
    // Settings
    // ------------------------------------------------------------------

    public void setModel(ValueProviderInterface newProvider)
    {
        if (newProvider != provider) {
            provider = newProvider;
            // Search results came from the old provider, so they are dropped before the values are
            // reloaded.
            searchResults = null;
            refresh();
        }
    }

    public void setDataType(DataTypeInterface type)
    {
        if (type != dataType) {
            dataType = type;
            refresh();
        }
    }

    public DataTypeInterface getDataType()
    {
        // An explicit data type wins. Otherwise the provider's type is used, and text when the
        // provider has none or fails, so this never returns null.
        if (dataType == null && provider != null) {
            try {
                DataTypeInterface providerType = provider.getDataType();
                if (providerType != null) {
                    return providerType;
                }
            }
            catch (ValueProviderException e) {
                // fall back to text below
            }
        }
        return (dataType == null) ? StringType.DEFAULT_INSTANCE : dataType;
    }

    public void setLocale(Locale newLocale)
    {
        if (newLocale != null && !newLocale.equals(locale)) {
            locale = newLocale;
            refresh();
        }
    }

    public Locale getLocale()
    {
        return locale;
    }

    /** One of the TABLE_..._MODE and COMBO_MODE constants. */
    public void setMode(int newMode)
    {
        if (newMode != mode) {
            mode = newMode;
            invalidate();
        }
    }

    public void setSupportedSpecialValues(SupportedSpecialValues values)
    {
        specialValues = values;
        invalidate();
    }

    public int getPageSize()
    {
        return pageSize;
    }

    /** The number of values a page shows in paging mode (0 or less: all). */
    public void setPageSize(int size)
    {
        if (size != pageSize) {
            pageSize = size;
            invalidate();
        }
    }

    /** Whether a combo box model starts with an empty item. */
    public void setAddNullValueForSingleComboSelection(boolean add)
    {
        if (add != addNullValueForSingleComboSelection) {
            addNullValueForSingleComboSelection = add;
            invalidate();
        }
    }

    /** Values shown before the provider's values. */
    public void setAdditionalAvailableValues(List additional)
    {
        additionalValues = additional;
        invalidate();
    }

    /** The cache of the queries the values come from; kept for the provider's queries. */
    public void setViewQueryCache(Object cache)
    {
        viewQueryCache = cache;
    }

    /** The keys of the table columns. */
    public void setColumns(List keys)
    {
        // The list is copied, so later changes to the caller's list do not show. Null or empty
        // means the default columns of getColumns.
        columns = (keys == null) ? new ArrayList() : new ArrayList(keys);
        if (tableModel != null) {
            tableModel.fireTableStructureChanged();
        }
    }

    public List getColumns()
    {
        // The default columns are built on each call and not stored, so they follow the current
        // provider: ["VALUE", "LABEL"] when it displays values, else ["LABEL"].
        if (columns.isEmpty()) {
            List keys = new ArrayList();
            if (provider != null && provider.isValueDisplayed()) {
                keys.add(VALUE);
            }
            keys.add(LABEL);
            return keys;
        }
        return columns;
    }

    public void setColumnName(String name, int column)
    {
        // Pads with nulls so a name can be set for any index; for example, naming column 2 of an
        // empty list gives [null, null, name]. Null entries fall back to the column key.
        while (columnNames.size() <= column) {
            columnNames.add(null);
        }
        columnNames.set(column, name);
        if (tableModel != null) {
            tableModel.fireTableStructureChanged();
        }
    }

    public String getColumnName(int column)
    {
        if (column < columnNames.size() && columnNames.get(column) != null) {
            return (String) columnNames.get(column);
        }
        List keys = getColumns();
        // A column past the known keys gets an empty name.
        return (column < keys.size()) ? String.valueOf(keys.get(column)) : ""; //$NON-NLS-1$
    }

    // ------------------------------------------------------------------
    // The special items
    // ------------------------------------------------------------------

    private ValueItem allValue;
    private ValueItem otherValue;
    private ValueItem missingValue;

    public ValueItem getAllValue()
    {
        if (allValue == null) {
            allValue = new ValueItem(SpecialValues.toDisplayString(SpecialValues.ALL, locale), SpecialValues.ALL);
        }
        return allValue;
    }

    public ValueItem getOtherValue()
    {
        if (otherValue == null) {
            otherValue = new ValueItem(SpecialValues.toDisplayString(SpecialValues.OTHER, locale), SpecialValues.OTHER);
        }
        return otherValue;
    }

    /** The missing value of the data type (blank for text, a dot for numbers). */
    public ValueItem getMissingValue()
    {
        if (missingValue == null) {
            // The missing value depends on the data type and the label on the locale, so refresh
            // clears this cache.
            MissingValues missing = (getDataType() instanceof StringType) ? MissingValues._BLANK_ : MissingValues.Dot;
            missingValue = new ValueItem(MissingValues.toDisplayString(missing, locale), missing);
        }
        return missingValue;
    }

    public ValueItem getMoreOptionsValue()
    {
        return MORE_VALUES;
    }

    public ValueItem getSeperatorValue()
    {
        return SEPARATOR;
    }

    public ValueItem getNoResultsFoundValue()
    {
        return NO_RESULTS_FOUND;
    }

    // ------------------------------------------------------------------
    // Values and models
    // ------------------------------------------------------------------

    /** Drops the values read so far; they are read again from the provider when next needed. */
    public void refresh()
    {
        // Unlike invalidate, refresh also drops the loaded values and the cached special items,
        // whose labels depend on the locale and data type.
        values = null;
        treeValues = null;
        allValue = null;
        otherValue = null;
        missingValue = null;
        invalidate();
    }

    private void invalidate()
    {
        // Only the built model is dropped; the values stay loaded. An existing table model is
        // reloaded in place so a table showing it stays attached, and listeners call getModel to
        // rebuild the rest.
        Object old = model;
        model = null;
        if (tableModel != null) {
            tableModel.reload();
        }
        changeSupport.firePropertyChange("model", old, null); //$NON-NLS-1$
    }

    /**
     * Searches the provider (which must support searching); the search table then
     * shows the results, or the no-results item.
     */
    public void search(SearchCriteria criteria) throws ValueProviderException
    {
        if (!(provider instanceof ListSearchInterface)) {
            throw new ValueProviderException(RB.getStringResource(RB_KEY, "searchNotSupported.txt")); //$NON-NLS-1$
        }
        // The finally block always ends the loading notice, even when the search throws. On
        // failure the old results stay and the model is not invalidated.
        changeSupport.firePropertyChange("loadingValues", Boolean.FALSE, Boolean.TRUE); //$NON-NLS-1$
        try {
            searchResults = toItems(((ListSearchInterface) provider).search(criteria, locale));
        }
        finally {
            changeSupport.firePropertyChange("loadingValues", Boolean.TRUE, Boolean.FALSE); //$NON-NLS-1$
        }
        invalidate();
    }

    public void clearSearchResults()
    {
        if (searchResults != null) {
            searchResults = null;
            invalidate();
        }
    }

    /**
     * The model for the mode: a table model, a combo box model, or the provider's tree.
     */
    public Object getModel() throws ValueProviderException
    {
        if (model == null) {
            // Search mode shows only search results, so the provider's values are not read for it.
            if (mode != TABLE_SEARCH_MODE) {
                loadValues();
            }
            // A tree from the provider replaces the table or combo model in every mode but search.
            if (treeValues != null && mode != TABLE_SEARCH_MODE) {
                model = treeValues;
            }
            else if (mode == COMBO_MODE) {
                model = new CollectionToComboBoxModelAdapter(getItems());
            }
            else {
                // The same table model is kept across rebuilds and only reloaded.
                if (tableModel == null) {
                    tableModel = new ValueProviderToTableModelAdapter(this);
                }
                tableModel.reload();
                model = tableModel;
            }
        }
        return model;
    }

    private void loadValues() throws ValueProviderException
    {
        // Values already read, or there is no provider. Without a provider the values become an
        // empty list, so only the special and additional items show.
        if (values != null || treeValues != null || provider == null) {
            if (values == null && treeValues == null) {
                values = new ArrayList();
            }
            return;
        }
        changeSupport.firePropertyChange("loadingValues", Boolean.FALSE, Boolean.TRUE); //$NON-NLS-1$
        try {
            Object v = provider.getValues(locale);
            // A tree is kept as it is; any other result is turned into a list of items.
            if (v instanceof TreeModel) {
                treeValues = (TreeModel) v;
            }
            else {
                values = toItems(v);
            }
        }
        finally {
            changeSupport.firePropertyChange("loadingValues", Boolean.TRUE, Boolean.FALSE); //$NON-NLS-1$
        }
    }

    /**
     * Each element of a collection or array becomes an item, a single object becomes one item, and
     * null gives an empty list.
     */
    private List toItems(Object v)
    {
        List items = new ArrayList();
        if (v instanceof Collection) {
            for (Object o : (Collection) v) {
                items.add(toItem(o));
            }
        }
        else if (v instanceof Object[]) {
            Object[] array = (Object[]) v;
            for (int i = 0; i < array.length; i++) {
                items.add(toItem(array[i]));
            }
        }
        else if (v != null) {
            items.add(toItem(v));
        }
        return items;
    }

    private ValueItem toItem(Object o)
    {
        if (o instanceof ValueItem) {
            return (ValueItem) o;
        }
        // A null value gets an empty label. When the data type gives no label, the value's string
        // form is used.
        String label = (o == null) ? "" : getDataType().getDisplayString(o, locale); //$NON-NLS-1$
        return new ValueItem(label == null ? String.valueOf(o) : label, o);
    }

    /**
     * The items shown: in search mode the results (or the no-results item); else the
     * special values, a separator, the additional values and the provider's values,
     * cut to a page with a "more values" item in paging and combo modes.
     */
    protected List getItems()
    {
        List items = new ArrayList();
        if (mode == TABLE_SEARCH_MODE) {
            if (searchResults != null) {
                if (searchResults.isEmpty()) {
                    items.add(NO_RESULTS_FOUND);
                }
                else {
                    items.addAll(searchResults);
                }
            }
            return items;
        }
        // The empty item goes first, before the special values, and only in combo mode.
        if (mode == COMBO_MODE && addNullValueForSingleComboSelection) {
            items.add(new ValueItem("", null)); //$NON-NLS-1$
        }
        int specials = 0;
        if (specialValues != null) {
            if (specialValues.isAllSupported()) {
                items.add(getAllValue());
                specials++;
            }
            if (specialValues.isOtherSupported()) {
                items.add(getOtherValue());
                specials++;
            }
            // The missing value is listed only when it is supported and not hidden.
            if (specialValues.isMissingValuesSupported() && !specialValues.isMissingValuesHiddenIfSupported()) {
                items.add(getMissingValue());
                specials++;
            }
        }
        List rest = new ArrayList();
        if (additionalValues != null) {
            rest.addAll(toItems(additionalValues));
        }
        if (values != null) {
            rest.addAll(values);
        }
        // The separator appears only when there is something on both sides of it. The empty combo
        // item does not count as a special value.
        if (specials > 0 && !rest.isEmpty()) {
            items.add(SEPARATOR);
        }
        // Only the additional and provider values are paged. For example, page size 10 with 25
        // values shows the special items, 10 values and MORE_VALUES. A page size of 0 or less, or
        // static mode, shows everything.
        if ((mode == TABLE_PAGING_MODE || mode == COMBO_MODE) && pageSize > 0 && rest.size() > pageSize) {
            items.addAll(rest.subList(0, pageSize));
            items.add(MORE_VALUES);
        }
        else {
            items.addAll(rest);
        }
        return items;
    }

    public void addPropertyChangeListener(PropertyChangeListener listener)
    {
        changeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener)
    {
        changeSupport.removePropertyChangeListener(listener);
    }

    /**
     * The table model of the values; it stays the same object while the values
     * change, so a table keeps showing it through searches and reloads.
     */
    public static class ValueProviderToTableModelAdapter extends AbstractTableModel
    {
        protected ValueProviderModelAdapter adapter;
        protected List rows = new ArrayList();

        public ValueProviderToTableModelAdapter(ValueProviderModelAdapter adapter)
        {
            this.adapter = adapter;
        }

        /** Reads the items again from the adapter. */
        protected void reload()
        {
            // getItems builds a new list each time, so the rows are replaced, not changed in
            // place.
            rows = adapter.getItems();
            fireTableDataChanged();
        }

        public int getRowCount()
        {
            return rows.size();
        }

        public int getColumnCount()
        {
            return Math.max(1, adapter.getColumns().size());
        }

        public String getColumnName(int column)
        {
            return adapter.getColumnName(column);
        }

        public Object getValueAt(int row, int column)
        {
            return getValueAt(row, column, true);
        }

        /**
         * The cell's value: the item for a "LABEL" column, the item's value (as text
         * when <code>formatted</code>) for a "VALUE" column, else the item's attribute.
         */
        public Object getValueAt(int row, int column, boolean formatted)
        {
            Object o = rows.get(row);
            if (!(o instanceof ValueItem)) {
                return o;
            }
            ValueItem item = (ValueItem) o;
            List keys = adapter.getColumns();
            // Columns past the keys show the label.
            String key = (column < keys.size()) ? String.valueOf(keys.get(column)) : LABEL;
            // The marker items return themselves in every column, so they read the same across the
            // row.
            if (LABEL.equals(key) || item == MORE_VALUES || item == NO_RESULTS_FOUND || item == SEPARATOR) {
                return item;
            }
            if (VALUE.equals(key)) {
                Object value = item.getValue();
                // Special and missing values are returned as they are, not passed to the data type
                // for formatting.
                if (formatted && value != null && !(value instanceof SpecialValues) && !(value instanceof MissingValues)) {
                    return adapter.getDataType().getValueAsString(value, adapter.getLocale());
                }
                return value;
            }
            return item.getAttribute(key);
        }

        /** The rows (Integers) that hold the separator. */
        public List getSeparatorRowIndices()
        {
            List indices = new ArrayList();
            for (int i = 0; i < rows.size(); i++) {
                // Compares by identity with the shared SEPARATOR constant.
                if (rows.get(i) == SEPARATOR) {
                    indices.add(Integer.valueOf(i));
                }
            }
            return indices;
        }
    }
}
