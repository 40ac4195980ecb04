package com.ralnoro.iquery.strategies.sas.oma.relational;

import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.DataSelection;
import com.ralnoro.iquery.metadata.business.Role;
import com.ralnoro.iquery.metadata.physical.Table;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Prepares a query for SQL generation: the query it works on, the SAS names it gives to items and
 * tables, and the independent expressions it computes once.
 */
public abstract class DataSelectionProcessorAbstract
{
    private final DataSelection _selection;
    private final Map _identifiers = new HashMap();
    private final IndependentExpressionGeneration _independent = new IndependentExpressionGeneration();

    protected DataSelectionProcessorAbstract(DataSelection selection)
    {
        _selection = selection;
    }

    public DataSelection getActualDataSelection()
    {
        return _selection;
    }

    public IndependentExpressionGeneration getIndependentExpressionGenerator()
    {
        return _independent;
    }

    /** A SAS name (at most 32 characters, letters, digits and _) for the name, unique in this query. */
    public synchronized String generateIdentifier(String name)
    {
        // A null name becomes "COL"; other characters outside the SAS set become "_": "Sales $"
        // gives "Sales__".
        String base = name == null ? "COL" : name.replaceAll("[^A-Za-z0-9_]", "_");
        // SAS names cannot start with a digit or be empty, so "2020" becomes "_2020".
        if (base.length() == 0 || Character.isDigit(base.charAt(0)))
            base = "_" + base;
        // 28 leaves four characters within the 32 limit for a suffix such as "_2".
        if (base.length() > 28)
            base = base.substring(0, 28);
        String id = base;
        int n = 1;
        // Keys are upper case because SAS names ignore case. The same name gets its id back; a
        // different name gets "_2", "_3", … ("Sales" gives "Sales_2").
        while (_identifiers.containsKey(id.toUpperCase()) && !(name == null ? _identifiers.get(id.toUpperCase()) == null : name.equals(_identifiers.get(id.toUpperCase()))))
            id = base + "_" + (++n);
        _identifiers.put(id.toUpperCase(), name);
        return id;
    }

    public String generateIdentifier(String name, Table table)
    {
        // The table plays no part in the name.
        return generateIdentifier(name);
    }

    /**
     * True when the query's result must hold the item: it is shown (an output role), or it is not shown
     * but the result is sorted by it. Other hidden items stay out of the result (their values are read
     * by drilling into them).
     */
    public boolean isNeededForPostProcess(DataSelection selection, DataItem item, Role role)
    {
        if (Role.isOutputResultRole(selection, role))
            return true;
        List sorts = selection.getEffectiveSortOrderPrecedence();
        // A query with no sort list needs no hidden item.
        return sorts != null && sorts.contains(item);
    }
}
